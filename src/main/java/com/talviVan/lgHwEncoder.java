package com.talviVan;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through an input Surface (lgXxhView draws the frames onto it with EGL). A drain
 * thread hands the encoded stream to Interface: SPS/PPS once, then each frame. With a file name the
 * stream is also written to that MP4 file.
 */
public class lgHwEncoder {
    private static final String TAG = "lgHwEncoder";
    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 30;

    public interface lgHwEncoderInterface {
        void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int w, int h);

        void lgHwEncoderH264(byte[] data, long ptsUs, int keyFrame);

        void lgHwEncoderStop();

        void lgHwEncoderError();
    }

    public lgHwEncoderInterface Interface = null;
    /**
     * Frames drawn onto the input surface and not yet encoded. lgXxhView counts them up and draws
     * only while fewer than 4 are waiting; the drain thread counts them down.
     */
    public volatile int EncoderCount = 0;

    private final int Width, Height;
    private final MediaCodec mEncoder;
    private final Surface mInputSurface;
    private boolean isConfigured = false;
    private MediaMuxer mMuxer = null;
    private int mTrack = -1;
    private volatile int RecordState = 0;
    private Thread mDrainThread = null;

    /**
     * The input surface exists even when the codec refuses this size; start() then reports
     * lgHwEncoderError.
     */
    public lgHwEncoder(int w, int h, String file) throws IOException {
        Width = w;
        Height = h;
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mInputSurface = MediaCodec.createPersistentInputSurface();
        if (mInputSurface == null) { // no media service behind MediaCodec
            mEncoder.release();
            throw new IOException("no encoder input surface");
        }
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, w, h);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, w * h * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        try {
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mEncoder.setInputSurface(mInputSurface);
            isConfigured = true;
        } catch (RuntimeException e) {
            Log.e(TAG, "encoder refuses " + w + "x" + h, e);
        }
        if (file != null) {
            mMuxer = new MediaMuxer(file, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    /** 1 while encoding, else 0. */
    public int getRecordState() {
        return RecordState;
    }

    public void start() {
        if (!isConfigured) {
            if (Interface != null) Interface.lgHwEncoderError();
            return;
        }
        mEncoder.start();
        RecordState = 1;
        mDrainThread = new Thread(new Runnable() {
            @Override
            public void run() {
                drain();
            }
        });
        mDrainThread.start();
    }

    private void drain() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (RecordState > 0) {
                int index = mEncoder.dequeueOutputBuffer(info, 10000);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = mEncoder.getOutputFormat();
                    if (Interface != null) {
                        Interface.lgHwEncoderSpsPps(getBytes(format.getByteBuffer("csd-0")),
                                getBytes(format.getByteBuffer("csd-1")), Width, Height);
                    }
                    if (mMuxer != null) {
                        mTrack = mMuxer.addTrack(format);
                        mMuxer.start();
                    }
                } else if (index >= 0) {
                    ByteBuffer buf = mEncoder.getOutputBuffer(index);
                    // SPS/PPS also arrive as a config buffer; they were passed on with the format
                    if (buf != null && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        buf.position(info.offset);
                        buf.limit(info.offset + info.size);
                        if (mMuxer != null && mTrack >= 0) {
                            mMuxer.writeSampleData(mTrack, buf, info);
                            buf.position(info.offset);
                        }
                        byte[] data = new byte[info.size];
                        buf.get(data);
                        if (Interface != null) {
                            Interface.lgHwEncoderH264(data, info.presentationTimeUs,
                                    (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? 1 : 0);
                        }
                        if (EncoderCount > 0) EncoderCount--;
                    }
                    mEncoder.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "drain stopped", e);
        }
        RecordState = 0;
    }

    private static byte[] getBytes(ByteBuffer b) {
        if (b == null) return null;
        byte[] d = new byte[b.remaining()];
        b.duplicate().get(d);
        return d;
    }

    /** Ends the stream, closes the file and releases the codec, then reports lgHwEncoderStop. */
    public void destroy() {
        if (mDrainThread != null) {
            mEncoder.signalEndOfInputStream();
            try {
                mDrainThread.join(1000);
                RecordState = 0; // ends the drain even when end-of-stream did not come out in time
                mDrainThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mDrainThread = null;
            mEncoder.stop();
        }
        mEncoder.release();
        if (mMuxer != null) {
            if (mTrack >= 0) mMuxer.stop();
            mMuxer.release();
            mMuxer = null;
        }
        mInputSurface.release();
        RecordState = 0;
        if (Interface != null) Interface.lgHwEncoderStop();
    }
}

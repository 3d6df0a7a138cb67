package com.garsaTro;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

public class lgHwDecoder
{
    private static final String TAG = "lgHardwareDecod";
    /**
     * These are nal_unit_type values from the low five bits of the NAL header byte: 1 is a non-IDR
     * slice, 5 an IDR slice, 7 an SPS and 8 a PPS.
     */
    private final static int TYPE_P = 1;
    private final static int TYPE_I = 5;
    private final static int TYPE_SPS = 7;
    private final static int TYPE_PPS = 8;
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    private Surface mSurface = null;
    private MediaCodec mDecoder = null;
    /**
     * One instance is reused for every dequeueOutputBuffer call instead of allocating one per
     * frame.
     */
    MediaCodec.BufferInfo BufInfo = new MediaCodec.BufferInfo();
    
    private int mWidth = 0;
    private int mHeight = 0;


    public lgHwDecoder( Surface surface ) {
        mSurface = surface;
    }

    public Surface getSerface() { return mSurface; }
    public int getW() { return Vw; }
    public int getH() { return Vh; }

    /**
     * lgHwDecoderOutput runs at the end of each onFrameDecod that reached a live decoder, whether
     * or not a picture was output in that call.
     */
    public interface lgHwDecoderInterface
    {
        void lgHwDecoderOutput();
    }

    public lgHwDecoderInterface Interface = null;
    private long presentationTimeUs = 0;
    /**
     * This is the size the codec is configured for; it stays 0x0 until VPrepare first succeeds, so
     * the first frame always triggers setup.
     */
    private int Vw = 0, Vh = 0;

    public synchronized void onFrameDecod( byte[] dataSrc, int width, int height, long timeUS ) {
        // More than five bytes are needed, because the start-code checks and the log below read up
        // to dataSrc[5].
        if ( dataSrc == null || dataSrc.length <= 5 ) { return;}

        // Vw and Vh change only after VPrepare succeeds, so a frame at a new size without SPS/PPS
        // is dropped and the next frame retries setup.
        if ( Vw != width || Vh != height ) {
            if ( !VPrepare( dataSrc, width, height ) ) {
                return;
            }
            Vw = width;
            Vh = height;
        }
        // This is reached after release(), because release nulls mDecoder but keeps Vw/Vh, so
        // frames of the same size stop here.
        if ( mDecoder == null ) { return; }
        { // Input
            int offset = 0;
            // 跳过前面的 sps/pps，从第一个 I/P 帧开始送入解码器
            int loop = Math.min( dataSrc.length - 5, 250 );
            for ( int i = 0; i < loop; i++ ) {
                if ( dataSrc[i] == 0x00 && dataSrc[i + 1] == 0x00 && dataSrc[i + 2] == 0x00 && dataSrc[i + 3] == 0x01 ) {
                    //除去sps pps 之后的帧类型
                    int Framedata = dataSrc[i + 4] & 0x1F;
                    if ( ( Framedata == TYPE_I ) || ( Framedata == TYPE_P ) ) {
                        offset = i;
                        break;
                    } else { continue; }
                }
            }
            // When no slice start is found, offset remains 0 and the whole buffer is queued,
            // headers included.
            if ( offset == loop ) {
                offset = 0;
            }
            // Waits up to 5 ms (the timeout is in microseconds) for a free input buffer.
            int inputIndex = mDecoder.dequeueInputBuffer( 5000 );
            // A negative index means no input buffer freed up in time; that frame's data is
            // dropped, but pending output is still drained below.
            if ( inputIndex >= 0 ) {
                ByteBuffer inputbuff;
                // getInputBuffer(int) exists only from API 21, so older versions index into the
                // getInputBuffers array.
                if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
                    ByteBuffer[] inputs = mDecoder.getInputBuffers();
                    inputbuff = inputs[inputIndex];
                } else {
                    inputbuff = mDecoder.getInputBuffer( inputIndex );
                }
                Log.d( TAG, "inputbuff==null " + dataSrc.length );
                if ( inputbuff == null ) return;
                ((Buffer) inputbuff).clear();

                Log.d( TAG, String.format( Locale.ENGLISH,
                    "onFrameDecod: %02x %02x %02x %02x %02x"
                    , dataSrc[0], dataSrc[1], dataSrc[2], dataSrc[3], dataSrc[4], dataSrc[5] ) );
                // ByteBuffer.put throws BufferOverflowException when the data exceeds the buffer's
                // capacity, which VPrepare requests as width*height bytes.
                inputbuff.put( dataSrc, offset, dataSrc.length - offset );
                // The queued size matches what was put, and timeUS becomes the presentation time
                // carried by the decoded picture.
                mDecoder.queueInputBuffer( inputIndex, 0, dataSrc.length - offset, timeUS, 0 );
            }
        }

        { // Output
            int outputIndex = mDecoder.dequeueOutputBuffer( BufInfo, 5000 );
            // Every ready output is released with render=true, which draws it to mSurface; any
            // negative index (nothing ready, format or buffer change) ends the loop, and each wait
            // lasts up to 5 ms.
            while ( outputIndex >= 0 ) {
                mDecoder.releaseOutputBuffer( outputIndex, true );
                outputIndex = mDecoder.dequeueOutputBuffer( BufInfo, 5000 );
            }
        }
        if ( Interface != null ) {
            Interface.lgHwDecoderOutput();
        }
    }

    private boolean VPrepare( byte[] dataSrc, int width, int height ) {
        if ( dataSrc == null || dataSrc.length <= 5 || width < 1 || height < 1 ) {
            return false;
        }

        // frame holds the type of the NAL unit that began at loopnum, and when the next start code
        // turns up, that unit spans loopnum up to position and is copied if it was an SPS or PPS.
        int frame = 0;
        byte[] sps = null;
        byte[] pps = null;
        int position = 0, loopnum = 0;
        while ( position < dataSrc.length - 5 ) {
            if ( dataSrc[position] == 0x00 && dataSrc[position + 1] == 0x00
                    && dataSrc[position + 2] == 0x00 && dataSrc[position + 3] == 0x01 ) {
                //每个帧都有0x00000001的头，除去第一帧和sps pps的头，其他的都是I帧或P帧
                switch( frame ) {
                    case TYPE_SPS: {
                        //这一帧 sps
                        int size = position - loopnum;
                        sps = new byte[size];
                        System.arraycopy( dataSrc, loopnum, sps, 0, size );
                    } break;
                    case TYPE_PPS: {
                        //这一帧 pps
                        int size = position - loopnum;
                        pps = new byte[size];
                        System.arraycopy( dataSrc, loopnum, pps, 0, size );
                    } break;
                }

                frame = dataSrc[position + 4] & 0x1F;
                // The scan stops at the first slice or once both headers are held; for SPS at 0,
                // PPS at 20 and IDR at 28, sps gets bytes 0-19 and pps bytes 20-27, each with its
                // start code.
                if ( frame == TYPE_I || frame == TYPE_P || ( sps != null && pps != null ) ) {
                    break;
                }
                loopnum = position;
            }
            position++;
        }
        // Without both parameter sets the codec cannot be configured, so the new size is not
        // accepted.
        if ( sps == null || pps == null ) {
            return false;
        }

        if ( mDecoder == null ) {
            // 解码控制器配置
            try {
                mDecoder = MediaCodec.createDecoderByType( MIME_TYPE );
            } catch ( IOException e ) {
                e.printStackTrace();
                mDecoder = null;
                return false;
            }
        } else {
            // An existing codec is stopped so that configure can be called again with the new size
            // and headers.
            mDecoder.stop();
        }

        MediaFormat mediaFormat = MediaFormat.createVideoFormat( MIME_TYPE, width, height );
        {
            // Input buffers are requested at one byte per pixel, for example 2073600 bytes for
            // 1920x1080.
            int MaxInputSize = width * height ;
            mediaFormat.setInteger( MediaFormat.KEY_MAX_INPUT_SIZE, (MaxInputSize) );
            mediaFormat.setInteger( MediaFormat.KEY_MAX_WIDTH, width );
            mediaFormat.setInteger( MediaFormat.KEY_MAX_HEIGHT, height );
            // For H.264, csd-0 carries the SPS and csd-1 the PPS, so the codec can decode the
            // first slice without headers inside the stream.
            mediaFormat.setByteBuffer( "csd-0", ByteBuffer.wrap( sps ) );
            mediaFormat.setByteBuffer( "csd-1", ByteBuffer.wrap( pps ) );
        }
        try {
            // Passing mSurface makes each output buffer released with render=true appear on that
            // surface.
            mDecoder.configure( mediaFormat, mSurface, null, 0 );
            mDecoder.start();
            return true;
        } catch ( Exception e ) {
            // Returning false leaves Vw/Vh unchanged, so the next frame tries the setup again.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * It uses the same lock as onFrameDecod, so a frame in progress finishes before the codec is
     * stopped and released.
     */
    public synchronized void release() {
        if ( mDecoder != null ) {
            mDecoder.stop();
            mDecoder.release();
            mDecoder = null;
        }
        // With the surface dropped, any later VPrepare would configure the codec with a null
        // surface.
        mSurface = null;
    }
}

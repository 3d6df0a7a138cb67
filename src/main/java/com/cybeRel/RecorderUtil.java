package com.cybeRel;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records the phone's microphone as AAC in an MPEG-4 file, in the app's Pictures folder
 * (getExternalFilesDir(DIRECTORY_PICTURES)/fileName), where the flight screen muxes it with the
 * video. One recording at a time.
 */
public class RecorderUtil {
    private static final String TAG = "RecorderUtil";
    private static MediaRecorder mRecorder = null;

    public static synchronized void startRecord(Context context, String fileName) {
        stopRecord();
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(96000);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            mRecorder = recorder;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startRecord: " + file, e);
            recorder.release();
        }
    }

    public static synchronized void stopRecord() {
        if (mRecorder == null) return;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet; the file is then unusable
            Log.e(TAG, "stopRecord: no audio recorded", e);
        }
        mRecorder.release();
        mRecorder = null;
    }
}

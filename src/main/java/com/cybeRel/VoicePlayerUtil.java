package com.cybeRel;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The flight screen's sounds: the warning beep it repeats while the drone returns home or is low
 * on power, and the record start/end sounds. Nothing plays while the screen is paused.
 */
public class VoicePlayerUtil {
    private static final VoicePlayerUtil mInstance = new VoicePlayerUtil();
    private Context Cntx = null;
    private ToneGenerator mTone = null;
    private PlyaViedo mPlayer = null;
    private boolean isPause = false;

    public static VoicePlayerUtil getInstance() {
        return mInstance;
    }

    public synchronized void init(Context context) {
        Cntx = context.getApplicationContext();
        if (mTone == null) mTone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        if (mPlayer == null) mPlayer = new PlyaViedo();
    }

    /** One warning beep. */
    public synchronized void play() {
        if (isPause || mTone == null) return;
        mTone.startTone(ToneGenerator.TONE_PROP_BEEP2, 500);
    }

    /** Plays a raw sound, such as R.raw.recording_star. */
    public synchronized void playRecS(int rawRes) {
        if (isPause || mPlayer == null) return;
        mPlayer.play(rawRes, Cntx);
    }

    public synchronized void onResume() {
        isPause = false;
    }

    public synchronized void onPause() {
        isPause = true;
        if (mTone != null) mTone.stopTone();
    }

    public synchronized void onDestroy() {
        if (mTone != null) {
            mTone.release();
            mTone = null;
        }
        if (mPlayer != null) {
            mPlayer.Destroy();
            mPlayer = null;
        }
    }
}

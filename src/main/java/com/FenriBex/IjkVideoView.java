/*
 * Wraps one MediaPlayer at a time behind a SurfaceView, passes its prepared, completion, seek and
 * error events to a single listener, and turns single taps into a callback. setPath has to come
 * before the playback calls: it releases any old player, builds a new one and prepares it
 * asynchronously. Until onPrepared fires, the mPrepared flag keeps start, pause, seek and the
 * position queries away from the player. The surface can appear before or after setPath, so both
 * setPath and surfaceCreated attach the display once both the holder and a player exist.
 */
package com.FenriBex;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Plays one local video file with android.media.MediaPlayer on a SurfaceView. The player's
 * events go to VideoPlayerListener; a single tap on the view goes to Interface with even 1.
 */
public class IjkVideoView extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "IjkVideoView";

    public interface IjkVideoViewInterface {
        /**
         * even is 1 for a single tap, and this view sends no other value.
         */
        void IjkVideoViewCallbackTouchEven(IjkVideoView plyView, int even);
    }

    public interface VideoPlayerListener {
        void onSeekComplete(MediaPlayer mp);

        void onPrepared(MediaPlayer mp);

        void onCompletion(MediaPlayer mp);

        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public IjkVideoViewInterface Interface = null;

    private VideoPlayerListener mListener = null;
    private MediaPlayer mMediaPlayer = null;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mHolder = null;
    /**
     * Set only by the prepared callback and cleared by stop and release. Every player call that
     * needs a prepared player checks it first.
     */
    private boolean mPrepared = false;
    private GestureDetector mGesture;

    public IjkVideoView(Context context) {
        super(context);
        init(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // onDown has to return true, or GestureDetector drops the rest of the gesture and
                // onSingleTapUp never fires.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (Interface != null) {
                    Interface.IjkVideoViewCallbackTouchEven(IjkVideoView.this, 1);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector, and its result is returned so the view keeps receiving
        // the gesture.
        return mGesture.onTouchEvent(event);
    }

    public void setListener(VideoPlayerListener listener) {
        mListener = listener;
    }

    /** Opens the file and prepares it; the listener's onPrepared tells when it can play. */
    public void setPath(String path) {
        // Releasing first means at most one player is alive at a time, and a new path always
        // starts unprepared.
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mListener != null) mListener.onPrepared(mp);
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mListener != null) mListener.onCompletion(mp);
            }
        });
        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mListener != null) mListener.onSeekComplete(mp);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // With no listener this returns false, and MediaPlayer then goes on to call
                // onCompletion after the error.
                return mListener != null && mListener.onError(mp, what, extra);
            }
        });
        // If the surface already exists the display is attached now; otherwise surfaceCreated
        // attaches it later.
        if (mHolder != null) {
            mMediaPlayer.setDisplay(mHolder);
        }
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "setPath: " + path + "  " + e.getMessage());
            // A failure to open the file or start preparing is reported through onError with
            // MEDIA_ERROR_UNKNOWN and extra 0. The player stays allocated but never becomes
            // prepared, so the playback calls do nothing.
            if (mListener != null) mListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** Plays once the file is prepared; before that onPrepared starts it. */
    public void start() {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void stop() {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.stop();
        }
        // A stopped MediaPlayer has to be prepared again before it can play, and only setPath
        // prepares, so after stop every call does nothing until setPath runs again.
        mPrepared = false;
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
    }

    public void seekTo(long ms) {
        if (mMediaPlayer != null && mPrepared) {
            // The millisecond position is narrowed to int for MediaPlayer.
            mMediaPlayer.seekTo((int) ms);
        }
    }

    /** Position in ms. */
    public long getCurPos() {
        // Returns 0 before preparation and after stop or release, without asking the player.
        return mMediaPlayer != null && mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /** Length in ms. */
    public long getDuration() {
        return mMediaPlayer != null && mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        if (mMediaPlayer != null) {
            // Detaches the display so the player doesn't draw into a destroyed surface. It stays
            // prepared, and surfaceCreated reattaches it.
            mMediaPlayer.setDisplay(null);
        }
    }
}

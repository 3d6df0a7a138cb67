package com.cybeRel;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.adapter.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * The one player of the music list: plays a track of the list set by setMusicDatas, from the
 * track's resource URI, and pauses or resumes it.
 */
public class MusicMediaHelper {
    private static final String TAG = "MusicMediaHelper";
    private static MusicMediaHelper instance;

    private final List<Music> mMusics = new ArrayList<>();
    private MediaPlayer mPlayer = null;

    public static synchronized MusicMediaHelper getInstance() {
        if (instance == null) {
            instance = new MusicMediaHelper();
        }
        return instance;
    }

    public void setMusicDatas(Context cntx, List<Music> musics) {
        mMusics.clear();
        mMusics.addAll(musics);
    }

    /** Plays the track at pos from its start, after stopping whatever was playing. */
    public void startPlay(Context cntx, int pos) {
        stopPlay();
        if (pos < 0 || pos >= mMusics.size()) return;
        mPlayer = MediaPlayer.create(cntx, Uri.parse(mMusics.get(pos).getPath()));
        if (mPlayer == null) {
            Log.e(TAG, "startPlay: can't open " + mMusics.get(pos).getPath());
            return;
        }
        mPlayer.start();
    }

    /** Pauses the playing track, or goes on with a paused one. */
    public void playPause() {
        if (mPlayer == null) return;
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
    }

    public void stopPlay() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
}

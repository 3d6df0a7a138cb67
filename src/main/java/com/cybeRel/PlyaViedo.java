/*
 * The first request for a resource only loads it, and the load listener plays it once loading
 * succeeds; later requests play the cached sample id at once.
 */
package com.cybeRel;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/** Plays short raw sounds, such as the button click, as often as they are asked for. */
public class PlyaViedo {
    private final SoundPool pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    private final SparseIntArray sounds = new SparseIntArray();

    public PlyaViedo() {
        pool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            if (status == 0) {
                soundPool.play(sampleId, 1, 1, 1, 0, 1);
            }
        });
    }

    public void play(int resId, Context context) {
        // 0, the value SparseIntArray returns for an unknown key, marks a resource that has not
        // been loaded yet.
        int id = sounds.get(resId);
        if (id == 0) {
            sounds.put(resId, pool.load(context, resId, 1));
        } else {
            pool.play(id, 1, 1, 1, 0, 1);
        }
    }

    public void Destroy() {
        pool.release();
    }
}

/*
 * Plays short sounds: play fires a sound ID from a shared SoundPool at full volume, and
 * lgShootSound plays a camera-click clip through a MediaPlayer created on first use, but only when
 * the notification stream is not muted. init only creates the singleton and loads no sounds.
 */
package com.cybeRel;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

//声音播放工具
public class lgSoundUtil {
    public static SoundPool mSoundPlayer = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
    public static lgSoundUtil mlgSoundUtil = null;

    public static lgSoundUtil init(Context cntx) {
        if (mlgSoundUtil == null) {
            mlgSoundUtil = new lgSoundUtil();
        }

        return mlgSoundUtil;
    }

    public static void play(int Soundid) {

        if (mSoundPlayer != null) {
            // Left and right volume 1, priority 0, loop 0 (play once) and rate 1 (normal speed);
            // an ID never loaded into the pool plays nothing.
            mSoundPlayer.play(Soundid, 1, 1, 0, 0, 1);
        }

    }

    private static MediaPlayer shootMP = null;

    public static void lgShootSound(Context context) {
        AudioManager meng = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        if (volume != 0) {
            // The player is created once and reused; if create returns null it stays null and is
            // retried on the next call.
            if (shootMP == null) {
                shootMP = MediaPlayer.create(context, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            }

            if (shootMP != null) {
                shootMP.start();
            }
        }
    }

}

/*
 * Drives the app from ActMain through the flight screen to the MV editor (ActMV) and its music
 * picker (mUSIC), then checks what the editor shows and which files it writes. Robolectric never
 * launches an activity by itself, so openEditor and openMusic build each screen from the Intent
 * that the previous screen recorded as started. backWithResult hands mUSIC's result code and
 * Intent back to ActMV by hand. Recordings are written into the app's external Pictures folder
 * before the editor opens, and afterwards the tests inspect its MV subfolder and the editor's
 * cache dir.
 */
package com.MiladRc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.ActMV;
import com.activity.ActMain;
import com.activity.ActMusic;
import com.activity.ActStPlay;
import com.activity.mUSIC;
import com.elveNia.lxBtn;

import com.elveNia.lxDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The edit screen (ActMV) and its music pick (mUSIC), reached from the start. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /** ActMain → start → flight screen → edit button: the ActMV the flight screen opens. */
    private static ActMV openEditor() {
        // Permissions are granted before any screen is built, so every screen created below sees
        // them from its first lifecycle call.
        Host.grantAll();
        // The host tells MediaPlayer every track is 2 s long.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // setup() runs the create, start and resume steps; each Host.run that follows gives
        // background threads real time and drains what they post to the main looper before the
        // next click.
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        Host.run(1500);
        main.findViewById(R.id.ActMainAgreeBtn).performClick();
        main.findViewById(R.id.ActMainStartBtn).performClick();
        Host.run(1500);
        // getNextStartedActivity only returns the recorded Intent; building ActStPlay from it is
        // what actually creates the flight screen.
        ActStPlay fl = Robolectric.buildActivity(ActStPlay.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.run(1500);
        fl.findViewById(R.id.ActStPlayEditBtn).performClick();
        Intent edit = shadowOf(fl).getNextStartedActivity();
        // The check fails here, at the click, if the edit button started any activity other than
        // ActMV.
        assertEquals(ActMV.class.getName(), edit.getComponent().getClassName());
        return Robolectric.buildActivity(ActMV.class, edit).setup().get();
    }

    /** The MV screen's music button: the mUSIC it opens for a result, with the request it sent. */
    private static mUSIC openMusic(ActMV mv, Intent[] request) {
        mv.findViewById(R.id.ActMVMusicBtn).performClick();
        // The request is returned through a one-element array so that backWithResult can later
        // deliver the answer for this exact Intent.
        request[0] = shadowOf(mv).getNextStartedActivity();
        assertEquals(mUSIC.class.getName(), request[0].getComponent().getClassName());
        mUSIC music = Robolectric.buildActivity(mUSIC.class, request[0]).setup().get();
        // Lets work that mUSIC posted during setup run before callers read its list rows.
        Host.run(300);
        return music;
    }

    /**
     * Requires that the screen has finished, then passes its result code and result Intent to
     * ActMV as the answer to the original request, as the framework would on returning.
     */
    private static void backWithResult(ActMV mv, Intent request, Activity from) {
        assertTrue(from.isFinishing());
        shadowOf(mv).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * Works only for a row that is laid out, because findViewHolderForAdapterPosition returns null
     * otherwise and this line would then throw.
     */
    private static View row(RecyclerView list, int pos, int id) {
        return list.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    /**
     * Creates the parent folders first; the modification time is set last, after writing, because
     * writing would replace it.
     */
    private static File write(File f, byte[] data, long time) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        f.setLastModified(time);
        return f;
    }

    /**
     * Filling with one value makes each file's length, and the data registered for it, exact and
     * easy to match.
     */
    private static byte[] bytes(int n, int v) {
        byte[] b = new byte[n];
        Arrays.fill(b, (byte) v);
        return b;
    }

    @After
    public void closeDialog() {
        lxDialog.getInstance().close();         // the app's one dialog outlives its screens
        Host.dropLink();
    }

    // The newest recording, a filter tile, a track from mUSIC → an MV in the album's MV folder.
    @Test
    public void editorMakesMvFromNewestRecordingAndPickedTrack() throws Exception {
        // Two recordings with different times: the later one (time 2,000,000, 4000 bytes) is the
        // one the editor must show and use.
        File recDir = pictures();
        write(new File(recDir, "20240101000000.mp4"), bytes(3000, 1), 1_000_000L);
        File rec = write(new File(recDir, "20240102000000.mp4"), bytes(4000, 2), 2_000_000L);
        ActMV mv = openEditor();
        assertEquals(rec.getName(), ((TextView) mv.findViewById(R.id.ActMVRecTx)).getText().toString());

        RecyclerView filters = mv.findViewById(R.id.ActMVFilterList);
        // Clicking tile 1 and then tile 3 must leave only tile 3 highlighted, so a selection moves
        // rather than adds up.
        assertEquals(6, filters.getAdapter().getItemCount());
        row(filters, 1, R.id.filterImage).performClick();
        Host.run(100);
        row(filters, 3, R.id.filterImage).performClick();
        Host.run(100);
        for (int i = 0; i < 6; i++) {
            ImageView tile = (ImageView) row(filters, i, R.id.filterImage);
            // Drawables are compared by ConstantState because getDrawable builds a new Drawable
            // each time, while drawables made from the same resource share one constant state.
            assertEquals("tile " + i, i == 3, tile.getDrawable().getConstantState()
                    == mv.getDrawable(R.drawable.filterbntbg).getConstantState());
        }

        Intent[] request = new Intent[1];
        mUSIC music = openMusic(mv, request);
        // Setting row 1 must finish mUSIC with result code 2 and the raw id of a1797 under
        // "result".
        row(music.findViewById(R.id.musiclist), 1, R.id.ms_set).performClick();
        assertEquals(2, shadowOf(music).getResultCode());
        assertEquals(R.raw.a1797, shadowOf(music).getResultIntent().getIntExtra("result", 0));
        backWithResult(mv, request[0], music);
        assertEquals("1797--1797", ((TextView) mv.findViewById(R.id.ActMVMusicTx)).getText().toString());

        // The host tells MediaExtractor what the copies ActMV muxes hold: one video and one audio sample.
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360);
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(new File(mv.getCacheDir(), rec.getName()).getPath()), video, bytes(4000, 2));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(new File(mv.getCacheDir(), "a1797").getPath()), audio, bytes(1000, 3));
        mv.findViewById(R.id.ActMVMakeBtn).performClick();
        Host.run(1500);
        assertEquals(mv.getString(R.string.screens_mv_done), ShadowToast.getTextOfLatestToast());
        File[] made = new File(recDir, "MV").listFiles();
        assertEquals(1, made.length);
        assertTrue(made[0].getName().endsWith(".mp4"));
        // 5000 is the video sample (4000 bytes) plus the audio sample (1000 bytes), so the MV
        // holds both samples and nothing else.
        assertEquals(4000 + 1000, made[0].length());
        // The source recording must remain, while every cache copy must have been removed.
        assertTrue(rec.isFile());
        assertEquals(0, mv.getCacheDir().list().length);
    }

    // mUSIC plays and pauses a track, one at a time; back without a track asks first, and
    // confirming returns "none", which the MV screen then refuses to make an MV with.
    @Test
    public void musicPlaysOneTrackAndAsksBeforeLeavingWithoutOne() throws Exception {
        write(new File(pictures(), "20240102000000.mp4"), bytes(4000, 2), 2_000_000L);
        ActMV mv = openEditor();
        Intent[] request = new Intent[1];
        mUSIC music = openMusic(mv, request);
        RecyclerView list = music.findViewById(R.id.musiclist);
        // The list holds eight tracks, and "00:02" follows from the 2000 ms duration set in
        // openEditor.
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("00:02", ((TextView) row(list, 2, R.id.ms_time)).getText().toString());
        List<MediaPlayer> players = new ArrayList<>();
        // The listener is registered after the list is built, so it records only players created
        // by the play clicks below.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));

        row(list, 2, R.id.ms_play).performClick();
        Host.run(100);
        MediaPlayer heimao = track(players, R.raw.heimao);
        assertTrue(heimao.isPlaying());
        assertTrue(((lxBtn) row(list, 2, R.id.ms_play)).getSel());
        // A second click on the same row pauses playback and clears the button's selected state.
        row(list, 2, R.id.ms_play).performClick();
        assertFalse(heimao.isPlaying());
        assertFalse(((lxBtn) row(list, 2, R.id.ms_play)).getSel());
        // Starting row 0 must release heimao's player (state END) and play a1, so only one track
        // plays at a time.
        row(list, 0, R.id.ms_play).performClick();
        Host.run(100);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(heimao).getState());
        assertTrue(track(players, R.raw.a1).isPlaying());

        // Going back with no track chosen shows a question instead of leaving; the negative button
        // closes it and keeps mUSIC open.
        music.findViewById(R.id.music_back).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.run(100);
        assertFalse(ask.isShowing());
        assertFalse(music.isFinishing());
        music.findViewById(R.id.music_back).performClick();
        // The positive button finishes with code 2 and result 0, which the editor reads as no
        // music.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(100);
        assertEquals(2, shadowOf(music).getResultCode());
        assertEquals(0, shadowOf(music).getResultIntent().getIntExtra("result", -1));
        backWithResult(mv, request[0], music);
        assertEquals(mv.getString(R.string.screens_mv_nomusic), ((TextView) mv.findViewById(R.id.ActMVMusicTx)).getText().toString());
        mv.findViewById(R.id.ActMVMakeBtn).performClick();
        assertEquals(mv.getString(R.string.screens_mv_nomusic), ShadowToast.getTextOfLatestToast());
        // No MV folder means the make button wrote nothing.
        assertFalse(new File(pictures(), "MV").exists());

        // ActMusic, which nothing opens, shows its layout.
        ActMusic am = Robolectric.buildActivity(ActMusic.class).setup().get();
        // The first child of the content frame proves that setContentView ran.
        assertNotNull(((ViewGroup) am.findViewById(android.R.id.content)).getChildAt(0));
    }

    // Without a recording on the phone, the MV screen says so and makes nothing.
    @Test
    public void editorWithoutRecordingRefusesToMake() throws Exception {
        // No recording was written, so the editor must report none and refuse to make an MV.
        ActMV mv = openEditor();
        assertEquals(mv.getString(R.string.screens_mv_norec), ((TextView) mv.findViewById(R.id.ActMVRecTx)).getText().toString());
        mv.findViewById(R.id.ActMVMakeBtn).performClick();
        assertEquals(mv.getString(R.string.screens_mv_norec), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(pictures(), "MV").exists());
    }

    /** The last player made for the track's resource URI (MusicMediaHelper plays from it). */
    private static MediaPlayer track(List<MediaPlayer> players, int raw) {
        // The last matching player wins, because the list may hold several players for the same
        // track once it has been replayed.
        Uri uri = Uri.parse("android.resource://com.MiladRc/" + raw);
        MediaPlayer found = null;
        for (MediaPlayer p : players) {
            if (uri.equals(shadowOf(p).getSourceUri())) found = p;
        }
        assertNotNull(found);
        return found;
    }

    /**
     * The editor's recordings folder; the MV output goes into its "MV" subfolder.
     */
    private static File pictures() {
        return org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }
}

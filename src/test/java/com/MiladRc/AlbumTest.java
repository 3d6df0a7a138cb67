/*
 * End-to-end Robolectric tests of the album screens, driven the way a user reaches them. Each test
 * points the drone.sd system property at a fresh folder under target/album-card, which serves as
 * the drone's card. It then opens ActMain, waits for CntState 5 and taps the album button. Every
 * activity is built through open, which records its controller in opened. ctrl finds a controller
 * again for pause and resume, close ends one early, and tearDown destroys the rest newest-first,
 * restores drone.sd and drops the link. waitFor drives Host.run in 20 ms steps until a condition
 * holds or a real-time limit passes. The file helpers build small JPEGs and minimal AVIs to place
 * in the app's folders or on the card.
 */
package com.MiladRc;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.FenriBex.IjkVideoView;
import com.activity.ActAlbum;
import com.activity.ActAlbumSel;
import com.activity.ActMain;
import com.activity.ActPlayer;
import com.adapter.lxFileItem;
import com.elveNia.lgTouchView;
import com.elveNia.lxDialog;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.torsavik.ActPhoto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Album: ActAlbumSel, ActAlbum, ActPhoto and ActPlayer, reached from the start screen's
 * album button, on files put in the app's folders and on the drone's card (drone.sd).
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * Controllers in the order their activities opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Previous drone.sd value; null means the property was unset and is cleared again in tearDown.
     */
    private String oldSd;
    private File card;

    @Before
    public void setUp() throws Exception {
        oldSd = System.getProperty("drone.sd");
        // The nanoTime folder name gives each test its own empty card. The absolute path is what
        // drone.sd holds.
        card = new File("target/album-card", Long.toString(System.nanoTime())).getAbsoluteFile();
        card.mkdirs();
        System.setProperty("drone.sd", card.getPath());
        Host.grantAll();
    }

    @After
    public void tearDown() {
        lxDialog.getInstance().close();
        // Newest-first, so later screens go before the ones that opened them. Each step has its
        // own try, so one controller failing does not stop the others from being torn down.
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> c = opened.get(i);
            try { c.pause(); } catch (RuntimeException ignored) { }
            try { c.stop(); } catch (RuntimeException ignored) { }
            try { c.destroy(); } catch (RuntimeException ignored) { }
        }
        // System.setProperty throws on a null value, so an unset property is cleared instead.
        if (oldSd == null) System.clearProperty("drone.sd"); else System.setProperty("drone.sd", oldSd);
        Host.dropLink();
    }

    /** ActMain's album button → ActAlbumSel; its tiles open the video and picture albums; return comes back, home passes 1 up (and, opened from ActMain, drops the drone's link). */
    @Test
    public void albumSelTilesOpenAlbumsAndReturn() {
        ActAlbumSel sel = albumSel();
        // Both card tiles must be showing, which the test uses as the sign that the card was seen.
        waitFor("card tiles", () -> sel.findViewById(R.id.ActAlbumSelSdPicBtn).getVisibility() == View.VISIBLE
                && sel.findViewById(R.id.ActAlbumSelSdRecBtn).getVisibility() == View.VISIBLE, 5000);
        tap(sel.findViewById(R.id.ActAlbumSelLcRecBtn));
        // The intent is reused twice: to build ActAlbum, and to route its result back to sel
        // through receiveResult.
        IntentForResult rec = shadowOf(sel).getNextStartedActivityForResult();
        ActAlbum videos = open(ActAlbum.class, rec.intent);
        assertEquals(ActAlbum.AlbumModel.Rec, videos.mAlbumModel);
        tap(videos.findViewById(R.id.ActLcAlbumReturnBtn));
        assertTrue(videos.isFinishing());
        // Results are handed over by hand with receiveResult. After return, sel stays open.
        shadowOf(sel).receiveResult(rec.intent, shadowOf(videos).getResultCode(), null);
        assertFalse(sel.isFinishing());

        tap(sel.findViewById(R.id.ActAlbumSelLcPicBtn));
        IntentForResult pic = shadowOf(sel).getNextStartedActivityForResult();
        ActAlbum pictures = open(ActAlbum.class, pic.intent);
        assertEquals(ActAlbum.AlbumModel.Pic, pictures.mAlbumModel);
        tap(pictures.findViewById(R.id.ActLcAlbumBackBtn));
        assertTrue(pictures.isFinishing());
        shadowOf(sel).receiveResult(pic.intent, shadowOf(pictures).getResultCode(), null);
        // The back button's result code 1 makes sel finish too and pass 1 up.
        assertTrue(sel.isFinishing());
        assertEquals(1, shadowOf(sel).getResultCode());
        close(pictures);
        close(sel);
        waitFor("link dropped", () -> pro().CntState() == 0, 10000);
    }

    /** The picture album lists the MV folder, earlier downloads and the card's pictures; the video tab the card's videos. */
    @Test
    public void albumListsLocalAndCardFiles() throws Exception {
        ActAlbumSel sel = albumSel();
        File pics = sel.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Of the phone pictures only MV and Picture_SD are expected while the card is present, so
        // own.jpg in the Pictures root stays out of the list.
        write(new File(pics, "MV/mv.jpg"), pic());
        write(new File(sel.getExternalFilesDir("Picture_SD"), "old.jpg"), pic());
        write(new File(pics, "own.jpg"), pic());
        write(new File(card, "new.jpg"), pic());
        // The video is listed only under the video tab.
        write(new File(card, "clip.avi"), avi(0));
        ActAlbum a = album(sel, R.id.ActAlbumSelLcPicBtn);
        waitFor("card listed", () -> names(a).contains("new.jpg"), 10000);
        assertEquals(Arrays.asList("mv.jpg", "old.jpg", "new.jpg"), names(a));
        // IsLcd marks a phone file; card files have it false.
        assertTrue(item(a, "mv.jpg").IsLcd);
        assertFalse(item(a, "new.jpg").IsLcd);
        tab(a, R.id.ActLcAlbumRecBtn);
        assertEquals(Arrays.asList("clip.avi"), names(a));
    }

    /** Without a card the album lists the app's own captures (Pictures folder) instead. */
    @Test
    public void withoutCardAlbumListsOwnCaptures() throws Exception {
        File noCard = new File(card, "none");
        // A one-byte file, not a folder, stands at the drone.sd path. The test then waits until
        // the card reads as offline.
        write(noCard, new byte[1]);
        System.setProperty("drone.sd", noCard.getPath());
        ActAlbumSel sel = albumSel();
        waitFor("card gone", () -> !pro().sdCarIsOnline(), 10000);
        File pics = sel.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        write(new File(pics, "MV/mv.jpg"), pic());
        write(new File(pics, "own.jpg"), pic());
        ActAlbum a = album(sel, R.id.ActAlbumSelLcPicBtn);
        // There is no card listing to wait for, so a fixed 500 ms is given instead.
        Host.run(500);
        // Here own.jpg from the Pictures root is listed, unlike when the card is present.
        assertEquals(Arrays.asList("mv.jpg", "own.jpg"), names(a));
    }

    /**
     * A card picture downloads by itself into Picture_SD, joins the gallery and opens as a
     * phone file; card videos get their thumbnails; a tapped video downloads with progress, another
     * tapped meanwhile is queued and a second tap takes it back; a tap stops the download and the
     * next one continues it from where it stopped.
     */
    @Test
    public void downloadFromCard() throws Exception {
        ActAlbumSel sel = albumSel();
        byte[] photo = jpeg(1600, 1200, true);                       // a few MB: the gallery takes it only once complete
        // 4 << 20 is 4,194,304 pad bytes, enough for the download to be seen and stopped halfway.
        byte[] video = avi(4 << 20);
        write(new File(card, "P.jpg"), photo);
        write(new File(card, "V.avi"), video);
        write(new File(card, "U.avi"), avi(0));
        File dl = sel.getExternalFilesDir("Picture_SD");

        ActAlbum a = album(sel, R.id.ActAlbumSelLcPicBtn);
        // As used in these tests, DlState is -1 for not downloaded, 0 for queued, 1 for
        // downloading and 2 for done.
        waitFor("picture downloaded", () -> item(a, "P.jpg") != null && item(a, "P.jpg").DlState == 2, 10000);
        assertArrayEquals(photo, Files.readAllBytes(new File(dl, "P.jpg").toPath()));
        waitFor("in the gallery", () -> Arrays.equals(photo, gallery(a, "P.jpg")), 10000);
        click(a, "P.jpg");
        Intent ph = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ActPhoto.class.getName(), ph.getComponent().getClassName());
        // ActPhoto receives the downloaded copy's path in Picture_SD, not the card path.
        assertEquals(new File(dl, "P.jpg").getPath(), ph.getStringExtra("eCurSelItem"));
        ctrl(a).pause().resume();                                   // back from ActPhoto

        tab(a, R.id.ActLcAlbumRecBtn);
        lxFileItem v = item(a, "V.avi"), u = item(a, "U.avi");
        // On the phone where the grid and ActPhoto look, each marked done though its one-packet answer comes at once.
        waitFor("thumbnails", () -> new File(dl, "Thumbnail/Thumbnail_V.avi.pic").length() > 0
                && new File(dl, "Thumbnail/Thumbnail_U.avi.pic").length() > 0 && v.ThumState == 2 && u.ThumState == 2, 10000);
        assertEquals(-1, v.DlState);
        click(a, "V.avi");
        // The label is found by list position among the grid's child views, so the cell must be a
        // visible child at that same index.
        TextView state = a.mGridView.getChildAt(names(a).indexOf("V.avi")).findViewById(R.id.lgGridAptState);
        waitFor("progress", () -> v.DlState == 1 && v.DlPercent > 0 && v.DlPercent < 100
                && state.getText().toString().matches("\\d\\d?%"), 10000);
        click(a, "U.avi");
        // While V downloads, the tapped U is queued (0), and a second tap returns it to -1.
        assertEquals(0, u.DlState);
        click(a, "U.avi");
        assertEquals(-1, u.DlState);
        // Tapping the downloading video stops it.
        click(a, "V.avi");
        assertEquals(-1, v.DlState);
        Host.run(300);
        long part = new File(dl, "V.avi").length();
        // The partial file is shorter than the source, and U never started, so it has no file.
        assertTrue(part > 0 && part < video.length);
        assertFalse(new File(dl, "U.avi").exists());
        int ofs = (int) v.fOffset;
        // fOffset is where the next request resumes, and it may not pass the bytes already on
        // disk.
        assertTrue(ofs > 0 && ofs <= part);
        click(a, "V.avi");
        waitFor("video downloaded", () -> v.DlState == 2, 10000);
        // The resumed download sets IsContinue and ends byte-for-byte equal to the card file.
        assertTrue(v.IsContinue);
        assertArrayEquals(video, Files.readAllBytes(new File(dl, "V.avi").toPath()));
    }

    /** In edit mode a tap selects (delete and share follow), share sends the selected pictures (or a selected video) through the chooser, a long press on edit selects all, delete asks and removes the files. */
    @Test
    public void editSelectAllDelete() throws Exception {
        ActAlbumSel sel = albumSel();
        File mv = new File(sel.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MV");
        write(new File(mv, "a.jpg"), pic());
        write(new File(mv, "b.jpg"), pic());
        ActAlbum a = album(sel, R.id.ActAlbumSelLcPicBtn);
        View edit = a.findViewById(R.id.ActLcAlbumItemEdit), del = a.findViewById(R.id.ActLcAlbumItemDel),
                share = a.findViewById(R.id.ActLcAlbumItemShare);

        // In edit mode delete and share show up but stay unclickable until something is selected.
        tap(edit);
        assertEquals(View.VISIBLE, del.getVisibility());
        assertEquals(View.VISIBLE, share.getVisibility());
        assertFalse(del.isClickable() || share.isClickable());
        click(a, "b.jpg");
        assertTrue(item(a, "b.jpg").IsSel);
        assertFalse(item(a, "a.jpg").IsSel);
        assertTrue(del.isClickable() && share.isClickable());
        // The second tap deselects, and the third selects b again for the share below.
        click(a, "b.jpg");
        assertFalse(del.isClickable());
        click(a, "b.jpg");
        // b gets a media store row, so the share can send a content Uri.
        Uri b = indexed(a, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(mv, "b.jpg"));
        tap(share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Pictures go out with ACTION_SEND_MULTIPLE holding b's row, and sharing clears the
        // selection.
        assertEquals(Arrays.asList(b), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertFalse(item(a, "b.jpg").IsSel);

        tap(edit);
        // performLongClick returns true because the long press was handled. It selects every item.
        assertTrue(edit.performLongClick());
        assertTrue(item(a, "a.jpg").IsSel && item(a, "b.jpg").IsSel);
        tap(del);
        commitDialog(a.getString(R.string.lgDPrompt_MakeSureDelFile));
        waitFor("deleted", () -> names(a).isEmpty(), 10000);
        assertFalse(new File(mv, "a.jpg").exists() || new File(mv, "b.jpg").exists());
        // Once every item is deleted, edit mode ends: delete is hidden and edit is no longer
        // clickable.
        assertEquals(View.GONE, del.getVisibility());
        assertFalse(edit.isClickable());

        write(new File(mv, "m.mp4"), new byte[100]);
        ActAlbum v = album(sel, R.id.ActAlbumSelLcRecBtn);
        Uri m = indexed(v, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(mv, "m.mp4"));
        tap(v.findViewById(R.id.ActLcAlbumItemEdit));
        click(v, "m.mp4");
        tap(v.findViewById(R.id.ActLcAlbumItemShare));
        send = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A single selected video goes out with ACTION_SEND and one stream.
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(m, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Deleted files (in ActPhoto; in edit mode, a card-only video off the card) stay gone when the card is listed again after the drone restarts. */
    @Test
    public void deletedFilesStayGoneAfterCardListing() throws Exception {
        ActAlbumSel sel = albumSel();
        File mv = new File(sel.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MV");
        write(new File(mv, "m.mp4"), new byte[100]);
        write(new File(mv, "n.mp4"), new byte[100]);
        write(new File(card, "V.avi"), avi(0));
        ActAlbum a = album(sel, R.id.ActAlbumSelLcRecBtn);
        waitFor("card listed", () -> names(a).contains("V.avi"), 10000);

        click(a, "m.mp4");
        // Paused as when ActPhoto covers the album, and resumed only after the result is
        // delivered.
        ctrl(a).pause();
        IntentForResult ph = shadowOf(a).getNextStartedActivityForResult();
        ActPhoto p = open(ActPhoto.class, ph.intent);
        tap(p.findViewById(R.id.ActPhotoDelBtn));
        commitDialog(p.getString(R.string.lgDPrompt_MakeSureDelFile));
        tap(p.findViewById(R.id.ActPhotoBackBtn));
        // The result intent carries DelPaths with m.mp4's path.
        shadowOf(a).receiveResult(ph.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        ctrl(a).resume();
        write(new File(card, "W.avi"), avi(0));
        // W.avi is written before the reboot, so its appearance shows that the new listing has
        // finished.
        pro().DevReboot();
        waitFor("listed again", () -> names(a).contains("W.avi"), 10000);
        assertFalse(names(a).contains("m.mp4"));

        tap(a.findViewById(R.id.ActLcAlbumItemEdit));
        // Select all also takes the card-only videos V and W.
        a.findViewById(R.id.ActLcAlbumItemEdit).performLongClick();
        tap(a.findViewById(R.id.ActLcAlbumItemDel));
        commitDialog(a.getString(R.string.lgDPrompt_MakeSureDelFile));
        waitFor("deleted", () -> names(a).isEmpty(), 10000);
        assertFalse(new File(mv, "m.mp4").exists() || new File(mv, "n.mp4").exists());
        // The card-only videos are removed from the card folder as well.
        assertFalse(new File(card, "V.avi").exists() || new File(card, "W.avi").exists());

        write(new File(card, "X.avi"), avi(0));
        pro().DevReboot();
        waitFor("listed again", () -> names(a).contains("X.avi"), 10000);
        // Only X is listed: m, n, V and W stay gone through the new listing.
        assertEquals(Arrays.asList("X.avi"), names(a));
    }

    /** A tapped picture opens ActPhoto at its page; pages turn; delete asks, removes the file, returns DelPaths; the album drops it. */
    @Test
    public void photoPagesDeletesAndReturnsDelPaths() throws Exception {
        ActAlbumSel sel = albumSel();
        File mv = new File(sel.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MV");
        write(new File(mv, "a.jpg"), pic());
        write(new File(mv, "b.jpg"), pic());
        ActAlbum a = album(sel, R.id.ActAlbumSelLcPicBtn);
        // The grid order is read rather than assumed. If b is at 0, the title is "b.jpg  (1/2)"
        // and page 1 shows "a.jpg  (2/2)"; if b is at 1, they read (2/2) and (1/2).
        int b = names(a).indexOf("b.jpg");
        click(a, "b.jpg");
        IntentForResult ph = shadowOf(a).getNextStartedActivityForResult();
        ActPhoto p = open(ActPhoto.class, ph.intent);
        TextView title = p.findViewById(R.id.ActPhotoTitle);
        assertEquals("b.jpg  (" + (b + 1) + "/2)", title.getText().toString());
        ((ViewPager) p.findViewById(R.id.ActPhotoPager)).setCurrentItem(1 - b);
        assertEquals("a.jpg  (" + (2 - b) + "/2)", title.getText().toString());

        tap(p.findViewById(R.id.ActPhotoDelBtn));
        commitDialog(p.getString(R.string.lgDPrompt_MakeSureDelFile));
        assertFalse(new File(mv, "a.jpg").exists());
        // After a is deleted, b is the only page.
        assertEquals("b.jpg  (1/1)", title.getText().toString());
        tap(p.findViewById(R.id.ActPhotoBackBtn));
        assertTrue(p.isFinishing());
        Intent res = shadowOf(p).getResultIntent();
        assertArrayEquals(new String[]{new File(mv, "a.jpg").getPath()}, res.getStringArrayExtra("DelPaths"));
        shadowOf(a).receiveResult(ph.intent, shadowOf(p).getResultCode(), res);
        // The album drops a once it gets the DelPaths result.
        assertEquals(Arrays.asList("b.jpg"), names(a));
    }

    /** ActPhoto's play button → ActPlayer: time text, pause/play, a drag on lgTouchView seeks, bars hide after 4 s, a tap toggles them. */
    @Test
    public void playerPlaysPausesSeeksAndHidesBars() throws Exception {
        // Every data source reports 185000 ms, which the time text shows as 03:05.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(185000, 0));
        ActAlbumSel sel = albumSel();
        File clip = new File(sel.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MV/clip.mp4");
        write(clip, new byte[100]);
        ActPlayer pl = player(sel, "clip.mp4");
        assertEquals("clip.mp4", ((TextView) pl.findViewById(R.id.lgPlayerTitle)).getText().toString());
        IjkVideoView video = pl.findViewById(R.id.lgPlayerXxhView);
        TextView time = pl.findViewById(R.id.lgPlayerTimeText);
        // The player must be playing, and the elapsed time must read 00:00 to 00:09.
        waitFor("playing", () -> video.isPlaying() && time.getText().toString().matches("00:0\\d/03:05"), 10000);

        tap(pl.findViewById(R.id.lgPlayerPlayBtn));
        assertFalse(video.isPlaying());
        tap(pl.findViewById(R.id.lgPlayerPlayBtn));
        assertTrue(video.isPlaying());

        lgTouchView seek = pl.findViewById(R.id.lgPlayerTouchView);
        long before = video.getCurPos();
        // A drag over half the view's layout width seeks half of 185000 ms, so 92500 ms later
        // within 1 s. The whole width therefore spans the whole duration.
        drag(seek, seek.getLayoutParams().width / 2f);
        assertTrue(video.isPlaying());
        assertEquals(before + 92500, video.getCurPos(), 1000);
        Host.run(500);
        // Starting a few seconds in, 92.5 s later the time shows as 01:3x.
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("01:3"));

        View top = pl.findViewById(R.id.lgPlayerTobBar), bottom = pl.findViewById(R.id.lgPlayerStateView);
        // 4500 ms passes the 4 s after which the bars hide.
        Host.run(4500);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        tap(video);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());

        // Left paused; the next player's video still answers a tap (it hides the bars).
        tap(pl.findViewById(R.id.lgPlayerPlayBtn));
        tap(pl.findViewById(R.id.lgPlayerBreakBtn));
        assertTrue(pl.isFinishing());
        close(pl);
        ActPlayer next = player(sel, "clip.mp4");
        tap(next.findViewById(R.id.lgPlayerXxhView));
        assertEquals(View.GONE, next.findViewById(R.id.lgPlayerTobBar).getVisibility());
        close(next);
        close(player(sel, "clip.mp4"));                                    // closed before its delayed start
        // The 700 ms let the destroyed player's delayed start come due.
        Host.run(700);
    }

    // ---- the way there ----

    private static lgPro pro() {
        // The tests read CntState and sdCarIsOnline from this logic instance and call DevReboot on
        // it.
        return lxSigPro.getLogicInstance();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs create, start and resume. The controller is kept so the activity can later be
        // paused, resumed or destroyed.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    private ActivityController<?> ctrl(Activity a) {
        for (ActivityController<?> c : opened) if (c.get() == a) return c;
        // Only activities built through open can be found.
        throw new AssertionError(a);
    }

    /** A finished activity goes away (destroyed). */
    private void close(Activity a) {
        ActivityController<?> c = ctrl(a);
        opened.remove(c);
        c.pause().stop().destroy();
    }

    /** The start screen, once the drone is connected. */
    private ActMain start() {
        ActMain m = open(ActMain.class, null);
        // CntState 5 is taken as connected, and 200 ms more then run before the album button is
        // used.
        waitFor("connected", () -> pro().CntState() == 5, 10000);
        Host.run(200);
        return m;
    }

    /** ActMain's album button (it acts on touch up) → ActAlbumSel. */
    private ActAlbumSel albumSel() {
        ActMain m = start();
        tap(m.findViewById(R.id.ActMainAlbumBtn));
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(ActAlbumSel.class.getName(), next.getComponent().getClassName());
        return open(ActAlbumSel.class, next);
    }

    /** A tile of ActAlbumSel → ActAlbum, once its folders are loaded. */
    private ActAlbum album(ActAlbumSel sel, int tile) {
        tap(sel.findViewById(tile));
        IntentForResult next = shadowOf(sel).getNextStartedActivityForResult();
        assertEquals(ActAlbum.class.getName(), next.intent.getComponent().getClassName());
        ActAlbum a = open(ActAlbum.class, next.intent);
        // The album is taken as loaded once the shared lxDialog no longer shows.
        waitFor("album loaded", () -> !lxDialog.getInstance().isShowing(), 5000);
        return a;
    }

    /** Video album → the video's page in ActPhoto → its play button → ActPlayer. */
    private ActPlayer player(ActAlbumSel sel, String name) {
        ActAlbum a = album(sel, R.id.ActAlbumSelLcRecBtn);
        click(a, name);
        ActPhoto p = open(ActPhoto.class, shadowOf(a).getNextStartedActivityForResult().intent);
        // The play button is searched for inside the pager's page views, and the first match is
        // used.
        View play = p.findViewById(R.id.ActPhotoPager).findViewById(R.id.PhotoViewVideoBtn);
        assertEquals(View.VISIBLE, play.getVisibility());
        tap(play);
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(ActPlayer.class.getName(), next.getComponent().getClassName());
        return open(ActPlayer.class, next);
    }

    /** The media store's row for an app file, as the phone's media scanner would hold it (the host's part). */
    private static Uri indexed(Activity a, Uri store, File f) {
        ContentResolver cr = a.getContentResolver();
        // An empty row is inserted, and its DATA is then set to the file's path. The returned Uri
        // is what the share must send.
        Uri row = cr.insert(store, new ContentValues());
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
        cr.update(row, v, null, null);
        return row;
    }

    /** The bytes of the gallery's picture of that name, or null. */
    private static byte[] gallery(Activity a, String name) {
        ContentResolver cr = a.getContentResolver();
        try (Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{name}, null)) {
            // No row, or any exception such as reading a file the gallery is still taking, gives
            // null, so waitFor keeps polling.
            if (c == null || !c.moveToFirst()) return null;
            try (InputStream in = cr.openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)))) {
                return in.readAllBytes();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static List<String> names(ActAlbum a) {
        List<String> out = new ArrayList<>();
        // Names follow the grid's adapter order, taken from each item's fName.
        for (int i = 0; i < a.mGridView.getCount(); i++) out.add(((lxFileItem) a.mGridView.getItemAtPosition(i)).fName);
        return out;
    }

    private static lxFileItem item(ActAlbum a, String name) {
        int i = names(a).indexOf(name);
        return i < 0 ? null : (lxFileItem) a.mGridView.getItemAtPosition(i);
    }

    /** A tap on the grid's item; as on a phone, what the drone posted before it is handled first. */
    private static void click(ActAlbum a, String name) {
        // Idling before the click runs work posted by the drone, and idling after runs the click's
        // own effects.
        shadowOf(Looper.getMainLooper()).idle();
        int i = names(a).indexOf(name);
        assertTrue(name, i >= 0);
        // The view is passed as null, and the item's id is its position.
        a.mGridView.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The album's picture or video tab (lxHTextBtn: its inner view takes the click). */
    private static void tab(ActAlbum a, int id) {
        tap(((ViewGroup) a.findViewById(id)).findViewById(R.id.lxHTextBtn_mainView));
    }

    /** The open lxDialog prompt shows msg; its commit button is pressed. */
    private static void commitDialog(String msg) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Checking the message makes sure the right prompt is being committed.
        assertEquals(msg, ((TextView) d.findViewById(R.id.lxDialogPromptTip)).getText().toString());
        tap(d.findViewById(R.id.lxDialogPromptCommitBtn));
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A down and an up 20 ms apart at (1, 1) make a plain tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View v, float dx) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 5, 0));
        // A horizontal drag by dx at y = 5, in steps at 0, 20 and 40 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 1 + dx, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 1 + dx, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, BooleanSupplier cond, long ms) {
        // The limit runs on wall-clock time while Host.run advances in 20 ms steps. The final
        // assert checks once more, so a condition met at the last step still passes.
        for (long end = System.currentTimeMillis() + ms; !cond.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Host.run(20);
        }
        assertTrue(what, cond.getAsBoolean());
    }

    // ---- files ----

    private static void write(File f, byte[] data) throws Exception {
        // Parent folders such as MV or Thumbnail are created first.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    private static byte[] pic() {
        return jpeg(64, 48, false);
    }

    /** A JPEG picture; noise makes it big (some 64 KiB download packets for 800 x 600). */
    private static byte[] jpeg(int w, int h, boolean noise) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // An opaque base colour. With noise, every pixel becomes a random opaque colour from seed
        // 1, the same bytes on each run, which keeps the JPEG from compressing small.
        b.eraseColor(0xff3080c0);
        if (noise) {
            int[] px = new int[w * h];
            Random r = new Random(1);
            for (int i = 0; i < px.length; i++) px[i] = 0xff000000 | r.nextInt(0x1000000);
            b.setPixels(px, 0, w, 0, 0, w, h);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** An AVI as the drone records it: a 'movi' list whose first '00dc' chunk is a JPEG frame, then pad bytes. */
    private static byte[] avi(int pad) {
        byte[] jpg = pic();
        // The header is 32 bytes: RIFF 4, size 4, "AVI LIST" 8, size 4, "movi00dc" 8 and chunk
        // size 4.
        ByteBuffer b = ByteBuffer.allocate(32 + jpg.length + pad).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its first 8 bytes, and the LIST size everything
        // after its own size field at byte 20. With pad 0 and an N-byte JPEG, these are 24 + N and
        // 12 + N.
        b.put("RIFF".getBytes(US_ASCII)).putInt(b.capacity() - 8).put("AVI LIST".getBytes(US_ASCII)).putInt(b.capacity() - 20);
        // The chunk size is the JPEG length. The pad bytes after it stay zero, since
        // ByteBuffer.allocate zero-fills.
        return b.put("movi00dc".getBytes(US_ASCII)).putInt(jpg.length).put(jpg).array();
    }
}

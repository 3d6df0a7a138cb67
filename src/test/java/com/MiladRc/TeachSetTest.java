/*
 * Drives the teach, doc, settings and flight-log screens under Robolectric against the drone in
 * this process. Screens are chained by taking the intent the current screen last started and
 * building the next activity from it. Drone state is read straight through lgPro: SetCfg plants a
 * known WiFi channel before an action, and droneCfg briefly swaps lgPro's callback for a proxy to
 * read the config back afterwards. The app's single dialog is closed and Host.dropLink runs after
 * every test, because the dialog outlives each test's activities.
 */
package com.MiladRc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.ActDTeach;
import com.activity.ActFlyLog;
import com.activity.ActMain;
import com.activity.ActRemoteDoc;
import com.activity.ActSet;
import com.activity.ActStPlay;
import com.activity.ActStPlayDoc;
import com.activity.ActUpdateApp;
import com.belbeNor.lxGps;
import com.cybeRel.cybeRel;
import com.cybeRel.lgLocal;
import com.elveNia.Circle;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;

import org.json.JSONObject;
import com.elveNia.lxDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;

/** Teaching and settings: ActDTeach, the doc screens, ActSet. */
@RunWith(RobolectricTestRunner.class)
public class TeachSetTest {

    /** ActMain, connected to the drone. */
    private static ActMain start() {
        Host.grantAll();
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        Host.run(800);
        return main;
    }

    /** Follows the activity started last by from. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // The class name check fails early when the tap started some other screen. Building from
        // the intent itself keeps whatever extras that screen passed on.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        T act = Robolectric.buildActivity(cls, i).setup().get();
        Host.run(300);
        return act;
    }

    private static void touch(View v) {
        // A press and a release 50 ms apart at (5,5), in the view's own coordinates, go through
        // dispatchTouchEvent. Listeners that act on touch events therefore see a full gesture,
        // which performClick would not deliver.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The drone's config kid, read back through lgPro's GetCfg and onCfgCbk. */
    private static JSONObject droneCfg(int kid) throws Exception {
        lgPro pro = lxSigPro.getLogicInstance();
        lgPro.Callback keep = pro.Interface;
        JSONObject[] got = new JSONObject[1];
        // The proxy answers every callback method with null and keeps only an onCfgCbk whose third
        // argument is the requested kid, parsing its fourth argument as JSON. Any other answer or
        // event arriving meanwhile is dropped.
        pro.Interface = (lgPro.Callback) Proxy.newProxyInstance(lgPro.Callback.class.getClassLoader(),
                new Class<?>[]{lgPro.Callback.class}, (p, m, a) -> {
                    if (m.getName().equals("onCfgCbk") && (int) a[2] == kid) got[0] = new JSONObject((String) a[3]);
                    return null;
                });
        // The proxy is installed before GetCfg so that the reply, which the drone delivers later
        // from its own thread, reaches it. A result of 0 means the request was accepted, which the
        // drone only does while connected.
        assertEquals(0, pro.GetCfg(kid));
        Host.run(200);
        // The app's own callback is put back after the wait; got[0] stays null if no matching
        // answer came in time.
        pro.Interface = keep;
        return got[0];
    }

    /** The row of the teach screen's language list at pos (0 "zh", 1 "en"); the screen recreates itself. */
    private static ActDTeach language(ActivityController<ActDTeach> ctrl, int pos) {
        ActDTeach teach = ctrl.get();
        // The language button's click target is its inner lxHTextBtn_mainView, hence the nested
        // findViewById; the doc and upgrade buttons below are opened the same way.
        teach.findViewById(R.id.ActDTeachLanguageBtn).findViewById(R.id.lxHTextBtn_mainView).performClick();
        assertEquals(View.VISIBLE, teach.findViewById(R.id.languagebg1).getVisibility());
        ListView list = teach.findViewById(R.id.chooselanguage);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        Host.run(100);
        // Picking a language recreates the activity, so the controller now holds a new instance.
        // Callers must switch to the returned one, because the old one is stale.
        assertNotSame(teach, ctrl.get());
        return ctrl.get();
    }

    /** Whether v's background is the picture res. */
    private static boolean shows(View v, int res) {
        // Compares the resource id Robolectric recorded when the background drawable was created,
        // so only drawables loaded from a resource can match.
        return shadowOf(v.getBackground()).getCreatedFromResId() == res;
    }

    /** The dot the page indicator draws in its selected colour. */
    private static int dot(Circle c) {
        // The indicator is drawn into an offscreen bitmap and sampled at mid height, in the centre
        // of five equal columns, x = width*(2i+1)/10. For a view 100 pixels wide that gives x =
        // 10, 30, 50, 70, 90. The first column whose pixel equals the colour constant exactly
        // gives the index, and -1 means none did.
        Bitmap b = Bitmap.createBitmap(c.getWidth(), c.getHeight(), Bitmap.Config.ARGB_8888);
        c.draw(new Canvas(b));
        for (int i = 0; i < 5; i++) if (b.getPixel(c.getWidth() * (2 * i + 1) / 10, c.getHeight() / 2) == 0xFF3FB2DC) return i;
        return -1;
    }

    @After
    public void closeDialog() {
        lxDialog.getInstance().close();         // the app's one dialog outlives its screens
        Host.dropLink();
    }

    /**
     * On the first visit, connected, the band of the country the map recorded last is sent to
     * the drone; a later visit keeps the user's pick.
     */
    @Test
    public void firstVisitSendsRecordedCountry() throws Exception {
        ActMain main = start();
        lgPro pro = lxSigPro.getLogicInstance();
        // Planting channel 149 first makes the later reading of 36 proof that opening the teach
        // screen sent the Germany band, not a leftover value.
        assertEquals(0, pro.SetCfg(lgPro.lgWiFi.getKId(), lgPro.lgWiFi.getSetChannelCmd(149)));
        lxGps map = new lxGps();
        map.init(main);
        // The country is recorded before the teach button is touched, because the claim is about
        // what the first visit finds.
        map.update(new lxGps.Area("Germany", "Berlin"));
        touch(main.findViewById(R.id.ActMainDronTeachBtn));
        ActDTeach teach = next(main, ActDTeach.class);
        assertEquals(36, droneCfg(lgPro.lgWiFi.getKId()).getInt(lgPro.lgWiFi.keyChannel()));
        teach.findViewById(R.id.ActDTeachBandBtn).performClick();
        Host.run(100);
        ((RecyclerView) teach.findViewById(R.id.ActDTeachBandList)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.run(300);
        // Leave the teach screen and come back in. The second visit shows China and leaves channel
        // 149, so the recorded Germany band is not sent again.
        teach.findViewById(R.id.ActDTeachBackBtn).performClick();
        touch(main.findViewById(R.id.ActMainDronTeachBtn));
        teach = next(main, ActDTeach.class);
        assertEquals("China", ((TextView) teach.findViewById(R.id.ActDTeachBandBtn)).getText().toString());
        assertEquals(149, droneCfg(lgPro.lgWiFi.getKId()).getInt(lgPro.lgWiFi.keyChannel()));
    }

    /** The language list; the teach screen's doc buttons open the docs, which show the chosen language. */
    @Test
    public void docsFollowLanguage() throws Exception {
        ActMain main = start();
        touch(main.findViewById(R.id.ActMainDronTeachBtn));
        Intent i = shadowOf(main).getNextStartedActivity();
        // The controller is built by hand rather than through next, because language needs it to
        // pick up the recreated activity.
        ActivityController<ActDTeach> ctrl = Robolectric.buildActivity(ActDTeach.class, i).setup();
        ActDTeach teach = language(ctrl, 0);
        assertEquals("zh", lgLocal.getLanguage(teach));
        teach.findViewById(R.id.ActDTeachStPlayDoc).findViewById(R.id.lxHTextBtn_mainView).performClick();
        ActStPlayDoc doc = next(teach, ActStPlayDoc.class);
        View img = doc.findViewById(R.id.ActStPlayDocDocImg);
        Circle dots = doc.findViewById(R.id.ActStPlayDocdotView);
        assertEquals(0, dot(dots));
        assertTrue(shows(img, R.mipmap.stplay_doc_all));
        doc.findViewById(R.id.ActStPlayDocBackBtn).performClick();
        // Back from the opening overview wraps round to page 4 with dot 4 lit. Two taps on next
        // then go 4, overview, page 1 (dot 1), so paging wraps in both directions.
        assertTrue(shows(img, R.mipmap.stplay_doc_04));
        assertEquals(4, dot(dots));
        doc.findViewById(R.id.ActStPlayDocNextBtn).performClick();
        doc.findViewById(R.id.ActStPlayDocNextBtn).performClick();
        assertTrue(shows(img, R.mipmap.stplay_doc_01));
        assertEquals(1, dot(dots));
        doc.findViewById(R.id.ActStPlayDocReturnBtn).performClick();
        assertTrue(doc.isFinishing());
        // Return finishes the doc and hands result code 1 back to the teach screen.
        assertEquals(1, shadowOf(doc).getResultCode());

        teach.findViewById(R.id.ActDTeachCtrlDoc).findViewById(R.id.lxHTextBtn_mainView).performClick();
        assertTrue(shows(next(teach, ActRemoteDoc.class).findViewById(R.id.ActRemoteDocDocImg), R.mipmap.remote_doc));
        // teach is reassigned because the language change replaced the activity; clicks on the old
        // instance would start nothing this test follows.
        teach = language(ctrl, 1);
        teach.findViewById(R.id.ActDTeachStPlayDoc).findViewById(R.id.lxHTextBtn_mainView).performClick();
        assertTrue(shows(next(teach, ActStPlayDoc.class).findViewById(R.id.ActStPlayDocDocImg), R.mipmap.main_cbg1_en));
        teach.findViewById(R.id.ActDTeachCtrlDoc).findViewById(R.id.lxHTextBtn_mainView).performClick();
        assertTrue(shows(next(teach, ActRemoteDoc.class).findViewById(R.id.ActRemoteDocDocImg), R.mipmap.rtca_cbg_en));

        teach.findViewById(R.id.ActDTeachAPPUpgrade).findViewById(R.id.lxHTextBtn_mainView).performClick();
        TextView ver = next(teach, ActUpdateApp.class).findViewById(R.id.ActUpdateAppAppVer);
        // The version text is compared as one whole string, the double space included.
        assertEquals("MiladRc  22.09.08(8)", ver.getText().toString());
    }

    /** Taps the lxHTextBtn or lxSelBtn option with id in v. */
    private static void tap(View v, int id) {
        v.findViewById(id).performClick();
    }

    /** ActMain's start (agreement ticked) to the flight screen; its controller. */
    private static ActivityController<ActStPlay> fly(ActMain main) {
        // The agreement must be ticked before start. The 2000 ms wait comes before the started
        // intent is read, so the flight screen is only looked for after it.
        main.findViewById(R.id.ActMainAgreeBtn).performClick();
        main.findViewById(R.id.ActMainStartBtn).performClick();
        Host.run(2000);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(ActStPlay.class.getName(), i.getComponent().getClassName());
        ActivityController<ActStPlay> ctrl = Robolectric.buildActivity(ActStPlay.class, i).setup();
        Host.run(1500);
        return ctrl;
    }

    /**
     * What ActSet stores (capture info off, record sound off, on-screen sticks, 720) is what the
     * flight screen applies on its return; a drone without SD card, its photo is taken by the app at 1280x720.
     */
    @Test
    public void flightScreenAppliesSettings() throws Exception {
        // drone.sd is pointed below target/teach-nocard, which is created as a plain file, so the
        // folder noCard/sd can never be made. The drone then reports no SD card (bSdCar false),
        // and the photo has to come from the app's own capture of the stream.
        File noCard = new File("target/teach-nocard");
        noCard.getParentFile().mkdirs();
        noCard.createNewFile();
        System.setProperty("drone.sd", noCard + "/sd");
        try {
            flightScreenAppliesSettings0();
        } finally {
            // The property is cleared in finally, so later tests get the default card folder even
            // when this one fails.
            System.clearProperty("drone.sd");
        }
    }

    private void flightScreenAppliesSettings0() throws Exception {
        ActivityController<ActStPlay> fly = fly(start());
        ActStPlay play = fly.get();
        lgPro pro = lxSigPro.getLogicInstance();
        assertEquals(View.VISIBLE, play.findViewById(R.id.ActStPlayGpsTx).getVisibility());
        assertEquals(View.GONE, play.findViewById(R.id.ActStPlayHraeView).getVisibility());
        // These three values, read before ActSet opens, are the baseline that the assertions after
        // the return are compared against.
        assertEquals(1, pro.AStCapture);
        play.findViewById(R.id.ActStPlayDroneSetBtn).performClick();
        // Pausing the flight screen before ActSet starts and stopping it afterwards follows the
        // lifecycle of a covered activity. That way restart().resume() later runs the flight
        // screen's return path, where the stored settings are applied.
        fly.pause();
        ActSet set = next(play, ActSet.class);
        fly.stop();
        // lxSelBtnSel2 is each row's second option. Here that means caption off, sound recording
        // off, and on-screen sticks for control.
        tap(set.findViewById(R.id.ActSetCaptionBtn), R.id.lxSelBtnSel2);
        tap(set.findViewById(R.id.ActSetRecBtn), R.id.lxSelBtnSel2);
        tap(set.findViewById(R.id.ActSetCtrlBtn), R.id.lxSelBtnSel2);
        tap(set.findViewById(R.id.ActSetResolutionBtn), R.id.lxHTextBtn_mainView);
        ListView res = set.findViewById(R.id.ActSetVideoList);
        assertEquals(View.VISIBLE, res.getVisibility());
        // Row 1 of the resolution list is 720, as the button's text then confirms.
        res.getAdapter().getView(1, null, res).performClick();
        assertEquals("720", ((com.elveNia.lxHTextBtn) set.findViewById(R.id.ActSetResolutionBtn)).GetText());
        set.findViewById(R.id.ActSetBackBtn).performClick();
        assertTrue(set.isFinishing());
        fly.restart().resume();
        Host.run(300);
        assertEquals(View.GONE, play.findViewById(R.id.ActStPlayGpsTx).getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.ActStPlayHraeView).getVisibility());
        assertEquals(0, pro.AStCapture);
        File pics = play.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        play.findViewById(R.id.ActStPlayRecPhotoBtn).performClick();
        Host.run(300);
        // The app writes its photo into its external pictures folder. Only .jpg names are counted,
        // and exactly one must be there.
        File[] jpg = pics.listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, jpg.length);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decoding only the bounds is enough to read the picture's width and height without
        // loading its pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpg[0].getPath(), o);
        assertEquals(1280 + "x" + 720, o.outWidth + "x" + o.outHeight);
        fly.pause().stop().destroy();                       // its control loop would go on steering the drone
    }

    /**
     * ActSet's log button lists this flight's record; the title shows reset on its fourth tap
     * within a second (not after a slower four), and reset puts the drone's settings back.
     */
    @Test
    public void flightLogAndHiddenReset() throws Exception {
        // The timestamp uses zero-padded fixed-width fields, so string order matches time order.
        // The first log row must therefore be no older than the moment this test began.
        String begun = cybeRel.TimeLong2Str("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
        ActivityController<ActStPlay> fly = fly(start());
        lgPro pro = lxSigPro.getLogicInstance();
        // Channel 36 is set while connected; reset must bring it back to the drone's default of
        // 149.
        assertEquals(0, pro.SetCfg(lgPro.lgWiFi.getKId(), lgPro.lgWiFi.getSetChannelCmd(36)));
        fly.get().findViewById(R.id.ActStPlayDroneSetBtn).performClick();
        fly.pause();
        ActSet set = next(fly.get(), ActSet.class);
        fly.stop();
        tap(set.findViewById(R.id.ActSetLogGoBtn), R.id.lxHTextBtn_mainView);
        ListView log = next(set, ActFlyLog.class).findViewById(R.id.ActFlyLogList);
        assertTrue(log.getAdapter().getCount() > 0);
        TextView time = log.getAdapter().getView(0, null, log).findViewById(R.id.ActFlyLogItemTime);
        assertTrue(time.getText().toString().compareTo(begun) >= 0);

        View title = set.findViewById(R.id.ActSetTitle), reset = set.findViewById(R.id.reset);
        title.performClick();
        // One tap, a pause of over a second, then three more taps: four in all, but not within one
        // second, so reset stays hidden. A fifth tap brings the last four inside one second and
        // shows it.
        Thread.sleep(1100);
        for (int i = 0; i < 3; i++) title.performClick();
        assertEquals(View.GONE, reset.getVisibility());
        title.performClick();
        assertEquals(View.VISIBLE, reset.getVisibility());
        assertEquals(36, droneCfg(lgPro.lgWiFi.getKId()).getInt(lgPro.lgWiFi.keyChannel()));
        tap(reset, R.id.lxHTextBtn_mainView);
        // Reset puts every drone config back to its defaults, where the WiFi channel is 149.
        assertEquals(149, droneCfg(lgPro.lgWiFi.getKId()).getInt(lgPro.lgWiFi.keyChannel()));
    }

    /**
     * The teach button opens ActDTeach; picking Japan in the band list sets the drone's WiFi
     * channel 36; with the drone off, a pick only says set_tip_Disconnect.
     */
    @Test
    public void bandPickSetsDroneChannel() throws Exception {
        ActMain main = start();
        // Channel 149 is set first, so reading 36 after the pick shows that the pick changed it.
        assertEquals(0, lxSigPro.getLogicInstance().SetCfg(lgPro.lgWiFi.getKId(), lgPro.lgWiFi.getSetChannelCmd(149)));
        touch(main.findViewById(R.id.ActMainDronTeachBtn));
        ActDTeach teach = next(main, ActDTeach.class);
        TextView bandBtn = teach.findViewById(R.id.ActDTeachBandBtn);
        bandBtn.performClick();
        RecyclerView list = teach.findViewById(R.id.ActDTeachBandList);
        assertEquals(View.VISIBLE, list.getVisibility());
        Host.run(100);
        // Row 4 is Japan. The holder lookup comes after the wait, since
        // findViewHolderForAdapterPosition gives null for rows that are not laid out.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        Host.run(300);
        assertEquals("Japan", bandBtn.getText().toString());
        assertEquals(36, droneCfg(lgPro.lgWiFi.getKId()).getInt(lgPro.lgWiFi.keyChannel()));

        // DevShutdown drops the connection, after which the drone rejects config writes. The wait
        // lets the disconnect reach the app, so the next pick only raises set_tip_Disconnect and
        // the label stays Japan.
        lxSigPro.getLogicInstance().DevShutdown();
        Host.run(100);
        bandBtn.performClick();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(teach.getString(R.string.set_tip_Disconnect), ShadowToast.getTextOfLatestToast());
        assertEquals("Japan", bandBtn.getText().toString());
    }
}

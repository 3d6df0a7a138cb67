package com.MiladRc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.FenriBex.lxTextImg;
import com.activity.ActMain;
import com.activity.ActStPlay;
import com.elveNia.RegionNumEditText;
import com.elveNia.lx2ImgSlider;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxImg;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.zalmeRa.lxSMRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The flight screen's controls, each run from the app's start
 * (ActMain, agreement, start) against the drone stand-in, whose SD card is a fresh folder per test.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightControlsTest {
    private ActivityController<ActMain> main;
    private ActivityController<ActStPlay> fly;
    private ActStPlay a;
    private lxSMRule.GpsInfo gps;
    private File sd;
    private String oldSd;

    @Before
    public void freshSdCard() throws Exception {
        sd = Files.createTempDirectory("drone-sd").toFile();
        oldSd = System.setProperty("drone.sd", sd.getPath());
    }

    @After
    public void close() throws Exception {
        lxDialog.getInstance().close();  // the app's one dialog outlives its screens
        if (fly != null) fly.pause().stop().destroy();
        if (main != null) main.destroy();
        ground();
        if (oldSd == null) System.clearProperty("drone.sd");
        else System.setProperty("drone.sd", oldSd);
        Host.dropLink();
    }

    // ---- the controls ----

    /** The shutter in photo mode: the drone's SD card takes it, else the app captures and adds it to the gallery. */
    @Test
    public void photoGoesToTheSdCardElseToTheAppAndGallery() throws Exception {
        open();
        click(R.id.ActStPlayRecPhotoBtn);
        waitFor("no photo on the SD card", () -> list(sd, "IMG_", ".jpg") != null);
        assertTrue(toast(R.string.stPlay_TF_photo));

        noSdCard();
        click(R.id.ActStPlayRecPhotoBtn);
        ShadowContentResolver gallery = shadowOf(a.getContentResolver());
        waitFor("no photo in the gallery", () -> gallery.getInsertStatements().size() == 1);
        File jpg = list(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "", ".jpg");
        byte[] head = readAll(jpg);
        assertTrue(head.length > 1000 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8);
        assertEquals(jpg.getName(), gallery.getInsertStatements().get(0).getContentValues().getAsString("_display_name"));
        assertTrue(toast(R.string.stPlay_APP_photo));
    }

    /** The shutter in video mode records on the SD card with a "TF" timer; without a card the app records itself. */
    @Test
    public void videoRecordsOnTheSdCardElseInTheApp() throws Exception {
        open();
        click(R.id.ActStPlayRecPhotoMode);
        click(R.id.ActStPlayRecPhotoBtn);
        TextView rec = v(R.id.ActStPlayRecText);
        waitFor("no SD timer", () -> rec.getVisibility() == View.VISIBLE && rec.getText().toString().matches("TF 00:0[2-9]"));
        assertTrue(((lxBtn) v(R.id.ActStPlayRecPhotoBtn)).getSel());
        click(R.id.ActStPlayRecPhotoBtn);
        File avi = list(sd, "VID_", ".avi");
        waitFor("SD recording not closed", () -> new String(readAll(avi), StandardCharsets.ISO_8859_1).contains("idx1"));
        waitFor("timer still shown", () -> rec.getVisibility() != View.VISIBLE);
        // the shutter is locked for 2 s of the main looper's clock after a stop
        waitFor("shutter still locked", () -> {
            try { return (boolean) Host.field(ActStPlay.class, "startClickRec"); } catch (Exception e) { throw new AssertionError(e); }
        });

        // No card: the app's own recording and timer. It ends there: lgXxhView's encoder needs an
        // EGL window surface, which this host cannot make.
        noSdCard();
        click(R.id.ActStPlayRecPhotoBtn);
        assertEquals("00:00", rec.getText().toString());
    }

    /** With on-screen sticks (control setting 2) the sticks and the gimbal slider fly the drone. */
    @Test
    public void sticksAndGimbalSteerTheDrone() throws Exception {
        prefs().edit().putInt("eCtrlKey", 2).commit();
        open();
        assertEquals(View.VISIBLE, v(R.id.ActStPlayHraeView).getVisibility());
        takeOff();
        View right = v(R.id.ActStPlayCtrlRHraeSl), left = v(R.id.ActStPlayCtrlLHraeSl);
        double lat0 = gps.getLat(), lon0 = gps.getLon(), yaw = Math.toRadians(gps.getYaw());
        float h0 = gps.getAltitude();
        hold(right, 0, -1, 1200);  // right stick forward
        waitFor("drone did not fly forward", () -> ((gps.getLat() - lat0) * Math.cos(yaw)
                + (gps.getLon() - lon0) * Math.cos(Math.toRadians(lat0)) * Math.sin(yaw)) * 111320 > 3);
        assertTrue(((TextView) v(R.id.ActStPlayADTx)).getText().toString().matches("(?s).*D:\\s+[1-9][0-9.]*M.*"));
        hold(left, 0, -1, 1000);  // left stick up: throttle
        waitFor("drone did not climb", () -> gps.getAltitude() > h0 + 1.5);

        View ptz = v(R.id.ActStPlayPtzSlider);
        assertTrue("the camera should look at the sky first", sky());
        hold(ptz, 0, -1, 1500);  // gimbal thumb to the top
        waitFor("gimbal did not tilt down", () -> !sky());
        hold(ptz, 0, 1, 2000);  // and to the bottom
        waitFor("gimbal did not tilt back", this::sky);
    }

    /** Unlock, take off, return home and cancel, land and cancel, emergency stop: each acted on by the drone. */
    @Test
    public void takeOffReturnLandAndEmergencyStop() throws Exception {
        prefs().edit().putInt("eCtrlKey", 2).commit();
        open();
        lxBtn btn = v(R.id.ActStPlayTakeOffLandBtn);
        click(R.id.ActStPlayTakeOffLandBtn);  // locked: unlock, with a note
        assertEquals(a.getString(R.string.ShowMsg_unLockTips), dialogText());
        dialog().findViewById(R.id.lxDialogPromptCancelBtn).performClick();
        waitFor("drone not unlocked", () -> gps.isIdling());
        click(R.id.ActStPlayTakeOffLandBtn);  // idling: take off?
        assertEquals(a.getString(R.string.ShowMsg_TakeOff), dialogText());
        commit();
        assertTrue(toast(R.string.set_tip_TakeOffNote));
        waitFor("drone did not take off", () -> gps.isTakeOff() && btn.Flag);

        hold(v(R.id.ActStPlayCtrlRHraeSl), 0, -1, 2000);
        lxBtn home = v(R.id.ActStPlayHomeBtn);
        TextView tips = v(R.id.ActStPlayTipsTx);
        ShadowToneGenerator.reset();
        click(R.id.ActStPlayHomeBtn);
        waitFor("drone not returning", () -> gps.getFlight_mode() == 1 && home.getSel());
        assertEquals(a.getString(R.string.set_tip_returning), tips.getText().toString());
        waitFor("no warning voice while returning", () -> ShadowToneGenerator.getPlayedTones().size() > 0);
        click(R.id.ActStPlayHomeBtn);  // cancel the return
        waitFor("return not cancelled", () -> gps.getFlight_mode() == 0 && !home.getSel());
        assertEquals(View.GONE, tips.getVisibility());

        View box = v(R.id.ActStPlayLandBox);
        click(R.id.ActStPlayTakeOffLandBtn);  // flying: the land box
        assertEquals(View.VISIBLE, box.getVisibility());
        box.findViewById(R.id.lxSelBtnSel1).performClick();
        waitFor("drone not landing", () -> gps.isLanding());
        click(R.id.ActStPlayTakeOffLandBtn);  // landing: cancel it
        waitFor("landing not cancelled", () -> !gps.isLanding() && gps.isTakeOff());

        click(R.id.ActStPlayTakeOffLandBtn);
        box.findViewById(R.id.lxSelBtnSel3).performClick(); // emergency stop, prompt 115
        assertEquals(a.getString(R.string.stop), dialogText());
        commit();
        assertEquals(View.GONE, box.getVisibility());
        waitFor("motors not stopped", () -> gps.isLock() && !btn.Flag);
    }

    /** Speed mode (only when the drone offers mode 3), function menu, VR, debug overlay, help. */
    @Test
    public void speedMenuVrDebugOverlayAndHelp() throws Exception {
        open();
        TextView speed = v(R.id.ActStPlaySpeed);
        View speedSel = v(R.id.ActStPlaySpeedSel).findViewById(R.id.lxHTextBtn_mainView);
        speedSel.performClick();  // the stand-in reports speed mode 0
        assertTrue(toast(R.string.set_tip_ReCtrlFirst));
        assertEquals(View.GONE, speed.getVisibility());
        for (int i = 0; i < 20 && gps.getSpdMode() != 3; i++) {
            droneSends(gps1(0x00, 0x0D));  // a drone that leaves the choice to the app
            Host.run(20);
        }
        speedSel.performClick();
        assertEquals(View.VISIBLE, speed.getVisibility());
        click(R.id.ActStPlaySpeed);
        assertEquals(View.GONE, speed.getVisibility());
        assertEquals(a.getString(R.string.bar_state_highSpeed), ((lxHTextBtn) v(R.id.ActStPlaySpeedSel)).GetText());

        // VR needs the video view's GL surface, which the host never creates: the menu just closes.
        View menu = v(R.id.ActStPlayFunctionMode);
        click(R.id.ActStPlayModelBtn);
        assertEquals(View.VISIBLE, menu.getVisibility());
        click(R.id.ActStPlayVR3D);
        assertEquals(View.GONE, menu.getVisibility());

        View debug = v(R.id.ActStPlayDebugText);
        assertEquals(View.GONE, debug.getVisibility());
        for (int i = 0; i < 5; i++) click(R.id.ActStPlaySigStateImg);
        Host.run(300);
        assertEquals(View.VISIBLE, debug.getVisibility());
        assertTrue(a.getSharedPreferences("eDebugKey", Context.MODE_PRIVATE).getBoolean("isVisit", false));
        assertTrue(((TextView) debug).getText().toString().contains("SDCard离线：在线"));

        View help = v(R.id.ActStPlayInstructionView);
        assertEquals(View.VISIBLE, help.getVisibility());
        click(R.id.ActStPlayKnowBtn);
        assertEquals(View.GONE, help.getVisibility());
    }

    /**
     * The first launch sends the stored fence by itself; the fence panel's save sends the
     * new one, and the drone's reply stores it, confirms it and frees the controls at once.
     */
    @Test
    public void fencePanelSendsAndStoresTheFence() throws Exception {
        open();
        waitFor("first fence not answered", () -> !prefs().getBoolean(ActStPlay.eISFIRSTKey, true));
        assertFalse(toast(R.string.set_tip_Ok));
        Host.run(ActStPlay.lxCmdInFo.eCycleTime * 2);  // a fence reply within 1.5 cycles of the last is taken for its repeat

        View panel = v(R.id.ActStPlayHDPanel);
        click(R.id.ActStPlayADTx);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(R.id.lgHDPanelViewOldHand).performClick();  // 100 m high, 500 m far
        RegionNumEditText height = panel.findViewById(R.id.lgHDPanelViewHeightEd);
        height.setText("99999999999");                                  // past int, then +: the most
        panel.findViewById(R.id.lgHDPanelViewHAddBtn).performClick();
        assertEquals("100", height.getText().toString());
        long t0 = System.currentTimeMillis();
        panel.findViewById(R.id.lgHDPanelViewSaveBtn).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // The reply ends the five repeats, so the next control frame (unlock) goes out at once.
        click(R.id.ActStPlayTakeOffLandBtn);
        waitFor("unlock held back", () -> gps.isIdling());
        assertTrue(System.currentTimeMillis() - t0 < 1000);
        waitFor("fence not confirmed", () -> toast(R.string.set_tip_Ok));
        assertFalse(prefs().getBoolean("NewHand", true));
        assertEquals(100, prefs().getInt("Height", 0));
        assertEquals(500, prefs().getInt("Distance", 0));
        assertEquals(75, gps.getFence_Altitude());  // sent compressed
        assertEquals(331, gps.getFence_Distance());
    }

    /**
     * The start screen's fence thread rests under the flight screen: through a drone reconnect its round of
     * fence commands (count, which a reconnect starts again from 0) stays where it was.
     */
    @Test
    public void startScreenSendsNoFenceUnderTheFlightScreen() throws Exception {
        open();
        Object sent = Host.field(main.get(), "count");
        lgPro pro = lxSigPro.getLogicInstance();
        pro.DevReboot();
        waitFor("drone did not go", () -> pro.CntState() != 5);
        for (long t0 = System.currentTimeMillis(), back = 0; back == 0 || System.currentTimeMillis() - back < 2000; Host.run(50)) {
            assertEquals(sent, Host.field(main.get(), "count"));
            if (back == 0 && pro.CntState() == 5) back = System.currentTimeMillis();
            assertTrue("drone not back", System.currentTimeMillis() - t0 < 8000);
        }
    }

    /**
     * The camera panel shows the drone's stream config; a slider sends it and the picture
     * follows. After the drone reboots the flight screen asks for its config again.
     */
    @Test
    public void cameraSlidersSetTheStreamConfig() throws Exception {
        open();
        lgPro pro = lxSigPro.getLogicInstance();
        try {
            click(R.id.ActStPlayImgSetBtn);
            View panel = v(R.id.ActStPlayImgSetView);
            assertEquals(View.VISIBLE, panel.getVisibility());
            Host.run(300);
            lx2ImgSlider bright = panel.findViewById(R.id.lxImgSetViewBrightness);
            assertEquals(50, (int) bright.Value);
            slide(bright, 0.75f);
            // The frame number's bit 15 (top row, x 120..127) is dark: luma 16, plus 2 per brightness step.
            waitFor("drone did not brighten", () -> (pro.lastFrame.FrameBuf[124] & 0xff) == 16 + 25 * 2);
            assertEquals(75, pro.mStreamCfig.StBrightness);
            panel.findViewById(R.id.lxImgSetViewbackBtn).performClick();
            assertEquals(View.GONE, panel.getVisibility());
            bright.setValue(0);
            click(R.id.ActStPlayImgSetBtn);
            assertEquals(75, (int) bright.Value);

            pro.DevReboot();  // the screen forgets the config while the drone is away
            waitFor("drone did not go", () -> !pro.mStreamCfig.hasEis());
            waitFor("stream config not asked for again", () -> pro.CntState() == 5 && pro.mStreamCfig.hasEis());
        } finally {
            pro.SetCfg(lgPro.lgStrSet.getKId(), lgPro.lgStrSet.getSetBrightnessCmd(50));
        }
    }

    /** SD capacity from DevInFo; its button formats the card and the reply confirms it. */
    @Test
    public void sdCardCapacityAndFormat() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(sd, "IMG_old.jpg"))) {
            out.write(new byte[1024 * 1024]);
        }
        open();
        TextView cap = v(R.id.ActStPlaySdCapacity);
        waitFor("no SD capacity", () -> cap.getText().toString().startsWith("SD:1 MB/"));
        click(R.id.ActStPlaySdCapacity);
        assertEquals(a.getString(R.string.ShowMsg_Format), dialogText());
        commit();
        waitFor("format not confirmed", () -> toast(R.string.set_Format_Ok));
        assertFalse(lxDialog.getInstance().isShowing());
        assertEquals(0, sd.list().length);
        waitFor("capacity not updated", () -> cap.getText().toString().startsWith("SD:0/"));
    }

    /** The gesture button and prompt 116 turn detection on; the licence check refuses the detector, which finds nothing. */
    @Test
    public void gestureControlEndsAtTheLicenceCheck() throws Exception {
        open();
        lxImg gesture = v(R.id.ActStPlayGestureBtn);
        click(R.id.ActStPlayGestureBtn);
        commit();
        assertTrue(gesture.getSel());
        Host.run(3000);  // three detections, one a second
        Object detector = Host.field(a, "mGesture");
        assertFalse("detector setup did not run", (Boolean) Host.field(detector, "isCreat"));
        assertEquals(0L, Host.field(detector, "lxCntx"));
        lxTextImg timer = v(R.id.ActStPlayGesTimer);
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals(3, timer.GetState());
        assertEquals(0, sd.list().length);
        click(R.id.ActStPlayGestureBtn);
        assertFalse(gesture.getSel());
    }

    /** A compass error sounds the looping alarm with prompt 114, whose button stops it. */
    @Test
    public void compassErrorAlarmUntilConfirmed() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        open();
        droneSends(gps1(0x00, 0x41));  // the stand-in never reports one
        Host.run(100);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.mgeer), ((TextView) d.findViewById(R.id.lxDialogSelBtnTip1)).getText().toString());
        android.media.MediaPlayer alarm = (android.media.MediaPlayer) Host.field(a, "mediaPlayer");
        assertTrue(alarm.isPlaying() && alarm.isLooping());
        d.findViewById(R.id.lxDialogSelBtnSelectBtn1).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
        assertFalse(lxDialog.getInstance().isShowing());
    }

    /**
     * Without Google Play services: no phone location and no map. Follow, circle and
     * waypoints refuse with their messages; the map and video swap; search and the path log have
     * nothing to work on.
     */
    @Test
    public void followCircleWaypointsAndMapWithoutPlayServices() throws Exception {
        open();
        click(R.id.ActStPlayFollow);  // on the ground: no GPS hold
        assertEquals(a.getString(R.string.set_tip_FollowOrGpsLow), lastToast());
        click(R.id.ActStPlayCircle);
        assertEquals(a.getString(R.string.set_tip_TheModeNeedPointMode), lastToast());
        click(R.id.ActStPlayGpsPath);
        assertEquals(a.getString(R.string.take_off), lastToast());

        takeOff();
        String noMap = "地图加载未完成，无法启用功能！";
        for (int id : new int[]{R.id.ActStPlayFollow, R.id.ActStPlayCircle, R.id.ActStPlayGpsPath}) {
            ShadowToast.reset();
            click(id);
            assertEquals(noMap, lastToast());
        }
        assertEquals(0, gps.getFlight_mode());

        View map = v(R.id.ActStPLayMapView);
        click(R.id.ActStPlayChanglView);  // map full screen, video in the corner
        assertEquals(v(R.id.ActStPlayCtrlMainView).getWidth(), ((ViewGroup.MarginLayoutParams) map.getLayoutParams()).width);
        assertEquals(View.GONE, v(R.id.ActStPlayRecPhotoBtn).getVisibility());
        click(R.id.ActStPlayVR3D);
        assertEquals(a.getString(R.string.ismap), lastToast());
        click(R.id.ActStPlayMapSearchBtn);
        click(R.id.save_point);  // no points: nothing is written
        assertFalse(new File(lgPro.getLgoPath(a, "logpoint.txt")).exists());
        click(R.id.ActStPlayChanglView);
        assertEquals(View.VISIBLE, v(R.id.ActStPlayRecPhotoBtn).getVisibility());
    }

    // ---- rules and error paths ----

    /** A low battery refuses take-off, shows its tip and beeps every second. */
    @Test
    public void lowBatteryRefusesTakeOffAndWarns() throws Exception {
        droneBattery(20);
        try {
            open();
            TextView tips = v(R.id.ActStPlayTipsTx);
            waitFor("no low-power tip", () -> tips.getVisibility() == View.VISIBLE);
            assertEquals(a.getString(R.string.set_tip_LowPower), tips.getText().toString());
            ShadowToneGenerator.reset();
            Host.run(2600);
            assertTrue(ShadowToneGenerator.getPlayedTones().size() >= 2);

            click(R.id.ActStPlayTakeOffLandBtn);
            dialog().findViewById(R.id.lxDialogPromptCancelBtn).performClick();
            waitFor("drone not unlocked", () -> gps.isIdling());
            click(R.id.ActStPlayTakeOffLandBtn);
            commit();
            assertEquals(a.getString(R.string.bar_state_Lpower_notUse), lastToast());
            Host.run(1500);
            assertTrue(gps.isIdling());
        } finally {
            droneBattery(100);
        }
    }

    // ---- the app's start and the host ----

    /** ActMain → agreement tick → start → the flight screen, connected and streaming. */
    private void open() {
        Host.grantAll();
        main = Robolectric.buildActivity(ActMain.class).setup();
        Host.run(500);
        ActMain m = main.get();
        m.findViewById(R.id.ActMainAgreeBtn).performClick();
        m.findViewById(R.id.ActMainStartBtn).performClick();
        Intent[] next = new Intent[1];
        waitFor("start did not open the flight screen", () -> (next[0] = shadowOf(m).getNextStartedActivity()) != null);
        assertEquals(ActStPlay.class.getName(), next[0].getComponent().getClassName());
        main.pause().stop();
        fly = Robolectric.buildActivity(ActStPlay.class, next[0]).setup();
        a = fly.get();
        gps = a.mRule.mGpsInFo;
        waitFor("no video", () -> lxSigPro.getLogicInstance().lastFrame != null && gps.getNumSV() > 0);
        ground();
        waitFor("drone not on the ground", () -> gps.isLock());
        Host.run(1000);
    }

    /** Unlock and take off through the take-off button and its prompts. */
    private void takeOff() {
        click(R.id.ActStPlayTakeOffLandBtn);
        dialog().findViewById(R.id.lxDialogPromptCancelBtn).performClick();
        waitFor("drone not unlocked", () -> gps.isIdling());
        click(R.id.ActStPlayTakeOffLandBtn);
        commit();
        waitFor("drone did not take off", () -> gps.isTakeOff() && gps.getAltitude() > 1);
    }

    /** The card is pulled out: the drone's SD folder can no longer exist. */
    private void noSdCard() throws Exception {
        File plug = File.createTempFile("no-sd", ".txt");
        System.setProperty("drone.sd", new File(plug, "sd").getPath());
        TextView cap = v(R.id.ActStPlaySdCapacity);
        waitFor("SD card still there", () -> a.getString(R.string.nosd).equals(cap.getText().toString()));
    }

    /** The drone on the ground with its motors off, whatever the last test left: an emergency-stop frame (once connected). */
    private static void ground() {
        lgPro pro = lxSigPro.getLogicInstance();
        lxSMRule rule = new lxSMRule();
        rule.mCtrl.Aile = rule.mCtrl.Leve = rule.mCtrl.Htro = rule.mCtrl.Rudd = 0.5f;
        pro.DataForward(rule.setCtrlCmd(rule.mCtrl), 0, "test");
        rule.mCtrl.isStop = true;
        pro.DataForward(rule.setCtrlCmd(rule.mCtrl), 0, "test");
    }

    /** A serial frame from the drone, as liblgPro hands it in. */
    private static void droneSends(byte[] frame) throws Exception {
        Method m = lgPro.class.getDeclaredMethod("lgSrlDataCbk", byte[].class);
        m.setAccessible(true);
        m.invoke(lxSigPro.getLogicInstance(), (Object) frame);
    }

    /** GPSInFo1 of a locked drone with 12 satellites; b12: flight state and mode, b16: position, speed mode, compass. */
    private static byte[] gps1(int b12, int b16) {
        return new byte[]{0x58, (byte) 0x8B, 0x0E, 0, 0, 0, 0, 0, 0, 0x08, 0, 100, (byte) b12, 0, 0x61, 90, (byte) b16, 0};
    }

    /** Sets the stand-in drone's battery (it drains too slowly for a test). */
    private static void droneBattery(double percent) throws Exception {
        for (Object d : ((Map<?, ?>) Host.field(Class.forName("stubs.Drone"), "DRONES")).values()) {
            Object flight = Host.field(d, "flight");
            synchronized (flight) {
                Field f = flight.getClass().getDeclaredField("battery");
                f.setAccessible(true);
                f.setDouble(flight, percent);
            }
        }
    }

    // ---- small helpers ----

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private boolean toast(int res) {
        return ShadowToast.showedToast(a.getString(res));
    }

    private static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    private void click(int id) {
        v(id).performClick();
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", d != null && d.isShowing());
        return d;
    }

    private static String dialogText() {
        return ((TextView) dialog().findViewById(R.id.lxDialogPromptTip)).getText().toString();
    }

    private static void commit() {
        dialog().findViewById(R.id.lxDialogPromptCommitBtn).performClick();
    }

    /** Presses v at its stick base (or middle), moves the finger by (dx, dy) screens, holds ms, releases. */
    private static void hold(View v, float dx, float dy, long ms) {
        View base = v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0 ? ((ViewGroup) v).getChildAt(0) : v;
        float x = base.getLeft() + base.getWidth() / 2f, y = base.getTop() + base.getHeight() / 2f;
        Host.touch(v, MotionEvent.ACTION_DOWN, x, y);
        Host.touch(v, MotionEvent.ACTION_MOVE, x + dx * 10000, y + dy * 10000);
        Host.run(ms);
        Host.touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /** Drags a slider's thumb to the share p of its track. */
    private static void slide(lx2ImgSlider s, float p) {
        View main = s.findViewById(R.id.lx2imgSlderMainView), track = s.findViewById(R.id.lx2imgSlderView),
                line = s.findViewById(R.id.lx2imgSlderViewBg), thumb = s.findViewById(R.id.lx2imgSlderThView);
        Host.touch(s, MotionEvent.ACTION_DOWN, main.getLeft() + thumb.getX() + thumb.getWidth() / 2f, s.getHeight() / 2f);
        Host.touch(s, MotionEvent.ACTION_UP, main.getLeft() + track.getLeft() + p * line.getWidth(), s.getHeight() / 2f);
    }

    /** Whether the middle of the upper quarter of the last frame is sky (the stand-in paints it with U 160). */
    private boolean sky() {
        lgPro.lgFrameInFo f = lxSigPro.getLogicInstance().lastFrame;
        return (f.FrameBuf[f.W * f.H + f.H / 8 * (f.W / 2) + f.W / 4] & 0xff) == 160;
    }

    private static void waitFor(String what, BooleanSupplier cond) {
        for (long end = System.currentTimeMillis() + 8000; !cond.getAsBoolean(); ) {
            assertTrue(what, System.currentTimeMillis() < end);
            Host.run(50);
        }
    }

    private static File list(File dir, String prefix, String suffix) {
        File[] fs = dir.listFiles((d, n) -> n.startsWith(prefix) && n.endsWith(suffix));
        return fs == null || fs.length == 0 ? null : fs[0];
    }

    private static byte[] readAll(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }
}

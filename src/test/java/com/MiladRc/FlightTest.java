package com.MiladRc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.FenriBex.FlyLog;
import com.FenriBex.lxTextImg;
import com.activity.ActAlbumSel;
import com.activity.ActMV;
import com.activity.ActMain;
import com.activity.ActSet;
import com.activity.ActStPlay;
import com.belbeNor.belbeNorUtil;
import com.belbeNor.lxGoogleMap;
import com.belbeNor.lxGps;
import com.elveNia.lgHraeSlider;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxImg;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixviVan.lgPro;
import com.ixviVan.lxSigPro;
import com.zalmeRa.lxSMRule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The flight screen, from the app's start (ActMain) against the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FlightTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private final lgPro pro = lxSigPro.getLogicInstance();

    @After
    public void close() {
        lxDialog.getInstance().close();        // the app's one dialog outlives its screens
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> c = opened.get(i);
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        Host.dropLink();
    }

    /** Without permission a request; without the tick the set_tip_Read prompt; ticked, the animation, AgreeUser 0, ActStPlay. */
    @Test
    public void startOpensFlightScreen() throws Exception {
        ActMain main = open(ActMain.class, null);
        Host.run(500);
        main.findViewById(R.id.ActMainStartBtn).performClick();      // no location permission: asked for, nothing else
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(lxDialog.getInstance().isShowing());
        Host.grantAll();
        main.findViewById(R.id.ActMainStartBtn).performClick();
        assertEquals(103, lxDialog.getInstance().mWhat);
        assertTrue(lxDialog.getInstance().isShowing());
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.set_tip_Read)));
        assertNull(nextStarted(main));

        main.findViewById(R.id.ActMainAgreeBtn).performClick();
        main.findViewById(R.id.ActMainStartBtn).performClick();
        assertFalse(lxDialog.getInstance().isShowing());
        AnimationDrawable anim = (AnimationDrawable) main.findViewById(R.id.ActMainStartPoint).getBackground();
        assertTrue(anim.isRunning());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("AgreeUser", 1));
        Intent next = waitStarted(main, 5000);
        assertEquals(ActStPlay.class.getName(), next.getComponent().getClassName());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(main).getInt("AgreeUser", 1));
        assertFalse(anim.isRunning());
        ActStPlay play = open(ActStPlay.class, next);
        assertNotNull(play.findViewById(R.id.ActStPLaylgXxhViewView));
    }

    /**
     * State 5 starts the stream and frames keep coming; each one passes onStreamCbk's YUV branch, which hands it to
     * lgXxhView and sets the WiFi icon from the signal. (The view keeps nothing to look at: its window surface can't be
     * made under Robolectric, so it is never ready and draws nothing.)
     */
    @Test
    public void liveVideoAndWifiIcon() throws Exception {
        wifi(-40);
        ActStPlay play = flightScreen();
        assertEquals(5, pro.CntState());
        assertEquals(1, pro.PlayState());
        int frame = pro.lastFrame.FrameNum;
        lxTextImg sig = play.findViewById(R.id.ActStPlaySigStateImg);
        assertEquals(0, sig.GetState());
        wifi(-75);
        Host.run(300);
        assertEquals(1, sig.GetState());
        wifiOff();
        Host.run(300);
        assertEquals(2, sig.GetState());
        assertTrue("frames stopped", pro.lastFrame.FrameNum > frame);
        assertEquals("", ((TextView) play.findViewById(R.id.Logcat)).getText().toString());
    }

    /** 0x8B/0x8C reports fill the bars and texts while the drone is unlocked, flown out, brought home and locked. */
    @Test
    public void telemetryFollowsTheDrone() throws Exception {
        // The on-screen sticks, as ActSet stores that choice
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("eCtrlKey", 2).commit();
        ActStPlay play = flightScreen();
        lxSMRule.GpsInfo gps = play.mRule.mGpsInFo;
        TextView hd = play.findViewById(R.id.ActStPlayADTx), speed = play.findViewById(R.id.ActStPlaySpeedTx);
        TextView tips = play.findViewById(R.id.ActStPlayTipsTx), debug = play.findViewById(R.id.ActStPlayDebugText);
        View bar = play.findViewById(R.id.ActStPlayFlyStateImg);
        lxBtn takeOff = play.findViewById(R.id.ActStPlayTakeOffLandBtn), home = play.findViewById(R.id.ActStPlayHomeBtn);
        assertTrue("the drone is flying", gps.isLock() || gps.isIdling());
        assertEquals("12", ((TextView) bar.findViewById(R.id.lgStateNum)).getText().toString());
        assertEquals(play.getString(R.string.bar_state_NorGps), ((TextView) bar.findViewById(R.id.lgStateTx)).getText().toString());
        assertEquals(0, ((lxTextImg) play.findViewById(R.id.ActStPlayBattreyImg)).GetState());
        assertTrue(hd.getText().toString(), hd.getText().toString().matches("H:\\s*0\\.0M\nD:\\s*0\\.0M"));
        assertEquals(View.GONE, tips.getVisibility());
        assertFalse(takeOff.Flag);

        if (gps.isLock()) {                                   // unlock: prompt 112, then the drone idles
            takeOff.performClick();
            dialogButton(112, R.id.lxDialogPromptCancelBtn);
            waitFor(() -> gps.isIdling(), 3000);
        }
        takeOff.performClick();                               // take off: prompt 105's commit
        long takeOffMs = System.currentTimeMillis();
        dialogButton(105, R.id.lxDialogPromptCommitBtn);
        waitFor(() -> gps.isTakeOff(), 3000);
        waitFor(() -> speed.getText().toString().matches("(?s).*VS:\\s*1\\.0M/S"), 2000);
        waitFor(() -> gps.getAltitude() >= 1.5f, 3000);
        Host.run(300);
        assertTrue(takeOff.Flag);
        assertTrue(hd.getText().toString(), hd.getText().toString().matches("H:\\s*1\\.[56]M\nD:\\s*0\\.0M"));

        // the right stick forward for 2 s: the drone flies at 5 m/s and moves away
        lgHraeSlider stick = play.findViewById(R.id.ActStPlayCtrlRHraeSl);
        assertEquals(View.VISIBLE, play.findViewById(R.id.ActStPlayHraeView).getVisibility());
        View thumb = stick.getChildAt(1);
        float x = thumb.getLeft() + thumb.getWidth() / 2f, y = thumb.getTop() + thumb.getHeight() / 2f;
        Host.touch(stick, MotionEvent.ACTION_DOWN, x, y);
        Host.touch(stick, MotionEvent.ACTION_MOVE, x, y - stick.getHeight());
        waitFor(() -> speed.getText().toString().matches("(?s)HS:\\s*5\\.0M/S.*"), 2000);
        Host.run(1500);
        Host.touch(stick, MotionEvent.ACTION_UP, x, y - stick.getHeight());
        float away = gps.getDistance();
        assertTrue("distance " + away, away > 5);
        Host.run(300);
        assertTrue(hd.getText().toString(), hd.getText().toString().matches(
                String.format(java.util.Locale.ENGLISH, "H:\\s*1\\.[56]M\nD:\\s*%.1fM", gps.getDistance())));
        FlyLog.RecInFo rec = FlyLog.getInstance().getList().get(0);
        assertTrue(rec.getStartTimeMs() >= takeOffMs);
        assertEquals(1.5, rec.High, 0.15);
        assertTrue("logged distance " + rec.Distance, rec.Distance > 2);
        assertEquals(gps.getLat(), rec.Drone.lat, 1e-3);

        // return home: the tips, the home button and the flight mode show it, then it lands
        home.performClick();
        waitFor(() -> tips.getVisibility() == View.VISIBLE, 2000);
        assertEquals(play.getString(R.string.set_tip_returning), tips.getText().toString());
        assertTrue(home.getSel());
        Host.run(300);
        assertTrue(debug.getText().toString(), debug.getText().toString().startsWith("flightMode:返航"));
        waitFor(() -> gps.isIdling(), 8000);
        Host.run(300);
        assertFalse(takeOff.Flag);
        assertFalse(home.getSel());
        assertEquals(View.GONE, tips.getVisibility());
        assertTrue(hd.getText().toString(), hd.getText().toString().matches("H:\\s*0\\.0M\nD:\\s*0\\.0M"));

        takeOff.performClick();                               // prompt 105's other button locks it again
        dialogButton(105, R.id.lxDialogPromptCancelBtn);
        waitFor(() -> gps.isLock(), 3000);
    }

    /** A lost link resets the indicators and stops the video; back on the screen it connects and state 5 restarts the stream. */
    @Test
    public void linkLostAndBack() throws Exception {
        wifi(-40);
        ActStPlay play = flightScreen();
        ActivityController<?> ctrl = opened.get(opened.size() - 1);
        lxTextImg sig = play.findViewById(R.id.ActStPlaySigStateImg), bat = play.findViewById(R.id.ActStPlayBattreyImg);
        TextView hd = play.findViewById(R.id.ActStPlayADTx), speed = play.findViewById(R.id.ActStPlaySpeedTx);
        TextView gpsTx = play.findViewById(R.id.ActStPlayFlyStateImg).findViewById(R.id.lgStateTx);
        assertEquals(0, bat.GetState());
        pro.DisConnect();
        Host.run(300);
        int frame = pro.lastFrame.FrameNum;
        assertEquals(2, sig.GetState());
        assertEquals(4, bat.GetState());
        assertTrue(hd.getText().toString().matches("H:\\s*N/A\nD:\\s*N/A"));
        assertTrue(speed.getText().toString().matches("HS:\\s*N/A\nVS:\\s*N/A"));
        assertEquals(play.getString(R.string.bar_state_Optical), gpsTx.getText().toString());
        Host.run(500);
        assertEquals(frame, pro.lastFrame.FrameNum);

        ctrl.pause().stop().restart().resume();              // the user comes back to the screen
        waitFor(() -> pro.PlayState() == 1, 3000);
        waitFor(() -> sig.GetState() == 0 && bat.GetState() == 0, 3000);
        assertTrue(pro.lastFrame.FrameNum > frame);
        assertEquals(play.getString(R.string.bar_state_NorGps), gpsTx.getText().toString());
        assertTrue(hd.getText().toString().matches("H:\\s*0\\.0M\nD:\\s*0\\.0M"));
    }

    /** The rules on made-up reports: height and distance above 50 m shown stretched and capped, few satellites, low power. */
    @Test
    public void telemetryRules() throws Exception {
        ActStPlay play = flightScreen();
        TextView hd = play.findViewById(R.id.ActStPlayADTx), speed = play.findViewById(R.id.ActStPlaySpeedTx);
        TextView tips = play.findViewById(R.id.ActStPlayTipsTx);
        View bar = play.findViewById(R.id.ActStPlayFlyStateImg);
        lxTextImg bat = play.findViewById(R.id.ActStPlayBattreyImg);
        // Handed straight to the serial callback; the drone's own reports wait in the looper meanwhile.
        play.onSrlDataCbk(pro, gps1(90, 0, 4));
        play.onSrlDataCbk(pro, gps2(60, 100, 35, -12));
        assertTrue(hd.getText().toString(), hd.getText().toString().matches("H:\\s*70\\.0M\nD:\\s*130\\.0M"));
        assertTrue(speed.getText().toString(), speed.getText().toString().matches("HS:\\s*3\\.5M/S\nVS:\\s*-1\\.2M/S"));
        assertEquals("4", ((TextView) bar.findViewById(R.id.lgStateNum)).getText().toString());
        assertEquals(play.getString(R.string.bar_state_WeakGps), ((TextView) bar.findViewById(R.id.lgStateTx)).getText().toString());
        assertEquals(1, ((lxTextImg) bar.findViewById(R.id.lgStateIcon)).GetState());     // the weak-GPS icon
        assertEquals(0, bat.GetState());
        assertEquals(View.GONE, tips.getVisibility());
        play.onSrlDataCbk(pro, gps2(80, 400, 0, 0));
        assertTrue(hd.getText().toString(), hd.getText().toString().matches("H:\\s*100\\.0M\nD:\\s*500\\.0M"));

        play.onSrlDataCbk(pro, gps1(50, 1, 12));                  // low power 1: icon 3, the low-power tip
        assertEquals(3, bat.GetState());
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(play.getString(R.string.set_tip_LowPower), tips.getText().toString());
        play.onSrlDataCbk(pro, gps1(20, 2, 12));                  // low power 2: the last icon
        assertEquals(4, bat.GetState());
        assertEquals(play.getString(R.string.set_tip_LowPower), tips.getText().toString());
    }

    /** GPSInFo1 of a flying drone in manual mode: battery %, low-power level, satellites; GPS position mode. */
    private static byte[] gps1(int battery, int lowPower, int sats) {
        byte[] d = new byte[18];
        d[9] = 0x08;
        d[11] = (byte) (battery | (lowPower & 1) << 7);
        d[12] = (byte) (lowPower >> 1 | 2 << 4);
        d[14] = (byte) (sats << 3);
        d[16] = 1;
        return frame(0x8B, d);
    }

    /** GPSInFo2 at 0,0 (no fix to log): height and distance in m, speeds in 0.1 m/s. */
    private static byte[] gps2(int alt, int dist, int hs, int vs) {
        byte[] d = new byte[17];
        int a = alt * 10 + 1000, di = dist * 10;
        d[11] = (byte) a;
        d[12] = (byte) (a >> 8 & 0xF | (di & 0xF) << 4);
        d[13] = (byte) (di >> 4);
        d[14] = (byte) (di >> 12 & 1 | hs << 1);
        d[15] = (byte) vs;
        return frame(0x8C, d);
    }

    private static byte[] frame(int id, byte[] d) {
        d[0] = 0x58;
        d[1] = (byte) id;
        d[2] = (byte) (d.length - 4);
        for (int i = 1; i < d.length - 1; i++) d[d.length - 1] ^= d[i];
        return d;
    }

    /** Settings opens ActSet; edit stops the recording, then opens ActMV; album for result; return and home finish. */
    @Test
    public void navigation() throws Exception {
        File sd = java.nio.file.Files.createTempDirectory("sd").toFile();
        System.setProperty("drone.sd", sd.getPath());
        try {
            ActStPlay play = flightScreen();
            play.findViewById(R.id.ActStPlayDroneSetBtn).performClick();
            open(ActSet.class, next(play, ActSet.class));
            closeTop();

            // video mode, shutter: the drone records to its card; edit asks, stops it, then opens ActMV
            play.findViewById(R.id.ActStPlayRecPhotoMode).performClick();
            play.findViewById(R.id.ActStPlayRecPhotoBtn).performClick();
            waitFor(() -> pro.lastFrame.RecTimes > 0, 3000);
            Host.run(500);
            play.findViewById(R.id.ActStPlayEditBtn).performClick();
            assertNull(nextStarted(play));
            AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(play.getString(R.string.irec1), shadowOf(ask).getMessage().toString());
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.run(100);
            File[] rec = sd.listFiles((d, n) -> n.endsWith(".avi"));
            assertEquals(1, rec.length);
            long size = rec[0].length();
            assertTrue(size > 0);
            Intent mv = waitStarted(play, 2000);
            assertEquals(ActMV.class.getName(), mv.getComponent().getClassName());
            assertEquals(0, pro.lastFrame.RecTimes);
            assertEquals("still recording", size, rec[0].length());
            open(ActMV.class, mv);
            closeTop();

            // album: ActAlbumSel's own return gives 0 and the flight screen stays
            play.findViewById(R.id.ActStPlayAlbumBtn).performClick();
            ShadowActivity.IntentForResult album = shadowOf(play).getNextStartedActivityForResult();
            assertEquals(ActAlbumSel.class.getName(), album.intent.getComponent().getClassName());
            assertEquals(100, album.requestCode);
            assertEquals(1, album.intent.getIntExtra("AlbumFromAct", 0));
            ActAlbumSel sel = open(ActAlbumSel.class, album.intent);
            sel.findViewById(R.id.ActAlbumSelLcRecBtn).performClick();       // the video tile passes the flag on
            assertEquals(1, shadowOf(sel).getNextStartedActivityForResult().intent.getIntExtra("AlbumFromAct", 0));
            sel.findViewById(R.id.ActAlbumSelReturnBtn).performClick();
            assertTrue(sel.isFinishing());
            shadowOf(play).receiveResult(album.intent, shadowOf(sel).getResultCode(), null);
            closeTop();
            assertFalse(play.isFinishing());
            play.findViewById(R.id.ActStPlayReturnBtn).performClick();
            assertTrue(play.isFinishing());
            closeTop();

            // start again from ActMain; ActAlbumSel's home gives 1, which finishes the flight screen too
            play = flightScreen();
            play.findViewById(R.id.ActStPlayAlbumBtn).performClick();
            album = shadowOf(play).getNextStartedActivityForResult();
            sel = open(ActAlbumSel.class, album.intent);
            sel.findViewById(R.id.ActAlbumSelBackBtn).performClick();
            assertEquals(1, shadowOf(sel).getResultCode());
            shadowOf(play).receiveResult(album.intent, shadowOf(sel).getResultCode(), null);
            assertTrue(play.isFinishing());
        } finally {
            System.clearProperty("drone.sd");
        }
    }

    /**
     * The phone's fused fix (WGS-84) is kept in the map's coordinates, so the flight screen's phone position
     * (getCurLocation, which follow me and circle send) is that fix; the drone's marker is placed in the same
     * coordinates, beside the phone's fence circle. Play services has no app here: its part, the map handed to
     * onMapReady and the fixes, is played by proxies.
     */
    @Test
    public void phoneFixAndDroneStandRightOnTheMap() throws Exception {
        ActStPlay play = flightScreen();
        CameraUpdateFactory.zza(playServices(ICameraUpdateFactoryDelegate.class, null));
        lxGoogleMap map = (lxGoogleMap) ((Map<?, ?>) Host.field(belbeNorUtil.getInstance(), "mSupMapList")).get(belbeNorUtil.MapType.Google);
        map.onMapReady(new GoogleMap(playServices(IGoogleMapDelegate.class, null)));
        for (int i = 0; i < 3; i++) {       // the first fix starts the clock, the second the jump test
            Location fix = new Location("fused");
            fix.setLatitude(22.54305);
            fix.setLongitude(113.951);
            map.onLocationChanged(fix);
            Host.run(150);
        }
        assertTrue(lxGps.Distance(belbeNorUtil.getInstance().getCurLocation(), new lxGps.lxLoc(113.951, 22.54305)) < 1);
        Host.run(1500);                 // telemetry places the drone, at rest on its take-off point, 5.6 m north
        LatLng drone = ((Marker) Host.field(map, "mAircraftMk")).getPosition(), phone = ((Circle) Host.field(map, "mCurFence")).getCenter();
        double apart = lxGps.Distance(new lxGps.lxLoc(drone.longitude, drone.latitude), new lxGps.lxLoc(phone.longitude, phone.latitude));
        assertEquals(lxGps.Distance(new lxGps.lxLoc(113.951, 22.5431), new lxGps.lxLoc(113.951, 22.54305)), apart, 1);

        // Waypoints where a comma is the decimal mark: a tap on the map 1 m from the phone adds a marker.
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            play.onSrlDataCbk(pro, gps1(90, 0, 12));                // flying, GPS position mode
            play.findViewById(R.id.ActStPlayGpsPath).performClick();
            ((belbeNorUtil.OnMapListener) Host.field(belbeNorUtil.getInstance(), "mMapCbk"))
                    .onMapClick((double) Host.field(play, "localat") + 0.00001, (double) Host.field(play, "localon"));
            assertEquals(1, belbeNorUtil.getInstance().getMarksCount());
        } finally {
            Locale.setDefault(old);
        }
    }

    /** A Play services interface whose calls answer default values and interfaces of the same kind, a fixed camera,
     *  and the position last given to it or to the options that it was made from. */
    @SuppressWarnings("unchecked")
    private static <T> T playServices(Class<T> type, LatLng at) {
        LatLng[] position = {at};
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            Object arg = args == null ? null : args[0];
            if (arg instanceof LatLng) position[0] = (LatLng) arg;
            Class<?> r = m.getReturnType();
            return r == LatLng.class ? position[0]
                    : r == CameraPosition.class ? CameraPosition.fromLatLngZoom(new LatLng(0, 0), 16)
                    : r.isInterface() ? playServices(r, arg instanceof MarkerOptions ? ((MarkerOptions) arg).getPosition()
                            : arg instanceof CircleOptions ? ((CircleOptions) arg).getCenter() : null)
                    : r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
        });
    }

    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) sb.append(text(g.getChildAt(i)));
        }
        return sb.toString();
    }

    // ---- the way there, as the user goes: ActMain, tick, start; and back ----

    private ActStPlay flightScreen() {
        Host.grantAll();
        ActMain main = opened.isEmpty() ? open(ActMain.class, null) : (ActMain) opened.get(opened.size() - 1).get();
        Host.run(300);
        lxImg agree = main.findViewById(R.id.ActMainAgreeBtn);
        if (!agree.getSel()) agree.performClick();
        main.findViewById(R.id.ActMainStartBtn).performClick();
        ActStPlay play = open(ActStPlay.class, waitStarted(main, 5000));
        Host.run(1500);
        return play;
    }

    /** The activity opened on top of the current one. */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        if (!opened.isEmpty()) opened.get(opened.size() - 1).pause();
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        if (!opened.isEmpty()) opened.get(opened.size() - 1).stop();
        opened.add(c);
        return c.get();
    }

    /** The top activity goes; the one below comes back. */
    private void closeTop() {
        ActivityController<?> top = opened.remove(opened.size() - 1);
        top.pause();
        opened.get(opened.size() - 1).restart().resume();
        top.stop().destroy();
        Host.run(100);
    }

    private static Intent next(Activity a, Class<?> cls) {
        Intent i = nextStarted(a);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private static Intent waitStarted(Activity a, long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Intent i = nextStarted(a);
            if (i != null) return i;
            Host.run(50);
        }
        throw new AssertionError("nothing started from " + a);
    }

    /** The next activity the app started, past the system's permission requests. */
    private static Intent nextStarted(Activity a) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) return i;
        }
        return null;
    }

    private static void dialogButton(int id, int button) {
        assertEquals(id, lxDialog.getInstance().mWhat);
        assertTrue(lxDialog.getInstance().isShowing());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        Host.run(100);
    }

    private static void waitFor(java.util.function.BooleanSupplier c, long ms) {
        for (long end = System.currentTimeMillis() + ms; !c.getAsBoolean(); Host.run(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
    }

    // ---- the host's part ----

    /** Connected to the drone's WiFi at this signal strength. */
    private static void wifi(int rssi) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static void wifiOff() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }
}

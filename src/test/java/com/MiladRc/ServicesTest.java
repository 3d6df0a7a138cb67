/*
 * Tests helper services directly, without opening screens: weather lookup from a geocoded city,
 * HttpRequest's get, post and download callbacks, WiFi scanning and signal levels, sound playback
 * and a value animator. Each test sets up Robolectric shadows for the system services the helper
 * uses, starts the helper, and then polls with Host.run or a BlockingQueue until a callback or a
 * saved value appears. Every wait has a time limit, so a failure ends the test rather than hanging
 * it. Servers, proxy properties and helper instances are stopped in finally blocks so that later
 * tests start without them.
 */
package com.MiladRc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;

import com.cybeRel.HttpRequest;
import com.cybeRel.lgSoundUtil;
import com.cybeRel.lxAnimation;
import com.cybeRel.lxWeather;
import com.cybeRel.lxWiFiUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.WeatherServer;

/** Services for callers: lxWeather, HttpRequest, lxWiFiUtil, lgSoundUtil and lxAnimation. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /** The geocoded locality → city.json's code → the weather service (stand-in) → getWeatherInFo. */
    @Test
    public void weatherForTheGeocodedCity() throws Exception {
        // Location must be enabled with both providers on, because the fix is handed in through
        // the network provider.
        Host.grantAll();
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The helper's preferences are read directly to check what it saved and when.
        SharedPreferences cache = app.getSharedPreferences("lxChianWeather", Context.MODE_PRIVATE);
        // getWeatherInFo is asked by day, in the same yyyy-MM-dd form.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());

        // The app keeps its URL; the JVM's proxy setting sends it to the stand-in.
        HttpServer server = WeatherServer.start(0);
        // These JVM proxy properties route plain http requests to the local server while the app
        // keeps its own URL.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        lxWeather weather = lxWeather.getLogicInstance();
        try {
            // Init must run before mGeocoder is used, since the geocoder shadow is taken from the
            // helper's field.
            weather.Init(app);
            // The geocoder's answer is in place before the phone has a fix, so the worker geocodes it.
            shadowOf(weather.mGeocoder).setFromLocation(Collections.singletonList(address("Beijing", 39.90, 116.40)));
            shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(39.90, 116.40));

            // The reply is kept in memory first and then saved: wait for both.
            lxWeather.Weather w = null;
            // Waits for both the in-memory answer and the saved preference, or at most 15 s,
            // because the reply is kept first and saved afterwards.
            for (long end = System.currentTimeMillis() + 15000;
                 (w == null || !cache.contains("WeatherInFo")) && System.currentTimeMillis() < end; ) {
                Host.run(200);
                w = weather.getWeatherInFo(today);
            }
            assertNotNull("no weather for Beijing", w);
            // stubs/weather-data.tsv, Beijing, today: 24/12, 晴, 南风 2级
            assertEquals("24℃", w.high);
            assertEquals("12℃", w.low);
            assertEquals("晴", w.type);
            assertEquals("2级", w.fj);
            String saved = cache.getString("WeatherInFo", null);
            // The saved JSON must carry the city code that city.json gives for Beijing.
            assertTrue(saved, saved.contains("\"citykey\":\"101010100\""));
            // The saved time equals the weather's ctime, which the second half uses to see a new
            // save.
            assertEquals(w.ctime, cache.getLong("WeatherTime", 0));

            // Chengdu is in city.json, but the service doesn't know its code: status 404 caches only the time.
            weather.Destroy();
            shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
            weather.Init(app);
            shadowOf(weather.mGeocoder).setFromLocation(Collections.singletonList(address("Chengdu", 30.66, 104.06)));
            shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(30.66, 104.06));
            // Waits until WeatherTime changes, which shows that the second reply was handled.
            for (long end = System.currentTimeMillis() + 15000;
                 cache.getLong("WeatherTime", 0) == w.ctime && System.currentTimeMillis() < end; ) {
                Host.run(200);
            }
            assertTrue(cache.getLong("WeatherTime", 0) > w.ctime);
            // The service answered 404: the saved JSON stays the Beijing one, and nothing is
            // returned for today.
            assertEquals(404, weather.mChian.mWeatherInFo.status);
            assertEquals(saved, cache.getString("WeatherInFo", null));
            assertNull(weather.getWeatherInFo(today));
        } finally {
            // Cleared even on failure, so later HTTP calls in the same JVM are not routed through
            // a stopped server.
            weather.Destroy();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    /** Get, Post and Download (progress, .tmp renamed when done, non-200, cancel) against a local server. */
    @Test
    public void httpRequestGetPostDownload() throws Exception {
        // 300 KiB where byte i is the low 8 bits of i*31, so a misplaced chunk shows up in the
        // byte comparison.
        final byte[] file = new byte[300 * 1024];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free loopback port, read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/text", ex -> send(ex, "first line\nsecond line\n".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/echo", ex -> send(ex, readAll(ex.getRequestBody())));
        server.createContext("/file", ex -> send(ex, file));
        server.createContext("/slow", ex -> {                  // the file in 8 parts, 50 ms apart: to cancel, or to outlast another
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = 0; i < 8; i++) {
                    // Each part is 307200 / 8 = 38400 bytes, written from its own offset.
                    out.write(file, i * file.length / 8, file.length / 8);
                    out.flush();
                    Thread.sleep(50);
                }
            } catch (IOException | InterruptedException e) {
                // the app hung up
            }
        });
        // A cached pool serves /slow and other paths at the same time; a single thread would queue
        // the quick download behind the slow one.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        File dir = Files.createTempDirectory("dl").toFile();
        try {
            BlockingQueue<String> got = new LinkedBlockingQueue<>();
            new HttpRequest().Get(base + "/text", "get", (obj, result) -> got.add(obj + ":" + result));
            // The two lines arrive joined without their newlines.
            assertEquals("get:first linesecond line", got.poll(5, TimeUnit.SECONDS));
            new HttpRequest().Get(base + "/text", "get2", 2000, (obj, result) -> got.add(obj + ":" + result));
            assertEquals("get2:first linesecond line", got.poll(5, TimeUnit.SECONDS));
            new HttpRequest().Post(base + "/echo", "speed=3&height=30", "post", (obj, result) -> got.add(obj + ":" + result));
            assertEquals("post:speed=3&height=30", got.poll(5, TimeUnit.SECONDS));

            // Download over an older file: progress while only the .tmp exists, then the file in place.
            final File dest = new File(dir, "a.bin");
            final File tmp = new File(dir, "a.bin.tmp");
            // An old file already exists at the destination, so the check below can prove that it
            // stays until the download is complete.
            Files.write(dest.toPath(), "old".getBytes(StandardCharsets.UTF_8));
            List<Double> rates = Collections.synchronizedList(new ArrayList<>());
            BlockingQueue<Integer> end = new LinkedBlockingQueue<>();
            final boolean[] onlyTmp = {true};
            // Status 0 carries a progress rate; any other status ends the download.
            new HttpRequest().Download(base + "/file", dest.getPath(), "dl", (obj, status, rate) -> {
                if (status == 0) {
                    rates.add(rate);
                    onlyTmp[0] &= tmp.exists() && !dest.exists();
                } else {
                    end.add(status);
                }
            });
            assertEquals(Integer.valueOf(1), end.poll(10, TimeUnit.SECONDS));
            assertTrue(onlyTmp[0]);
            assertFalse(rates.isEmpty());
            // Rates must strictly rise and end at exactly 1.0.
            for (int i = 1; i < rates.size(); i++) {
                assertTrue(rates.get(i) > rates.get(i - 1));
            }
            assertEquals(1.0, rates.get(rates.size() - 1), 1e-9);
            assertFalse(tmp.exists());
            // The .tmp file is gone and the destination now holds the new bytes in place of "old".
            assertTrue(Arrays.equals(file, Files.readAllBytes(dest.toPath())));

            // Two downloads on one HttpRequest: the later one ends first, the earlier one still completes.
            HttpRequest two = new HttpRequest();
            BlockingQueue<Integer> lateEnd = new LinkedBlockingQueue<>();
            File late = new File(dir, "late.bin");
            two.Download(base + "/slow", late.getPath(), null, (obj, status, rate) -> { if (status != 0) lateEnd.add(status); });
            // The 100 ms pause ensures the slow download has started before the quick one on the
            // same HttpRequest.
            Thread.sleep(100);
            two.Download(base + "/file", new File(dir, "quick.bin").getPath(), null, (obj, status, rate) -> { if (status != 0) end.add(status); });
            // The quick download reports first, yet the slow one still ends with 1 and complete
            // data.
            assertEquals(Integer.valueOf(1), end.poll(10, TimeUnit.SECONDS));
            assertEquals(Integer.valueOf(1), lateEnd.poll(10, TimeUnit.SECONDS));
            assertTrue(Arrays.equals(file, Files.readAllBytes(late.toPath())));

            // A path the server doesn't have: -1, nothing written.
            File none = new File(dir, "none.bin");
            new HttpRequest().Download(base + "/nothing", none.getPath(), null, (obj, status, rate) -> end.add(status));
            // Status -1 for a missing path, and no destination file is created.
            assertEquals(Integer.valueOf(-1), end.poll(10, TimeUnit.SECONDS));
            assertFalse(none.exists());

            // Cancel while it is downloading: -2, the .tmp is removed and no file appears.
            final File slow = new File(dir, "slow.bin");
            BlockingQueue<Integer> slowStatus = new LinkedBlockingQueue<>();
            HttpRequest req = new HttpRequest();
            req.Download(base + "/slow", slow.getPath(), null, (obj, status, rate) -> slowStatus.add(status));
            // The first 0 proves the transfer is under way, so the cancel below hits a running
            // download.
            assertEquals(Integer.valueOf(0), slowStatus.poll(10, TimeUnit.SECONDS));
            req.DownloadCancel();
            Integer s;
            // Skips further progress reports until the end status arrives, or null after 10 s.
            do {
                s = slowStatus.poll(10, TimeUnit.SECONDS);
            } while (s != null && s == 0);
            assertEquals(Integer.valueOf(-2), s);
            assertFalse(new File(dir, "slow.bin.tmp").exists());
            assertFalse(slow.exists());
        } finally {
            server.stop(0);
        }
    }

    /** WiFi scan (auto-connect to the named drone WiFi), signal levels and state; sounds; an Animator. */
    @Test
    public void wifiSoundAndAnimation() throws Exception {
        Host.grantAll();
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Two networks: only the open one named DroneCam-01 matches the SSID set below.
        shadowOf(wm).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -70, 2437),
                ShadowScanResult.newInstance("DroneCam-01", "66:77:88:99:aa:bb", "[ESS]", -40, 2412)));

        lxWiFiUtil wifi = lxWiFiUtil.getInstance();
        // The SSID is set before onCreate, so the first scan already looks for it.
        wifi.CntWiFiSsid = "DroneCam-01";
        wifi.onCreate(app);
        try {
            Pair<Integer, Boolean> enabled = null;
            for (long end = System.currentTimeMillis() + 8000; enabled == null && System.currentTimeMillis() < end; ) {
                Host.run(100);
                enabled = shadowOf(wm).getLastEnabledNetwork();
            }
            assertNotNull("the scan did not connect", enabled);
            // WifiConfiguration keeps the SSID in double quotes.
            assertEquals("\"DroneCam-01\"", shadowOf(wm).getWifiConfiguration(enabled.first).SSID);

            // WiFi switched off: the app turns it on again.
            wm.setWifiEnabled(false);
            // The broadcast is sent by hand, since the shadow's setWifiEnabled alone does not
            // deliver it.
            app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
            Host.run(100);
            assertTrue(wm.isWifiEnabled());

            // Signal levels: 0 strong, 1 weaker, 2 weak or not connected.
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // Pairs of rssi and expected level: down to -70 gives 0, -75 gives 1, -90 gives 2.
            int[][] levels = {{-45, 0}, {-50, 0}, {-60, 0}, {-70, 0}, {-75, 1}, {-90, 2}};
            for (int[] l : levels) {
                WifiInfo info = ShadowWifiInfo.newInstance();
                shadowOf(info).setRssi(l[0]);
                shadowOf(wm).setConnectionInfo(info);
                assertEquals("rssi " + l[0], l[1], wifi.checkWifiState());
            }
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
            // A disconnected network gives 2 whatever the rssi.
            assertEquals(2, wifi.checkWifiState());
        } finally {
            // onDestroy runs even if an assert failed, so the helper does not keep working into
            // other tests.
            wifi.onDestroy();
        }

        // Sounds: a loaded SoundPool id plays; with the notification volume up, the shutter sound starts its MediaPlayer.
        int id = lgSoundUtil.mSoundPlayer.load(app, R.raw.btnclick, 1);
        lgSoundUtil.play(id);
        assertTrue(shadowOf(lgSoundUtil.mSoundPlayer).wasResourcePlayed(R.raw.btnclick));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        Uri click = Uri.parse("file:///system/media/audio/ui/camera_click.ogg");
        // Without media info for this URI, the shadow MediaPlayer would fail to prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, click), new ShadowMediaPlayer.MediaInfo(300, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Registered just before lgShootSound, so exactly one player, the shutter's, is expected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        lgSoundUtil.lgShootSound(app);
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

        // lxAnimation.Animator: the update callback runs from the start point to the end point.
        List<lxAnimation.Anim> steps = new ArrayList<>();
        final boolean[] ended = {false};
        // Runs 300 ms from (0,0) to (100,40), collecting each animated value.
        lxAnimation.Animator(300, a -> steps.add((lxAnimation.Anim) a.getAnimatedValue()), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ended[0] = true;
            }
        }, new lxAnimation.Anim(0, 0), new lxAnimation.Anim(100, 40));
        // 500 ms of looper time covers the whole 300 ms run, so the end callback has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ended[0]);
        assertTrue(steps.size() > 2);
        lxAnimation.Anim mid = steps.get(steps.size() / 2);
        // Both coordinates move by one fraction, so y stays 40/100 = 0.4 of x; at the midpoint, x
        // lies strictly between 0 and 100.
        assertTrue(mid.x > 0 && mid.x < 100 && Math.abs(mid.y - mid.x * 0.4f) < 0.01f);
        lxAnimation.Anim last = steps.get(steps.size() - 1);
        assertEquals(100f, last.x, 0.01f);
        assertEquals(40f, last.y, 0.01f);
    }

    /**
     * Only country and locality are set, plus coordinates; the weather test keys on the locality.
     */
    private static Address address(String locality, double lat, double lon) {
        Address a = new Address(Locale.ENGLISH);
        a.setCountryCode("CN");
        a.setCountryName("China");
        a.setLocality(locality);
        a.setLatitude(lat);
        a.setLongitude(lon);
        return a;
    }

    /**
     * A recent time and an accuracy value make the fix look like a current network fix.
     */
    private static Location location(double lat, double lon) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(30);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * The length is sent first; closing the body stream completes the exchange.
     */
    private static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Reads until read returns -1; the loop also stops on 0, which cannot happen with a 4096-byte
     * buffer.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

package stubs;

import com.ixviVan.lgPro;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.ToIntFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for liblgPro (the native half of com.ixviVan.lgPro) and for the WiFi camera drone
 * behind it, in this process. stubs/lgPro.c forwards every native of lgPro to the static method of
 * the same name here; each ntvCreate handle is one Drone (handle 0, or a stale one, is taken
 * quietly: eidNotInit for commands, 0 for states).
 *
 * No network at all: Connect dials nothing and opens no socket, so the address the app connects
 * to (172.16.11.1) is never called. The drone's SD card is a folder of this machine: system
 * property drone.sd, default target/drone-sd. A photo there (SdCapture) is a JPEG of the camera's
 * picture; a recording there (SdRecode) is an AVI file of Motion-JPEG frames, the frames the
 * camera streams while it records (Media.Avi). The app's own recording (SlRecStart ... RecStop)
 * is written as the app hands it in: an H.264 Annex-B elementary stream (SPS, PPS, then each
 * access unit, each behind a 00 00 00 01 start code).
 *
 * Every event reaches the app by a call of lgPro's private callback (lgCntStateCbk ...) from this
 * drone's own Java thread, which also runs its clock: connection steps, DevInFo every second, the
 * flight model (Flight) every 50 ms with GPSInFo1/2 every 200 ms, frames at the stream's rate,
 * downloads, and the answers to commands.
 */
public final class Drone {

    // ---- error codes: eidSuccess() is 0, every other eid*() of lgPro a distinct negative number ----
    private static final List<String> EIDS = new ArrayList<>();
    static {
        for (Method m : lgPro.class.getDeclaredMethods())
            if (m.getName().startsWith("eid") && Modifier.isNative(m.getModifiers()) && !m.getName().equals("eidSuccess"))
                EIDS.add(m.getName());
        Collections.sort(EIDS);
        EIDS.add(0, "eidSuccess");
    }

    public static int eid(String name) { int i = EIDS.indexOf(name); return i < 0 ? -EIDS.size() : -i; }

    /** "Download Busy" for eidDownloadBusy() and so on. */
    public static String ntvGetEidInFo(int id) {
        return id <= 0 && id > -EIDS.size() ? EIDS.get(-id).substring(3).replaceAll("(?<=[a-z])(?=[A-Z])", " ") : "Unknown error";
    }

    static final int OK = 0, NOT_INIT = eid("eidNotInit"), DISCONNECT = eid("eidDisconnect"),
            INVALID = eid("eidInvalidParameter"), DATA_ERROR = eid("eidDataError"), SIZE_ERROR = eid("eidDataSizeError"),
            UNKNOWN_CMD = eid("eidUnknownCmdId"), UNSUPPORTED = eid("eidUnSupportlogCmdId"),
            REPEAT = eid("eidRepeatExecution"), READ_FAIL = eid("eidReadFileFail"), THUMB_FAIL = eid("eidNewThuFileFail"),
            DL_BUSY = eid("eidDownloadBusy"), DL_FREE = eid("eidDownloadFree"), DL_STOP = eid("eidStopDownload"),
            REC_FAIL = eid("eidRecCreateFail"), REC_NOT_START = eid("eidRecNotStart"),
            NO_CAPTURE = eid("eidNotPicCapture"), NO_DIR = eid("eidNewDirPathFail");

    // ---- config ids and keys: the key natives give their own name without "ntvkey" ----
    static final int EXT = 0x101, SRL = 0x102, SD = 0x103, ST = 0x104, STRCTL = 0x105, WIFI = 0x106;
    static final int SUP_STATE = 0x10000, SET_STATE = 0x20000;     // lgExtendCfg's "cmd" values

    public static int ntvExtendCfgId() { return EXT; }
    public static int ntvSrlCfgId() { return SRL; }
    public static int ntvSdCarCfgId() { return SD; }
    public static int ntvStCfgId() { return ST; }
    public static int ntvStrCtlId() { return STRCTL; }
    public static int ntvWiFiCfgId() { return WIFI; }
    public static String key(String nativeName) { return nativeName.substring("ntvkey".length()); }

    // ---- what the drone is ----
    public static final int FW_VERSION = 0x01020305;                   // HwInFo's firmware, "v1.2.3.5"
    public static final String CUR_MODEL = "X30";                      // extended config's curmodel
    static final int[] RLT = {640 | 360 << 16, 1280 | 720 << 16, 1920 | 1080 << 16};   // w | h << 16
    static final long FULL = 16L << 20;                                // SD full below 16 MiB free
    static final long RTT = 20;                                        // ms: a WiFi round trip, request to first report

    public static File sdDir() { return new File(System.getProperty("drone.sd", "target/drone-sd")); }

    public static String ntvVersion() { return "liblgPro stand-in 1.0"; }
    public static String ntvBuildDate() { return "stand-in"; }
    public static long SystemTimeMs() { return System.currentTimeMillis(); }
    public static int ntvCheckFileExists(String f) { return f != null && new File(f).exists() ? 1 : 0; }

    // ---- handles ----
    private static final Map<Long, Drone> DRONES = new ConcurrentHashMap<>();
    private static final AtomicLong HANDLES = new AtomicLong();

    public static long ntvCreate(lgPro pro, String uuid) {
        long h = HANDLES.incrementAndGet();
        DRONES.put(h, new Drone(pro, h));
        return h;
    }

    /** A command on handle h: eidNotInit without a drone. */
    private static int cmd(long h, ToIntFunction<Drone> f) { Drone d = DRONES.get(h); return d == null ? NOT_INIT : f.applyAsInt(d); }

    /** A state of handle h: 0 without a drone. */
    private static int get(long h, ToIntFunction<Drone> f) { Drone d = DRONES.get(h); return d == null ? 0 : f.applyAsInt(d); }

    public static int ntvDestroy(long h) { Drone d = DRONES.remove(h); if (d == null) return NOT_INIT; d.disconnect(); d.exec.shutdownNow(); return OK; }
    public static int ntvConnectInt(long h, int uid) { return cmd(h, Drone::connect); }
    public static int ntvConnectStr(long h, String address) { return cmd(h, Drone::connect); }
    public static int ntvConnectStr1(long h, String ip, char port) { return cmd(h, Drone::connect); }
    public static int ntvSetMid(long h, int mid) { return cmd(h, d -> d.setMid(mid)); }
    public static int ntvUidsInit(long h, int[] uids) { return cmd(h, d -> d.setUids(uids)); }
    public static int ntvDisConnect(long h) { return cmd(h, Drone::disconnect); }
    public static int ntvCntState(long h) { return get(h, d -> d.state); }
    public static int ntvPlayState(long h) { return get(h, d -> d.playing ? 1 : 0); }
    public static int ntvStState(long h) { return get(h, d -> d.playing ? 2 : 0); }
    public static int ntvStPlay(long h, int rlt) { return cmd(h, d -> d.play(rlt)); }
    public static int ntvStStop(long h) { return cmd(h, d -> d.stop()); }
    public static int ntvDataForward(long h, byte[] data, int isTcp) { return cmd(h, d -> d.forward(data)); }
    public static int ntvGetCfg(long h, int kid) { return cmd(h, d -> d.getCfg(kid)); }
    public static int ntvSetCfg(long h, int kid, String json) { return cmd(h, d -> d.setCfg(kid, json)); }
    public static int ntvGetSdDir(long h, int fType) { return cmd(h, d -> d.sdList()); }
    public static int ntvSdDlStart(long h, int fType, String name, String lcPath, long ofs) { return cmd(h, d -> d.dlStart(fType, name, lcPath, ofs)); }
    public static int ntvSdDlStop(long h) { return cmd(h, Drone::dlStop); }
    public static int ntvSdCapture(long h, int size) { return cmd(h, Drone::sdCapture); }
    public static int ntvSdRecode(long h, boolean on) { return cmd(h, d -> d.sdRecord(on)); }
    public static int ntvSdFormat(long h) { return cmd(h, Drone::sdFormat); }
    public static int ntvSdFileDel(long h, int fType, String name) { return cmd(h, d -> d.sdDelete(name)); }
    public static int ntvCapture(long h, int w, int ht, String path) { return cmd(h, d -> d.capture(w, ht, path)); }
    public static int ntvRecStart(long h, boolean sync, String path) { return cmd(h, d -> d.recStart(path, 0)); }
    public static int ntvSlRecStart(long h, int w, int ht, boolean sync, String path, int ofsMs) { return cmd(h, d -> d.recStart(path, ofsMs)); }
    public static int ntvRecSpsPps(long h, byte[] sps, byte[] pps) { return cmd(h, d -> d.recWrite(-1, sps, pps)); }
    public static int ntvRecH264(long h, byte[] data, long ptsUs, int key) { return cmd(h, d -> d.recWrite(ptsUs, data)); }
    public static int ntvRecStop(long h) { return cmd(h, Drone::recStop); }
    public static int ntvRecState(long h) { return get(h, d -> d.rec != null ? 2 : 0); }
    public static int ntvRecModel(long h) { return get(h, d -> d.rec != null ? 1 : 0); }
    public static long ntvRecTimes(long h) { Drone d = DRONES.get(h); return d == null ? 0 : d.recTimes(); }
    public static int ntvDevReset(long h) { return cmd(h, Drone::reset); }
    public static int ntvDevReboot(long h) { return cmd(h, Drone::reboot); }
    public static int ntvDevShutdown(long h) { return cmd(h, Drone::disconnect); }
    public static int ntvDevCtlRoot(long h, boolean take) { return cmd(h, d -> { d.appCtrl = take; return OK; }); }
    public static int ntvDevCtrlSt(long h) { return get(h, d -> 0); }          // no other controller holds the drone
    public static int ntvAppCtrlSt(long h) { return get(h, d -> d.appCtrl ? 1 : 0); }
    public static int ntvVideoPlayFps(long h) { return get(h, d -> d.fps); }
    public static int ntvVideoRecvFps(long h) { return get(h, d -> d.fps); }
    public static int ntvStRecvFps(long h) { return get(h, d -> d.fps); }
    public static int ntvVStListCount(long h) { return get(h, d -> 0); }      // frames are handed over at once
    public static int ntvAStListCount(long h) { return get(h, d -> 0); }      // the drone sends no audio
    public static int ntvForceIDRCount(long h) { return get(h, d -> 0); }     // raw frames: no IDR to force
    public static int ntvBadFrameCount(long h) { return get(h, d -> 0); }
    public static int ntvSetACpt(long h, boolean on) { return cmd(h, d -> OK); }     // no microphone on the drone
    public static int ntvSetCptEmpty(long h, boolean on) { return cmd(h, d -> OK); }
    // Not offered by this drone: playing SD files back over the air, and firmware updates.
    public static int ntvSdVodStart(long h, String name) { return cmd(h, d -> UNSUPPORTED); }
    public static int ntvSdVodPause(long h, boolean on) { return cmd(h, d -> UNSUPPORTED); }
    public static int ntvSdVodSeek(long h, long ms) { return cmd(h, d -> UNSUPPORTED); }
    public static int ntvSdVodStop(long h) { return cmd(h, d -> UNSUPPORTED); }
    public static int ntvUpDataFw(long h, byte[] fw, int size, int type) { return cmd(h, d -> UNSUPPORTED); }

    // ---- one drone ----
    private static final Map<String, Method> CALLBACKS = new HashMap<>();
    static {
        for (Method m : lgPro.class.getDeclaredMethods())
            if (m.getName().startsWith("lg") && m.getName().endsWith("Cbk")) { m.setAccessible(true); CALLBACKS.put(m.getName(), m); }
    }

    private final lgPro pro;
    private final ScheduledExecutorService exec;
    private final Flight flight = new Flight();
    private final Map<Integer, JSONObject> cfg = new HashMap<>();
    private JSONObject ext;
    private volatile int state;                 // 0 off, 1 connecting, 2 connected, 3 verifying, 4 refused, 5 ready
    private volatile boolean playing, appCtrl = true;
    private volatile int fps;                   // frames handed to the app in the last second
    private int gen, mid, frameNum, frames;     // gen: changes on each connect and disconnect
    private int[] uids;
    private boolean frameLoop;
    private long nextFrameNs, playStartNs;
    private byte[] lastYuv;                     // the last frame handed to the app
    private int lastW, lastH;
    private Media.Avi sdRec;                    // SD recording in progress
    private long sdRecStartMs;
    private Download dl;
    private volatile OutputStream rec;          // the app's recording in progress
    private long recFirstPts = -1, recLastPts = -1;
    private int recOfsMs;

    private Drone(lgPro pro, long handle) {
        this.pro = pro;
        exec = new ScheduledThreadPoolExecutor(1, r -> {
            Thread t = new Thread(r, "drone-" + handle);
            t.setDaemon(true);
            return t;
        });
        defaults();
    }

    private void defaults() {
        try {
            cfg.put(SRL, obj("SpBaudrate", 115200, "SpDataBit", 8, "SpStop", 1, "SpParity", 0));
            cfg.put(SD, obj("SdRecTime", 300, "SdFCover", 1, "SdImgFmt", 0, "SdRecFmt", 0));
            cfg.put(ST, obj("StCurRltIdx", 0, "StContrasts", 50, "StSaturation", 50, "StBrightness", 50, "StSharpness", 50,
                    "StMirror", 0, "StMajorBps", 4096, "StMinorBps", 1024, "StMajorGop", 30, "StMinorGop", 15,
                    "StMajorFps", 30, "StMinorFps", 15, "StEis", 0, "StFovZoom", 90, "StAwb", 0, "StExpISO", 0));
            cfg.put(STRCTL, obj("StIndex", 1));
            // lgWiFi.parse reads every key as an int, the SSID and password ones too
            cfg.put(WIFI, obj("WiFiChannel", 149, "WiFiMode", 0, "WiFiPower", 100, "WiFiApSsid", 0, "WiFiApPwd", 0,
                    "WiFiStSsid", 0, "WiFiStPwd", 0));
            ext = obj("curmodel", CUR_MODEL,
                    "sdRltSup", new JSONArray(Arrays.asList("1280x720", "1920x1080", "2560x1440", "3840x2160")), "curSdRlt", "1920x1080",
                    "encSup", new JSONArray(Arrays.asList("BD", "HD")), "curEnc", "HD",
                    "fpvSup", new JSONArray(Arrays.asList("640x360", "1280x720")), "curfpv", "640x360",
                    "ContrlerSup", new JSONArray(Arrays.asList("yes", "no")), "curContrler", "yes",
                    "ActuatorSup", new JSONArray(Arrays.asList("yes", "no")), "curActuator", "yes",
                    "SpecialeffectsSup", new JSONArray(Arrays.asList("Nomal", "Sunny", "Overcast", "Fluent", "Nostalgia",
                            "Highcontrast", "BlackWhite")), "curSpecialeffects", "Nomal");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls lgPro's private callback of that name. */
    private void call(String name, Object... args) {
        try {
            CALLBACKS.get(name).invoke(pro, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Runs r on the drone's thread after ms, holding the drone. */
    private void later(long ms, Runnable r) {
        try {
            exec.schedule(() -> {
                try {
                    synchronized (this) { r.run(); }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }, ms * 1000000, TimeUnit.NANOSECONDS);
        } catch (RejectedExecutionException ignored) {
            // destroyed
        }
    }

    // ---- connection ----
    private synchronized int setMid(int m) { mid = m; return OK; }

    private synchronized int setUids(int[] u) { uids = u == null ? null : u.clone(); return OK; }

    private void setState(int s) { state = s; call("lgCntStateCbk", s); }

    private synchronized int connect() {
        if (state != 0 && state != 4) {                            // connecting or connected already:
            int s = state;                                          // tell the state again
            later(0, () -> call("lgCntStateCbk", s));
            return OK;
        }
        int g = ++gen;
        state = 1;
        later(0, () -> { if (g == gen) setState(1); });
        later(100, () -> { if (g == gen) setState(2); });
        later(200, () -> { if (g == gen) setState(3); });
        later(300, () -> {
            if (g != gen) return;
            boolean known = uids == null;                              // the app's id, checked against UidsInit
            for (int i = 0; uids != null && i < uids.length; i++) known |= uids[i] == mid;
            if (!known) { setState(4); return; }
            sdDir().mkdirs();
            call("lgHwInFoCbk", hwInfo());
            call("lgDevInFoCbk", devInfo());
            setState(5);
            tick(g, 0);
            devInfoLoop(g);
        });
        return OK;
    }

    private synchronized int disconnect() {
        gen++;
        playing = false;
        frameLoop = false;
        sdStop();
        dlStop();
        if (state != 0) { state = 0; later(0, () -> call("lgCntStateCbk", 0)); }
        return OK;
    }

    private synchronized int reboot() {
        disconnect();
        later(1000, this::connect);
        return OK;
    }

    private synchronized int reset() {
        defaults();
        return OK;
    }

    private lgPro.lgHwInFo hwInfo() {
        lgPro.lgHwInFo hw = new lgPro.lgHwInFo();
        hw.PtlVer = 1;
        hw.bSdCar = sdDir().isDirectory();
        hw.bMirror = true;
        hw.bFollow = true;
        hw.ChipType = 1;
        hw.FmtVer = FW_VERSION;
        hw.DefRltIdx = 0;
        hw.RltList = RLT.clone();
        return hw;
    }

    private lgPro.lgDevInFo devInfo() {
        File dir = sdDir();
        long use = 0, free = dir.getUsableSpace();
        for (File f : files()) use += f.length();
        lgPro.lgDevInFo di = new lgPro.lgDevInFo();
        di.IsOnline = dir.isDirectory();
        di.SdCap = use + free;
        di.SdUse = use;
        di.IsFull = free < FULL;
        di.IsCover = cfg.get(SD).optInt("SdFCover") == 1;
        di.RecSubTms = sdRecSeconds();
        di.AppCtrlSt = appCtrl;
        di.WiFiLevel = flight.wifiLevel();
        di.DevTemp = flight.temperature();
        di.BatVal = flight.battery();
        return di;
    }

    private void devInfoLoop(int g) {
        if (g != gen) return;
        call("lgDevInFoCbk", devInfo());
        later(1000, () -> devInfoLoop(g));
    }

    /** Every 50 ms: the flight model; every 200 ms GPSInFo1 and 2; every second the fps count. */
    private void tick(int g, int n) {
        if (g != gen) return;
        flight.step(0.05, System.currentTimeMillis());
        if (n % 4 == 0) {
            call("lgSrlDataCbk", flight.gps1());
            call("lgSrlDataCbk", flight.gps2());
        }
        if (n % 20 == 0) { fps = frames; frames = 0; }
        later(50, () -> tick(g, n + 1));
    }

    // ---- serial pass-through to the flight controller ----
    private synchronized int forward(byte[] data) {
        if (state != 5) return DISCONNECT;
        int c = Flight.check(data);
        if (c != 0) return c == 1 ? DATA_ERROR : c == 2 ? UNKNOWN_CMD : SIZE_ERROR;
        byte[] answer = flight.handle(data.clone(), System.currentTimeMillis());
        if (answer != null) later(10, () -> call("lgSrlDataCbk", answer));
        return OK;
    }

    // ---- live stream ----
    private synchronized int play(int rlt) {
        if (state != 5) return DISCONNECT;
        if (rlt >= 0 && rlt < RLT.length) put(ST, "StCurRltIdx", rlt);
        if (!playing) { playing = true; playStartNs = System.nanoTime(); }
        startFrames();
        return OK;
    }

    private synchronized int stop() { playing = false; return OK; }

    private int st(String key) { return cfg.get(ST).optInt(key); }

    private int width() { return RLT[(int) Flight.clamp(st("StCurRltIdx"), 0, RLT.length - 1)] & 0xffff; }

    private int height() { return RLT[(int) Flight.clamp(st("StCurRltIdx"), 0, RLT.length - 1)] >>> 16; }

    private int rate() { return (int) Flight.clamp(st("StMinorFps"), 1, 30); }

    /** The camera's picture now. */
    private byte[] picture(int w, int h) {
        int sat = "BlackWhite".equals(ext.optString("curSpecialeffects")) ? 0 : st("StSaturation");
        return Media.frame(w, h, frameNum, flight.camera(), st("StBrightness"), st("StContrasts"), sat, st("StMirror"));
    }

    private void startFrames() {
        if (frameLoop) return;
        frameLoop = true;
        nextFrameNs = System.nanoTime();
        int g = gen;
        later(0, () -> frame(g));
    }

    /** One frame: to the SD recording and to the app; then the next one, at a steady rate. */
    private void frame(int g) {
        if (g != gen) return;
        if (!playing && sdRec == null) { frameLoop = false; return; }
        int w = width(), h = height();
        byte[] yuv = picture(w, h);
        if (sdRec != null) {
            try {
                sdRec.add(Media.jpeg(yuv, w, h, w, h));
            } catch (IOException e) {
                e.printStackTrace();
                sdStop();
            }
        }
        if (playing) {
            lgPro.lgFrameInFo fi = new lgPro.lgFrameInFo();
            fi.StType = 0;
            fi.W = w;
            fi.H = h;
            fi.FrameType = 2;                                  // I420
            fi.RecTimes = sdRecSeconds();
            fi.FrameRate = rate();
            fi.FrameNum = frameNum;
            fi.Pts = (System.nanoTime() - playStartNs) / 1000;
            fi.DisplayMs = System.currentTimeMillis();
            fi.FrameBuf = yuv;
            lastYuv = yuv;
            lastW = w;
            lastH = h;
            frames++;
            call("lgStreamCbk", fi);
        }
        frameNum++;
        nextFrameNs += 1000000000L / rate();
        long wait = Math.max(0, nextFrameNs - System.nanoTime());
        if (wait == 0) nextFrameNs = System.nanoTime();           // late: do not try to catch up
        later(wait / 1000000, () -> frame(g));
    }

    // ---- configs ----
    private synchronized int getCfg(int kid) {
        if (state != 5) return DISCONNECT;
        if (kid == EXT) return setCfg(EXT, "{\"cmd\":" + SUP_STATE + "}");
        JSONObject c = cfg.get(kid);
        if (c == null) return INVALID;
        String json = c.toString();
        later(0, () -> call("lgCfgCbk", OK, kid, json));
        return OK;
    }

    private synchronized int setCfg(int kid, String json) {
        if (state != 5) return DISCONNECT;
        JSONObject c = kid == EXT ? ext : cfg.get(kid);
        if (c == null || json == null) return INVALID;
        int result = OK;
        String answer;
        try {
            JSONObject in = new JSONObject(json);
            if (kid == EXT) {
                answer = extended(in).toString();
            } else {
                for (Iterator<String> it = in.keys(); it.hasNext(); ) {
                    String k = it.next();
                    Object v = in.get(k);
                    if (c.has(k) && v instanceof Number) c.put(k, ((Number) v).intValue());
                    else result = INVALID;
                }
                answer = c.toString();
            }
        } catch (JSONException e) {
            return INVALID;
        }
        int r = result;
        later(0, () -> call("lgCfgCbk", r, kid, answer));
        return r;
    }

    /**
     * The extended config's commands: {"cmd":65536} asks for everything; {"cmd":131072,"data":{..}}
     * sets RealtimeSet (the clock) or an "xSet" key to a value of the list "xSup" (the current value
     * being "curx"). The answer carries "result" and the applied keys, in "data" and at the top
     * (lgExtendCfg.Mjx.updata reads them there).
     */
    private JSONObject extended(JSONObject in) throws JSONException {
        int cmd = in.optInt("cmd", -1);
        JSONObject out = new JSONObject().put("cmd", cmd);
        if (cmd == SUP_STATE) return out.put("result", 0).put("data", new JSONObject(ext.toString()));
        if (cmd != SET_STATE) return out.put("result", UNKNOWN_CMD);
        JSONObject data = in.optJSONObject("data"), done = new JSONObject();
        int result = data == null ? INVALID : 0;
        for (Iterator<String> it = data == null ? Collections.<String>emptyIterator() : data.keys(); it.hasNext(); ) {
            String k = it.next(), v = data.optString(k), x = k.endsWith("Set") ? k.substring(0, k.length() - 3) : "";
            String cur = null;
            for (Iterator<String> e = ext.keys(); e.hasNext(); ) { String c = e.next(); if (c.equalsIgnoreCase("cur" + x)) cur = c; }
            JSONArray sup = ext.optJSONArray(x + "Sup");
            boolean ok = k.equals("RealtimeSet");
            for (int i = 0; !ok && cur != null && sup != null && i < sup.length(); i++) ok = v.equals(sup.optString(i));
            if (!ok) { result = INVALID; continue; }
            if (cur != null) ext.put(cur, v);
            done.put(k, v);
            out.put(k, v);
        }
        return out.put("result", result).put("data", done);
    }

    private void put(int kid, String k, int v) {
        try { cfg.get(kid).put(k, v); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    // ---- SD card ----
    /** The card's photos (FType 1) and recordings (2), by name. */
    private static List<File> files() {
        File[] all = sdDir().listFiles();
        List<File> out = new ArrayList<>();
        for (File f : all == null ? new File[0] : all) if (f.isFile() && !f.isHidden() && type(f) > 0) out.add(f);
        Collections.sort(out);
        return out;
    }

    private static int type(File f) {
        String n = f.getName().toLowerCase(Locale.ROOT);
        return n.matches(".*\\.(jpe?g|png)") ? 1 : n.matches(".*\\.(avi|mp4|mov)") ? 2 : 0;
    }

    private static String stamp() { return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ROOT).format(new Date()); }

    /** Lists the whole card (whatever the FType asked) in one packet (Pkgt 3). */
    private synchronized int sdList() {
        if (state != 5) return DISCONNECT;
        later(0, () -> {
            List<lgPro.lgFileItem> items = new ArrayList<>();
            for (File f : files()) {
                lgPro.lgFileItem it = new lgPro.lgFileItem();
                it.Name = f.getName();
                it.Size = f.length();
                it.FType = type(f);
                items.add(it);
            }
            call("lgFileListCbk", OK, 3, items.toArray(new lgPro.lgFileItem[0]));
        });
        return OK;
    }

    private synchronized int sdCapture() {
        if (state != 5) return DISCONNECT;
        File dir = sdDir();
        if (!dir.isDirectory() && !dir.mkdirs()) return NO_DIR;
        int w = width(), h = height();
        try (OutputStream out = new FileOutputStream(new File(dir, "IMG_" + stamp() + ".jpg"))) {
            out.write(Media.jpeg(picture(w, h), w, h, w, h));
        } catch (IOException e) {
            return NO_CAPTURE;
        }
        return 1;                                   // photos taken (the app takes > 0 as done)
    }

    private synchronized int sdRecord(boolean on) {
        if (!on) { if (sdRec == null) return REC_NOT_START; sdStop(); return OK; }
        if (state != 5) return DISCONNECT;
        if (sdRec != null) return OK;
        try {
            sdDir().mkdirs();
            sdRec = new Media.Avi(new File(sdDir(), "VID_" + stamp() + ".avi"), width(), height(), rate());
        } catch (IOException e) {
            return REC_FAIL;
        }
        sdRecStartMs = System.currentTimeMillis();
        startFrames();
        return OK;
    }

    private void sdStop() {
        if (sdRec == null) return;
        try { sdRec.close(); } catch (IOException e) { e.printStackTrace(); }
        sdRec = null;
    }

    /** Seconds recorded on the card so far, at least 1 while it records. */
    private int sdRecSeconds() { return sdRec == null ? 0 : (int) Math.max(1, (System.currentTimeMillis() - sdRecStartMs) / 1000); }

    private synchronized int sdDelete(String name) {
        if (state != 5) return DISCONNECT;
        File f = name == null ? null : new File(sdDir(), new File(name).getName());
        return f != null && f.isFile() && f.delete() ? OK : READ_FAIL;
    }

    private synchronized int sdFormat() {
        if (state != 5) return DISCONNECT;
        sdStop();
        dlStop();
        boolean ok = clear(sdDir());
        later(0, () -> {
            try {
                call("lgCfgCbk", OK, SD, new JSONObject().put(lgPro.lgSdCarCfg.KeyFormat, ok ? 1 : 0).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            call("lgDevInFoCbk", devInfo());
        });
        return OK;
    }

    private static boolean clear(File dir) {
        File[] all = dir.listFiles();
        boolean ok = all != null;
        for (File f : all == null ? new File[0] : all) ok &= (!f.isDirectory() || clear(f)) & f.delete();
        return ok;
    }

    // ---- downloads from the card ----
    private static final class Download {
        String name;
        int type;
        long size, received, offset;
        InputStream in;
        OutputStream out;

        lgPro.lgDlState state(int len, int pkg) {
            lgPro.lgDlState s = new lgPro.lgDlState();
            s.Name = name;
            s.FType = type;
            s.Size = size;
            s.Receive = received;
            s.Len = len;
            s.PkgType = pkg;
            s.Offset = received;
            s.IsContinue = offset > 0;
            return s;
        }

        void close() {
            try { in.close(); } catch (IOException ignored) { }
            try { out.close(); } catch (IOException ignored) { }
        }
    }

    /**
     * Copies card file name (type 1 picture, 2 video) to lcPath (a file, or a folder when it ends
     * with '/' or is one), from offset on (appending), in 64 KiB packets: PkgType 0 first, 1 next,
     * 2 last, 3 first and last. Type 0 is a JPEG thumbnail of the file, written where the album
     * (lgPhotoAdapter) looks for it beside lcPath: Thumbnail/Thumbnail_x.avi.pic for x.avi, else
     * lcPath plus ".pic".
     */
    private synchronized int dlStart(int type, String name, String lcPath, long offset) {
        if (state != 5) return DISCONNECT;
        if (dl != null) return DL_BUSY;
        if (name == null || lcPath == null) return INVALID;
        File src = new File(sdDir(), new File(name).getName());
        if (!src.isFile()) return READ_FAIL;
        Download d = new Download();
        d.name = name;
        d.type = type;
        try {
            byte[] thumb = type == 0 ? Media.thumbnail(src) : null;
            if (type == 0 && thumb == null) return THUMB_FAIL;
            d.size = thumb != null ? thumb.length : src.length();
            d.offset = d.received = thumb != null || offset < 0 || offset > d.size ? 0 : offset;
            File dst = lcPath.endsWith("/") || new File(lcPath).isDirectory() ? new File(lcPath, src.getName()) : new File(lcPath);
            if (thumb != null) dst = dst.getName().toLowerCase(Locale.ROOT).endsWith(".avi")
                    ? new File(dst.getParentFile(), "Thumbnail/Thumbnail_" + dst.getName() + ".pic")
                    : new File(dst.getPath() + ".pic");
            if (dst.getParentFile() != null) dst.getParentFile().mkdirs();
            if (thumb != null) {
                d.in = new ByteArrayInputStream(thumb);
            } else {
                FileInputStream in = new FileInputStream(src);
                in.getChannel().position(d.offset);
                d.in = in;
            }
            RandomAccessFile out = new RandomAccessFile(dst, "rw");   // a resumed download writes from its offset
            out.setLength(d.offset);
            out.seek(d.offset);
            d.out = new BufferedOutputStream(new FileOutputStream(out.getFD()));
        } catch (IOException e) {
            if (d.in != null) try { d.in.close(); } catch (IOException ignored) { }
            return type == 0 ? THUMB_FAIL : READ_FAIL;
        }
        dl = d;
        later(RTT, () -> packet(d, true));           // its first report comes over the air, after the call returned
        return OK;
    }

    private void packet(Download d, boolean first) {
        if (dl != d) return;                                      // stopped
        byte[] buf = new byte[64 * 1024];
        try {
            int n = Math.max(0, d.in.read(buf));
            d.out.write(buf, 0, n);
            d.received += n;
            boolean last = d.received >= d.size || n == 0;
            if (last) { d.close(); dl = null; }
            call("lgDlStateCbk", OK, d.state(n, first ? (last ? 3 : 0) : (last ? 2 : 1)));
            if (!last) later(5, () -> packet(d, false));
        } catch (IOException e) {
            d.close();
            dl = null;
            call("lgDlStateCbk", READ_FAIL, d.state(0, 2));
        }
    }

    private synchronized int dlStop() {
        Download d = dl;
        if (d == null) return DL_FREE;
        dl = null;
        d.close();
        lgPro.lgDlState s = d.state(0, 2);
        later(0, () -> call("lgDlStateCbk", DL_STOP, s));
        return OK;
    }

    // ---- the app's side: capture and recording of what it is shown / hands in ----
    private synchronized int capture(int w, int h, String path) {
        byte[] yuv = lastYuv;
        int r = NO_CAPTURE;
        if (yuv != null && path != null) {
            File f = new File(path);
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(f)) {
                out.write(Media.jpeg(yuv, lastW, lastH, w > 0 ? w : lastW, h > 0 ? h : lastH));
                r = OK;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        int result = r;
        later(0, () -> call("lgCaptureCbk", result, path));
        return r;
    }

    private synchronized int recStart(String path, int ofsMs) {
        if (rec != null) return REPEAT;
        if (path == null) return INVALID;
        File f = new File(path);
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try {
            rec = new BufferedOutputStream(new FileOutputStream(f));
        } catch (IOException e) {
            return REC_FAIL;
        }
        recFirstPts = recLastPts = -1;
        recOfsMs = ofsMs;
        return OK;
    }

    /** Writes NAL units behind start codes; pts >= 0 for an access unit, -1 for SPS and PPS. */
    private synchronized int recWrite(long pts, byte[]... units) {
        if (rec == null) return REC_NOT_START;
        try {
            for (byte[] u : units) {
                if (u == null) continue;
                boolean coded = u.length > 3 && u[0] == 0 && u[1] == 0 && (u[2] == 1 || u[2] == 0 && u[3] == 1);
                if (!coded) rec.write(new byte[]{0, 0, 0, 1});
                rec.write(u);
            }
        } catch (IOException e) {
            return REC_FAIL;
        }
        if (pts >= 0) { if (recFirstPts < 0) recFirstPts = pts; recLastPts = pts; }
        return OK;
    }

    private synchronized int recStop() {
        if (rec == null) return REC_NOT_START;
        try { rec.close(); } catch (IOException e) { e.printStackTrace(); }
        rec = null;
        return OK;
    }

    /** Milliseconds of the app's recording, by the time stamps it handed in. */
    private synchronized long recTimes() { return rec == null || recFirstPts < 0 ? 0 : (recLastPts - recFirstPts) / 1000 + recOfsMs; }
}

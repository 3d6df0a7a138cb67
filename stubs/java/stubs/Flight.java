package stubs;

import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

/**
 * Stand-in for the drone's flight controller, which the app reaches through lgPro's serial
 * pass-through (DataForward out, lgSrlDataCbk back) with the frames of com.zalmeRa.lxSMRule:
 * 0x68, id, payload length, payload, XOR of id..payload from the app; the same with 0x58 back.
 * CtrlCmd (0x01) drives a simple flight model; FollowCmd (0x02), SetCircle (0x03), SetCruise (0x04)
 * and SetFence (0x0A) set its targets and limits; GPSInFo1/2 (0x8B/0x8C) report it.
 * Units: metres north/east of the start point, metres of height, degrees of yaw, m/s.
 * Sticks (0..255, centre 128): above centre means right, forward, climb, turn right (the app sends
 * full throttle, 1.0, to cancel a landing). Circle and waypoint heights are taken as decimetres
 * (0 = keep the height), waypoint speeds as tenths of m/s.
 */
final class Flight {
    static final String MODEL = "SMLGM401";       // the model string FenceInFo carries (an X30)
    static final double LAT0 = 22.5431, LON0 = 113.9510, M_PER_DEG = 111320;
    static final int SATS = 12;

    int flysta;                 // 0 locked, 1 motors idling on the ground, 2 flying
    int mode;                   // 0 manual, 1 return home, 2 follow, 3 circle, 4 waypoints
    boolean landing, landed = true, fast, fenceHit;
    double n, e, alt, yaw, vn, ve, vz, tilt, battery = 100, homeN, homeE, climbTo = -1;
    int fenceAlt = 75, fenceDist = 331, fenceMode = 0xC8;
    private double ail, lev, thr, rud;
    private int ptz, prev8, prev9, prev10;
    private long ctrlMs;
    private double cN, cE, cR = 10, cSpeed = 5, cAlt, cAngle, cLeft;
    private boolean circleSet;
    private double fN, fE;
    private final TreeMap<Integer, double[]> wps = new TreeMap<>();   // number -> n, e, alt, speed, hover s
    private Integer wp;
    private long hoverUntil;

    /** 0 a good frame, 1 not a frame (start, length or XOR), 2 unknown id, 3 wrong size for its id. */
    static int check(byte[] d) {
        if (d == null || d.length < 5 || d[0] != 0x68 || (d[2] & 0xff) != d.length - 4 || d[d.length - 1] != xor(d))
            return 1;
        int need;
        switch (d[1]) {
            case 0x01: need = 17; break;
            case 0x02: need = 12; break;
            case 0x03: case 0x04: need = 16; break;
            case 0x05: need = 9; break;
            case 0x0A: need = 19; break;
            default: return 2;
        }
        return d.length == need ? 0 : 3;
    }

    /** Acts on a checked frame; gives the drone's answer frame, or null. */
    synchronized byte[] handle(byte[] d, long now) {
        switch (d[1]) {
            case 0x01: control(d, now); return null;
            case 0x02: fN = north(i32(d, 7)); fE = east(i32(d, 3)); return null;
            case 0x03:
                cN = north(i32(d, 7)); cE = east(i32(d, 3));
                cSpeed = Math.max(0.5, u8(d[11]) / 10.0);
                cAlt = (u8(d[12]) | (d[13] & 0xF) << 8) / 10.0;
                cR = Math.max(2, (d[13] >> 4 & 0xF) | (d[14] & 0x1F) << 4);
                cLeft = 2 * Math.PI * (d[14] >> 5 & 7);
                circleSet = Math.hypot(cN - homeN, cE - homeE) <= fenceDist;   // a centre within the fence
                return answer(0x83, circleSet ? 1 : 0);
            case 0x04: {
                int num = d[11] & 0x1F;
                int height = (d[11] >> 5 & 7) | u8(d[12]) << 3 | (d[13] & 1) << 11;
                if (num == 0) wps.clear();
                wps.put(num, new double[]{north(i32(d, 7)), east(i32(d, 3)), height / 10.0,
                        Math.max(1, (d[13] >> 1 & 0x3F) / 10.0), u8(d[14])});
                return answer(0x84, num);
            }
            case 0x0A:
                fenceMode = u8(d[11]);
                fenceAlt = u8(d[15]) | (d[16] & 3) << 8;
                fenceDist = (d[16] >> 2 & 0x3F) | (d[17] & 0x3F) << 6;
                return fenceInfo();
            default: return null;        // 0x05 FlowCmd: no optical-flow module to set
        }
    }

    private void control(byte[] d, long now) {
        ail = stick(d[3]); lev = stick(d[4]); thr = stick(d[5]); rud = stick(d[6]);
        ctrlMs = now;
        int b8 = u8(d[8]), b9 = u8(d[9]), b10 = u8(d[10]);
        int up8 = b8 & ~prev8, up9 = b9 & ~prev9, up10 = b10 & ~prev10;    // flags act on their rising edge
        prev8 = b8; prev9 = b9; prev10 = b10;
        fast = (b8 & 0x10) != 0;
        ptz = b10 >> 6 & 3;
        if ((up9 & 0x40) != 0) {                                  // emergency stop: motors off
            flysta = 0; alt = 0; vn = ve = vz = 0; landing = false; landed = true; mode = 0; climbTo = -1;
            return;
        }
        if (flysta != 2) {
            if ((up9 & 0x04) != 0) flysta = flysta == 0 ? 1 : 0;   // unlock (again: lock)
            if ((up9 & 0x08) != 0 && flysta == 1 && lowPower() < 2) {  // take off, not on a low battery
                flysta = 2; landed = false; climbTo = 1.5; homeN = n; homeE = e;
            }
            return;
        }
        if ((up9 & 0x10) != 0) { landing = true; mode = 0; }
        if ((up8 & 0x80) != 0) { landing = false; mode = 0; }    // cancel: landing, return, follow, circle, track
        if (landing && thr > 0.8) landing = false;                // throttle up cancels a landing
        if ((up9 & 0x20) != 0) { mode = 1; landing = false; }
        if ((up9 & 0x80) != 0) { mode = 2; if (Math.hypot(fN - homeN, fE - homeE) > fenceDist) { fN = n; fE = e; } }
        if ((up10 & 0x01) != 0) {
            if (!circleSet) {                                     // no centre given: the point ahead
                cN = n + cR * Math.cos(Math.toRadians(yaw)); cE = e + cR * Math.sin(Math.toRadians(yaw));
            }
            circleSet = false;
            cAngle = Math.atan2(e - cE, n - cN);
            mode = 3;
        }
        if ((up10 & 0x02) != 0 && !wps.isEmpty()) { wp = wps.firstKey(); hoverUntil = 0; mode = 4; }
    }

    /** Advances the flight model by dt seconds. */
    synchronized void step(double dt, long now) {
        if (now - ctrlMs > 1000) { ail = lev = thr = rud = 0; ptz = 0; }   // no control frames: sticks centred
        tilt = clamp(tilt + (ptz == 1 ? 30 : ptz == 2 ? -30 : 0) * dt, -90, 0);
        battery = Math.max(0, battery - dt * (flysta == 2 ? 1 / 6.0 : flysta == 1 ? 1 / 60.0 : 0));
        if (flysta != 2) { vn = ve = vz = 0; return; }
        if (battery < 5 && !landing) { landing = true; mode = 0; }
        double v = fast ? 10 : 5, yr = Math.toRadians(yaw), fwd = lev * v, right = ail * v, yawRate = rud * 90;
        vn = fwd * Math.cos(yr) - right * Math.sin(yr);
        ve = fwd * Math.sin(yr) + right * Math.cos(yr);
        vz = thr * 3;
        switch (mode) {
            case 1: if (fly(homeN, homeE, v, 0.5)) { mode = 0; landing = true; } break;
            case 2: fly(fN, fE, v, 5); break;
            case 3: circle(dt); break;
            case 4: waypoint(now); break;
            default: break;
        }
        if (climbTo >= 0) { vz = 1; if (alt >= climbTo) climbTo = -1; }
        if (landing) vz = alt > 10 ? -2 : -1;
        n += vn * dt; e += ve * dt; alt += vz * dt;
        yaw = Math.IEEEremainder(yaw + yawRate * dt, 360);
        fenceHit = false;
        if (alt > fenceAlt) { alt = fenceAlt; vz = Math.min(vz, 0); fenceHit = true; }
        double dn = n - homeN, de = e - homeE, r = Math.hypot(dn, de);
        if (r > fenceDist) { n = homeN + dn * fenceDist / r; e = homeE + de * fenceDist / r; fenceHit = true; }
        if (alt <= 0 && vz <= 0 && climbTo < 0) {                // touched down: motors idle
            alt = 0; vn = ve = vz = 0; flysta = 1; landing = false; landed = true; mode = 0;
        }
    }

    private boolean fly(double tn, double te, double speed, double stop) {
        double dn = tn - n, de = te - e, d = Math.hypot(dn, de);
        if (d <= stop) { vn = ve = 0; return true; }
        double s = Math.min(speed, d);
        vn = dn / d * s; ve = de / d * s;
        yaw = Math.toDegrees(Math.atan2(de, dn));
        return false;
    }

    private void circle(double dt) {
        double w = cSpeed / cR;
        cAngle += w * dt;
        fly(cN + cR * Math.cos(cAngle), cE + cR * Math.sin(cAngle), cSpeed * 2, 0);
        yaw = Math.toDegrees(Math.atan2(cE - e, cN - n));       // facing the centre
        if (cAlt > 0) vz = clamp(cAlt - alt, -2, 2);
        if (cLeft > 0 && (cLeft -= w * dt) <= 0) mode = 0;       // turns done (0 turns: until cancelled)
    }

    private void waypoint(long now) {
        double[] p = wp == null ? null : wps.get(wp);
        if (p == null) { mode = 0; return; }
        if (p[2] > 0) vz = clamp(p[2] - alt, -2, 2);
        if (hoverUntil == 0) {
            if (fly(p[0], p[1], p[3], 1) || fenceHit) hoverUntil = now + (long) (p[4] * 1000) + 1;
        } else {
            vn = ve = 0;
            if (now >= hoverUntil) { hoverUntil = 0; wp = wps.higherKey(wp); if (wp == null) mode = 0; }
        }
    }

    /** 0 fine, 1 low, 2 very low (no take-off). */
    int lowPower() { return battery >= 30 ? 0 : battery >= 15 ? 1 : 2; }

    synchronized byte[] gps1() {
        byte[] d = new byte[18];
        boolean flying = flysta == 2;
        put(d, 3, 2, (int) Math.round((flying ? ail * 15 : 0) * 100));      // roll, 0.01 degree
        put(d, 5, 2, (int) Math.round((flying ? -lev * 15 : 0) * 100));     // pitch
        put(d, 7, 2, (int) Math.round(yaw * 100));
        d[9] = (byte) (0x08 | (fenceHit ? 0x20 : 0));                       // GPS; calibrated
        int lp = lowPower();
        d[11] = (byte) ((int) Math.ceil(battery) & 0x7F | (lp & 1) << 7);
        d[12] = (byte) (lp >> 1 | flysta << 4 | (mode >= 1 && mode <= 3 ? mode << 6 : 0));
        d[13] = (byte) ((mode == 4 ? 1 : 0) | (mode == 1 ? 1 << 2 : 0));
        d[14] = (byte) ((landed ? 1 : 0) | (landing ? 2 : 0) | SATS << 3);
        d[15] = 90;                                                          // GPS quality
        d[16] = (byte) (1 | (fast ? 1 : 0) << 2);                            // GPS position, speed mode
        return frame(d, 0x8B);
    }

    synchronized byte[] gps2() {
        byte[] d = new byte[17];
        put(d, 3, 4, (int) Math.round((LON0 + e / M_PER_DEG / Math.cos(Math.toRadians(LAT0))) * 1e7));
        put(d, 7, 4, (int) Math.round((LAT0 + n / M_PER_DEG) * 1e7));
        int a = (int) clamp(Math.round(alt * 10) + 1000, 0, 4095);
        int dist = (int) clamp(Math.round(Math.hypot(n - homeN, e - homeE) * 10), 0, 8191);
        int hs = (int) clamp(Math.round(Math.hypot(vn, ve) * 10), 0, 127);
        d[11] = (byte) a;
        d[12] = (byte) (a >> 8 & 0xF | (dist & 0xF) << 4);
        d[13] = (byte) (dist >> 4);
        d[14] = (byte) (dist >> 12 & 1 | hs << 1);
        d[15] = (byte) clamp(Math.round(vz * 10), -128, 127);
        return frame(d, 0x8C);
    }

    synchronized byte[] fenceInfo() {
        byte[] d = new byte[15];
        System.arraycopy(MODEL.getBytes(StandardCharsets.US_ASCII), 0, d, 3, 8);
        d[11] = (byte) fenceAlt;
        d[12] = (byte) (fenceAlt >> 8 & 3 | (fenceDist & 0x3F) << 2);
        d[13] = (byte) (fenceDist >> 6 & 0x3F);
        return frame(d, 0x8A);
    }

    /** What the camera needs: north, east, height, yaw, gimbal tilt. */
    synchronized double[] camera() { return new double[]{n, e, alt, yaw, tilt}; }

    synchronized int battery() { return (int) Math.ceil(battery); }

    synchronized int wifiLevel() { return (int) clamp(100 - Math.hypot(n - homeN, e - homeE) / 5, 0, 100); }

    synchronized int temperature() { return 35 + 4 * flysta; }

    private static byte[] answer(int id, int v) { return frame(new byte[]{0, 0, 0, (byte) v, 0}, id); }

    private static byte[] frame(byte[] d, int id) {
        d[0] = 0x58; d[1] = (byte) id; d[2] = (byte) (d.length - 4); d[d.length - 1] = xor(d);
        return d;
    }

    private static byte xor(byte[] d) {
        byte x = 0;
        for (int i = 1; i < d.length - 1; i++) x ^= d[i];
        return x;
    }

    private static double north(int lat) { return (lat / 1e7 - LAT0) * M_PER_DEG; }

    private static double east(int lon) { return (lon / 1e7 - LON0) * M_PER_DEG * Math.cos(Math.toRadians(LAT0)); }

    private static double stick(byte b) { return clamp((u8(b) - 128) / 127.0, -1, 1); }

    private static int u8(byte b) { return b & 0xff; }

    private static int i32(byte[] d, int i) { return u8(d[i]) | u8(d[i + 1]) << 8 | u8(d[i + 2]) << 16 | u8(d[i + 3]) << 24; }

    private static void put(byte[] d, int i, int n, int v) { for (int k = 0; k < n; k++) d[i + k] = (byte) (v >> 8 * k); }

    static double clamp(double v, double lo, double hi) { return v < lo ? lo : v > hi ? hi : v; }
}

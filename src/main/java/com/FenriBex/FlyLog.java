package com.FenriBex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belbeNor.lxGps;

import java.util.ArrayList;
import java.util.List;

/**
 * The flight log: one record per flight (keyed by its start time), with the drone's last known
 * position, distance and height and the phone's position. Records are kept in a database, so they
 * outlive the screen that wrote them; the list is held newest first.
 */
public class FlyLog {
    private static final String DbName = "flylog.db";
    private static final String Table = "flylog";
    private static final FlyLog mFlyLog = new FlyLog();

    private SQLiteOpenHelper mDb = null;
    private final List<RecInFo> mList = new ArrayList<>();

    public static FlyLog getInstance() {
        return mFlyLog;
    }

    /** One flight. */
    public static class RecInFo {
        public final lxGps.lxLoc Drone = new lxGps.lxLoc();
        public final lxGps.lxLoc Phone = new lxGps.lxLoc();
        /** Drone distance from home and height, in metres, at the last saved report. */
        public float Distance = 0;
        public float High = 0;
        private long StartTimeMs = 0;
        private long EndTimeMs = 0;
        private long CheckTimeMs = 0;

        public void clean() {
            Drone.set(0, 0);
            Phone.set(0, 0);
            Distance = 0;
            High = 0;
            StartTimeMs = 0;
            EndTimeMs = 0;
            CheckTimeMs = 0;
        }

        public void setStartTimeMs(long ms) {
            StartTimeMs = ms;
        }

        public long getStartTimeMs() {
            return StartTimeMs;
        }

        public void setEndTimeMs(long ms) {
            EndTimeMs = ms;
        }

        public void setPhone(double lat, double lon) {
            Phone.set(lat, lon);
        }

        /**
         * Takes a telemetry report. True (the record changed and should be saved) on the first
         * valid drone fix, then at most once a second while the drone moves or its height or
         * distance changes.
         */
        public boolean check(double lat, double lon, float alt, float dist, float hSpeed) {
            if (new lxGps.lxLoc(lon, lat).isInvalid()) return false;
            long now = System.currentTimeMillis();
            if (!Drone.isInvalid()) {
                boolean moved = hSpeed > 0 || Math.abs(alt - High) >= 0.5f || Math.abs(dist - Distance) >= 1f;
                if (!moved || now - CheckTimeMs < 1000) return false;
            }
            Drone.set(lat, lon);
            High = alt;
            Distance = dist;
            CheckTimeMs = now;
            return true;
        }

        private RecInFo copy() {
            RecInFo r = new RecInFo();
            r.Drone.set(Drone.lat, Drone.lon);
            r.Phone.set(Phone.lat, Phone.lon);
            r.Distance = Distance;
            r.High = High;
            r.StartTimeMs = StartTimeMs;
            r.EndTimeMs = EndTimeMs;
            return r;
        }
    }

    /** Opens the store and loads its records. */
    public synchronized void init(Context context) {
        if (mDb == null) {
            mDb = new SQLiteOpenHelper(context.getApplicationContext(), DbName, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + Table + " (startms INTEGER PRIMARY KEY, endms INTEGER,"
                            + " dlat REAL, dlon REAL, plat REAL, plon REAL, distance REAL, high REAL)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        mList.clear();
        try (Cursor c = mDb.getReadableDatabase().query(Table, null, null, null, null, null, "startms DESC")) {
            while (c.moveToNext()) {
                RecInFo r = new RecInFo();
                r.StartTimeMs = c.getLong(c.getColumnIndexOrThrow("startms"));
                r.EndTimeMs = c.getLong(c.getColumnIndexOrThrow("endms"));
                r.Drone.set(c.getDouble(c.getColumnIndexOrThrow("dlat")), c.getDouble(c.getColumnIndexOrThrow("dlon")));
                r.Phone.set(c.getDouble(c.getColumnIndexOrThrow("plat")), c.getDouble(c.getColumnIndexOrThrow("plon")));
                r.Distance = c.getFloat(c.getColumnIndexOrThrow("distance"));
                r.High = c.getFloat(c.getColumnIndexOrThrow("high"));
                mList.add(r);
            }
        }
    }

    /** Saves the record: it replaces the stored one with the same start time, or is added first. */
    public synchronized void update(RecInFo rec) {
        RecInFo r = rec.copy();
        if (mList.size() > 0 && mList.get(0).StartTimeMs == r.StartTimeMs) {
            mList.set(0, r);
        } else {
            mList.add(0, r);
        }
        if (mDb == null) return;
        ContentValues v = new ContentValues();
        v.put("startms", r.StartTimeMs);
        v.put("endms", r.EndTimeMs);
        v.put("dlat", r.Drone.lat);
        v.put("dlon", r.Drone.lon);
        v.put("plat", r.Phone.lat);
        v.put("plon", r.Phone.lon);
        v.put("distance", r.Distance);
        v.put("high", r.High);
        mDb.getWritableDatabase().insertWithOnConflict(Table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The records, newest first. */
    public synchronized List<RecInFo> getList() {
        return new ArrayList<>(mList);
    }
}

package com.cybeRel;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaScannerConnection;

import com.belbeNor.lxGps;
import com.zalmeRa.lxSMRule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/** File helpers for the app's folders. */
public class LgFile {

    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Makes the file, and its folder, when they don't exist yet. */
    public static boolean createFile(String path) {
        File f = new File(path);
        if (f.exists()) return true;
        File dir = f.getParentFile();
        if (dir != null) createDir(dir.getPath());
        try {
            return f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Appends one block to the waypoint log: the time, the points tapped on the map, then the
     * points sent to the drone, one "lat,lon" a line.
     */
    public static boolean writefile(List<lxGps.lxLoc> point, List<lxSMRule.lxPt> pointed, String path, String time) {
        try (FileWriter w = new FileWriter(path, true)) {
            w.write(time + "\n");
            w.write("point " + point.size() + "\n");
            for (lxGps.lxLoc p : point) {
                w.write(String.format(Locale.ENGLISH, "%.7f,%.7f\n", p.lat, p.lon));
            }
            w.write("pointed " + pointed.size() + "\n");
            for (lxSMRule.lxPt p : pointed) {
                w.write(p.getString() + "\n");
            }
            w.write("\n");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean IsExists(String path) {
        return path != null && new File(path).exists();
    }

    /** True when the file is gone afterwards, so a missing file counts as deleted. */
    public static boolean deleteFile(String path) {
        File f = new File(path);
        return !f.exists() || f.delete();
    }

    /** Deletes the file and tells the media store, so the gallery drops it too. */
    public static boolean deleteFileUp(Context context, String path) {
        boolean ok = deleteFile(path);
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        return ok;
    }

    /** The file's size as text, such as "1.2MB". */
    public static String fileSize(String path) {
        return cybeRel.getSizeStr(new File(path).length());
    }

    /** The asset's text, or null when it can't be read. */
    public static String loadFromAssetsFile(String name, Resources res) {
        try (InputStream in = res.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}

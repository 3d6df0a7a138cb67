/*
 * Both public entry points pass a path, a MIME type, a MediaStore collection and a shared folder
 * to save. save either asks the media scanner to index the file where it lies, or copies it on a
 * new thread. copyToAlbum checks for an earlier copy, inserts a hidden row, streams the bytes into
 * it and then makes the row visible; on a failed copy it deletes the row instead.
 */
package com.cybeRel;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts the app's pictures and videos into the phone's gallery. A file in shared storage only needs
 * the media scanner; from API 29 on, the gallery cannot see the app's own folder
 * (getExternalFilesDir), so such a file is copied into the shared Pictures or Movies folder once.
 */
public class MediaUtils {
    private static final String TAG = "MediaUtils";
    private static final String AlbumDir = "SYMA PRO";

    public static void saveImageToGallery(Context context, String path) {
        save(context.getApplicationContext(), path, "image/jpeg",
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES);
    }

    public static void saveVideoToAlbumIfNeed(Context context, String path) {
        save(context.getApplicationContext(), path, "video/mp4",
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES);
    }

    private static void save(final Context context, final String path, final String mime, final Uri collection, final String dir) {
        final File file = new File(path);
        if (!file.isFile()) {
            Log.w(TAG, "no such file: " + path);
            return;
        }
        File own = context.getExternalFilesDir(null);
        // The file counts as the app's own when its path lies under the parent of
        // getExternalFilesDir(null), so every folder the app owns counts, such as files/Pictures.
        // A null folder means the file is scanned where it lies.
        boolean isOwn = own != null && file.getAbsolutePath().startsWith(own.getParentFile().getAbsolutePath());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !isOwn) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mime}, null);
            return;
        }
        // The copy can be large (videos), so it runs off the caller's (UI) thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // relativePath becomes, for example, "Pictures/SYMA PRO/"; the duplicate query in
                // copyToAlbum compares against this exact string.
                copyToAlbum(context, file, mime, collection, dir + "/" + AlbumDir + "/");
            }
        }).start();
    }

    private static void copyToAlbum(Context context, File file, String mime, Uri collection, String relativePath) {
        ContentResolver resolver = context.getContentResolver();
        try (Cursor c = resolver.query(collection, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?",
                new String[]{file.getName(), relativePath}, null)) {
            // A row with the same name in the same folder counts as an earlier copy, so each file
            // is copied at most once; only the name is compared, not the content. A null cursor
            // goes on to the copy.
            if (c != null && c.moveToFirst()) {
                return; // already in the album
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        // IS_PENDING 1 hides the new entry from the gallery while its bytes are written; clearing
        // it to 0 below publishes it.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri item = resolver.insert(collection, values);
        if (item == null) {
            Log.e(TAG, "gallery refused " + file);
            return;
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = resolver.openOutputStream(item)) {
            if (out == null) throw new IOException("no output stream for " + item);
            byte[] buf = new byte[64 * 1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "copy failed: " + file, e);
            // Removing the pending row leaves no empty or partial entry behind after a failed
            // copy.
            resolver.delete(item, null, null);
            return;
        }
        values.clear();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(item, values, null, null);
    }
}

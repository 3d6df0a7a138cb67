/*
 * Process-wide singleton: init records the context and installs itself as the default handler,
 * keeping the previous one. On a crash it appends a timestamped entry with the thread name and
 * stack trace, then delegates to the saved handler.
 */
package com.cybeRel;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Catches an uncaught exception, writes its stack trace to crash.txt in the app's files folder,
 * then hands it on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context Cntx;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        Cntx = context;
        // Without this check, a second init would save this object as defaultHandler, and
        // uncaughtException would then call itself endlessly.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Opened in append mode, so earlier crash reports are kept; try-with-resources closes the
        // file before the previous handler runs.
        try (PrintWriter w = new PrintWriter(new FileWriter(new File(Cntx.getFilesDir(), "crash.txt"), true))) {
            w.println(cybeRel.TimeLong2Str(null, System.currentTimeMillis()) + " " + t.getName());
            e.printStackTrace(w);
        } catch (Exception ex) {
            Log.e(TAG, "uncaughtException: ", ex);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}

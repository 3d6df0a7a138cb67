package com.cybeRel;

import android.util.Log;

import java.util.Locale;

/** Debug log with a format string. */
public class Lg {
    public static void d(String tag, String fmt, Object... args) {
        Log.d(tag, String.format(Locale.ENGLISH, fmt, args));
    }
}

package com.cybeRel;

import android.content.Context;

/** The app's own language choice ("en", "de" or "zh"), kept in the default prefs; "en" until one is set. */
public class lgLocal {
    private static final String LanguageKey = "lgLanguage";

    public static String getLanguage(Context context) {
        return cybeRel.getDataInLocal(context, LanguageKey, "en");
    }

    public static void setLanguage(Context context, String language) {
        cybeRel.saveDataInLocal(context, LanguageKey, language);
    }

    public static boolean isEn(Context context) {
        return "en".equals(getLanguage(context));
    }

    public static boolean isDe(Context context) {
        return "de".equals(getLanguage(context));
    }
}

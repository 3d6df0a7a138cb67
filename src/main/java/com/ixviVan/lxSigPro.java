package com.ixviVan;

/**
 * The logic singleton: one lgPro for the whole app. Its first call comes from an activity on the
 * main thread, so lgPro's handler delivers the drone's callbacks there.
 */
public class lxSigPro {
    private static lgPro instance;

    public static synchronized lgPro getLogicInstance() {
        if (instance == null) {
            instance = new lgPro("");
        }
        return instance;
    }
}

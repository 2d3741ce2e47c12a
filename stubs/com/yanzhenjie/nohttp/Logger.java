package com.yanzhenjie.nohttp;

import android.util.Log;

/**
 * Stands in for NoHttp's Logger: logs each request and its outcome when debug is on.
 */
public class Logger {

    private static volatile boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String message) {
        if (sDebug) {
            Log.d("NoHttp", message);
        }
    }
}

package org.litepal.util;

import android.util.Log;

/**
 * Stand-in for LitePal's log helper: logs only at or above the set level.
 */
public class LogUtil {

    public static final int VERBOSE = 1;
    public static final int DEBUG = 2;
    public static final int INFO = 3;
    public static final int WARN = 4;
    public static final int ERROR = 5;
    public static final int NOTHING = 6;

    public static int level = VERBOSE;

    public static void d(String tagName, String message) {
        if (level <= DEBUG) {
            Log.d(tagName, message);
        }
    }
}

/*
 * Passes tag and message unchanged to android.util.Log at debug, warning or error level.
 */
package com.drabelio.webcontainer;

import android.util.Log;

/** The web container's log, written to android.util.Log. */
public final class H5Log {
    private H5Log() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

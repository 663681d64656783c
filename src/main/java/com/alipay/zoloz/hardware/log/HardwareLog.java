package com.alipay.zoloz.hardware.log;

import android.util.Log;

/**
 * The camera modules' log, written to android.util.Log under one tag unless a caller names its own.
 */
public final class HardwareLog {
    private static final String TAG = "HardwareLog";

    private HardwareLog() {
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, Throwable t) {
        Log.w(tag, t);
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, Log.getStackTraceString(t));
    }
}

/*
 * Static wrappers over android.util.Log; the overloads without a tag argument use the fixed BioLog
 * tag.
 */
package com.alipay.mobile.security.bio.utils;

import android.util.Log;

/** The bio modules' log, written to android.util.Log under one tag unless a caller names its own. */
public final class BioLog {
    private static final String TAG = "BioLog";

    /**
     * The private constructor means the class only holds static methods.
     */
    private BioLog() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Logs at warning level with the throwable's stack trace, under the caller's tag.
     */
    public static void w(String tag, Throwable t) {
        Log.w(tag, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Writes the throwable's whole stack trace text as one error message under the fixed tag.
     */
    public static void e(Throwable t) {
        Log.e(TAG, Log.getStackTraceString(t));
    }
}

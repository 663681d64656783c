/*
 * Stores native-camera support state in a private SharedPreferences file. It holds a SUPPORT flag,
 * which defaults to true and which disableSupport turns false, and an ErrorCount counter. Writes
 * use apply, so they finish asynchronously, and nothing here sets SUPPORT back to true. A null
 * context makes the getters return defaults and makes the writers do nothing.
 */
package com.alipay.zoloz.hardware.camera2;

import android.content.Context;
import android.content.SharedPreferences;

public class NdkSupportPrefs {
    private static String prefsName = "camera.supportndk";

    /**
     * Reads the stored count and writes it back plus one, so the first call stores 1.
     */
    public static void incrementErrorCount(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        int errorCount = getErrorCount(context);
        sharedPreferences.edit().putInt("ErrorCount", errorCount + 1).apply();
    }

    public static int getErrorCount(Context context) {
        if (context == null) {
            return 0;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("ErrorCount", 0);
    }

    public static void disableSupport(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("SUPPORT", false).apply();
    }

    public static boolean isSupported(Context context) {
        if (context == null) {
            return true;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("SUPPORT", true);
    }
}

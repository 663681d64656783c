package com.alipay.alipaysecuritysdk.modules.y;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the color code and label that config or the server push (SharedPreferences "apsec_color").
 * An update returns 0 on success, an error code otherwise; the color engine reads them back.
 */
public class ColorUpdater {
    private static final int ERR_EMPTY = 1;
    private static final int ERR_NO_CONTEXT = 2;
    private static final int ERR_STORE = 3;

    public static int updateCode(String code) {
        return store("color_code", code);
    }

    public static int updateLabel(String label) {
        return store("color_label", label);
    }

    /** The kept color code, null while none is kept. */
    public static String getCode() {
        return read("color_code");
    }

    /** The kept risk label, null while none is kept. */
    public static String getLabel() {
        return read("color_label");
    }

    private static int store(String key, String value) {
        if (StringSanitizer.isBlank(value)) {
            return ERR_EMPTY;
        }
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return ERR_NO_CONTEXT;
        }
        return prefs.edit().putString(key, value).commit() ? 0 : ERR_STORE;
    }

    private static String read(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    private static SharedPreferences prefs() {
        Context context = SdkContext.getInstance().context;
        return context == null ? null : context.getSharedPreferences("apsec_color", Context.MODE_PRIVATE);
    }
}

package com.alipay.alipaysecuritysdk.modules.y;

import android.content.Context;

/**
 * Keeps the color code and label that config or the server push (SharedPreferences "apsec_color").
 * Returns 0 on success, an error code otherwise.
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

    private static int store(String key, String value) {
        if (StringSanitizer.isBlank(value)) {
            return ERR_EMPTY;
        }
        Context context = SdkContext.getInstance().context;
        if (context == null) {
            return ERR_NO_CONTEXT;
        }
        return context.getSharedPreferences("apsec_color", Context.MODE_PRIVATE).edit().putString(key, value).commit() ? 0 : ERR_STORE;
    }
}

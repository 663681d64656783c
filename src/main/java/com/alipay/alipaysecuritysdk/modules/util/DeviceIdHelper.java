package com.alipay.alipaysecuritysdk.modules.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdHelper {
    /**
     * The platform's id of this device (ANDROID_ID).
     */
    public static String getExactId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

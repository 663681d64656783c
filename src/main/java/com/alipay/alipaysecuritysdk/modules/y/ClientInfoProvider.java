/*
 * Builds one comma-joined line of device maker, model and OS version from android.os.Build;
 * SdkBootstrap logs it at start.
 */
package com.alipay.alipaysecuritysdk.modules.y;

import android.os.Build;

public class ClientInfoProvider {
    /**
     * "maker,model,Android release,API level".
     */
    public static String getClientInfo() {
        return Build.MANUFACTURER + "," + Build.MODEL + ",Android " + Build.VERSION.RELEASE + "," + Build.VERSION.SDK_INT;
    }
}

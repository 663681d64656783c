package com.alipay.alipaysecuritysdk.modules.y;

import com.alipay.alipaysecuritysdk.sign.legacy.bridge.SignJNIBridge;

/**
 * Makes the sign library behind SignJNIBridge ready, once per process.
 */
public class ColorModuleLoader {
    private static final ColorModuleLoader INSTANCE = new ColorModuleLoader();
    private boolean loaded = false;

    public static ColorModuleLoader getInstance() {
        return INSTANCE;
    }

    public synchronized void load() {
        if (!loaded) {
            try {
                // Initializing the bridge class is what loads its native library.
                Class.forName(SignJNIBridge.class.getName(), true, SignJNIBridge.class.getClassLoader());
                loaded = true;
            } catch (Throwable t) {
                SdkLogger.error("SEC_SDK-sign", "sign library load error " + t);
            }
        }
    }
}

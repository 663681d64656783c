package com.alipay.alipaysecuritysdk.modules.y;

import com.alipay.alipaysecuritysdk.sign.legacy.manager.SignManager;

/**
 * Registers the color-info provider (SignManager puts itself into SdkContext on first use).
 */
public class ColorInfoInitializer {
    public static void init() {
        SignManager.getInstance();
    }
}

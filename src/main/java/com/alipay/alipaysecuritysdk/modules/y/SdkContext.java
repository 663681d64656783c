/*
 * One process-wide holder of shared SDK state, read and written through public fields; volatile
 * makes a write on one thread visible to readers on others.
 */
package com.alipay.alipaysecuritysdk.modules.y;

import android.content.Context;

import com.alipay.alipaysecuritysdk.devicecolor.legacy.manager.DeviceColorManager;

/**
 * State the SDK shares across its parts, set by APSecuritySdk.init.
 */
public class SdkContext {
    private static final SdkContext INSTANCE = new SdkContext();

    public volatile Context context;
    public volatile String bizToken;
    public volatile String userId;
    public volatile String appId;
    public volatile ColorInfoProvider colorInfoProvider;
    public volatile DeviceColorManager colorService;

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    /**
     * Keyed on context alone; the other fields can still be null.
     */
    public boolean isInitialized() {
        return context != null;
    }
}

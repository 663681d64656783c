package com.alipay.alipaysecuritysdk.devicecolor.legacy.manager;

import com.alipay.alipaysecuritysdk.modules.y.SdkContext;
import com.alipay.blueshield.legacy.DeviceColorModule;
import com.alipay.blueshield.legacy.IDeviceColorModule;

/**
 * Owns the device color module: the first getInstance initializes it and makes this manager the
 * SDK's color service, which serves the color label.
 */
public class DeviceColorManager {

    private static volatile DeviceColorManager mInstance;
    private final IDeviceColorModule colorModule = new DeviceColorModule();

    private DeviceColorManager() {
        colorModule.initialize(SdkContext.getInstance().context);
    }

    public static DeviceColorManager getInstance() {
        if (mInstance == null) {
            synchronized (DeviceColorManager.class) {
                if (mInstance == null) {
                    mInstance = new DeviceColorManager();
                    SdkContext.getInstance().colorService = mInstance;
                }
            }
        }
        return mInstance;
    }

    public String getColorLabel(int traceScene, String label, String extStr) {
        return colorModule.getColorLabel(traceScene, label, extStr, null);
    }
}

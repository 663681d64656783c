package com.alipay.alipaysecuritysdk.devicecolor.legacy.manager;

import com.alipay.blueshield.legacy.IDeviceColorModule;

/**
 * Owns the device color module and serves its color label.
 */
public class DeviceColorManager {

    private static volatile DeviceColorManager mInstance;
    private IDeviceColorModule colorModule;

    private DeviceColorManager() {
    }

    public static DeviceColorManager getInstance() {
        if (mInstance == null) {
            synchronized (DeviceColorManager.class) {
                if (mInstance == null) {
                    mInstance = new DeviceColorManager();
                }
            }
        }
        return mInstance;
    }

    public String getColorLabel(int traceScene, String label, String extStr) {
        if (colorModule == null) {
            return "";
        }
        return colorModule.getColorLabel(traceScene, label, extStr, null);
    }
}

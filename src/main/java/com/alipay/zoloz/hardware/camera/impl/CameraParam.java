package com.alipay.zoloz.hardware.camera.impl;

/**
 * One camera parameter as a key and a value, such as "exposure-compensation" and "2".
 */
public class CameraParam {
    public final String key;
    public final String value;

    public CameraParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}

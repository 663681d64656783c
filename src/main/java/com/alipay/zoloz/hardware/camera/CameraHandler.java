/*
 * Passes parameter changes and resets straight to the CameraInterface it was built with.
 */
package com.alipay.zoloz.hardware.camera;

import com.alipay.zoloz.hardware.camera.impl.CameraParam;

import java.util.List;

/**
 * Hands parameter changes to the running camera.
 */
public class CameraHandler {
    /**
     * The camera is not null-checked, so with a null camera each call throws NullPointerException.
     */
    private final CameraInterface camera;

    public CameraHandler(CameraInterface camera) {
        this.camera = camera;
    }

    public void setCameraParams(List<CameraParam> params) {
        camera.setCameraParams(params);
    }

    public void resetParams() {
        camera.resetParams();
    }
}

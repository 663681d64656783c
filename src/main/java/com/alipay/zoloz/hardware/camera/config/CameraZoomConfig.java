package com.alipay.zoloz.hardware.camera.config;

/**
 * The zoom the camera preview follows, set by the face guide as its view grows.
 */
public class CameraZoomConfig {
    public static float zoom;
}

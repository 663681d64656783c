package com.alipay.zoloz.hardware.camera;

/**
 * Receives what a camera reports: its first frame, every preview frame, errors and a demotion to
 * the Camera1 API.
 */
public interface CameraCallback {
    void onSuccess();

    void onDegradeToCamera1(String errorType, String errorMessage);

    void onPreviewFrame(CameraData frame);

    void onError(int errorCode);
}

/*
 * Declares the camera contract the face modules use; CameraHandler relies only on setCameraParams
 * and resetParams, and the rest covers setup, focus, identity and frame geometry.
 */
package com.alipay.zoloz.hardware.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.alipay.mobile.security.faceauth.circle.protocol.DeviceSetting;
import com.alipay.zoloz.hardware.camera.impl.CameraParam;

import java.util.List;

/**
 * A camera as the face modules drive it: initialise, preview onto a surface, report frames to the
 * callback, stop and release.
 */
public interface CameraInterface {
    void initCamera(int width, int height, boolean hasFlash);

    /**
     * Per DeviceSetting, a controller keeps the first setting it is given.
     */
    void initCamera(DeviceSetting deviceSetting);

    void setCallback(CameraCallback callback);

    void startCamera();

    void startPreview(SurfaceHolder surface, float accelerationThreshold, int area, int previewView);

    void setOntShotPreviewCallback();

    void stopPreview();

    void resumePreview();

    void stopCamera();

    void releaseCamera();

    void autoFocus(List<Camera.Area> areas, Camera.AutoFocusCallback autoCallback);

    String getCameraSN();

    String getFirmwareVersion();

    boolean isMirror();

    /**
     * Per CameraParams, cameras without readable parameters return null here.
     */
    CameraParams getCameraParams();

    /**
     * Each entry is a key and a value, for example one set parsed from
     * "exposure-compensation=2&whitebalance=auto"; resetParams returns the camera to its own
     * parameters.
     */
    void setCameraParams(List<CameraParam> params);

    void resetParams();

    /**
     * This is the size of the delivered color buffer, which CameraData keeps apart from the
     * preview size.
     */
    int getColorWidth();

    int getColorHeight();

    int getPreviewWidth();

    int getPreviewHeight();

    int getCameraViewRotation();

    Rect getROI();
}

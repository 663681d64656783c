package com.alipay.zoloz.zface.group;

/**
 * The host's control of its camera preview, handed in with the GroupCollectContext: the host owns
 * the camera views and the Camera1 camera.
 */
public interface CameraController {
    /** Releases the view the current camera previews onto. */
    void releaseCameraView();

    /** true previews with the Camera1 API, false with the NDK camera. */
    void switchToCamera1(boolean camera1);
}

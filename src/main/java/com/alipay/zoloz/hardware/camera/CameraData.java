package com.alipay.zoloz.hardware.camera;

import java.nio.ByteBuffer;

/**
 * Either a camera's preview setting (size, format, view rotation, mirror) or one frame: the color
 * buffer with its size, a depth buffer when the camera has one, and the preview size.
 */
public class CameraData {
    public int viewRotation;

    private int previewWidth;
    private int previewHeight;
    private final int previewFormat;
    private boolean mirror;

    private ByteBuffer colorData;
    private int colorWidth;
    private int colorHeight;
    private ByteBuffer depthData;

    public CameraData(int previewWidth, int previewHeight, int previewFormat, int viewRotation, boolean mirror) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.previewFormat = previewFormat;
        this.viewRotation = viewRotation;
        this.mirror = mirror;
    }

    public CameraData(ByteBuffer colorData, int colorWidth, int colorHeight, int previewFormat,
                      ByteBuffer depthData, int depthWidth, int depthHeight, int previewWidth, int previewHeight) {
        this(previewWidth, previewHeight, previewFormat, 0, false);
        this.colorData = colorData;
        this.colorWidth = colorWidth;
        this.colorHeight = colorHeight;
        // A color camera has no depth buffer, so its size is not kept.
        this.depthData = depthData;
    }

    public ByteBuffer getColorData() {
        return colorData;
    }

    public int getColorWidth() {
        return colorWidth;
    }

    public int getColorHeight() {
        return colorHeight;
    }

    public ByteBuffer getDepthData() {
        return depthData;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    /**
     * 0 is YUV 4:2:0, the format whose frame size NdkCameraController.computeFrameSize gives as
     * width * height * 3 / 2.
     */
    public int getPreviewFormat() {
        return previewFormat;
    }

    /**
     * The rotation that turns a frame upright on the view.
     */
    public int getRotation() {
        return viewRotation;
    }

    public boolean isMirror() {
        return mirror;
    }
}

package com.alipay.zoloz.hardware.camera;

import java.nio.ByteBuffer;

/**
 * Either a camera's preview setting (size, format, view rotation) or one frame: the color buffer
 * with its size, and the preview size. Nothing reads a mirror flag or a depth buffer, so those
 * arguments are not kept.
 */
public class CameraData {
    public int viewRotation;

    private int previewWidth;
    private int previewHeight;
    private final int previewFormat;

    private ByteBuffer colorData;
    private int colorWidth;
    private int colorHeight;

    public CameraData(int previewWidth, int previewHeight, int previewFormat, int viewRotation, boolean mirror) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.previewFormat = previewFormat;
        this.viewRotation = viewRotation;
    }

    public CameraData(ByteBuffer colorData, int colorWidth, int colorHeight, int previewFormat,
                      ByteBuffer depthData, int depthWidth, int depthHeight, int previewWidth, int previewHeight) {
        this(previewWidth, previewHeight, previewFormat, 0, false);
        this.colorData = colorData;
        this.colorWidth = colorWidth;
        this.colorHeight = colorHeight;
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
}

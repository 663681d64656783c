package com.alipay.zoloz.hardware.camera;

/**
 * The size of a camera frame handed to the face modules.
 */
public class CameraFrameData {
    private final int width;
    private final int height;

    public CameraFrameData(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

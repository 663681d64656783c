package com.alipay.zoloz.toyger.algorithm;

import java.nio.ByteBuffer;

/**
 * A preview frame as the face algorithm takes it: RGB bytes, three per pixel, and the rotation
 * that turns it upright.
 */
public class TGFrame {
    public ByteBuffer rgbData;
    public int rotation;

    public TGFrame(ByteBuffer rgbData, int rotation) {
        this.rgbData = rgbData;
        this.rotation = rotation;
    }
}

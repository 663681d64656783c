package com.alipay.zoloz.video;

/**
 * One frame handed to the recorder: RGB bytes, three per pixel, and its kind.
 */
public class VideoFrame {
    public final byte[] data;
    public final String type;

    public VideoFrame(byte[] data, String type) {
        this.data = data;
        this.type = type;
    }
}

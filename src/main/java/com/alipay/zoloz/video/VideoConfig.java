package com.alipay.zoloz.video;

/**
 * The video a recorder writes: its size, bitrate, the interval of camera frames it keeps and the
 * rotation that turns the frames upright.
 */
public class VideoConfig {
    public int width = 640;
    public int height = 480;
    public int bitrate;
    public int frameInterval = 1;
    public int rotation;
}

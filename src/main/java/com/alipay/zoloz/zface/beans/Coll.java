package com.alipay.zoloz.zface.beans;

/**
 * The collect part of the face config: the camera parameter sets to step through, the frame
 * interval in ms, the acquisition type ("hc1" collects an NDK camera frame) and the video size,
 * bitrate and the interval of frames it keeps.
 */
public class Coll {
    public String cameraParamsTypeAndroid;
    public int falconCollectTime;
    public String acType;
    public int videoWidth;
    public int videoHeight;
    public int videoBitrate;
    public int videoFrameInterval = 1;

    public int getFalconCollectTime() {
        return falconCollectTime;
    }

    public String getAcType() {
        return acType;
    }
}

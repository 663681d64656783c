package com.alipay.zoloz.hardware.camera;

/**
 * What a camera reports of its current parameters. Cameras without readable parameters return null.
 */
public class CameraParams {
}

package com.alipay.mobile.security.faceauth.circle.protocol;

/**
 * The device setting a camera is initialised with. A controller keeps the first one it is given.
 */
public class DeviceSetting {
}

package com.alipay.zoloz.hardware.camera.widget;

/**
 * A view that shows a camera's preview.
 */
public interface ICameraView {
}

/*
 * Declares an empty package-private class that has no fields, methods or behavior.
 */
package com.alipay.zoloz.hardware.camera2;

class CameraPlaceholder {
}

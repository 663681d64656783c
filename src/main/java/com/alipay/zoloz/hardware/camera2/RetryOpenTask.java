/*
 * Runnable that calls retryOpen on the controller it was built with, serving as the delayed
 * watchdog.
 */
package com.alipay.zoloz.hardware.camera2;

class RetryOpenTask implements Runnable {

    final NdkCameraController controller;

    RetryOpenTask(NdkCameraController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.retryOpen();
    }
}

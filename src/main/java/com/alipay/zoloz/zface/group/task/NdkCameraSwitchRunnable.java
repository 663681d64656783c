/*
 * Runs through ThreadHelper. If the device supports NDK capture, it releases the camera view,
 * switches to camera1 and schedules NdkCollectRunnable 1500 ms later. Otherwise it releases
 * ndkCollectLatch and reports.
 */
package com.alipay.zoloz.zface.group.task;

import com.alipay.zoloz.hardware.camera2.CameraSupportUtils;
import com.alipay.zoloz.zface.util.ThreadHelper;

import java.util.Map;

class NdkCameraSwitchRunnable implements Runnable {
    final CollectNdkCameraTask owner;
    final Map                  params;

    @Override
    public void run() {
        if (CameraSupportUtils.collectSupportInfo(this.owner.context.appContext).supportNdk) {
            this.owner.context.cameraController.releaseCameraView();
            this.owner.context.cameraController.switchToCamera1(false);
            // The latch stays held through the 1500 ms delay, and NdkCollectRunnable releases it.
            ThreadHelper.postDelayed(new NdkCollectRunnable(this), 1500L);
        } else {
            this.owner.context.ndkCollectLatch.countDown();
            this.owner.reportCollectEnd("isSupportNdk is false");
        }
    }

    NdkCameraSwitchRunnable(CollectNdkCameraTask owner, Map params) {
        this.owner = owner;
        this.params = params;
    }
}

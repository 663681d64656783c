/*
 * Runs one step of the camera frame sweep each time the owning CollectCameraFrameTask's scheduler
 * fires it. Each run captures a frame with the parameter group at currentIndex, records it and
 * advances the index. It then applies the next group, which takes effect during the delay before
 * the following run.
 */
package com.alipay.zoloz.zface.group.task;

import android.util.Log;

import com.alipay.zoloz.hardware.camera.impl.util.CameraParamsUtils;

class CameraFrameRunnable implements Runnable {
    @Override
    public void run() {
        if (this.owner.currentIndex < this.owner.cameraParamsList.size()) {
            String subType = CameraParamsUtils.getSubType(this.owner.cameraParamsList.get(this.owner.currentIndex));
            Log.d("CollectCameraFrameTask", "Task executed at: " + System.currentTimeMillis() + ", currentIndex: " + this.owner.currentIndex + ", subType: " + subType);
            this.owner.context.collectCameraFrame(subType, this.owner.context.collectData);
            this.owner.reportCollect(this.owner.currentIndex, subType);
            this.owner.currentIndex++;
            if (this.owner.currentIndex < this.owner.cameraParamsList.size()) {
                Log.d("CollectCameraFrameTask", "setCameraParameter currentIndex: " + this.owner.currentIndex);
                this.owner.setCameraParams(this.owner.cameraParamsList.get(this.owner.currentIndex));
            }
        } else {
            // Reached on the run after the last group was captured. With three groups, runs one to
            // three capture indices 0 to 2 and run four stops.
            this.owner.stopCollect();
        }
    }

    final CollectCameraFrameTask owner;

     CameraFrameRunnable(CollectCameraFrameTask owner) {
        this.owner = owner;
    }
}

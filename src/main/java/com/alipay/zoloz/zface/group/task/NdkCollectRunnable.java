/*
 * Collects the NDK frame with the collect data passed down through its parent, then releases
 * ndkCollectLatch and reports success.
 */
package com.alipay.zoloz.zface.group.task;

class NdkCollectRunnable implements Runnable {
    @Override
    public void run() {
        this.parent.owner.context.collectNdkFrame(this.parent.params);
        this.parent.owner.context.ndkCollectLatch.countDown();
        this.parent.owner.reportCollectEnd("collectSuccess");
    }

    final NdkCameraSwitchRunnable parent;

    NdkCollectRunnable(NdkCameraSwitchRunnable parent) {
        this.parent = parent;
    }
}

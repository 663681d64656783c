/*
 * Collects device information through the context in one synchronous step, releases the collect
 * latch, then records a collectDeviceInfoEnd event.
 */
package com.alipay.zoloz.zface.group.task;

import com.alipay.zoloz.zface.group.GroupCollectContext;

import java.util.HashMap;

public class CollectDeviceInfoTask implements CollectTask {
    private GroupCollectContext context;


    @Override
    public void collect(GroupCollectContext context) {
        this.context = context;
        context.collectDeviceInfo();
        // Released before the event is recorded, so the waiter may resume while reporting is still
        // underway.
        context.collectLatch.countDown();
        reportCollectEnd("collectDeviceInfoSuccess");
    }

    private void reportCollectEnd(String msg) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("msg", msg);
        context.recordEvent("collectDeviceInfoEnd", params);
    }
}

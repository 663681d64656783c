/*
 * Collects the second entry of the context's collectItems synchronously, then releases the collect
 * latch.
 */
package com.alipay.zoloz.zface.group.task;

import com.alipay.zoloz.zface.group.GroupCollectContext;

public class CollectSimpleTask implements CollectTask {

    @Override
    public void collect(GroupCollectContext context) {
        context.collectItem(context.collectItems[1]);
        context.collectLatch.countDown();
    }
}

/*
 * Single-method contract that each collection step implements, given the shared collection
 * context.
 */
package com.alipay.zoloz.zface.group.task;

import com.alipay.zoloz.zface.group.GroupCollectContext;

public interface CollectTask {
    public void collect(GroupCollectContext context);
}

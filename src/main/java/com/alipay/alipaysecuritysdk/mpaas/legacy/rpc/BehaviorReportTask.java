package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc;

import android.util.Log;

import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.BehaviorPbRequestPB;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.BehaviorPbResultPB;

import java.util.concurrent.CountDownLatch;

/**
 * Runs on mBehaviorExecutor and stores the upload outcome in its own result. Any Throwable
 * becomes a failure result with its message, so the field is always set before the latch opens.
 */
class BehaviorReportTask implements Runnable {
    final RPCServiceImpl rpcService;
    final BehaviorPbRequestPB behaviorRequest;
    final CountDownLatch latch;
    BehaviorPbResultPB result;

    BehaviorReportTask(RPCServiceImpl rpcService,
                       BehaviorPbRequestPB behaviorRequest, CountDownLatch latch) {
        this.rpcService = rpcService;
        this.behaviorRequest = behaviorRequest;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            result = rpcService.mBehaviorService
                    .upload(behaviorRequest);
        } catch (Throwable e) {
            result = new BehaviorPbResultPB();
            result.success = false;
            result.resultCode = "upload behavior data error:"
                    + e.getMessage();
            Log.e("begavior-upload", "", e);
        }
        // The count-down follows the write, so a caller whose wait returns true reads this result.
        latch.countDown();
    }
}

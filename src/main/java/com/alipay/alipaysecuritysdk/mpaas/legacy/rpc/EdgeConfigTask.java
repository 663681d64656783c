package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc;

import android.util.Log;

import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.EdgeConfigRequest;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.EdgeConfigResult;

import java.util.concurrent.CountDownLatch;

/**
 * Calls mEdgeConfigServiceNewRpc and stores the outcome in its own result. Any Throwable
 * becomes a failure result with its message, so the field is always set before the latch opens.
 */
class EdgeConfigTask implements Runnable {
    final RPCServiceImpl rpcService;
    final EdgeConfigRequest configRequest;
    final CountDownLatch latch;
    EdgeConfigResult result;

    EdgeConfigTask(RPCServiceImpl rpcService,
            EdgeConfigRequest configRequest, CountDownLatch latch) {
        this.rpcService = rpcService;
        this.configRequest = configRequest;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            result = rpcService.mEdgeConfigServiceNewRpc
                    .getEdgeConfig(configRequest);
        } catch (Throwable e) {
            result = new EdgeConfigResult();
            result.success = false;
            result.resultCode = "update config data error:"
                    + e.getMessage();
            Log.e("apdid", "", e);
        }
        // The count-down follows the write, so a caller whose wait returns true reads this result.
        latch.countDown();
    }
}

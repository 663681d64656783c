package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc;

import android.util.Log;

import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.EdgeConfigRequest;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.EdgeConfigResult;

import java.util.concurrent.CountDownLatch;

/**
 * Calls mEdgeConfigServiceNewRpc and stores the outcome in mConfigResultNewRpc. Any Throwable
 * becomes a failure result with its message, so the field is always set before the latch opens.
 */
class EdgeConfigTask implements Runnable {
    final RPCServiceImpl rpcService;
    final EdgeConfigRequest configRequest;
    final CountDownLatch latch;

    EdgeConfigTask(RPCServiceImpl rpcService,
            EdgeConfigRequest deviceReportRequest, CountDownLatch latch) {
        this.rpcService = rpcService;
        this.configRequest = deviceReportRequest;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            rpcService.mConfigResultNewRpc = rpcService.mEdgeConfigServiceNewRpc
                    .getEdgeConfig(configRequest);
        } catch (Throwable e) {
            rpcService.mConfigResultNewRpc = new EdgeConfigResult();
            rpcService.mConfigResultNewRpc.success = false;
            rpcService.mConfigResultNewRpc.resultCode = "update config data error:"
                    + e.getMessage();
            Log.e("apdid", "", e);
        }
        // The count-down follows the write, so a caller whose wait returns true reads this result.
        latch.countDown();
    }
}

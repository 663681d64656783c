package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc;

import android.util.Log;

import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.ReportRequest;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.ReportResult;

import java.util.concurrent.CountDownLatch;

/**
 * Writes the same mConfigResult field as ConfigReportTask. Any Throwable becomes a failure result
 * with its message, so the field is always set before the latch opens.
 */
class SecInfoReportTask implements Runnable {
    final RPCServiceImpl rpcService;
    final ReportRequest configRequest;
    final CountDownLatch latch;
    SecInfoReportTask(RPCServiceImpl rpcService,
            ReportRequest deviceReportRequest, CountDownLatch latch) {
        this.rpcService = rpcService;
        this.configRequest = deviceReportRequest;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            rpcService.mConfigResult = rpcService.mEdgeConfigService
                    .reportStaticData(configRequest);
        } catch (Throwable e) {
            rpcService.mConfigResult = new ReportResult();
            rpcService.mConfigResult.success = false;
            rpcService.mConfigResult.resultCode = "update config data error:"
                    + e.getMessage();
            Log.e("apdid", "", e);
        }
        // The count-down follows the write, so a caller whose wait returns true reads this result.
        latch.countDown();
    }
}

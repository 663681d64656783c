package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc;

import android.util.Log;

import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.ReportRequest;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.ReportResult;

import java.util.concurrent.CountDownLatch;

/**
 * Stores the config report outcome in its own result, which only its caller reads. Any Throwable
 * becomes a failure result with the message, so the field is always set before the latch opens.
 */
class ConfigReportTask implements Runnable {
    final RPCServiceImpl rpcService;
    final ReportRequest configRequest;
    final CountDownLatch latch;
    ReportResult result;
    ConfigReportTask(RPCServiceImpl rpcService,
            ReportRequest deviceReportRequest, CountDownLatch latch) {
        this.rpcService = rpcService;
        this.configRequest = deviceReportRequest;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            result = rpcService.mEdgeConfigService
                    .reportStaticData(configRequest);
        } catch (Throwable e) {
            result = new ReportResult();
            result.success = false;
            result.resultCode = "update config data error:"
                    + e.getMessage();
            Log.e("apdid", "", e);
        }
        // The count-down follows the write, so a caller whose wait returns true reads this result.
        latch.countDown();
    }
}

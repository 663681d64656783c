package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc;

import android.util.Log;

import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.ReportRequest;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.ReportResult;

import java.util.concurrent.CountDownLatch;

/**
 * Runs on mDFPThreadExecutor and stores its outcome in its own result. Any Throwable becomes a
 * failure result carrying its message, so the field is set on both paths before the latch opens.
 */
class DeviceFingerprintReportTask implements Runnable {
    final RPCServiceImpl rpcService;
    final ReportRequest reportRequest;
    final CountDownLatch latch;
    ReportResult result;
    DeviceFingerprintReportTask(RPCServiceImpl rpcService,
            ReportRequest reportRequest, CountDownLatch latch) {
        this.rpcService = rpcService;
        this.reportRequest = reportRequest;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            result = rpcService.mDeviceFingerPrintService
                    .reportStaticData(reportRequest);
        } catch (Throwable e) {
            result = new ReportResult();
            result.success = false;
            result.resultCode = "update static data error:"
                    + e.getMessage();
            Log.e("apdid", "", e);
        }
        // The count-down comes after the write, so a caller whose await returns true sees this
        // result.
        latch.countDown();
    }
}

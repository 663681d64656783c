/*
 * Static-data report call shared by both device report interfaces; ConvertUtil maps its request
 * and result.
 */
package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.service;

import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.ReportRequest;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.ReportResult;

public interface DataReportService {
    ReportResult reportStaticData(ReportRequest request);
}

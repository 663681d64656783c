/*
 * Same call, sent as "DeviceDataReportServiceV2.reportStaticData" when proxied by RpcClient.
 */
package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.service;

public interface DeviceDataReportServiceV2 extends DataReportService {
}

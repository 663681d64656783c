/*
 * Same call, sent as "DeviceDataReportService.reportStaticData" when proxied by RpcClient.
 */
package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.service;

public interface DeviceDataReportService extends DataReportService {
}

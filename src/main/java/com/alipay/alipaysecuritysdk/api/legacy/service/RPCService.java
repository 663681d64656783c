package com.alipay.alipaysecuritysdk.api.legacy.service;

import android.content.Context;

import com.alipay.alipaysecuritysdk.api.legacy.service.model.BehaviorRequest;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.BehaviorResult;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceConfigRequest;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceConfigResult;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceRpcRequest;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceRpcResponse;

import java.util.Map;

/**
 * The SDK's calls to its gateway. Each report needs its init first, with the gateway url.
 */
public interface RPCService {
    void initDataReportService(Context context, String url, Map<String, String> headers);

    void initConfigReportService(Context context, String url, Map<String, String> headers);

    void initBehaviorReportService(Context context, String url, Map<String, String> headers);

    DeviceRpcResponse updateStaticData(DeviceRpcRequest request);

    DeviceConfigResult updateConfigData(DeviceConfigRequest request);

    DeviceConfigResult updateSecInfoData(DeviceConfigRequest request);

    BehaviorResult uploadBehaviorData(BehaviorRequest request);
}

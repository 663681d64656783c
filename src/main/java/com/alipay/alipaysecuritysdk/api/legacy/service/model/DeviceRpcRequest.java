package com.alipay.alipaysecuritysdk.api.legacy.service.model;

import java.util.Map;

/**
 * The device data one app reports to the gateway.
 */
public class DeviceRpcRequest {
    public String os;
    public String appName;
    public String appVersion;
    public String sdkName;
    public String sdkVersion;
    public String apdid;
    public String apdidToken;
    public Map<String, String> dataMap;
}

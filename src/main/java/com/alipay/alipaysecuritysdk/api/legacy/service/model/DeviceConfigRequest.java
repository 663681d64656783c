package com.alipay.alipaysecuritysdk.api.legacy.service.model;

import java.util.Map;

/**
 * Asks the gateway for one app's config (the global switches).
 */
public class DeviceConfigRequest {
    public String os;
    public String appName;
    public String sdkVersion;
    public String apdid;
    public Map<String, String> dataMap;
}

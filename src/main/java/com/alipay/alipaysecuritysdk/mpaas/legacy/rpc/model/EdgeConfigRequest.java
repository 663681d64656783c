/*
 * Config request for AliyunEdgeConfigService; ConvertUtil copies it from DeviceConfigRequest's
 * same-named fields.
 */
package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model;

import java.util.Map;

public class EdgeConfigRequest {
    public String os;
    public String appName;
    public String sdkVersion;
    public String apdid;
    public Map<String, String> dataMap;
}

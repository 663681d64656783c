package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model;

import java.util.Map;

/**
 * A device-data, config or sec-info report; bizType tells the last two from the first (null).
 */
public class ReportRequest {
    public static final String BIZ_TYPE_CONFIG = "config";
    public static final String BIZ_TYPE_SEC_INFO = "secInfo";

    public String os;
    public String appName;
    public String appVersion;
    public String sdkName;
    public String sdkVersion;
    public String apdid;
    public String apdidToken;
    public String bizType;
    public Map<String, String> dataMap;
}

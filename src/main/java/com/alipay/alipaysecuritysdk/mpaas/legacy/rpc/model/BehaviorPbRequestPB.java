/*
 * Behavior upload request for BehaviorReportPbService; ConvertUtil fills it from BehaviorRequest.
 */
package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model;

import java.util.Map;

public class BehaviorPbRequestPB {
    public String appName;
    public String apdidToken;
    public Map<String, String> data;
}

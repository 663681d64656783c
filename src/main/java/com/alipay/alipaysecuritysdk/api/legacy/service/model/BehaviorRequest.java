package com.alipay.alipaysecuritysdk.api.legacy.service.model;

import java.util.Map;

public class BehaviorRequest {
    public String appName;
    public String apdidToken;
    public Map<String, String> data;
}

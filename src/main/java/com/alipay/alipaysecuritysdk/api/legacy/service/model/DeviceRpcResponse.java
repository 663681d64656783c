package com.alipay.alipaysecuritysdk.api.legacy.service.model;

import java.util.Map;

public class DeviceRpcResponse {
    public boolean success;
    public String resultCode;
    public String apdid;
    public String apdidToken;
    public Map<String, String> resultData;
}

package com.alipay.alipaysecuritysdk.api.legacy.service.model;

public class DeviceRpcResponse {
    public boolean success;
    public String resultCode;
    public String apdid;
    public String apdidToken;
}

package com.alipay.alipaysecuritysdk.api.legacy.service.model;

public class BehaviorResult {
    public boolean success;
    public String resultCode;
}

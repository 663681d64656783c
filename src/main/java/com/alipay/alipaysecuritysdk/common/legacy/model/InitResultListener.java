package com.alipay.alipaysecuritysdk.common.legacy.model;

public interface InitResultListener {
    void onResult(Boolean isSuccess, TokenResult result, String message);
}

package com.alipay.alipaysecuritysdk.common.legacy.exception;

/**
 * The SDK's error codes, each with its message.
 */
public enum APSecExceptionEnums {
    CONTEXT_NULL(1001, "SDK context is null: call APSecuritySdk.init first"),
    SCENE_RISK_BUILD_RESULT_ERR(2001, "scene risk result could not be built");

    private final int errorCode;
    private final String errorMessage;

    APSecExceptionEnums(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

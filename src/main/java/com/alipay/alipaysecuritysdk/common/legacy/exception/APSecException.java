package com.alipay.alipaysecuritysdk.common.legacy.exception;

public class APSecException extends Exception {
    private final int errorCode;
    private final String errorMessage;

    public APSecException(APSecExceptionEnums error) {
        this(error.getErrorCode(), error.getErrorMessage());
    }

    public APSecException(int errorCode, String errorMessage) {
        super(errorCode + ": " + errorMessage);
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

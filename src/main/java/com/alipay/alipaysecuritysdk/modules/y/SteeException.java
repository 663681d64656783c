package com.alipay.alipaysecuritysdk.modules.y;

/**
 * A failure of the secure element's trusted application, with its return value.
 */
public class SteeException extends Exception {

    public final int errorCode;

    public SteeException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}

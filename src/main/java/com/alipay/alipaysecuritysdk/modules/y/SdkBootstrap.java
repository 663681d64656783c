package com.alipay.alipaysecuritysdk.modules.y;

/**
 * Marks the SDK started and logs who started it.
 */
public class SdkBootstrap {
    private static volatile boolean started;

    public static boolean isStarted() {
        return started;
    }

    public static void start() {
        started = true;
        SdkContext sdkContext = SdkContext.getInstance();
        SdkLogger.log("SEC_SDK-sdk", "started for " + sdkContext.appId + " on " + ClientInfoProvider.getClientInfo());
    }
}

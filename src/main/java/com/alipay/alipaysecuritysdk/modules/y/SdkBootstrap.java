package com.alipay.alipaysecuritysdk.modules.y;

/**
 * Logs that the SDK started, for which app and on which device.
 */
public class SdkBootstrap {
    public static void start() {
        SdkContext sdkContext = SdkContext.getInstance();
        SdkLogger.log("SEC_SDK-sdk", "started for " + sdkContext.appId + " on " + ClientInfoProvider.getClientInfo());
    }
}

package com.alipay.alipaysecuritysdk.modules.y;

/**
 * Fills what the SDK context takes from the host app: its app id is the package name unless one
 * was set.
 */
public class EnvironmentSetup {
    public static void prepare() {
        SdkContext sdkContext = SdkContext.getInstance();
        if (sdkContext.appId == null && sdkContext.context != null) {
            sdkContext.appId = sdkContext.context.getPackageName();
        }
    }
}

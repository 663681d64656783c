package com.alipay.alipaysecuritysdk.modules.y;

/**
 * The SDK hides some of its strings in hex. No decoder ships here: decrypt hands back what it is
 * given, so a caller points the SDK at its gateway with setGatewayAddress or configuration(...).
 */
public class CryptoHelper {
    private static final String KEY = "apsecuritysdk";

    public static String getKey() {
        return KEY;
    }

    public static String decrypt(String key, String data) {
        return data;
    }
}

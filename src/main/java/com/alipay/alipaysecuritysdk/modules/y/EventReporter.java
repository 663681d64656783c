package com.alipay.alipaysecuritysdk.modules.y;

/**
 * Monitoring events, one log line each.
 */
public class EventReporter {
    public static void report(String event, String key, String value) {
        SdkLogger.info("SEC_SDK-event", event + "," + key + "," + StringSanitizer.sanitize(value));
    }
}

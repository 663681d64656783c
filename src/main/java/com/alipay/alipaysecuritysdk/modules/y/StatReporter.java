/*
 * Logs statistics events as one sanitized, comma-separated info line under the SEC_SDK-stat tag; a
 * null map is logged as "null".
 */
package com.alipay.alipaysecuritysdk.modules.y;

import java.util.Map;

/**
 * Statistics events, one log line each.
 */
public class StatReporter {
    public static void report(String category, String event, Map<String, String> stats) {
        SdkLogger.info("SEC_SDK-stat", category + "," + event + "," + StringSanitizer.sanitize(String.valueOf(stats)));
    }
}

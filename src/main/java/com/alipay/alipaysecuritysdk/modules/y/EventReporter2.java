/*
 * Writes monitoring events as single comma-separated info lines under the SEC_SDK-event tag; bizId
 * and the map's text are sanitized so no line break splits a line.
 */
package com.alipay.alipaysecuritysdk.modules.y;

import java.util.Map;

/**
 * Monitoring events with a data map, one log line each.
 */
public class EventReporter2 {
    public static void reportEvent(String event, String action, String bizId, Map<String, String> data) {
        SdkLogger.info("SEC_SDK-event", event + "," + action + "," + StringSanitizer.sanitize(bizId) + ","
                + StringSanitizer.sanitize(String.valueOf(data)));
    }

    /**
     * Same line as reportEvent, with status in the bizId slot.
     */
    public static void report(String module, String action, String status, Map<String, String> data) {
        reportEvent(module, action, status, data);
    }
}

package com.alipay.alipaysecuritysdk.modules.y;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Times named sections (begin/end, startTrace/endTrace) and logs each one's cost in one line,
 * with the time since the last mark when there is one. Tracing is enabled by setup. reset drops
 * the mark, not the running sections.
 */
public class PerfTracer {
    private static final PerfTracer INSTANCE = new PerfTracer();
    private static final Map<String, Long> started = new ConcurrentHashMap<>();
    private static volatile boolean enabled;
    private static volatile String clientInfo;
    private static volatile long markTime;

    public static PerfTracer getInstance() {
        return INSTANCE;
    }

    public static void setup(Context context, String info) {
        clientInfo = info;
        enabled = context != null;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void reset() {
        markTime = 0;
    }

    public static void mark() {
        markTime = System.currentTimeMillis();
    }

    public static void begin(String id) {
        startTrace(id);
    }

    public static void end(String id) {
        endTrace(id);
    }

    public static void startTrace(String id) {
        started.put(id, System.currentTimeMillis());
    }

    public static void endTrace(String id) {
        Long start = started.remove(id);
        if (enabled && start != null) {
            long now = System.currentTimeMillis();
            long mark = markTime;
            SdkLogger.info("SEC_SDK-perf", id + " cost " + (now - start) + "ms"
                    + (mark > 0 ? ", " + (now - mark) + "ms since mark " : " ") + clientInfo);
        }
    }
}

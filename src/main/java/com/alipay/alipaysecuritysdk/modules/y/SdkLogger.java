/*
 * Routes each log call to the LogService registered under "public" in ServiceManager, or to
 * android.util.Log when none is registered or the registered object is not a LogService. It writes
 * at info, warn and error levels.
 */
package com.alipay.alipaysecuritysdk.modules.y;

import android.util.Log;

import com.alipay.alipaysecuritysdk.api.legacy.service.LogService;
import com.alipay.alipaysecuritysdk.api.legacy.service.ServiceManager;

/**
 * The SDK's log: through the "public" LogService when there is one, else straight to the
 * Android log.
 */
public class SdkLogger {
    /**
     * The service is looked up on every call, so one registered later is used from then on; an
     * object of any other type counts as absent.
     */
    private static LogService service() {
        Object service = ServiceManager.getService("public", ServiceManager.TYPE_SERVICE_LOG);
        return service instanceof LogService ? (LogService) service : null;
    }

    /**
     * A plain log message is written at info level.
     */
    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void log(String tag, Throwable tr) {
        LogService service = service();
        if (service != null) {
            service.w(tag, tr);
        } else {
            Log.w(tag, tr);
        }
    }

    /**
     * The service takes a message and a throwable in separate calls, so it gets two warn entries;
     * the Android fallback writes one.
     */
    public static void log(String tag, String msg, Throwable tr) {
        LogService service = service();
        if (service != null) {
            service.w(tag, msg);
            service.w(tag, tr);
        } else {
            Log.w(tag, msg, tr);
        }
    }

    public static void info(String tag, String msg) {
        LogService service = service();
        if (service != null) {
            service.i(tag, msg);
        } else {
            // String.valueOf hands Log.i the text "null" in place of a null message.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        LogService service = service();
        if (service != null) {
            service.e(tag, msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        LogService service = service();
        if (service != null) {
            service.e(tag, msg, tr);
        } else {
            Log.e(tag, msg, tr);
        }
    }
}

/*
 * Static entry points that hand out and rebuild a per-app device token on top of ApdidManager.
 * getApdidToken and getTokenResult read the cached value. When no initialization is running and
 * the cache is empty or not marked initialized, they call initToken and fall back to a degrade
 * token for the value they return. initToken and updateToken differ only in the fUpdate flag they
 * pass to baseInitToken. That method either calls ApdidManager at once or, when tracing and the
 * sync switch are on, waits for a config refresh first. Every public path requires SdkContext to
 * be initialized.
 */
package com.alipay.alipaysecuritysdk.face.legacy;

import com.alipay.alipaysecuritysdk.apdid.legacy.manager.ApdidManager;
import com.alipay.alipaysecuritysdk.common.legacy.config.ConfigManager;
import com.alipay.alipaysecuritysdk.common.legacy.config.GlobalConfig;
import com.alipay.alipaysecuritysdk.common.legacy.exception.APSecException;
import com.alipay.alipaysecuritysdk.common.legacy.exception.APSecExceptionEnums;
import com.alipay.alipaysecuritysdk.common.legacy.model.InitResultListener;
import com.alipay.alipaysecuritysdk.common.legacy.model.TokenResult;
import com.alipay.alipaysecuritysdk.modules.y.ConfigUpdateListener;
import com.alipay.alipaysecuritysdk.modules.y.EventReporter;
import com.alipay.alipaysecuritysdk.modules.y.PerfTracer;
import com.alipay.alipaysecuritysdk.modules.y.SdkContext;
import com.alipay.alipaysecuritysdk.modules.y.SdkLogger;
import com.alipay.alipaysecuritysdk.modules.y.StringSanitizer;

import java.util.Map;

public class APDID {
    /**
     * Shared by initToken and updateToken, which pass fUpdate through unchanged. Throws
     * CONTEXT_NULL unless APSecuritySdk.init has already recorded appName; an empty name is
     * checked as "public". On the deferred path the method returns before any token work runs, so
     * later failures reach only the listener and never the caller.
     */
    private static void baseInitToken(final String appName, final Map<String, String> inputParams, final boolean fUpdate, final InitResultListener listener) throws APSecException {
        if (!APSecuritySdk.getInstance().hasInited(appName)) {
            throw new APSecException(APSecExceptionEnums.CONTEXT_NULL);
        }
        // Token building is deferred only when this switch reads "1" and tracing is enabled; in
        // every other case ApdidManager is called directly at the end.
        final String get_sync = GlobalConfig.getGlobalSwitch("sync_config_switch");
        PerfTracer.reset();
        if (PerfTracer.isEnabled() && get_sync.equals("1")) {
            PerfTracer.reset();
            PerfTracer.mark();
            // Defer token initialization until the synced config has been refreshed
            ConfigManager.getInstance().addConfigUpdatedListener(new ConfigUpdateListener() {
                @Override
                public final void onConigUpdated() {
                    try {
                        // Runs when ConfigManager reports an update. Exceptions are caught here
                        // because no caller is left to throw to, and become a failed result
                        // carrying the message; String.valueOf turns a null message into the text
                        // "null".
                        ApdidManager.getInstance().baseInitToken(appName, inputParams, fUpdate, listener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onResult(false, null, String.valueOf(e.getMessage()));
                        }
                    }
                }
            });
            // Triggers the refresh that fires the listener above; the return skips the direct call
            // below, so the token is built once on this path.
            ConfigManager.refreshConfigDataFromRpc(SdkContext.getInstance().context, appName, true);
            return;
        }
        ApdidManager.getInstance().baseInitToken(appName, inputParams, fUpdate, listener);
    }

    /**
     * The rebuild is skipped while an initialization for appName is in progress, so concurrent
     * callers do not start another one; rebuild errors are only logged. The value returned is the
     * one read before initToken, so a rebuild that finishes later is seen only by the next call.
     * If that read was empty, a degrade token is returned instead. Elapsed milliseconds are
     * reported as a client_token event.
     */
    public static String getApdidToken(String appName) throws APSecException {
        SdkLogger.log("SEC_SDK-apdid", "getApdidToken IN #1");
        if (!SdkContext.getInstance().isInitialized()) {
            throw new APSecException(APSecExceptionEnums.CONTEXT_NULL);
        }
        long current_stamp = System.currentTimeMillis();
        String apdid_token = ApdidManager.getInstance().getLocalToken(appName);
        if (!ApdidManager.getInstance().isIniting(appName) && (StringSanitizer.isEmpty(apdid_token) || !ApdidManager.getInstance().isInited(appName))) {
            SdkLogger.log("SEC_SDK-apdid", "token in cache is null, recall init");
            try {
                initToken(appName, null, null);
            } catch (Exception e) {
                SdkLogger.log("SEC_SDK-apdid", "recall init error", e);
            }
            if (StringSanitizer.isEmpty(apdid_token)) {
                apdid_token = ApdidManager.genDegradeToken(SdkContext.getInstance().context, appName);
            }
        }
        SdkLogger.log("SEC_SDK-apdid", "apdidToken:  " + apdid_token);
        EventReporter.report("client_token", "string_time", String.valueOf(System.currentTimeMillis() - current_stamp));
        return apdid_token;
    }

    /**
     * Same flow as getApdidToken but returns the whole TokenResult. A degrade token is filled in
     * only when a result object exists with an empty apdidToken; a null result is returned as
     * null.
     */
    public static TokenResult getTokenResult(String appName) throws APSecException {
        SdkLogger.log("SEC_SDK-apdid", "getTokenResult IN #1");
        if (!SdkContext.getInstance().isInitialized()) {
            throw new APSecException(APSecExceptionEnums.CONTEXT_NULL);
        }
        long current_stamp = System.currentTimeMillis();
        TokenResult tokenResult = ApdidManager.getInstance().getTokenResult(appName);
        if (!ApdidManager.getInstance().isIniting(appName) && (tokenResult == null || !ApdidManager.getInstance().isInited(appName))) {
            SdkLogger.log("SEC_SDK-apdid", "token in cache is null, recall init");
            try {
                initToken(appName, null, null);
            } catch (Exception e) {
                SdkLogger.log("SEC_SDK-apdid", "recall init error", e);
            }
            if (tokenResult != null && StringSanitizer.isEmpty(tokenResult.apdidToken)) {
                tokenResult.apdidToken = ApdidManager.genDegradeToken(SdkContext.getInstance().context, appName);
            }
        }
        EventReporter.report("client_token", "string_time", String.valueOf(System.currentTimeMillis() - current_stamp));
        return tokenResult;
    }

    /**
     * Builds the token with fUpdate false; the listener may be null, as the internal callers in
     * APDID and APSecuritySdk pass it.
     */
    public static void initToken(final String appName, final Map<String, String> inputParams, final InitResultListener listener) throws APSecException {
        SdkLogger.log("SEC_SDK-apdid", "initToken IN #1");
        if (!SdkContext.getInstance().isInitialized()) {
            throw new APSecException(APSecExceptionEnums.CONTEXT_NULL);
        }
        baseInitToken(appName, inputParams, false, listener);
    }

    /**
     * Same checks as initToken but passes fUpdate true to baseInitToken.
     */
    public static void updateToken(String appName, final Map<String, String> inputParams, final InitResultListener listener) throws APSecException {
        SdkLogger.log("SEC_SDK-apdid", "updateToken IN #1");
        if (!SdkContext.getInstance().isInitialized()) {
            throw new APSecException(APSecExceptionEnums.CONTEXT_NULL);
        }
        baseInitToken(appName, inputParams, true, listener);
    }

    /**
     * Uses ApdidManager.cacheAppName, which holds the last app name given to APSecuritySdk.init,
     * with an empty name stored as "public".
     */
    @Deprecated
    public static void initToken(Map<String, String> inputParams, InitResultListener listener) throws APSecException {
        initToken(ApdidManager.cacheAppName, inputParams, listener);
    }

    /**
     * Targets the same last-initialized app name as the deprecated initToken.
     */
    @Deprecated
    public static void updateToken(Map<String, String> inputParams, InitResultListener listener) throws APSecException {
        updateToken(ApdidManager.cacheAppName, inputParams, listener);
    }

    /**
     * Reads the token result for the last app name passed to APSecuritySdk.init.
     */
    @Deprecated
    public static TokenResult getTokenResult() throws APSecException {
        return getTokenResult(ApdidManager.cacheAppName);
    }

    /**
     * Reads the token string for the last app name passed to APSecuritySdk.init.
     */
    @Deprecated
    public static String getApdidToken() throws APSecException {
        return getApdidToken(ApdidManager.cacheAppName);
    }
}

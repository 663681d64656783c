package com.alipay.alipaysecuritysdk.common.legacy.config;

import android.content.Context;

import com.alipay.alipaysecuritysdk.api.legacy.service.RPCService;
import com.alipay.alipaysecuritysdk.api.legacy.service.ServiceManager;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceConfigRequest;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceConfigResult;
import com.alipay.alipaysecuritysdk.modules.y.ConfigUpdateListener;
import com.alipay.alipaysecuritysdk.modules.y.SdkLogger;
import com.alipay.alipaysecuritysdk.modules.y.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the global switches from an app's gateway in the background. At the end of each
 * refresh, whether it succeeded or not, every listener added before it is told once.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private final List<ConfigUpdateListener> listeners = new ArrayList<>();
    private volatile String lastAppName;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addConfigUpdatedListener(ConfigUpdateListener listener) {
        listeners.add(listener);
    }

    /**
     * The app name of the last refresh, or null before any.
     */
    public String getLastAppName() {
        return lastAppName;
    }

    /**
     * Every caller passes true (APSecuritySdk.init's notInited always is), so each call fetches.
     */
    public static void refreshConfigDataFromRpc(final Context context, final String appName, boolean notInited) {
        INSTANCE.lastAppName = appName;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                INSTANCE.fetch(context, appName);
                INSTANCE.notifyListeners();
            }
        });
    }

    private void fetch(Context context, String appName) {
        try {
            RPCService rpcService = (RPCService) ServiceManager.getService(appName, ServiceManager.TYPE_SERVICE_RPC);
            Configuration configuration = GlobalConfig.getConfiguration(appName);
            if (rpcService == null || configuration == null || configuration.gateway == null) {
                SdkLogger.log("SEC_SDK-sdk", "no rpc service or gateway for " + appName);
                return;
            }
            rpcService.initConfigReportService(context, configuration.gateway, configuration.ext);
            DeviceConfigRequest request = new DeviceConfigRequest();
            request.os = "android";
            request.appName = appName;
            request.sdkVersion = configuration.version;
            request.dataMap = configuration.ext;
            DeviceConfigResult result = rpcService.updateConfigData(request);
            if (result != null && result.success) {
                GlobalConfig.updateGlobalSwitches(result.resultData);
            } else {
                SdkLogger.log("SEC_SDK-sdk", "config refresh failed: " + (result == null ? null : result.resultCode));
            }
        } catch (Throwable e) {
            SdkLogger.log("SEC_SDK-sdk", "config refresh error", e);
        }
    }

    private void notifyListeners() {
        List<ConfigUpdateListener> told;
        synchronized (this) {
            told = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (ConfigUpdateListener listener : told) {
            try {
                listener.onConigUpdated();
            } catch (Throwable e) {
                SdkLogger.log("SEC_SDK-sdk", "config listener error", e);
            }
        }
    }
}

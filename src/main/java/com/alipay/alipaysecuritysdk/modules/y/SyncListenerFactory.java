package com.alipay.alipaysecuritysdk.modules.y;

import com.alipay.alipaysecuritysdk.api.legacy.service.ConfigService;
import com.alipay.alipaysecuritysdk.common.legacy.config.ConfigManager;

/**
 * Listeners for the host's sync and config services: a change of "terminal_dynamic_config"
 * refreshes the global switches of the app last refreshed.
 */
public class SyncListenerFactory {
    public static final String KEY_DYNAMIC_CONFIG = "terminal_dynamic_config";

    public static ConfigService.ConfigChangeListener create() {
        return new ConfigService.ConfigChangeListener() {
            @Override
            public void onConfigChanged(String key, String value) {
                String appName = ConfigManager.getInstance().getLastAppName();
                if (KEY_DYNAMIC_CONFIG.equals(key) && appName != null) {
                    ConfigManager.refreshConfigDataFromRpc(SdkContext.getInstance().context, appName, true);
                }
            }
        };
    }
}

package com.alipay.alipaysecuritysdk.api.legacy.service;

/**
 * The host app's dynamic config, handed in by class name.
 */
public interface ConfigService {
    String getConfig(String key);

    void addConfigChangeListener(String key, ConfigChangeListener listener);

    /**
     * Told of a changed config key; a sync service tells it of data pushed to the app.
     */
    interface ConfigChangeListener {
        void onConfigChanged(String key, String value);
    }
}

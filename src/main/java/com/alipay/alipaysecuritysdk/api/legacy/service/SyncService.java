package com.alipay.alipaysecuritysdk.api.legacy.service;

/**
 * The host app's push channel, handed in by class name. onResume and onStop follow the app's
 * foreground and background.
 */
public interface SyncService {
    void addListener(ConfigService.ConfigChangeListener listener);

    void registerBiz();

    void onResume();

    void onStop();
}

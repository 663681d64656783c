package com.alipay.alipaysecuritysdk.modules.y;

/**
 * Told once when the config refresh it waits on is done (see ConfigManager).
 */
public interface ConfigUpdateListener {
    void onConigUpdated();
}

package com.alipay.alipaysecuritysdk.common.legacy.config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The configuration of each app name, and the global switches. A switch holds the value the
 * gateway's config last gave it (see ConfigManager), else its built-in default.
 */
public class GlobalConfig {
    private static final Map<String, String> DEFAULT_SWITCHES = new HashMap<>();
    private static final Map<String, Configuration> configurations = new ConcurrentHashMap<>();
    private static final Map<String, String> switches = new ConcurrentHashMap<>();

    static {
        // "1" defers token init until the config refresh is done
        DEFAULT_SWITCHES.put("sync_config_switch", "0");
        // bit 1 closes label updates, bit 2 closes color code updates
        DEFAULT_SWITCHES.put("edge_device_color_update_switch", "0");
    }

    private static String key(String appName) {
        return appName == null || appName.length() == 0 ? "public" : appName;
    }

    public static void setConfiguration(String appName, Configuration configuration) {
        configurations.put(key(appName), configuration);
    }

    /**
     * The app's own configuration, else the "public" one, else null.
     */
    public static Configuration getConfiguration(String appName) {
        Configuration configuration = configurations.get(key(appName));
        return configuration != null ? configuration : configurations.get("public");
    }

    /**
     * Null for a switch with neither a config value nor a default.
     */
    public static String getGlobalSwitch(String key) {
        String value = switches.get(key);
        return value != null ? value : DEFAULT_SWITCHES.get(key);
    }

    public static int getGlobalSwitchInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(getGlobalSwitch(key).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Stores the switches of a config the gateway returned. A null value is skipped.
     */
    public static void updateGlobalSwitches(Map<String, String> values) {
        if (values == null) {
            return;
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                switches.put(entry.getKey(), entry.getValue());
            }
        }
    }
}

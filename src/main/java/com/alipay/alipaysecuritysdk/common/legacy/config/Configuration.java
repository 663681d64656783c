package com.alipay.alipaysecuritysdk.common.legacy.config;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Where one app's RPC calls go. The gateway of a locale and env mode comes from gateway.properties,
 * which ships beside this class.
 */
public class Configuration {
    private static final String GATEWAY_FILE = "gateway.properties";
    private static Properties gateways;

    public Locale locale;
    public String gateway;
    public int envMode;
    /** Extra values sent with each request, such as "tenantId". */
    public Map<String, String> ext = new HashMap<>();
    public String version;

    public static Configuration createConfiguration(String gateway, int envMode) {
        return createConfiguration(gateway, envMode, null, false, null);
    }

    public static Configuration createConfiguration(String gateway, int envMode, Map<String, String> ext,
                                                    boolean debug, String version) {
        Configuration configuration = new Configuration();
        configuration.gateway = gateway;
        configuration.envMode = envMode;
        if (ext != null) {
            configuration.ext.putAll(ext);
        }
        configuration.version = version;
        return configuration;
    }

    /**
     * The gateway is the "locale.envMode" entry of gateway.properties, or null when it has none.
     */
    public static Configuration getConfiguration(Locale locale, int envMode) {
        Configuration configuration = createConfiguration(gatewayOf(locale + "." + envMode), envMode);
        configuration.locale = locale;
        return configuration;
    }

    private static synchronized String gatewayOf(String key) {
        if (gateways == null) {
            gateways = new Properties();
            try (InputStream in = Configuration.class.getResourceAsStream(GATEWAY_FILE)) {
                gateways.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("cannot read " + GATEWAY_FILE, e);
            }
        }
        return gateways.getProperty(key);
    }
}

package com.alipay.alipaysecuritysdk.api.legacy.service;

import com.alipay.alipaysecuritysdk.modules.y.SdkLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The services of each app name, created from class names by checkService. An empty or null app
 * name means "public". An app's services also serve "public" while it has none of that type (the
 * SDK asks "public" for its log, config and external-net services).
 */
public class ServiceManager {
    public static final int TYPE_SERVICE_RPC = 1;
    public static final int TYPE_SERVICE_LOG = 2;
    public static final int TYPE_SERVICE_MDAP = 3;
    public static final int TYPE_SERVICE_CONFIG = 4;
    public static final int TYPE_SERVICE_SYNC = 5;
    public static final int TYPE_SERVICE_FILE_UPLOAD = 6;
    public static final int TYPE_SERVICE_FGBG = 7;
    public static final int TYPE_SERVICE_EXTERNAL_NET = 8;

    private static final String PUBLIC = "public";
    private static final Map<String, Map<Integer, String>> classNames = new ConcurrentHashMap<>();
    private static final Map<String, Map<Integer, Object>> services = new ConcurrentHashMap<>();

    private static String key(String appName) {
        return appName == null || appName.length() == 0 ? PUBLIC : appName;
    }

    private static Map<Integer, String> classNamesOf(String appName) {
        Map<Integer, String> names = classNames.get(appName);
        if (names == null) {
            names = new ConcurrentHashMap<>();
            names.put(TYPE_SERVICE_RPC, "com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.RPCServiceImpl");
            names.put(TYPE_SERVICE_LOG, "com.alipay.alipaysecuritysdk.mpaas.legacy.log.LogServiceImpl");
            classNames.put(appName, names);
        }
        return names;
    }

    private static Map<Integer, Object> servicesOf(String appName) {
        Map<Integer, Object> map = services.get(appName);
        if (map == null) {
            map = new ConcurrentHashMap<>();
            services.put(appName, map);
        }
        return map;
    }

    /**
     * A null class name keeps the one set before, or the default.
     */
    public static synchronized void setServiceClass(String appName, int type, String className) {
        if (className == null) {
            return;
        }
        appName = key(appName);
        String old = classNamesOf(appName).put(type, className);
        if (!className.equals(old)) {
            servicesOf(appName).remove(type);
        }
    }

    /**
     * Creates each service of the app that is not yet created. A class that cannot be created is
     * logged and left out.
     */
    public static synchronized void checkService(String appName) {
        appName = key(appName);
        Map<Integer, Object> created = servicesOf(appName);
        for (Map.Entry<Integer, String> entry : new HashMap<>(classNamesOf(appName)).entrySet()) {
            if (!created.containsKey(entry.getKey())) {
                try {
                    created.put(entry.getKey(), Class.forName(entry.getValue()).getDeclaredConstructor().newInstance());
                } catch (Throwable e) {
                    SdkLogger.error("SEC_SDK-sdk", "cannot create service " + entry.getValue(), e);
                }
            }
        }
        Map<Integer, Object> publicServices = servicesOf(PUBLIC);
        for (Map.Entry<Integer, Object> entry : created.entrySet()) {
            if (!publicServices.containsKey(entry.getKey())) {
                publicServices.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public static Object getService(String appName, int type) {
        Map<Integer, Object> map = services.get(key(appName));
        return map == null ? null : map.get(type);
    }
}

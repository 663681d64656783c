/*
 * Process-wide singleton that configures and starts the SDK for each app name. Builder-style
 * setters stash a pending Configuration and service class names, and init consumes them for one
 * app name, clearing them so they do not carry over. init then sets up the shared context, config
 * refresh, sync listeners, color and sign modules and a delayed background task, and records the
 * name in hasInitedList. That list gates APDID token building and drives onResume and onStop, so
 * setters must be called before the init they are meant for.
 */
package com.alipay.alipaysecuritysdk.face.legacy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.alipaysecuritysdk.apdid.legacy.manager.ApdidManager;
import com.alipay.alipaysecuritysdk.api.legacy.service.ConfigService;
import com.alipay.alipaysecuritysdk.api.legacy.service.ServiceManager;
import com.alipay.alipaysecuritysdk.api.legacy.service.SyncService;
import com.alipay.alipaysecuritysdk.common.legacy.config.ConfigManager;
import com.alipay.alipaysecuritysdk.common.legacy.config.Configuration;
import com.alipay.alipaysecuritysdk.common.legacy.config.GlobalConfig;
import com.alipay.alipaysecuritysdk.common.legacy.config.Locale;
import com.alipay.alipaysecuritysdk.devicecolor.legacy.manager.DeviceColorManager;
import com.alipay.alipaysecuritysdk.modules.y.ColorInfoInitializer;
import com.alipay.alipaysecuritysdk.modules.y.ColorModuleLoader;
import com.alipay.alipaysecuritysdk.modules.y.CryptoHelper;
import com.alipay.alipaysecuritysdk.modules.y.EnvironmentSetup;
import com.alipay.alipaysecuritysdk.modules.y.PerfTracer;
import com.alipay.alipaysecuritysdk.modules.y.ClientInfoProvider;
import com.alipay.alipaysecuritysdk.modules.y.SdkBootstrap;
import com.alipay.alipaysecuritysdk.modules.y.SdkContext;
import com.alipay.alipaysecuritysdk.modules.y.SdkLogger;
import com.alipay.alipaysecuritysdk.modules.y.StorageInitializer;
import com.alipay.alipaysecuritysdk.modules.y.StringSanitizer;
import com.alipay.alipaysecuritysdk.modules.y.SyncListenerFactory;
import com.alipay.alipaysecuritysdk.modules.y.TaskExecutor;
import com.alipay.alipaysecuritysdk.sign.legacy.manager.SignManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class APSecuritySdk {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile APSecuritySdk mInstance = null;
    /**
     * Sleep step in milliseconds for the wait loop in initOtherTasks.
     */
    private static final int SLEEP_SECTION = 50;
    /**
     * Pending service class names set by the builder methods; initServiveManager hands each to
     * ServiceManager and resets it to null during the next init.
     */
    private String configServiceClassName = null;
    private Configuration configuration = null;
    private String exNetServiceClassName = null;
    private String fgBgServiceClassName = null;
    private String fileUploadServiceClassName = null;
    /**
     * App names whose init has completed. Copy-on-write lets onResume and onStop iterate a
     * snapshot while another thread's init adds a name.
     */
    private List<String> hasInitedList = null;
    private String logServiceClassName = null;
    private String mdapServiceClassName = null;
    private String rpcServiceClassName = null;
    private String tenantId = null;

    private APSecuritySdk() {
        this.hasInitedList = new CopyOnWriteArrayList<>();
    }

    public static APSecuritySdk getInstance() {
        if (mInstance == null) {
            synchronized (APSecuritySdk.class) {
                if (mInstance == null) {
                    mInstance = new APSecuritySdk();
                }
            }
        }
        return mInstance;
    }

    /**
     * Registers every pending service class for appName, nulls included, then clears each field so
     * it does not carry over to the next app. Setting an external-net class replaces any RPC class
     * with the external-net RPC implementation. It also installs, for that app, a configuration
     * built by Configuration.createConfiguration(appName, 0).
     */
    private void initServiveManager(String appName) {
        if (this.exNetServiceClassName != null) {
            this.rpcServiceClassName = "com.alipay.alipaysecuritysdk.api.legacy.service.impl.ExNetRPCServiceImpl";
            GlobalConfig.setConfiguration(appName, Configuration.createConfiguration(appName, 0));
        }
        ServiceManager.setServiceClass(appName, ServiceManager.TYPE_SERVICE_EXTERNAL_NET, this.exNetServiceClassName);
        this.exNetServiceClassName = null;
        ServiceManager.setServiceClass(appName, ServiceManager.TYPE_SERVICE_RPC, this.rpcServiceClassName);
        this.rpcServiceClassName = null;
        ServiceManager.setServiceClass(appName, ServiceManager.TYPE_SERVICE_LOG, this.logServiceClassName);
        this.logServiceClassName = null;
        ServiceManager.setServiceClass(appName, ServiceManager.TYPE_SERVICE_MDAP, this.mdapServiceClassName);
        this.mdapServiceClassName = null;
        ServiceManager.setServiceClass(appName, ServiceManager.TYPE_SERVICE_CONFIG, this.configServiceClassName);
        this.configServiceClassName = null;
        ServiceManager.setServiceClass(appName, ServiceManager.TYPE_SERVICE_FILE_UPLOAD, this.fileUploadServiceClassName);
        this.fileUploadServiceClassName = null;
        ServiceManager.setServiceClass(appName, ServiceManager.TYPE_SERVICE_FGBG, this.fgBgServiceClassName);
        this.fgBgServiceClassName = null;
    }

    /**
     * Starts the token early only when the global switch reads "1". Errors are swallowed so init
     * still finishes.
     */
    private void initToken(String appName) {
        try {
            if ("1".equals(GlobalConfig.getGlobalSwitch("apdid_do_first_swich"))) {
                APDID.initToken(appName, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public APSecuritySdk configuration(Configuration configuration) {
        this.configuration = configuration;
        return this;
    }

    /**
     * Fallback configuration used by init(context, appName) when none is pending. tenantId goes
     * into its ext map only when it is non-empty.
     */
    public Configuration createDefaultConfig() {
        HashMap<String, String> ext = new HashMap<>();
        if (!TextUtils.isEmpty(this.tenantId)) {
            ext.put("tenantId", this.tenantId);
        }
        return Configuration.createConfiguration(CryptoHelper.decrypt(CryptoHelper.getKey(), "926619F1DE9655F5422AE6CDCFD2B059FED4A7DB0427777C80AB1DEE454B51A3E16FD54EFE231F8BB30AD8EF86091F981CD4004A168737A3953450399CFD7AEE"), 0, ext, false, "1");
    }

    public boolean hasInited(String appName) {
        // Empty names map to "public", matching init, so both agree on the key.
        if (StringSanitizer.isEmpty(appName)) {
            appName = "public";
        }
        return this.hasInitedList.contains(appName);
    }

    /**
     * The default is installed only when nothing is pending, so an earlier configuration(...) call
     * wins. The fixed biz token passed on is non-empty, which satisfies the check in the
     * three-argument init.
     */
    public synchronized void init(Context context, String appName) {
        if (this.configuration == null) {
            configuration(createDefaultConfig());
        }
        init(context, appName, "YOUR_BIZ_TOKEN");
    }

    public void initSyncService(Context context, String appName) {
        // The sync listener goes to appName's sync service if one is registered. The config-change
        // listener is registered on the "public" config service for terminal_dynamic_config
        // whatever appName is. Each call creates fresh listeners.
        SyncService syncService = (SyncService) ServiceManager.getService(appName, ServiceManager.TYPE_SERVICE_SYNC);
        if (syncService != null) {
            syncService.addListener(SyncListenerFactory.create());
            syncService.registerBiz();
        }
        ConfigService configService = (ConfigService) ServiceManager.getService("public", ServiceManager.TYPE_SERVICE_CONFIG);
        if (configService != null) {
            configService.addConfigChangeListener("terminal_dynamic_config", SyncListenerFactory.create());
        }
    }

    public void onResume() {
        // Several app names can share one SyncService; the resumed list ensures each distinct
        // service gets onResume once.
        List<SyncService> resumed = new ArrayList<>();
        for (String appName : this.hasInitedList) {
            SyncService syncService = (SyncService) ServiceManager.getService(appName, ServiceManager.TYPE_SERVICE_SYNC);
            if (syncService != null && !resumed.contains(syncService)) {
                resumed.add(syncService);
                syncService.onResume();
            }
        }
    }

    public void onStop() {
        // Same de-duplication as onResume, so a shared service is stopped once.
        List<SyncService> stopped = new ArrayList<>();
        for (String appName : this.hasInitedList) {
            SyncService syncService = (SyncService) ServiceManager.getService(appName, ServiceManager.TYPE_SERVICE_SYNC);
            if (syncService != null && !stopped.contains(syncService)) {
                stopped.add(syncService);
                syncService.onStop();
            }
        }
    }

    public void setConfiguration(Configuration configuration) {
        setConfiguration("public", configuration);
    }

    public void setUserId(String userId) {
        SdkContext.getInstance().userId = userId;
    }

    /**
     * Unlike configuration(Configuration), this writes to GlobalConfig for appName at once instead
     * of waiting for init. The argument must be non-null, since the log line reads its fields.
     */
    public APSecuritySdk configuration(String appName, Configuration configuration) {
        SdkLogger.log("SEC_SDK-sdk", "appName: " + appName + ",set local: " + configuration.locale + ", gateway:" + configuration.gateway + ", env:" + configuration.envMode);
        GlobalConfig.setConfiguration(appName, configuration);
        return this;
    }

    public void setConfiguration(String appName, Configuration configuration) {
        SdkLogger.log("SEC_SDK-sdk", "appName: " + appName + ", set local: " + configuration.locale + ", gateway:" + configuration.gateway + ", env:" + configuration.envMode);
        GlobalConfig.setConfiguration(appName, configuration);
    }

    /**
     * Stored as the pending configuration for the next init, like configuration(Configuration).
     */
    public APSecuritySdk configuration(Locale rpcLocale, int env_mode) {
        this.configuration = Configuration.getConfiguration(rpcLocale, env_mode);
        return this;
    }

    public void setConfiguration(Locale locale, int env_mode) {
        setConfiguration("public", locale, env_mode);
    }

    /**
     * Full start-up runs once per app name; a repeat call only logs. Empty appName becomes
     * "public". It is stored as cacheAppName even on a repeat call or before an argument check
     * throws. A null context or empty biz token throws IllegalArgumentException before any other
     * state changes.
     */
    public synchronized void init(Context context, String appName, String biz_token) {
        if (StringSanitizer.isEmpty(appName)) {
            appName = "public";
        }
        ApdidManager.cacheAppName = appName;
        if (this.hasInitedList.contains(appName)) {
            SdkLogger.log("SEC_SDK-apdid", "has inited : " + appName);
        } else if (context == null) {
            throw new IllegalArgumentException("APSecuritySdk initialization error: mContext is null.");
        } else if (StringSanitizer.isEmpty(biz_token)) {
            throw new IllegalArgumentException("APSecuritySdk initialization error: bizToken is null.");
        } else {
            // The pending configuration applies only to this app and is cleared, so it is not
            // reused for a later app.
            if (this.configuration != null) {
                GlobalConfig.setConfiguration(appName, this.configuration);
                this.configuration = null;
            }
            // Services are registered here first so the lookups in initSyncService below can find
            // them.
            initServiveManager(appName);
            ServiceManager.checkService(appName);
            // Context and biz token are process-wide, so a later app's init overwrites them for
            // every app.
            SdkContext.getInstance().context = context;
            SdkContext.getInstance().bizToken = biz_token;
            EnvironmentSetup.prepare();
            PerfTracer.reset();
            PerfTracer.setup(context, ClientInfoProvider.getClientInfo());
            PerfTracer.reset();
            // begin and end share one label, so the trace spans the steps in between.
            PerfTracer.begin("e37f013");
            ColorModuleLoader.getInstance().load();
            ApdidManager.getInstance();
            try {
                // A storage failure is only logged; init carries on.
                StorageInitializer.init();
            } catch (Exception e) {
                SdkLogger.log("SEC_SDK-apdid", e);
            }
            boolean notInited = true;
            if (this.hasInitedList.contains(appName)) {
                notInited = false;
            }
            ConfigManager.refreshConfigDataFromRpc(SdkContext.getInstance().context, appName, notInited);
            initSyncService(context, appName);
            SdkBootstrap.start();
            ColorInfoInitializer.init();
            SignManager.getInstance().initColorInfo(0);
            DeviceColorManager.getInstance();
            // Queued before the name is recorded; the task reads bizToken about ten seconds later,
            // by which time a later init may have replaced it.
            initOtherTasks();
            // Must be recorded before initToken, because APDID.baseInitToken throws CONTEXT_NULL
            // for names not yet in hasInitedList.
            this.hasInitedList.add(appName);
            initToken(appName);
            PerfTracer.reset();
            PerfTracer.end("e37f013");
        }
    }

    /**
     * Writes to GlobalConfig for appName at once, without waiting for init.
     */
    public void setConfiguration(String appName, Locale locale, int env_mode) {
        SdkLogger.log("SEC_SDK-apdid", "appName: " + appName + ", set local: " + locale + ", env:" + env_mode);
        GlobalConfig.setConfiguration(appName, Configuration.getConfiguration(locale, env_mode));
    }

    public APSecuritySdk configuration(String appName, Locale locale, int env_mode) {
        SdkLogger.log("SEC_SDK-apdid", "appName: " + appName + ", set local: " + locale + ", env:" + env_mode);
        GlobalConfig.setConfiguration(appName, Configuration.getConfiguration(locale, env_mode));
        return this;
    }

    private void initOtherTasks() {
        // Wait about ten seconds, then fetch the color label in the background
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 10000 ms in steps of 50 gives 200 sleeps. An interrupt or a failed color request
                // is logged and ends the task without retry.
                int wt = 10000;
                try {
                    while (wt > 0) {
                        Thread.sleep(SLEEP_SECTION);
                        wt -= SLEEP_SECTION;
                    }
                    SdkContext.getInstance().colorService.getColorLabel(0, SdkContext.getInstance().bizToken, null);
                } catch (Exception e) {
                    SdkLogger.log("SEC_SDK-apdid", e);
                }
            }
        });
    }

    public APSecuritySdk configServiceClassName(String configServiceClassName) {
        this.configServiceClassName = configServiceClassName;
        return this;
    }

    /**
     * A non-null value also makes initServiveManager replace any RPC class with the external-net
     * RPC implementation.
     */
    public APSecuritySdk exNetServiceClassName(String classname) {
        this.exNetServiceClassName = classname;
        return this;
    }

    public APSecuritySdk fgBgServiceClassName(String fgBgServiceClassName) {
        this.fgBgServiceClassName = fgBgServiceClassName;
        return this;
    }

    public APSecuritySdk fileUploadServiceClassName(String fileUploadServiceClassName) {
        this.fileUploadServiceClassName = fileUploadServiceClassName;
        return this;
    }

    public APSecuritySdk logServiceClassName(String classname) {
        this.logServiceClassName = classname;
        return this;
    }

    public APSecuritySdk mdapServiceClassName(String mdapServiceClassName) {
        this.mdapServiceClassName = mdapServiceClassName;
        return this;
    }

    /**
     * Overridden in the next init when an external-net class is also set.
     */
    public APSecuritySdk rpcServiceClassName(String rpcClassname) {
        this.rpcServiceClassName = rpcClassname;
        return this;
    }

    /**
     * Only read by createDefaultConfig, so it must be set before init(context, appName) builds the
     * default configuration.
     */
    public APSecuritySdk setTenantId(String tenant_id) {
        this.tenantId = tenant_id;
        return this;
    }
}

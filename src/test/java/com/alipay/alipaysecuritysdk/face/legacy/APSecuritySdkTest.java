package com.alipay.alipaysecuritysdk.face.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.alipay.alipaysecuritysdk.apdid.legacy.manager.ApdidManager;
import com.alipay.alipaysecuritysdk.api.legacy.service.ConfigService;
import com.alipay.alipaysecuritysdk.api.legacy.service.ServiceManager;
import com.alipay.alipaysecuritysdk.api.legacy.service.SyncService;
import com.alipay.alipaysecuritysdk.common.legacy.config.GlobalConfig;
import com.alipay.alipaysecuritysdk.common.legacy.config.Locale;
import com.alipay.alipaysecuritysdk.modules.y.SdkContext;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.GatewayStandIn;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class APSecuritySdkTest {
    /** A host app's sync service, handed in by class name. */
    public static class TestSyncService implements SyncService {
        static int listeners, registered, resumed, stopped;

        @Override
        public void addListener(ConfigService.ConfigChangeListener listener) {
            listeners++;
        }

        @Override
        public void registerBiz() {
            registered++;
        }

        @Override
        public void onResume() {
            resumed++;
        }

        @Override
        public void onStop() {
            stopped++;
        }
    }

    @Test
    public void initRunsToTheEndOnceAndReachesTheSyncService() {
        Context context = RuntimeEnvironment.getApplication();
        APSecuritySdk sdk = APSecuritySdk.getInstance();
        ServiceManager.setServiceClass("sdkApp", ServiceManager.TYPE_SERVICE_SYNC, TestSyncService.class.getName());
        sdk.configuration(Locale.China, 0).init(context, "sdkApp", "token");
        assertTrue(sdk.hasInited("sdkApp"));
        assertSame(context, SdkContext.getInstance().context);
        assertEquals("127.0.0.1", android.net.Uri.parse(GlobalConfig.getConfiguration("sdkApp").gateway).getHost());
        assertEquals(1, TestSyncService.listeners);
        assertEquals(1, TestSyncService.registered);

        sdk.init(context, "sdkApp", "other");
        assertEquals("token", SdkContext.getInstance().bizToken);
        assertEquals(1, TestSyncService.registered);

        sdk.onResume();
        sdk.onStop();
        assertEquals(1, TestSyncService.resumed);
        assertEquals(1, TestSyncService.stopped);
    }

    @Test
    public void nullContextOrEmptyBizTokenThrows() {
        APSecuritySdk sdk = APSecuritySdk.getInstance();
        try {
            sdk.init(null, "badApp", "token");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("APSecuritySdk initialization error: mContext is null.", e.getMessage());
        }
        try {
            sdk.init(RuntimeEnvironment.getApplication(), "badApp", "");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("APSecuritySdk initialization error: bizToken is null.", e.getMessage());
        }
        assertFalse(sdk.hasInited("badApp"));
    }

    @Test
    public void theDoFirstSwitchStartsTheTokenAtInit() throws Exception {
        GatewayStandIn gateway = GatewayStandIn.start(0);
        GlobalConfig.updateGlobalSwitches(Collections.singletonMap("apdid_do_first_swich", "1"));
        try {
            APDIDTest.initApp(gateway, "firstApp");
            for (int i = 0; i < 100 && !ApdidManager.getInstance().isInited("firstApp"); i++) {
                Thread.sleep(100);
            }
            assertFalse(ApdidManager.getInstance().getLocalToken("firstApp").isEmpty());
        } finally {
            GlobalConfig.updateGlobalSwitches(Collections.singletonMap("apdid_do_first_swich", "0"));
            gateway.stop();
        }
    }
}

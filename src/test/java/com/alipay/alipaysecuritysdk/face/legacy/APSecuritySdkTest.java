/*
 * Covers four parts of APSecuritySdk: init's argument checks, its run-once rule per app name, the
 * forwarding of lifecycle calls to a sync service that the host registers by class name, and the
 * apdid_do_first_swich switch that makes init start fetching the token. TestSyncService counts its
 * calls in a static array, so the counts add up across every use in the same JVM.
 */
package com.alipay.alipaysecuritysdk.face.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        /**
         * Indexes 0 to 3 count addListener, registerBiz, onResume and onStop. The array is static
         * because the test registers only a class name and never holds the instance.
         */
        static int[] calls = new int[4];

        @Override
        public void addListener(ConfigService.ConfigChangeListener listener) {
            calls[0]++;
        }

        @Override
        public void registerBiz() {
            calls[1]++;
        }

        @Override
        public void onResume() {
            calls[2]++;
        }

        @Override
        public void onStop() {
            calls[3]++;
        }
    }

    @Test
    public void initRunsToTheEndOnceAndReachesTheSyncService() {
        Context context = RuntimeEnvironment.getApplication();
        APSecuritySdk sdk = APSecuritySdk.getInstance();
        // A null context and an empty biz token each throw IllegalArgumentException naming the
        // field; an empty biz token is reported as "bizToken is null". Neither failed call marks
        // the app inited.
        for (String bad : new String[]{"mContext", "bizToken"}) {
            try {
                sdk.init(bad.equals("mContext") ? null : context, "sdkApp", "");
                fail();
            } catch (IllegalArgumentException e) {
                assertEquals("APSecuritySdk initialization error: " + bad + " is null.", e.getMessage());
            }
        }
        assertFalse(sdk.hasInited("sdkApp"));

        // Registered before init; the final counts show that addListener and registerBiz ran once
        // across both init calls.
        ServiceManager.setServiceClass("sdkApp", ServiceManager.TYPE_SERVICE_SYNC, TestSyncService.class.getName());
        sdk.configuration(Locale.China, 0).init(context, "sdkApp", "token");
        assertTrue(sdk.hasInited("sdkApp"));
        // A second init for an app already inited changes nothing: the biz token stays "token" and
        // the sync service's counts do not rise.
        sdk.init(context, "sdkApp", "other");
        assertEquals("token", SdkContext.getInstance().bizToken);
        sdk.onResume();
        sdk.onStop();
        // Each of the four sync service methods ran exactly once.
        assertEquals("[1, 1, 1, 1]", java.util.Arrays.toString(TestSyncService.calls));
    }

    @Test
    public void theDoFirstSwitchStartsTheTokenAtInit() throws Exception {
        GatewayStandIn gateway = GatewayStandIn.start(0);
        // The switch is set before init and reset to "0" in finally, so the global setting does
        // not carry into other tests.
        GlobalConfig.updateGlobalSwitches(Collections.singletonMap("apdid_do_first_swich", "1"));
        try {
            APDIDTest.initApp(gateway, "firstApp");
            // Polls up to 100 times at 100 ms, about 10 s, for ApdidManager to finish, because
            // init returns before the token arrives.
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

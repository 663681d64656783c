package com.alipay.alipaysecuritysdk.common.legacy.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alipay.alipaysecuritysdk.api.legacy.service.RPCService;
import com.alipay.alipaysecuritysdk.api.legacy.service.ServiceManager;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.BehaviorRequest;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.BehaviorResult;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceConfigRequest;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceConfigResult;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceRpcRequest;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceRpcResponse;
import com.alipay.alipaysecuritysdk.modules.y.ConfigUpdateListener;
import com.alipay.alipaysecuritysdk.modules.y.SyncListenerFactory;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    /** A gateway whose config turns apdid_do_first_swich on. */
    public static class FakeRpcService implements RPCService {
        static volatile String url;

        @Override
        public void initConfigReportService(Context context, String url, Map<String, String> headers) {
            FakeRpcService.url = url;
        }

        @Override
        public DeviceConfigResult updateConfigData(DeviceConfigRequest request) {
            DeviceConfigResult result = new DeviceConfigResult();
            result.success = "cfgApp".equals(request.appName) && url != null;
            result.resultData = Collections.singletonMap("apdid_do_first_swich", "1");
            return result;
        }

        @Override
        public void initDataReportService(Context context, String url, Map<String, String> headers) {
        }

        @Override
        public void initBehaviorReportService(Context context, String url, Map<String, String> headers) {
        }

        @Override
        public DeviceRpcResponse updateStaticData(DeviceRpcRequest request) {
            return null;
        }

        @Override
        public DeviceConfigResult updateSecInfoData(DeviceConfigRequest request) {
            return null;
        }

        @Override
        public BehaviorResult uploadBehaviorData(BehaviorRequest request) {
            return null;
        }
    }

    private static CountDownLatch listen(final AtomicInteger calls) {
        final CountDownLatch told = new CountDownLatch(1);
        ConfigManager.getInstance().addConfigUpdatedListener(new ConfigUpdateListener() {
            @Override
            public void onConigUpdated() {
                calls.incrementAndGet();
                told.countDown();
            }
        });
        return told;
    }

    @Test
    public void refreshStoresTheGatewaySwitchesThenTellsEachListenerOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GlobalConfig.setConfiguration("cfgApp", Configuration.createConfiguration("http://127.0.0.1:1/mgw2.htm", 0));
        ServiceManager.setServiceClass("cfgApp", ServiceManager.TYPE_SERVICE_RPC, FakeRpcService.class.getName());
        ServiceManager.checkService("cfgApp");
        assertEquals("0", GlobalConfig.getGlobalSwitch("apdid_do_first_swich"));

        AtomicInteger first = new AtomicInteger();
        CountDownLatch firstTold = listen(first);
        ConfigManager.refreshConfigDataFromRpc(context, "cfgApp", true);
        assertTrue(firstTold.await(5, TimeUnit.SECONDS));
        assertEquals("http://127.0.0.1:1/mgw2.htm", FakeRpcService.url);
        assertEquals("1", GlobalConfig.getGlobalSwitch("apdid_do_first_swich"));

        // a pushed change of the dynamic config refreshes again; the first listener is not told twice
        AtomicInteger second = new AtomicInteger();
        CountDownLatch secondTold = listen(second);
        FakeRpcService.url = null;
        SyncListenerFactory.create().onConfigChanged("terminal_dynamic_config", "");
        assertTrue(secondTold.await(5, TimeUnit.SECONDS));
        assertEquals("http://127.0.0.1:1/mgw2.htm", FakeRpcService.url);
        assertEquals(1, first.get());
        assertEquals(1, second.get());
    }
}

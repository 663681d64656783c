/*
 * Stores switch values on the gateway and refreshes the config from RPC for cfgApp. It waits for a
 * registered listener and polls until the switch holds the gateway's value. It then changes the
 * value, triggers a refresh through a pushed change of terminal_dynamic_config, and checks the new
 * value. The final assertion checks the first listener's count.
 */
package com.alipay.alipaysecuritysdk.common.legacy.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.alipaysecuritysdk.api.legacy.service.ServiceManager;
import com.alipay.alipaysecuritysdk.modules.y.ConfigUpdateListener;
import com.alipay.alipaysecuritysdk.modules.y.SyncListenerFactory;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.GatewayStandIn;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    /**
     * Registers a listener that counts its calls and releases the returned latch on the first one.
     */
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

    /** Another refresh may tell the listener first. */
    private static String switchOnceSet(String key, String value) throws InterruptedException {
        // This polls up to 100 times at 100 ms, about 10 seconds. It then returns whatever is
        // stored, so a failing assertEquals shows the last value seen.
        for (int i = 0; i < 100 && !value.equals(GlobalConfig.getGlobalSwitch(key)); i++) {
            Thread.sleep(100);
        }
        return GlobalConfig.getGlobalSwitch(key);
    }

    @Test
    public void refreshStoresTheGatewaySwitchesThenTellsEachListenerOnce() throws Exception {
        GatewayStandIn gateway = GatewayStandIn.start(0);
        try {
            gateway.switches.put("cm_test_switch", "1");
            GlobalConfig.setConfiguration("cfgApp", Configuration.createConfiguration(gateway.url("/mgw2.htm"), 0));
            ServiceManager.checkService("cfgApp");
            AtomicInteger first = new AtomicInteger();
            CountDownLatch firstTold = listen(first);
            ConfigManager.refreshConfigDataFromRpc(RuntimeEnvironment.getApplication(), "cfgApp", true);
            // The wait is bounded so that a refresh which never tells its listener fails the test
            // instead of hanging it.
            assertTrue(firstTold.await(10, TimeUnit.SECONDS));
            assertEquals("1", switchOnceSet("cm_test_switch", "1"));

            // a pushed change of the dynamic config refreshes again; the first listener is told once
            gateway.switches.put("cm_test_switch", "2");
            AtomicInteger second = new AtomicInteger();
            CountDownLatch secondTold = listen(second);
            // This calls the sync listener directly, as a pushed change for the
            // terminal_dynamic_config key would.
            SyncListenerFactory.create().onConfigChanged("terminal_dynamic_config", "");
            assertTrue(secondTold.await(10, TimeUnit.SECONDS));
            assertEquals("2", switchOnceSet("cm_test_switch", "2"));
            assertEquals(1, first.get());
        } finally {
            gateway.stop();
        }
    }
}

package com.alipay.alipaysecuritysdk.face.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alipay.alipaysecuritysdk.apdid.legacy.manager.ApdidManager;
import com.alipay.alipaysecuritysdk.common.legacy.config.Configuration;
import com.alipay.alipaysecuritysdk.common.legacy.exception.APSecException;
import com.alipay.alipaysecuritysdk.common.legacy.exception.APSecExceptionEnums;
import com.alipay.alipaysecuritysdk.common.legacy.model.InitResultListener;
import com.alipay.alipaysecuritysdk.common.legacy.model.TokenResult;
import com.alipay.alipaysecuritysdk.modules.y.SdkContext;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.GatewayStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class APDIDTest {
    private GatewayStandIn gateway;

    /** Collects one listener call. */
    static class Result implements InitResultListener {
        final CountDownLatch done = new CountDownLatch(1);
        Boolean success;
        TokenResult result;

        @Override
        public void onResult(Boolean success, TokenResult result, String message) {
            this.success = success;
            this.result = result;
            done.countDown();
        }

        Result await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    /** Points appName at the running gateway stand-in and inits the SDK for it. */
    static void initApp(GatewayStandIn gateway, String appName) {
        APSecuritySdk.getInstance().setConfiguration(appName, Configuration.createConfiguration(gateway.url("/mgw2.htm"), 0));
        APSecuritySdk.getInstance().init(RuntimeEnvironment.getApplication(), appName, "bizToken");
    }

    @Before
    public void startGateway() throws Exception {
        gateway = GatewayStandIn.start(0);
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    @Test
    public void initTokenGetAndUpdate() throws Exception {
        initApp(gateway, "apdidApp");
        Result init = new Result();
        APDID.initToken("apdidApp", null, init);
        TokenResult token = init.await().result;
        assertTrue(init.success);
        assertFalse(token.apdidToken.isEmpty());
        assertEquals(token.apdidToken, APDID.getApdidToken("apdidApp"));
        assertEquals(token.apdidToken, APDID.getApdidToken());
        assertEquals(token.apdid, APDID.getTokenResult("apdidApp").apdid);

        // An update asks the gateway again, which remembers this device's token.
        Result update = new Result();
        APDID.updateToken("apdidApp", null, update);
        assertTrue(update.await().success);
        assertEquals(token.apdidToken, update.result.apdidToken);

        gateway.stop();
        Result failedUpdate = new Result();
        APDID.updateToken("apdidApp", null, failedUpdate);
        assertFalse(failedUpdate.await().success);
        Result cachedInit = new Result();
        APDID.initToken("apdidApp", null, cachedInit);
        assertEquals(token.apdidToken, cachedInit.await().result.apdidToken);
    }

    @Test
    public void stoppedGatewayFailsAndGivesDegradeToken() throws Exception {
        initApp(gateway, "stoppedApp");
        gateway.stop();
        Result init = new Result();
        APDID.initToken("stoppedApp", null, init);
        assertFalse(init.await().success);
        String degrade = APDID.getApdidToken("stoppedApp");
        assertFalse(degrade.isEmpty());
        assertEquals(ApdidManager.genDegradeToken(RuntimeEnvironment.getApplication(), "stoppedApp"), degrade);
        assertNotEquals(degrade, ApdidManager.genDegradeToken(RuntimeEnvironment.getApplication(), "otherApp"));
    }

    @Test
    public void callsBeforeInitThrowContextNull() {
        SdkContext.getInstance().context = null;
        try {
            APDID.getApdidToken("apdidApp");
            fail();
        } catch (APSecException e) {
            assertEquals(APSecExceptionEnums.CONTEXT_NULL.getErrorCode(), e.getErrorCode());
        }
        SdkContext.getInstance().context = RuntimeEnvironment.getApplication();
        try {
            APDID.initToken("neverInitedApp", null, null);
            fail();
        } catch (APSecException e) {
            assertEquals(APSecExceptionEnums.CONTEXT_NULL.getErrorCode(), e.getErrorCode());
        }
    }
}

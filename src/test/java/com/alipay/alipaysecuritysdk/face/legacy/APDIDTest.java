/*
 * Exercises APDID token calls against a GatewayStandIn server that is created for each test and
 * stopped after it. Each test first runs initApp for an app name pointed at the gateway's
 * /mgw2.htm, then makes token calls through await, which turns the listener callback into a
 * blocking return value. The tests show four things: a stopped gateway makes updates fail while a
 * second init still gives the earlier token, a first init that never reached the gateway leaves a
 * per-app degrade token, and getters and initToken throw 1001 without a context or an initApp.
 */
package com.alipay.alipaysecuritysdk.face.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alipay.alipaysecuritysdk.apdid.legacy.manager.ApdidManager;
import com.alipay.alipaysecuritysdk.common.legacy.config.Configuration;
import com.alipay.alipaysecuritysdk.common.legacy.exception.APSecException;
import com.alipay.alipaysecuritysdk.common.legacy.model.InitResultListener;
import com.alipay.alipaysecuritysdk.common.legacy.model.TokenResult;
import com.alipay.alipaysecuritysdk.modules.y.SdkContext;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.GatewayStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class APDIDTest {
    /**
     * Started in a field initializer, which is why the constructor must declare Exception; JUnit
     * builds a new instance for each test method, so each test gets its own gateway.
     */
    private final GatewayStandIn gateway = GatewayStandIn.start(0);

    public APDIDTest() throws Exception {
    }

    /**
     * Lets a lambda hand the listener to a token method that may throw checked exceptions.
     */
    public interface Call {
        void run(InitResultListener listener) throws Exception;
    }

    /** Makes one token call and waits for its listener: the result, or null on failure. */
    public static TokenResult await(Call call) throws Exception {
        // The listener is expected to fire once, so a latch of one releases the wait; the
        // one-element array carries the result out of the lambda, whose captured locals must be
        // effectively final.
        CountDownLatch done = new CountDownLatch(1);
        TokenResult[] out = new TokenResult[1];
        call.run((success, result, message) -> {
            out[0] = success ? result : null;
            done.countDown();
        });
        // Fails the test instead of hanging if the listener never fires within 10 seconds; reading
        // out[0] after await sees the listener's write because countDown happens-before a
        // successful await.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return out[0];
    }

    /** Points appName at the gateway stand-in and inits the SDK for it. */
    public static void initApp(GatewayStandIn gateway, String appName) {
        // Uses a non-empty biz token because init rejects an empty one, as APSecuritySdkTest
        // shows.
        APSecuritySdk.getInstance().configuration(Configuration.createConfiguration(gateway.url("/mgw2.htm"), 0))
                .init(RuntimeEnvironment.getApplication(), appName, "bizToken");
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    @Test
    public void initTokenGetAndUpdate() throws Exception {
        initApp(gateway, "apdidApp");
        // The app-scoped getter and the no-argument getter both return this token, so here the
        // no-argument form resolves to the app just inited.
        TokenResult token = await(l -> APDID.initToken("apdidApp", null, l));
        assertEquals(token.apdidToken, APDID.getApdidToken("apdidApp"));
        assertEquals(token.apdidToken, APDID.getApdidToken());
        assertEquals(token.apdid, APDID.getTokenResult("apdidApp").apdid);
        // An update asks the gateway again, which remembers this device's token.
        assertEquals(token.apdidToken, await(l -> APDID.updateToken("apdidApp", null, l)).apdidToken);
        // stopGateway runs again after this test. After the stop, the update fails and await
        // returns null, yet a fresh initToken still returns the same token, so init answers
        // without the gateway once the app has a token.
        gateway.stop();
        assertNull(await(l -> APDID.updateToken("apdidApp", null, l)));
        assertEquals(token.apdidToken, await(l -> APDID.initToken("apdidApp", null, l)).apdidToken);
    }

    @Test
    public void stoppedGatewayFailsAndGivesDegradeToken() throws Exception {
        initApp(gateway, "stoppedApp");
        // Stopping the gateway before the first initToken means no token is ever fetched, and the
        // getter then returns the degrade token built from the context and app name; a different
        // app name gives a different value.
        gateway.stop();
        assertNull(await(l -> APDID.initToken("stoppedApp", null, l)));
        String degrade = APDID.getApdidToken("stoppedApp");
        assertEquals(ApdidManager.genDegradeToken(RuntimeEnvironment.getApplication(), "stoppedApp"), degrade);
        assertNotEquals(degrade, ApdidManager.genDegradeToken(RuntimeEnvironment.getApplication(), "otherApp"));
    }

    @Test
    public void callsBeforeInitThrowContextNull() {
        // With the shared SdkContext context cleared, the getter throws 1001. Once the context is
        // restored, an app that never went through initApp also throws 1001 from initToken.
        SdkContext.getInstance().context = null;
        try {
            APDID.getApdidToken("apdidApp");
            fail();
        } catch (APSecException e) {
            assertEquals(1001, e.getErrorCode());
        }
        SdkContext.getInstance().context = RuntimeEnvironment.getApplication();
        try {
            APDID.initToken("neverInitedApp", null, null);
            fail();
        } catch (APSecException e) {
            assertEquals(1001, e.getErrorCode());
        }
    }
}

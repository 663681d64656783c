package com.alipay.deviceid.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.alipay.alipaysecuritysdk.common.legacy.config.Configuration;
import com.alipay.alipaysecuritysdk.face.legacy.APSecuritySdk;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.GatewayStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class APDeviceTokenClientTest {
    /** Makes one client call and waits for its listener: {token, code}. */
    private static Object[] await(Consumer<APDeviceTokenClient.InitResultListener> call) throws Exception {
        // One count is enough because each client call reports to its listener once, and the
        // countdown comes after both slots are filled.
        CountDownLatch done = new CountDownLatch(1);
        // Filled on whatever thread runs the listener; reading it only after the latch wait at the
        // end makes both writes visible to the test thread.
        Object[] out = new Object[2];
        call.accept((token, code) -> {
            out[0] = token;
            out[1] = code;
            done.countDown();
        });
        // A listener that never fires fails the test after 10 seconds instead of hanging the run.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return out;
    }

    @Test
    public void initTokenAndExactIdThroughTheClient() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GatewayStandIn gateway = GatewayStandIn.start(0);
        Configuration configuration = Configuration.createConfiguration(gateway.url("/mgw2.htm"), 0);
        APSecuritySdk.getInstance().configuration(configuration).init(context, "clientApp", "bizToken");
        APDeviceTokenClient client = APDeviceTokenClient.getInstance(context);

        // Both name and key are empty here, and the expected code is the app-name one, so the name
        // is checked before the key.
        assertEquals(APDeviceTokenClient.STATUS_APPNAME_EMPTY, await(l -> client.initToken("", "", l))[1]);
        assertEquals(APDeviceTokenClient.STATUS_APPKEYCLIENT_EMPTY, await(l -> client.initToken("clientApp", null, l))[1]);
        // The client's own first init points the app at the built-in gateway: point it back.
        client.setConfiguration("clientApp", configuration);
        Object[] ok = await(l -> client.initToken("clientApp", "appKey", l));
        assertEquals(APDeviceTokenClient.STATUS_OK, ok[1]);
        // A successful init is expected to hand the listener a 32-character token.
        assertEquals(32, ((String) ok[0]).length());
        // The token from the listener must equal the stored result, read both with and without the
        // app name.
        assertEquals(ok[0], client.getTokenResult().apdidToken);
        assertEquals(ok[0], client.getTokenResult("clientApp").apdidToken);
        gateway.stop();
        assertArrayEquals(new Object[]{"", APDeviceTokenClient.STATUS_UNKNOWD}, await(l -> client.updateToken("clientApp", "appKey", null, l)));

        // Robolectric's secure settings are writable, so the test can choose the ANDROID_ID it
        // expects getExactID to return.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", client.getExactID(context));
    }
}

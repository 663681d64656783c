package com.alipay.deviceid.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

@RunWith(RobolectricTestRunner.class)
public class APDeviceTokenClientTest {
    /** Collects one listener call. */
    static class Result implements APDeviceTokenClient.InitResultListener {
        final CountDownLatch done = new CountDownLatch(1);
        String token;
        int code = -1;

        @Override
        public void onResult(String apdidToken, int code) {
            this.token = apdidToken;
            this.code = code;
            done.countDown();
        }

        Result await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void initTokenThroughTheClient() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GatewayStandIn gateway = GatewayStandIn.start(0);
        Configuration configuration = Configuration.createConfiguration(gateway.url("/mgw2.htm"), 0);
        APSecuritySdk.getInstance().setConfiguration("clientApp", configuration);
        APSecuritySdk.getInstance().init(context, "clientApp", "bizToken");
        APDeviceTokenClient client = APDeviceTokenClient.getInstance(context);

        assertEquals(APDeviceTokenClient.STATUS_APPNAME_EMPTY, new Result() {{ client.initToken("", "", this); }}.await().code);
        assertEquals(APDeviceTokenClient.STATUS_APPKEYCLIENT_EMPTY, new Result() {{ client.initToken("clientApp", null, this); }}.await().code);
        // The client's own first init points the app at the built-in gateway: point it back.
        client.setConfiguration("clientApp", configuration);
        Result ok = new Result();
        client.initToken("clientApp", "appKey", ok);
        assertEquals(APDeviceTokenClient.STATUS_OK, ok.await().code);
        assertFalse(ok.token.isEmpty());
        assertEquals(ok.token, client.getTokenResult().apdidToken);
        assertEquals(ok.token, client.getTokenResult("clientApp").apdidToken);

        gateway.stop();
        Result failed = new Result();
        client.updateToken("clientApp", "appKey", null, failed);
        assertEquals(APDeviceTokenClient.STATUS_UNKNOWD, failed.await().code);
        assertEquals("", failed.token);
    }

    @Test
    public void exactIdIsThePlatformsDeviceId() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", APDeviceTokenClient.getInstance(context).getExactID(context));
    }
}

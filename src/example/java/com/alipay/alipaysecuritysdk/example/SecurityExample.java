package com.alipay.alipaysecuritysdk.example;

import android.content.Context;

import com.alipay.alipaysecuritysdk.common.legacy.config.Configuration;
import com.alipay.alipaysecuritysdk.common.legacy.model.InitResultListener;
import com.alipay.alipaysecuritysdk.common.legacy.model.TokenResult;
import com.alipay.alipaysecuritysdk.face.legacy.APDID;
import com.alipay.alipaysecuritysdk.face.legacy.APSceneRisk;
import com.alipay.alipaysecuritysdk.face.legacy.APSecuritySdk;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.GatewayStandIn;
import com.alipay.deviceid.legacy.APDeviceTokenClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What an app does with the SDK, run under Robolectric against the gateway stand-in on loopback:
 * mvn -q test -Dtest=SecurityExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityExample {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GatewayStandIn gateway = GatewayStandIn.start(0);
        String appName = "myApp";

        APSecuritySdk.getInstance().configuration(Configuration.createConfiguration(gateway.url("/mgw2.htm"), 0));
        APSecuritySdk.getInstance().init(context, appName, "myBizToken");
        System.out.println("APSecuritySdk.init: hasInited=" + APSecuritySdk.getInstance().hasInited(appName));

        final CountDownLatch tokenDone = new CountDownLatch(1);
        APDID.initToken(appName, null, new InitResultListener() {
            @Override
            public void onResult(Boolean success, TokenResult result, String message) {
                System.out.println("APDID.initToken: success=" + success + " token=" + (result == null ? null : result.apdidToken));
                tokenDone.countDown();
            }
        });
        tokenDone.await(10, TimeUnit.SECONDS);
        System.out.println("APDID.getApdidToken: " + APDID.getApdidToken(appName));

        APDeviceTokenClient client = APDeviceTokenClient.getInstance(context);
        final CountDownLatch clientDone = new CountDownLatch(1);
        client.initToken(appName, "myAppKeyClient", new APDeviceTokenClient.InitResultListener() {
            @Override
            public void onResult(String apdidToken, int code) {
                System.out.println("APDeviceTokenClient.initToken: code=" + code + " token=" + apdidToken);
                clientDone.countDown();
            }
        });
        clientDone.await(10, TimeUnit.SECONDS);
        System.out.println("APDeviceTokenClient.getTokenResult: " + client.getTokenResult().apdidToken);

        System.out.println("APSceneRisk.getSceneRisk: " + APSceneRisk.getSceneRisk(appName, 7, "key", "x", null));
        gateway.stop();
    }
}

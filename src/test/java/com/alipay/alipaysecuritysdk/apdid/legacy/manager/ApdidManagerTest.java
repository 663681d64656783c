/*
 * Initialises two apps against the gateway. It checks that a token request carrying a caller
 * parameter map gets a different token from one without parameters. It then checks that a new
 * manager created after the gateway stops still returns the first app's token.
 */
package com.alipay.alipaysecuritysdk.apdid.legacy.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alipay.alipaysecuritysdk.face.legacy.APDIDTest;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.GatewayStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ApdidManagerTest {
    @Test
    public void callerParamsAreReportedAndTheTokenIsKept() throws Exception {
        GatewayStandIn gateway = GatewayStandIn.start(0);
        APDIDTest.initApp(gateway, "plainApp");
        APDIDTest.initApp(gateway, "paramApp");
        ApdidManager manager = new ApdidManager();
        String token = APDIDTest.await(l -> manager.baseInitToken("plainApp", null, false, l)).apdidToken;
        assertNotEquals(token, APDIDTest.await(l -> manager.baseInitToken("paramApp", Collections.singletonMap("traceid", "t1"), false, l)).apdidToken);
        // The gateway is stopped first, so the token checked below can come only from what the
        // manager kept, not from a new request.
        gateway.stop();

        ApdidManager restarted = new ApdidManager();
        assertEquals(token, restarted.getLocalToken("plainApp"));
    }
}

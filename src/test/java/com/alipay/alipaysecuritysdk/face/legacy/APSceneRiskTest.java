/*
 * Checks the JSON that APSceneRisk.getSceneRisk builds. After initSceneRisk has fetched a token
 * from the gateway, the result holds that token, the scene number, a sign factor made of token,
 * scene and data concatenated, and a signature equal to SignJNIBridge.getColorInfo over that
 * factor. A different scene, different data or the leading-int overload each change the signature.
 */
package com.alipay.alipaysecuritysdk.face.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alipay.alipaysecuritysdk.apdid.legacy.manager.ApdidManager;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.GatewayStandIn;
import com.alipay.alipaysecuritysdk.sign.legacy.bridge.SignJNIBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APSceneRiskTest {
    @Test
    public void sceneRiskCarriesTokenAndSignature() throws Exception {
        GatewayStandIn gateway = GatewayStandIn.start(0);
        APDIDTest.initApp(gateway, "sceneApp");
        APSceneRisk.initSceneRisk("sceneApp", null);
        // Polls up to 200 times at 50 ms, about 10 s, until ApdidManager marks the app inited,
        // because initSceneRisk returns nothing to wait on.
        for (int i = 0; i < 200 && !ApdidManager.getInstance().isInited("sceneApp"); i++) {
            Thread.sleep(50);
        }
        // The gateway is stopped before any getSceneRisk call, so those calls work from the
        // locally stored 32-character token.
        gateway.stop();
        String token = ApdidManager.getInstance().getLocalToken("sceneApp");
        assertEquals(32, token.length());

        JSONObject risk = new JSONObject(APSceneRisk.getSceneRisk("sceneApp", 7, "key", "x", null));
        assertEquals(token, risk.getString(APSceneRisk.KEY_TOKEN));
        assertEquals(7, risk.getInt(APSceneRisk.KEY_SCENE));
        // Example: scene 7 and data "x" give the factor token + "7x".
        assertEquals(token + "7x", risk.getString(APSceneRisk.KEY_SIGN_FACTOR));
        String signature = risk.getString(APSceneRisk.KEY_SIGN);
        assertEquals(SignJNIBridge.getColorInfo(0, "key", token + "7x", 0), signature);
        assertNotEquals(signature, new JSONObject(APSceneRisk.getSceneRisk("sceneApp", 8, "key", "x", null)).getString(APSceneRisk.KEY_SIGN));
        assertNotEquals(signature, new JSONObject(APSceneRisk.getSceneRisk("sceneApp", 7, "key", "y", null)).getString(APSceneRisk.KEY_SIGN));
        // The overload with a leading 1 gives a different signature for the same app, scene, key
        // and data.
        assertNotEquals(signature, new JSONObject(APSceneRisk.getSceneRisk(1, "sceneApp", 7, "key", "x", null)).getString(APSceneRisk.KEY_SIGN));
    }
}

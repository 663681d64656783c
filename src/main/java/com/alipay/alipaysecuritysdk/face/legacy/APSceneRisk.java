/*
 * Builds a signed JSON risk payload for a scene. It joins the device token from APDID with a risk
 * code and caller text, and signs that string through APSign. initSceneRisk only starts token
 * initialization, so that a later getSceneRisk call can find a token already built.
 */
package com.alipay.alipaysecuritysdk.face.legacy;

import com.alipay.alipaysecuritysdk.common.legacy.exception.APSecException;
import com.alipay.alipaysecuritysdk.common.legacy.exception.APSecExceptionEnums;
import com.alipay.alipaysecuritysdk.common.legacy.model.InitResultListener;
import com.alipay.alipaysecuritysdk.common.legacy.model.TokenResult;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class APSceneRisk {
    /**
     * Keys of the JSON object returned by getSceneRisk.
     */
    public static final String KEY_SCENE = "solutionRiskCode";
    public static final String KEY_SIGN = "signature";
    public static final String KEY_SIGN_FACTOR = "signFactor";
    public static final String KEY_TOKEN = "apdidToken";

    /**
     * Delegates with signType 0.
     */
    public static String getSceneRisk(String appName, int riskCode, String signKey, String ext, Map<String, String> dyn) throws APSecException {
        return getSceneRisk(0, appName, riskCode, signKey, ext, dyn);
    }

    public static String getSceneRisk(int signType, String appName, int riskCode, String signKey, String ext, Map<String, String> dyn) throws APSecException {
        JSONObject jsonObject = new JSONObject();
        // May start a token rebuild and can throw CONTEXT_NULL when the SDK context is not
        // initialized.
        String apdidToken = APDID.getApdidToken(appName);
        if (apdidToken == null) {
            apdidToken = "";
        }
        // Plain concatenation: token "abc", riskCode 12 and ext "x" give "abc12x". A null ext
        // appends the text "null", as Java string concatenation does. The same string is also
        // returned under signFactor.
        String signFactor = apdidToken + riskCode + ext;
        String colorInfo = APSign.getColorInfo(signType, signKey, signFactor, dyn);
        // A null signature becomes an empty string, so the signature field is always present.
        if (colorInfo == null) {
            colorInfo = "";
        }
        try {
            jsonObject.put(KEY_TOKEN, apdidToken);
            jsonObject.put(KEY_SCENE, riskCode);
            jsonObject.put(KEY_SIGN, colorInfo);
            jsonObject.put(KEY_SIGN_FACTOR, signFactor);
            return jsonObject.toString();
        } catch (JSONException e) {
            throw new APSecException(APSecExceptionEnums.SCENE_RISK_BUILD_RESULT_ERR);
        }
    }

    public static void initSceneRisk(String appName, Map<String, String> inputParams) throws APSecException {
        // The listener ignores its result, so failures reported through it are dropped; only
        // exceptions thrown before token work is handed off reach the caller.
        APDID.initToken(appName, inputParams, new InitResultListener() {
            @Override
            public final void onResult(Boolean isSuccess, TokenResult result, String message) {
            }
        });
    }
}

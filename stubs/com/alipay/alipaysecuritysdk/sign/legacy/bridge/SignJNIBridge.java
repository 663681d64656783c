/*
 * Stand-in for the maker's native sign library and its JNI bridge, which can't be had: the three
 * calls SignManager makes, done with the JDK. The salt is an HMAC-SHA256 of the color and app id
 * keyed by this device's id; a color info is the hex HMAC-SHA256 of
 * "version|bizId|bizData|mode" keyed by that salt, a pre color info that of "color|rawInfo"; each
 * ends in "|" and the color code that ColorUpdater keeps, once one is kept. Same inputs give the same output.
 */
package com.alipay.alipaysecuritysdk.sign.legacy.bridge;

import android.content.Context;

import com.alipay.alipaysecuritysdk.common.legacy.exception.APSecException;
import com.alipay.alipaysecuritysdk.common.legacy.exception.APSecExceptionEnums;
import com.alipay.alipaysecuritysdk.modules.util.DeviceIdHelper;
import com.alipay.alipaysecuritysdk.modules.y.ColorUpdater;
import com.alipay.alipaysecuritysdk.modules.y.SdkContext;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignJNIBridge {
    private static final int ERR_NOT_INITED = 101;
    private static final int ERR_BAD_INPUT = 102;

    private static String salt = null;

    public static synchronized String initColorInfo(int color, String appId) throws APSecException {
        Context context = SdkContext.getInstance().context;
        if (context == null) {
            throw new APSecException(APSecExceptionEnums.CONTEXT_NULL);
        }
        salt = hmac(String.valueOf(DeviceIdHelper.getExactId(context)), color + "|" + (appId == null ? "" : appId));
        return salt;
    }

    public static synchronized String getColorInfo(int version, String bizId, String bizData, int mode) throws APSecException {
        if (salt == null) {
            throw new APSecException(ERR_NOT_INITED, "color info not initialized");
        }
        if (bizData == null || (mode != 0 && mode != 1)) {
            throw new APSecException(ERR_BAD_INPUT, "bad sign input");
        }
        return hmac(salt, withCode(version + "|" + bizId + "|" + bizData + "|" + mode));
    }

    public static synchronized String preColorInfo(int color, String rawInfo) {
        if (salt == null || rawInfo == null) {
            return "";
        }
        return hmac(salt, withCode(color + "|" + rawInfo));
    }

    private static String withCode(String data) {
        String code = ColorUpdater.getCode();
        return code == null ? data : data + "|" + code;
    }

    private static String hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

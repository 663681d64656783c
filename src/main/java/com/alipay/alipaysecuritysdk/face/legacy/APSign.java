package com.alipay.alipaysecuritysdk.face.legacy;

import com.alipay.alipaysecuritysdk.common.legacy.exception.APSecException;
import com.alipay.alipaysecuritysdk.modules.y.SdkContext;

import java.util.Map;

public class APSign {
    /**
     * Signs signFactor through the color-info provider that SignManager registers at init.
     */
    public static String getColorInfo(int signType, String signKey, String signFactor, Map<String, String> dyn) throws APSecException {
        return SdkContext.getInstance().colorInfoProvider.getColorInfo(signType, signKey, signFactor, dyn);
    }
}

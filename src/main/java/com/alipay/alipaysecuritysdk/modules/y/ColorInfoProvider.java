package com.alipay.alipaysecuritysdk.modules.y;

import com.alipay.alipaysecuritysdk.common.legacy.exception.APSecException;

import java.util.Map;

/**
 * The signer registered in SdkContext.colorInfoProvider (SignManager); APSign signs through it.
 */
public interface ColorInfoProvider {
    String getColorInfo(int colorCodeVersion, String bizId, String bizData, Map<String, String> extra) throws APSecException;

    void updateColorCode(String scene, String metaInfo);
}

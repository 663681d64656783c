/*
 * Maps each feature to a global switch key; a feature is on only when GlobalConfig gives exactly
 * 1, and 0 is passed as the default.
 */
package com.alipay.alipaysecuritysdk.modules.y;

import com.alipay.alipaysecuritysdk.common.legacy.config.GlobalConfig;

/**
 * Features turned on by a global switch set to 1.
 */
public class FeatureToggle {

    public enum Feature {
        STEE_VM_OTP("edge_stee_vm_otp");

        final String switchKey;

        Feature(String switchKey) {
            this.switchKey = switchKey;
        }
    }

    public static boolean isEnabled(Feature feature) {
        return GlobalConfig.getGlobalSwitchInt(feature.switchKey, 0) == 1;
    }
}

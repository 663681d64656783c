package com.alipay.blueshield.legacy;

import com.alipay.alipaysecuritysdk.common.legacy.config.GlobalConfig;

/**
 * Helpers shared by the trusted-terminal modules.
 */
public class TrustedTerminalUtils {

	/**
	 * Whether a stats event is sent: always for a failure, for a success only when the global
	 * switch "edge_ttm_success_sample" is 1.
	 */
	public static boolean shouldSample(int errorCode) {
		return errorCode != 0 || GlobalConfig.getGlobalSwitchInt("edge_ttm_success_sample", 0) == 1;
	}
}

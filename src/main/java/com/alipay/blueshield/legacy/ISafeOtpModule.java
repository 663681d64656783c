/*
 * Declares a one-time-password module: int status codes for setup and teardown, and two generators
 * that differ only in how the key is given.
 */
package com.alipay.blueshield.legacy;

import android.content.Context;

/**
 * Time-based one-time passwords.
 */
public interface ISafeOtpModule {

	int initialize(Context context);

	int finitialize();

	String getOtpCommon(int hashMethodID, String key, String observeDataStr, long startTimeSec,
			int intervalSec, int digitNum);

	/**
	 * Takes the secret as raw bytes where getOtpCommon takes a String key; the other arguments
	 * match.
	 */
	String getOtpCommonWithSecret(int hashMethodID, byte[] secret, String observeDataStr,
			long startTimeSec, int intervalSec, int digitNum);
}

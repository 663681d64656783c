/*
 * Contract of the device color module. initialize and finitialize return int codes, color code and
 * label updates take a scene, and color info and labels are produced from a version, a salt or
 * trace scene, and business data. Only the four-argument getColorInfo and initColorInfo declare
 * TrustedException.
 */
package com.alipay.blueshield.legacy;

import android.content.Context;

import java.util.Map;

/**
 * Device color module: color code and label updates, color info signatures and labels.
 */
public interface IDeviceColorModule {

	int initialize(Context context);

	int finitialize();

	void updateColorCode(String scene);

	void updateColorCode(String scene, String metaInfo);

	void updateColorLabel(String scene, String metaInfo);

	String getColorInfo(int version, String salt, String bizCode, Map<String, String> bizExt)
			throws TrustedException;

	String getColorInfo(String label, int version, String salt, String bizCode,
			Map<String, String> extra);

	String getColorLabel(int traceScene);

	String getColorLabel(int traceScene, String traceSalt);

	String getColorLabel(int traceScene, String label, String extStr,
			Map<String, String> silentDataMap);

	int initColorInfo(int color) throws TrustedException;
}

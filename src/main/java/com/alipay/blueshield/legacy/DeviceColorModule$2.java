package com.alipay.blueshield.legacy;

import com.alipay.alipaysecuritysdk.common.legacy.config.GlobalConfig;
import com.alipay.alipaysecuritysdk.modules.y.EventReporter2;
import com.alipay.alipaysecuritysdk.modules.y.StringSanitizer;
import com.alipay.alipaysecuritysdk.modules.y.ColorUpdater;

import java.util.HashMap;
import java.util.Map;

/**
 * Delayed color code update that falls back to the global config when it is given no code.
 */
class DeviceColorModule$2 implements Runnable {
	final DeviceColorModule owner;
	final int delaySeconds;
	final String colorConfig;
	final String updateScene;

	@Override
	public void run() {
		try {
			int remaining = delaySeconds * 1000;
			while (remaining > 0) {
				Thread.sleep(50L);
				remaining -= 50;
			}
			// The config is read after the wait, so a value that changes during the delay is
			// picked up.
			String code = colorConfig;
			if (code == null || code.length() <= 0) {
				code = GlobalConfig.getGlobalSwitch("edge_device_color_code");
			}
			// A blank code from both sources ends the task without calling ColorUpdater or
			// reporting.
			if (StringSanitizer.isBlank(code)) {
				return;
			}
			double start = System.currentTimeMillis();
			int result = ColorUpdater.updateCode(code);
			double elapsed = System.currentTimeMillis() - start;
			if (result != 0) {
				String cost = String.valueOf(elapsed);
				String error = String.valueOf(result);
				Map<String, String> monitorData = new HashMap<String, String>();
				monitorData.put("cost", cost);
				monitorData.put("error", error);
				EventReporter2.reportEvent("color_info", "update", updateScene, monitorData);
			}
		} catch (Exception ignored) {
		}
	}

	DeviceColorModule$2(DeviceColorModule owner, int delaySeconds, String colorConfig, String updateScene) {
		this.owner = owner;
		this.delaySeconds = delaySeconds;
		this.colorConfig = colorConfig;
		this.updateScene = updateScene;
	}
}

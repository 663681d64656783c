package com.alipay.blueshield.legacy;

import com.alipay.alipaysecuritysdk.modules.y.EventReporter2;
import com.alipay.alipaysecuritysdk.modules.y.ColorUpdater;

import java.util.HashMap;
import java.util.Map;

/**
 * Delayed label update. It reports under color_label only when ColorUpdater returns nonzero.
 */
class DeviceColorModule$1 implements Runnable {
	final DeviceColorModule owner;
	final int delaySeconds;
	final String updateScene;
	final String riskLabel;

	@Override
	public void run() {
		try {
			// 50 ms steps: 20 seconds is 400 sleeps and 1 second is 20. An interrupt skips the
			// update without any report.
			int remaining = delaySeconds * 1000;
			while (remaining > 0) {
				Thread.sleep(50L);
				remaining -= 50;
			}
			double start = System.currentTimeMillis();
			int result = ColorUpdater.updateLabel(riskLabel);
			double elapsed = System.currentTimeMillis() - start;
			if (result != 0) {
				String cost = String.valueOf(elapsed);
				String error = String.valueOf(result);
				Map<String, String> monitorData = new HashMap<String, String>();
				monitorData.put("cost", cost);
				monitorData.put("error", error);
				EventReporter2.reportEvent("color_label", "update", updateScene, monitorData);
			}
		} catch (Exception ignored) {
		}
	}

	DeviceColorModule$1(DeviceColorModule owner, int delaySeconds, String updateScene, String riskLabel) {
		this.owner = owner;
		this.delaySeconds = delaySeconds;
		this.updateScene = updateScene;
		this.riskLabel = riskLabel;
	}
}

package com.alipay.alipaysecuritysdk.sign.legacy.manager;

import com.alipay.alipaysecuritysdk.modules.y.PerfTracer;
import com.alipay.alipaysecuritysdk.modules.y.EventReporter2;
import com.alipay.alipaysecuritysdk.modules.y.ColorUpdater;

import java.util.HashMap;
import java.util.Map;

/**
 * Delayed color code update. It reports only when ColorUpdater returns nonzero.
 */
final class SignManager$1 implements Runnable {
	final SignManager owner;
	final int delaySeconds;
	final String colorCode;
	final String updateScene;

	@Override
	public final void run() {
		try {
			// Sleeps in 50 ms steps: 20 seconds is 400 sleeps and 1 second is 20. An interrupt
			// lands in the catch and skips the update silently.
			int remaining = delaySeconds * 1000;
			while (remaining > 0) {
				Thread.sleep(50L);
				remaining -= 50;
			}
			double start = System.currentTimeMillis();

			PerfTracer.getInstance();
			PerfTracer.startTrace("8e81ac");
			// colorCode is passed as given, possibly null. There is no fallback to config here.
			int result = ColorUpdater.updateCode(colorCode);
			PerfTracer.getInstance();
			PerfTracer.endTrace("8e81ac");

			double elapsed = System.currentTimeMillis() - start;
			if (result != 0) {
				String cost = String.valueOf(elapsed);
				String error = String.valueOf(result);
				Map<String, String> monitorData = new HashMap<>();
				monitorData.put("cost", cost);
				monitorData.put("error", error);
				EventReporter2.reportEvent("color_info", "update", updateScene, monitorData);
			}
		} catch (Exception ignored) {
		}
	}

	SignManager$1(SignManager owner, int delaySeconds, String colorCode, String updateScene) {
		this.owner = owner;
		this.delaySeconds = delaySeconds;
		this.colorCode = colorCode;
		this.updateScene = updateScene;
	}
}

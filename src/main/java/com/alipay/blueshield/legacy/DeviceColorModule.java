/*
 * Implements IDeviceColorModule on top of EdgeNativeBridge.scpInvokeEvent, and a fixed numeric
 * first argument picks the native operation. Color info, color labels and initialization call the
 * bridge synchronously, turn an EdgeException into an empty or -1 result, and report it through
 * EventReporter2. Label and color-code updates are gated by bits of
 * edge_device_color_update_switch and run later on TaskExecutor, after a delay chosen by scene.
 * initialize starts a pull-scene color-code update whose code is read from global config when the
 * task runs.
 */
package com.alipay.blueshield.legacy;

import android.content.Context;

import com.alipay.alipaysecuritysdk.common.legacy.config.GlobalConfig;
import com.alipay.alipaysecuritysdk.modules.y.ColorUpdater;
import com.alipay.alipaysecuritysdk.modules.y.EventReporter2;
import com.alipay.alipaysecuritysdk.modules.y.StringSanitizer;
import com.alipay.alipaysecuritysdk.modules.y.TaskExecutor;
import com.alipay.edge.legacy.face.EdgeException;
import com.alipay.edge.legacy.impl.EdgeNativeBridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceColorModule implements IDeviceColorModule {

    /**
     * Slice length in milliseconds that both update tasks sleep while waiting out their delay.
     */
    private static final int SLEEP_SECTION = 50;

	@Override
	public int finitialize() {
		// Nothing is released, and 0 is returned.
		return 0;
	}

	/**
	 * 更新色彩码
	 * @param scene
	 */
	@Override
	public void updateColorCode(String scene) {
		// A null metaInfo makes the scheduled task read edge_device_color_code from global config
		// when it runs.
		updateColorCode(scene, null);
	}

	/**
	 * Label更新
	 * @param scene
	 * @param metaInfo
	 */
	@Override
	public void updateColorLabel(final String scene, final String metaInfo) {
		try {
			// Bit 1 of the update switch turns off label updates, for example with value 1 or 3.
			if (isSwitchClose(1)) {
				return;
			}
			// metaInfo must be JSON, and its "color" field is the label to apply; a missing or
			// empty field schedules nothing, and a JSONException is printed and swallowed.
			JSONObject jsonObject = new JSONObject(metaInfo);
			String colorConfig = jsonObject.optString("color", "");
			if (colorConfig == null || colorConfig.length() == 0) {
				return;
			}
            // The static scene waits 20 seconds before updating; any other scene waits 1 second.
            int sectionSleepTime = ("static".equals(scene)) ? 20 : 1;
			TaskExecutor.getInstance().execute(
					new LabelUpdateTask(sectionSleepTime, scene, colorConfig));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	@Override
	public String getColorInfo(int version, String salt, String bizCode,
			Map<String, String> bizExt) {
		// Delegates with an empty label.
		return getColorInfo("", version, salt, bizCode, bizExt);
	}

	@Override
	public String getColorInfo(String label, int version, String salt, String bizCode,
			Map<String, String> extra) {
		// 初始化traceId
		String traceId = null;
		String appId = null;
		String extStr = "";
		String mode = null;
		// The three tracking keys are read and then removed from the caller's map, so they are not
		// merged into the monitor data below, and the caller's map no longer holds them after the
		// call.
		if (extra != null && !extra.isEmpty()) {
			traceId = extra.get("edge-traceID");
			appId = extra.get("appid");
			mode = extra.get("mode");
			extra.remove("edge-traceID");
			extra.remove("appid");
			extra.remove("mode");
		}

		double currentTimer = System.currentTimeMillis();
		int edgeMode;
		// Only "1" selects mode 1; anything else, null included, gives 0.
		if ("1".equals(mode))
			edgeMode = 1;
		else
			edgeMode = 0;

		// The native call receives the version, label, salt, bizCode bytes and mode, and its
		// result is cast to String.
		try {
			// bizCode.getBytes() uses the platform charset. A null bizCode is passed on as null.
			extStr = (String) EdgeNativeBridge.scpInvokeEvent(-385037678,
					version, label, salt, bizCode != null ? bizCode.getBytes() : null, edgeMode);
		} catch (EdgeException exception) {
            // 为保证不影响主链路，任何异常都直接吃掉
            double failTimer = System.currentTimeMillis() - currentTimer;
            // On failure the event carries the error code and retlen 0 and is keyed by the
            // sanitized salt, and the method returns an empty string instead of throwing.
            int preBizdataLength = 0;
            if (bizCode != null) {
                // bizlen counts the characters of bizCode, not the bytes sent to native code.
                preBizdataLength = bizCode.length();
            }
            Map<String, String> monitorData = new HashMap<String, String>();
            monitorData.put("cost", String.valueOf(failTimer));
            monitorData.put("error", String.valueOf(exception.getErrorCode()));
            monitorData.put("bizlen", String.valueOf(preBizdataLength));
            monitorData.put("retlen", "0");
            monitorData.put("trace", StringSanitizer.sanitize(traceId));
            monitorData.put("appid", StringSanitizer.sanitize(appId));
            monitorData.put("mode", String.valueOf(edgeMode));
            if (extra != null && !extra.isEmpty()) {
                monitorData.putAll(extra);
            }
            EventReporter2.reportEvent("color_info", "invoke",
                    StringSanitizer.sanitize(salt), monitorData);
            return "";
		}
        // Cost is wall-clock milliseconds held as a double, so it prints like "8.0".
        currentTimer = System.currentTimeMillis() - currentTimer;
        int preBizdataLength = 0;
        if (bizCode != null) {
            preBizdataLength = bizCode.length();
        }
        int finalStrLength = 0;
        if (extStr != null) {
            finalStrLength = extStr.length();
        }
        Map<String, String> monitorData = new HashMap<String, String>();
        monitorData.put("cost", String.valueOf(currentTimer));
        monitorData.put("error", "0");
        monitorData.put("bizlen", String.valueOf(preBizdataLength));
        monitorData.put("retlen", String.valueOf(finalStrLength));
        monitorData.put("trace", StringSanitizer.sanitize(traceId));
        monitorData.put("appid", StringSanitizer.sanitize(appId));
        monitorData.put("mode", String.valueOf(edgeMode));
        // Caller keys left after the removal above are added last and override fixed fields with
        // the same name.
        if (extra != null && !extra.isEmpty()) {
            monitorData.putAll(extra);
        }
        EventReporter2.reportEvent("color_info", "invoke", StringSanitizer.sanitize(salt),
                monitorData);
		// A null native result is returned as null and reported with retlen 0.
		return extStr;
	}

	/**
	 * 获取label
	 * @param traceScene
	 * @return
	 */
	@Override
	public String getColorLabel(int traceScene) {
		// Uses an empty label, with no request data and no silent data.
		return getColorLabel(traceScene, "", null, null);
	}

	/**
	 * 获取label
	 * @param traceScene
	 * @param traceSalt
	 * @return
	 */
	@Override
	public String getColorLabel(int traceScene, String traceSalt) {
		// The salt argument is passed on as the label.
		return getColorLabel(traceScene, traceSalt, null, null);
	}

	/**
	 * label日志上报带上对应的入参值
	 * @param traceScene 场景枚举
	 * @param label label场景值，例如场景值为risk://time,label可以填写进后台监控报表点进查看具体上报数据
	 * @param extStr 请求数据
	 * @param silentDataMap
	 * @return
	 */
	@Override
	public String getColorLabel(int traceScene, String label, String extStr,
			Map<String, String> silentDataMap) {
		String labelJson = "";
		try {
			// The native result is cast to String and returned; on EdgeException only the error
			// code is reported, keyed by the sanitized extStr, and an empty string is returned.
			labelJson = (String) EdgeNativeBridge.scpInvokeEvent(
					-1265978226, traceScene, label, extStr);
		} catch (EdgeException exception) {
			// 任何异常都直接吃掉
			Map<String, String> monitorData = new HashMap<String, String>();
			monitorData.put("error", String.valueOf(exception.getErrorCode()));
			EventReporter2.reportEvent("color_label", "interface",
					StringSanitizer.sanitize(extStr), monitorData);
			return labelJson;
		}
		return labelJson;
	}

	@Override
	public synchronized int initColorInfo(int color) {

		// Unlike SignManager.initColorInfo, this reports on every call; errCode stays 0 when the
		// bridge returns a null or empty salt without throwing, so such a call reports error 0 yet
		// returns -1.
		int errCode = 0;
		double currentTimer = System.currentTimeMillis();
		String salt = null;
		try {
			salt = (String) EdgeNativeBridge.scpInvokeEvent(
					402313584, color);

		} catch (EdgeException exception) {
			errCode = exception.getErrorCode();
		}

		boolean isOK = false;
		if (salt != null && salt.length() > 0) {
			isOK = true;
		}

		currentTimer = System.currentTimeMillis() - currentTimer;
		Map<String, String> monitorData = new HashMap<String, String>();
		monitorData.put("cost", String.valueOf(currentTimer));
		monitorData.put("error", String.valueOf(errCode));
		monitorData.put("salt", StringSanitizer.sanitize(salt));
		EventReporter2.reportEvent("color_info", "init", "", monitorData);

		return isOK ? 1 : -1;
	}

	@Override
	public int initialize(Context context) {
		// 每次首次调用初始化config
		updateColorCode("pull");

		// Returns 0 whether or not the update was scheduled; when it is scheduled, it runs about
		// 20 seconds later.
		return 0;
	}

	/**
	 * 色彩码更新,本地模式走配置
	 * @param scene
	 * @param metaInfo
	 */
	@Override
	public void updateColorCode(final String scene, final String metaInfo) {
		// Bit 2 of the update switch turns off color-code updates, and label updates use bit 1 of
		// the same value, so 3 turns off both.
		if (isSwitchClose(2)) {
			return;
		}
        // Pull waits 20 seconds; other scenes wait 1 second.
        int sectionSleepTime = ("pull".equals(scene)) ? 20 : 1;
		TaskExecutor.getInstance().execute(
				new ColorCodeUpdateTask(sectionSleepTime, metaInfo, scene));
	}

	/**
	 * 开关控制
	 * @param switchType 1: Label开关，2:色彩码开关
	 * @return 对应开关位被置位时返回true
	 */
	private static boolean isSwitchClose(int switchType) {
		// A null or non-numeric switch value counts as 0, which closes nothing.
		int switchNum = GlobalConfig
				.getGlobalSwitchInt("edge_device_color_update_switch", 0);
		if ((switchNum & switchType) == switchType) {
			return true;
		}
		return false;
	}

	/**
	 * Waits its delay, applies the label through ColorUpdater.updateLabel and reports a non-zero
	 * result under the color_label category.
	 */
	private class LabelUpdateTask implements Runnable {
		final int delaySeconds;
		final String updateScene;
		final String riskLabel;

		@Override
		public void run() {
			// Any exception, including an interrupt while sleeping, ends the task without a
			// report.
			try {
				// With the static scene, the 20-second delay takes 400 sleeps of 50 ms.
				int remaining = delaySeconds * 1000;
				while (remaining > 0) {
					Thread.sleep(SLEEP_SECTION);
					remaining -= SLEEP_SECTION;
				}
				double start = System.currentTimeMillis();
				int result = ColorUpdater.updateLabel(riskLabel);
				double elapsed = System.currentTimeMillis() - start;
				if (result != 0) {
					Map<String, String> monitorData = new HashMap<String, String>();
					monitorData.put("cost", String.valueOf(elapsed));
					monitorData.put("error", String.valueOf(result));
					EventReporter2.reportEvent("color_label", "update", updateScene, monitorData);
				}
			} catch (Exception ignored) {
			}
		}

		LabelUpdateTask(int delaySeconds, String updateScene, String riskLabel) {
			this.delaySeconds = delaySeconds;
			this.updateScene = updateScene;
			this.riskLabel = riskLabel;
		}
	}

	/**
	 * Waits its delay, then applies the given code, falling back to edge_device_color_code from
	 * global config when none was given.
	 */
	private class ColorCodeUpdateTask implements Runnable {
		final int delaySeconds;
		final String colorConfig;
		final String updateScene;

		@Override
		public void run() {
			try {
				int remaining = delaySeconds * 1000;
				while (remaining > 0) {
					Thread.sleep(SLEEP_SECTION);
					remaining -= SLEEP_SECTION;
				}
				// The fallback is read when the task runs, not when it was scheduled, so a config
				// change made during the delay is picked up.
				String code = colorConfig;
				if (code == null || code.length() <= 0) {
					code = GlobalConfig.getGlobalSwitch("edge_device_color_code");
				}
				// A blank code from both sources ends the task without calling the updater or
				// reporting.
				if (StringSanitizer.isBlank(code)) {
					return;
				}
				double start = System.currentTimeMillis();
				int result = ColorUpdater.updateCode(code);
				double elapsed = System.currentTimeMillis() - start;
				// Only a non-zero result is reported, together with the elapsed update time.
				if (result != 0) {
					Map<String, String> monitorData = new HashMap<String, String>();
					monitorData.put("cost", String.valueOf(elapsed));
					monitorData.put("error", String.valueOf(result));
					EventReporter2.reportEvent("color_info", "update", updateScene, monitorData);
				}
			} catch (Exception ignored) {
			}
		}

		ColorCodeUpdateTask(int delaySeconds, String colorConfig, String updateScene) {
			this.delaySeconds = delaySeconds;
			this.colorConfig = colorConfig;
			this.updateScene = updateScene;
		}
	}
}

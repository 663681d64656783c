/*
 * Singleton that produces, initializes and preprocesses color information and schedules background
 * color-code updates, registering itself as the ColorInfoProvider in SdkContext. getColorInfo and
 * initColorInfo hand the call to the static deviceColorModule when it is set; otherwise they call
 * SignJNIBridge directly. Bits of mraas_apsec_main_sign_switch enable getColorInfo and
 * preColorInfo, and bit 2 of edge_device_color_update_switch turns off color-code updates. Native
 * calls are timed with PerfTracer, and their results are reported through EventReporter2 with
 * sanitized identifiers.
 */
package com.alipay.alipaysecuritysdk.sign.legacy.manager;

import com.alipay.alipaysecuritysdk.common.legacy.config.GlobalConfig;
import com.alipay.alipaysecuritysdk.common.legacy.exception.APSecException;
import com.alipay.alipaysecuritysdk.modules.y.PerfTracer;
import com.alipay.alipaysecuritysdk.modules.y.SdkLogger;
import com.alipay.alipaysecuritysdk.modules.y.EventReporter2;
import com.alipay.alipaysecuritysdk.modules.y.SdkContext;
import com.alipay.alipaysecuritysdk.modules.y.ColorInfoProvider;
import com.alipay.alipaysecuritysdk.modules.y.StringSanitizer;
import com.alipay.alipaysecuritysdk.modules.y.TaskExecutor;
import com.alipay.alipaysecuritysdk.modules.y.ColorModuleLoader;
import com.alipay.alipaysecuritysdk.modules.y.ColorUpdater;
import com.alipay.alipaysecuritysdk.sign.legacy.bridge.SignJNIBridge;
import com.alipay.blueshield.legacy.IDeviceColorModule;
import com.alipay.blueshield.legacy.TrustedException;

import java.util.HashMap;
import java.util.Map;

public class SignManager implements ColorInfoProvider {

	/**
	 * Volatile so the double-checked null test in getInstance sees a fully assigned reference.
	 */
	private static volatile SignManager mInstance;
	public static final String UPDATE_CODE_SCENE_CONFIG = "config";
	public static final String UPDATE_CODE_SCENE_PULL = "pull";
	private static final String EDGE_TRACE_KEY = "edge-traceID";
	private static final String EDGE_APPID_KEY = "appid";
	private static final String EDGE_MODE_KEY = "mode";
	/**
	 * When non-null, getColorInfo, initColorInfo and first-time setup go to this module instead of
	 * the native bridge.
	 */
	private static IDeviceColorModule deviceColorModule;
	public static final String MODE_ENHANCE = "1";
	public static final String MODE_NORMAL = "0";
	
	/**
	 * Slice length in milliseconds that the update task sleeps while waiting out its delay.
	 */
	private static final int SLEEP_SECTION = 50;
	
	/**
	 * Set after the first init report, so initColorInfo reports only on its first call.
	 */
	private boolean isInitRecorded = false;

	private SignManager() {
	}

	/**
	 * Creates the instance lazily under a class lock, and setup runs only on the call that creates
	 * it. edge_device_color_code is read once here, and a non-empty value starts a pull-scene
	 * update, either through the module or through updateColorCode on this instance, which waits
	 * 20 seconds for the pull scene.
	 */
	public static SignManager getInstance() {
		if (mInstance == null) {
			synchronized (SignManager.class) {
				if (mInstance == null) {
					mInstance = new SignManager();
					SdkContext.getInstance().colorInfoProvider = mInstance;

					// 每次首次调用初始化config
					String deviceColorConfig = GlobalConfig
							.getGlobalSwitch("edge_device_color_code");

					// 远程模块方式加载
					if (deviceColorModule != null) {
						if (deviceColorConfig != null
								&& deviceColorConfig.length() > 0) {
							deviceColorModule.updateColorCode(UPDATE_CODE_SCENE_PULL);
						}
					} else {
						// host模块使用方式加载
						ColorModuleLoader.getInstance().load();
						// Without a remote module, the color module is loaded first, and the
						// config value itself becomes the metaInfo the update task applies.
						if (deviceColorConfig != null
								&& deviceColorConfig.length() > 0) {
							mInstance.updateColorCode(UPDATE_CODE_SCENE_PULL, deviceColorConfig);
						}
					}

				}
			}
		}
		return mInstance;
	}

	/**
	 * 开关控制
	 * 
	 * @param switchType
	 *            1: Label开关，2:色彩码开关
	 * @return 对应开关位被置位时返回true
	 */
	private boolean isSwitchClose(int switchType) {
		// A null or non-numeric switch value counts as 0, which closes nothing.
		// Bit tests: a value of 3 closes both label (1) and color code (2); a value of 2 closes
		// only color code.
		int switchNum = GlobalConfig
				.getGlobalSwitchInt("edge_device_color_update_switch", 0);
		if ((switchNum & switchType) == switchType) {
			return true;
		}
		return false;
	}

	/**
	 * 根据业务输入构造色彩信息
	 *
	 * @param colorCodeVersion
	 * @param bizId
	 * @param bizData
	 *            业务方输入的数据
	 * @param extra
	 *            透传的扩展字段
	 * @return
	 * @throws APSecException
	 */
	@Override
	public synchronized String getColorInfo(int colorCodeVersion, String bizId,
											String bizData, Map<String, String> extra) throws APSecException {

		// getGlobalSwitchInt默认值为7，第1位为获取色彩信息开关
		int globalSwitch = GlobalConfig.getGlobalSwitchInt("mraas_apsec_main_sign_switch", 7);
		// Bit 1 of the main sign switch gates this call; the default 7 leaves it on, while a value
		// such as 6 (binary 110) makes it return an empty string without reaching native code.
		if ((globalSwitch & 1) != 1) {
			return "";
		}

		// 远程模块方式加载
		if (deviceColorModule != null) {
			// A TrustedException from the module is rethrown as APSecException with the same code
			// and message.
			try {
				return deviceColorModule.getColorInfo(colorCodeVersion,
						bizId, bizData, extra);
			} catch (TrustedException e) {
				throw new APSecException(e.getErrorCode(), e.getErrorMessage());
			}
		}
		SdkLogger.info("SEC_SDK-sign", "getColorInfo start");
		String finalStr;
		String traceId = null;
		String appid = null;
		String mode = null;
		// Trace id, appid and mode are read from extra only for monitoring and mode selection; the
		// keys remain in the map.
		if (extra != null && !extra.isEmpty()) {
			traceId = extra.get(SignManager.EDGE_TRACE_KEY);
			appid = extra.get(SignManager.EDGE_APPID_KEY);
			mode = extra.get(SignManager.EDGE_MODE_KEY);
		}
		// The start time is held as a double, so the reported cost prints like "12.0".
		double currentTimer = System.currentTimeMillis();
		int edgeMode;
		// Only the string "1" selects enhanced mode 1; null, "0" or any other value gives normal
		// mode 0.
		if (MODE_ENHANCE.equals(mode))
			edgeMode = 1;
		else
			edgeMode = 0;
		try {
			PerfTracer.startTrace("05f445");
			finalStr = SignJNIBridge.getColorInfo(colorCodeVersion, bizId,
					bizData, edgeMode);
			PerfTracer.endTrace("05f445");
		} catch (APSecException exception) {
			// 上报失败信息后继续抛出
			currentTimer = System.currentTimeMillis() - currentTimer;
			int preBizdataLength = 0;
			if (bizData != null) {
				preBizdataLength = bizData.length();
			}
			Map<String, String> monitorData = new HashMap<String, String>();
			monitorData.put("cost", String.valueOf(currentTimer));
			monitorData.put("error", String.valueOf(exception.getErrorCode()));
			monitorData.put("bizlen", String.valueOf(preBizdataLength));
			monitorData.put("retlen", "0");
			monitorData.put("trace", StringSanitizer.sanitize(traceId));
			monitorData.put("appid", StringSanitizer.sanitize(appid));
			monitorData.put("mode", String.valueOf(edgeMode));
			if (extra != null && !extra.isEmpty()) {
				// Entries from extra are added last, so any key they share with a fixed field
				// replaces that field.
				monitorData.putAll(extra);
			}
			EventReporter2.reportEvent("color_info", "invoke",
					StringSanitizer.sanitize(bizId), monitorData);
			SdkLogger.info("SEC_SDK-sign", "getColorInfo end " + monitorData);
			throw exception;
		}
		// Elapsed milliseconds since the start timestamp, covering the native call and its
		// tracing.
		currentTimer = System.currentTimeMillis() - currentTimer;
		int preBizdataLength = 0;
		if (bizData != null) {
			preBizdataLength = bizData.length();
		}
		int finalStrLength = 0;
		if (finalStr != null) {
			finalStrLength = finalStr.length();
		}
		Map<String, String> monitorData = new HashMap<String, String>();
		monitorData.put("cost", String.valueOf(currentTimer));
		monitorData.put("error", "0");
		monitorData.put("bizlen", String.valueOf(preBizdataLength));
		monitorData.put("retlen", String.valueOf(finalStrLength));
		monitorData.put("trace", StringSanitizer.sanitize(traceId));
		monitorData.put("appid", StringSanitizer.sanitize(appid));
		monitorData.put("mode", String.valueOf(edgeMode));
		// Logged before extra is merged, so the log line shows only the fixed fields while the
		// report also carries extra.
		SdkLogger.info("SEC_SDK-sign", "getColorInfo end " + monitorData);
		if (extra != null && !extra.isEmpty()) {
			monitorData.putAll(extra);
		}
		EventReporter2.reportEvent("color_info", "invoke", StringSanitizer.sanitize(bizId),
				monitorData);
		// finalStr can be null; retlen is then 0 and null is returned as is.
		return finalStr;
	}

	/**
	 * 初始化色彩信息
	 *
	 * @param color
	 * @return 成功返回1，失败返回-1
	 */
	public synchronized int initColorInfo(int color) {
		// 远程模块方式加载
		if (deviceColorModule != null) {
			// A TrustedException from the module is logged and mapped to -1 instead of
			// propagating.
			try {
				return deviceColorModule.initColorInfo(color);
			} catch (TrustedException e) {
				SdkLogger.error("SEC_SDK-sign", "initColorInfo error " + e.getErrorMessage());
				return -1;
			}
		}

		SdkLogger.info("SEC_SDK-sign", "initColorInfo start");

		// errCode stays 0 when the native call returns a null or empty salt without throwing, so
		// the report can show error 0 while the method returns -1.
		int errCode = 0;
		double currentTimer = System.currentTimeMillis();
		String salt = null;
		try {
			PerfTracer.startTrace("25f523");
			String appId = SdkContext.getInstance().appId;
			// The app id is taken from SdkContext and passed to the native initializer together
			// with the color value.
			salt = SignJNIBridge.initColorInfo(color, appId);
			PerfTracer.endTrace("25f523");
		} catch (APSecException exception) {
			errCode = exception.getErrorCode();
		}

		boolean isOK = false;
		if (salt != null && salt.length() > 0) {
			isOK = true;
		}

		SdkLogger.info("SEC_SDK-sign", "initColorInfo end - errCode : " + errCode + " salt length : "
				+ (salt != null ? salt.length() : 0));

		// Only the first call reports cost, error and the sanitized salt, and later calls only
		// log; because the method is synchronized, one thread at a time checks and sets the flag.
		if (!isInitRecorded) {
			currentTimer = System.currentTimeMillis() - currentTimer;
			Map<String, String> monitorData = new HashMap<String, String>();
			monitorData.put("cost", String.valueOf(currentTimer));
			monitorData.put("error", String.valueOf(errCode));
			monitorData.put("salt", StringSanitizer.sanitize(salt));
			EventReporter2.reportEvent("color_info", "init", "", monitorData);
			isInitRecorded = true;
		}

		return isOK ? 1 : -1;
	}

	/**
	 * 依据密钥和盐值进行色彩码的预处理
	 *
	 * @param color
	 * @return
	 */
	public String preColorInfo(int color, String rawInfo) {
		// Bit 2 of the same main switch gates preprocessing; with 5 (binary 101) this returns an
		// empty string while getColorInfo still runs.
		int globalSwitch = GlobalConfig.getGlobalSwitchInt("mraas_apsec_main_sign_switch", 7);
		if ((globalSwitch & 2) != 2) {
			return "";
		}
		PerfTracer.startTrace("f379d2");
		String preStr = SignJNIBridge.preColorInfo(color, rawInfo);
		PerfTracer.endTrace("f379d2");
		return preStr;
	}

	/**
	 * 更新色彩码 供主端模块使用
	 *
	 * @param scene
	 *            pull、config 等场景
	 * @param metaInfo
	 */
	@Override
	public void updateColorCode(final String scene, final String metaInfo) {
		// Returns without scheduling anything when bit 2 of edge_device_color_update_switch is
		// set, for example with value 2 or 3.
		if (isSwitchClose(2)) {
			return;
		}
		// The pull scene waits 20 seconds before updating; config and any other scene wait 1
		// second.
		int sectionSleepTime = (UPDATE_CODE_SCENE_PULL.equals(scene)) ? 20
				: 1;

		// The update runs on TaskExecutor, so this method returns before the code is applied.
		TaskExecutor.getInstance()
				.execute(new ColorCodeUpdateTask(sectionSleepTime, metaInfo, scene));
	}

	/**
	 * Background job that waits its delay, applies the stored code through ColorUpdater.updateCode
	 * and reports a non-zero result.
	 */
	private final class ColorCodeUpdateTask implements Runnable {
		final int delaySeconds;
		final String colorCode;
		final String updateScene;

		@Override
		public final void run() {
			// Any exception, including an interrupt during the sleep, ends the task silently with
			// no report.
			try {
				// The delay is slept in 50 ms slices: 20 seconds takes 400 sleeps and 1 second
				// takes 20.
				int remaining = delaySeconds * 1000;
				while (remaining > 0) {
					Thread.sleep(SLEEP_SECTION);
					remaining -= SLEEP_SECTION;
				}
				double start = System.currentTimeMillis();

				PerfTracer.startTrace("8e81ac");
				// The stored string is passed on as is, with no fallback to global config, unlike
				// the task in DeviceColorModule.
				int result = ColorUpdater.updateCode(colorCode);
				PerfTracer.endTrace("8e81ac");

				double elapsed = System.currentTimeMillis() - start;
				// Zero means success and is not reported; any other value is reported under the
				// task's scene.
				if (result != 0) {
					Map<String, String> monitorData = new HashMap<>();
					monitorData.put("cost", String.valueOf(elapsed));
					monitorData.put("error", String.valueOf(result));
					EventReporter2.reportEvent("color_info", "update", updateScene, monitorData);
				}
			} catch (Exception ignored) {
			}
		}

		ColorCodeUpdateTask(int delaySeconds, String colorCode, String updateScene) {
			this.delaySeconds = delaySeconds;
			this.colorCode = colorCode;
			this.updateScene = updateScene;
		}
	}
}

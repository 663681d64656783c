/*
 * Produces one-time passwords through a native bridge and can cross-check them in the background.
 * initialize records the bridge status and the shared crypto instance as the envelope module does,
 * then keeps the application context. Both getOtp methods send the hash method id, key bytes,
 * observe data string, start time, interval and digit count to one bridge event. They return its
 * string, or null on failure. The private test methods are gated by a feature toggle; each queues
 * a task that recomputes the code with mEngine and reports whether it matches the original.
 */
package com.alipay.blueshield.legacy;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.alipaysecuritysdk.modules.y.CryptoInstance;
import com.alipay.alipaysecuritysdk.modules.y.CryptoManager;
import com.alipay.alipaysecuritysdk.modules.y.EventReporter2;
import com.alipay.alipaysecuritysdk.modules.y.FeatureToggle;
import com.alipay.alipaysecuritysdk.modules.y.SdkLogger;
import com.alipay.alipaysecuritysdk.modules.y.StatReporter;
import com.alipay.alipaysecuritysdk.modules.y.SteeException;
import com.alipay.alipaysecuritysdk.modules.y.TaskExecutor;
import com.alipay.edge.legacy.face.EdgeException;
import com.alipay.edge.legacy.impl.EdgeNativeBridge;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class SafeOtpModule implements ISafeOtpModule {

	private static final Object LOCK = new Object();

	/**
	 * Read by tasks on executor threads, hence volatile; each task returns early while it is null.
	 */
	volatile ITrustedEngineModule.ITrustedEngine mEngine = null;
	private boolean createFailed = false;
	Context mContext = null;
	CryptoInstance cryptoInstance = null;
	private int initStatus = -1;

	@Override
	public int initialize(Context context) {

		long beginTime = System.currentTimeMillis();
		int errorCode = 0;
		int invokeError;
		// A thrown call leaves initStatus unchanged. A first failure therefore yields the
		// exception's code, while a failure after an earlier status of 0 yields 0.
		try {
			initStatus = (Integer) EdgeNativeBridge.scpInvokeEvent(
					-1904161268);
			invokeError = -1;
		} catch (EdgeException e) {
			invokeError = e.getErrorCode();
		}

		if (initStatus != 0) {
			errorCode = invokeError;
		}

		cryptoInstance = CryptoManager.getInstance().getCrypto();
		if (cryptoInstance == null) {
			errorCode = -2;
		}

		if (errorCode != 0) {
			SdkLogger.error("SEC_SDK-ttm", "安全OTP初始化失败：", new TrustedException(errorCode));
		}

		long endTime = System.currentTimeMillis();

		if (TrustedTerminalUtils.shouldSample(errorCode)) {
			HashMap<String, String> stats = new HashMap<String, String>();
			stats.put("cost", String.valueOf(endTime - beginTime));
			stats.put("error", String.valueOf(errorCode));
			EventReporter2.report("SafeOtpModule", "initialize",
					String.valueOf(initStatus), stats);
		}

		// Stored last, after reporting, and the background tasks pass it to
		// testCreateSteeInstance, so initialize must run before them. A null context throws here
		// after every other step has already run.
		mContext = context.getApplicationContext();
		return errorCode;
	}

	@Override
	public int finitialize() {
		return 0;
	}

	@Override
	public String getOtpCommon(int hashMethodID, String key,
			String observeDataStr, long startTimeSec, int intervalSec,
			int digitNum) {
		long beginTime = System.currentTimeMillis();
		String otp = null;
		int errorCode = 0;
		try {
			// A null key throws NullPointerException out of this method. The bridge receives the
			// key's UTF-8 bytes and a trailing 0.
			byte[] keyBytes = key.getBytes("UTF-8");
			otp = (String) EdgeNativeBridge.scpInvokeEvent(-1572659691,
					hashMethodID, keyBytes, observeDataStr, startTimeSec,
					intervalSec, digitNum, 0);
		} catch (EdgeException e) {
			SdkLogger.error("SEC_SDK-ttm", "获取Common OTP失败：", new TrustedException(e.getErrorCode()));
			errorCode = e.getErrorCode();
		} catch (UnsupportedEncodingException e) {
			//编码错误
			errorCode = -1;
		}

		long endTime = System.currentTimeMillis();
		if (TrustedTerminalUtils.shouldSample(errorCode)) {
			HashMap<String, String> stats = new HashMap<String, String>();
			stats.put("cost", String.valueOf(endTime - beginTime));
			stats.put("error", String.valueOf(errorCode));
			EventReporter2
					.report("SafeOtpModule", "getOtpCommon",
							String.valueOf(initStatus), stats);
		}

		// Null whenever the bridge call failed or the encoding step threw.
		return otp;
	}

	@Override
	public String getOtpCommonWithSecret(int hashMethodID, byte[] secret,
			String observeDataStr, long startTimeSec, int intervalSec,
			int digitNum) {
		long beginTime = System.currentTimeMillis();
		String otp = null;
		int errorCode = 0;
		try {
			// Same event as getOtpCommon, but the raw secret is passed and the trailing argument
			// is 1. The sample is reported under the getOtpCommon name.
			otp = (String) EdgeNativeBridge.scpInvokeEvent(-1572659691,
					hashMethodID, secret, observeDataStr, startTimeSec,
					intervalSec, digitNum, 1);
		} catch (EdgeException e) {
			SdkLogger.error("SEC_SDK-ttm", "获取Common OTP失败：", new TrustedException(e.getErrorCode()));
			errorCode = e.getErrorCode();
		}

		long endTime = System.currentTimeMillis();
		if (TrustedTerminalUtils.shouldSample(errorCode)) {
			HashMap<String, String> stats = new HashMap<String, String>();
			stats.put("cost", String.valueOf(endTime - beginTime));
			stats.put("error", String.valueOf(errorCode));
			EventReporter2
					.report("SafeOtpModule", "getOtpCommon",
							String.valueOf(initStatus), stats);
		}

		return otp;
	}

	final void testCreateSteeInstance(Context context) {
	}

	// 开启了VM OTP后，在后台用STEE重新计算SM3 OTP并上报与原OTP的比对结果
	private void testSteeOtpSm3(final String orgOtp, final String seed,
			final String question, final long movingFactor,
			final int codeDigits) {
		// Runs only when the toggle is on, createFailed is false and the original code is
		// non-empty. The recomputation happens on the executor, so the caller is not delayed.
		if (FeatureToggle.isEnabled(FeatureToggle.Feature.STEE_VM_OTP)
				&& !createFailed && !TextUtils.isEmpty(orgOtp)) {
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// Each task calls testCreateSteeInstance first, then stops if mEngine is still
					// null.
					testCreateSteeInstance(mContext);
					if (mEngine == null) {
						return;
					}
					long startTime = System.currentTimeMillis();
					String calcOtp = null;
					boolean equal;
					try {
						calcOtp = (String) mEngine.invoke(
								"stee_ta_c5b026a3c23ec27b120220713L",
								String.class, seed, question, movingFactor,
								codeDigits);
						equal = orgOtp.equals(calcOtp);
					} catch (Throwable e) {
						// Any Throwable is reported with stee_otp_equal 0. A SteeException
						// supplies its own code and anything else gives -100; calcOtp stays null
						// if invoke threw.
						int rtv = (e instanceof SteeException) ? ((SteeException) e).errorCode
								: -100;
						Map<String, String> stats = new HashMap<String, String>();
						stats.put("stee_use_time",
								String.valueOf(System.currentTimeMillis()
										- startTime));
						stats.put("stee_rtv", String.valueOf(rtv));
						stats.put("stee_otp_org", orgOtp);
						stats.put("stee_otp_stee", calcOtp);
						stats.put("stee_otp_equal", "0");
						StatReporter.report("stee", "otp_sm3_test", stats);
						return;
					}
					Map<String, String> stats = new HashMap<String, String>();
					stats.put("stee_use_time",
							String.valueOf(System.currentTimeMillis()
									- startTime));
					stats.put("stee_rtv", "0");
					stats.put("stee_otp_org", orgOtp);
					stats.put("stee_otp_stee", calcOtp);
					// Reported with rtv 0 whether or not the codes match; only stee_otp_equal
					// tells the two cases apart.
					stats.put("stee_otp_equal", equal ? "1" : "0");
					StatReporter.report("stee", "otp_sm3_test", stats);
				}
			});
		}
	}

	// 开启了VM OTP后，在后台用STEE重新计算SHA1 OTP并上报与原OTP的比对结果
	private void testSteeOtpSHA1(final String orgOtp, final byte[] secret,
			final long movingFactor, final int codeDigits) {
		// Also requires a non-null secret, since secret.length is passed to the engine inside the
		// task.
		if (FeatureToggle.isEnabled(FeatureToggle.Feature.STEE_VM_OTP)
				&& !createFailed
				&& !TextUtils.isEmpty(orgOtp) && secret != null) {
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					testCreateSteeInstance(mContext);
					if (mEngine == null) {
						return;
					}
					long startTime = System.currentTimeMillis();
					String calcOtp = null;
					boolean equal;
					try {
						calcOtp = (String) mEngine.invoke(
								"stee_ta_c5b026a3c23ec27b220220713L",
								String.class,
								secret, secret.length, movingFactor, codeDigits);
						equal = orgOtp.equals(calcOtp);
					} catch (Throwable e) {
						int rtv = (e instanceof SteeException) ? ((SteeException) e).errorCode
								: -100;
						Map<String, String> stats = new HashMap<String, String>();
						stats.put("stee_use_time",
								String.valueOf(System.currentTimeMillis()
										- startTime));
						stats.put("stee_rtv", String.valueOf(rtv));
						stats.put("stee_otp_org", orgOtp);
						stats.put("stee_otp_stee", calcOtp);
						stats.put("stee_otp_equal", "0");
						// Reported under otp_sm3_sha1_test, unlike the SM3 test's otp_sm3_test, so
						// the two comparisons stay apart.
						StatReporter.report("stee", "otp_sm3_sha1_test", stats);
						return;
					}
					Map<String, String> stats = new HashMap<String, String>();
					stats.put("stee_use_time",
							String.valueOf(System.currentTimeMillis()
									- startTime));
					stats.put("stee_rtv", "0");
					stats.put("stee_otp_org", orgOtp);
					stats.put("stee_otp_stee", calcOtp);
					stats.put("stee_otp_equal", equal ? "1" : "0");
					StatReporter.report("stee", "otp_sm3_sha1_test", stats);
				}
			});
		}
	}
}

/*
 * Guards a native component behind the isInited flag. initialize asks the bridge for a boolean,
 * returns 2 when it is false, and otherwise loads the component through loadTa, which reports load
 * time and result. nnSecRunStee forwards buffer addresses, sizes and a file descriptor to one
 * bridge event and returns its integer result; bridge failures are thrown back to the caller.
 * finitialize asks the bridge to unload and then clears the flag.
 */
package com.alipay.blueshield.legacy;

import android.content.Context;

import com.alipay.alipaysecuritysdk.modules.y.EventReporter2;
import com.alipay.alipaysecuritysdk.modules.y.StatReporter;
import com.alipay.edge.legacy.face.EdgeException;
import com.alipay.edge.legacy.impl.EdgeNativeBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * isInited is set only after loadTa returns 0, so a failed load is tried again on the next
 * initialize call, and finitialize clears it, so a later initialize loads again.
 */
public class ModelProtectModule implements IModelProtectModule {
	private static final Object LOCK = new Object();
	// 是否已经完成了初始化
	private boolean isInited = false;

	@Override
	public int initialize(Context context) {
		if (isInited) {
			// Already loaded, so there is no bridge call and the result is success.
			return 0;
		} else {
			try {
				boolean fromRemote = (Boolean) EdgeNativeBridge
						.scpInvokeEvent(
								804497118);
				// A false answer returns 2 without loading and without setting isInited, so the
				// next call asks the bridge again.
				if (!fromRemote) {
					return 2;
				}
				int ret = loadTa();
				if (ret == 0) {
					isInited = true;
				}
				return ret;
			} catch (EdgeException e) {
				e.printStackTrace();
				return e.getErrorCode();
			}
		}
	}

	@Override
	public int finitialize() {
		try {
			EdgeNativeBridge.scpInvokeEvent(-1205199742);
			// Cleared only when the unload event does not throw; the method returns 0 either way.
			isInited = false;
		} catch (EdgeException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public int nnSecRunStee(long bgModelAddr, long bgModelSize,
			int bgModelFd, long envMapAddr, int envMapSize, long depthMapAddr,
			int depthMapSize, long cipherRgbImageAddr, int cipherRgbImageSize)
			throws EdgeException {

		int rst = 0;
		long startTime = System.currentTimeMillis();

		try {
			rst = (Integer) EdgeNativeBridge.scpInvokeEvent(
					1559447622, bgModelAddr, bgModelSize, bgModelFd,
					envMapAddr, envMapSize, depthMapAddr, depthMapSize,
					cipherRgbImageAddr, cipherRgbImageSize);
		} catch (EdgeException e) {
			// The exception is rethrown with the same code and message. As a result, the timing
			// report below runs only on success and always records error 0.
			rst = e.getErrorCode();
			throw new EdgeException(rst, e.getMessage());
		}

		long endTime = System.currentTimeMillis();

		if (TrustedTerminalUtils.shouldSample(0)) {
			HashMap<String, String> stats = new HashMap<String, String>();
			stats.put("cost", String.valueOf(endTime - startTime));
			stats.put("error", "0");
			EventReporter2.report("ModelProtectModule",
					"nnSecRunStee", String.valueOf(0), stats);
		}

		return rst;
	}

	private int loadTa() {
		long startTime = System.currentTimeMillis();
		int rst = 0;
		try {
			// The finally block reports timing and the returned or thrown code on every call,
			// failures included.
			rst = (Integer) EdgeNativeBridge.scpInvokeEvent(-365867877);
		} catch (EdgeException e) {
			rst = e.getErrorCode();
		} finally {
			Map<String, String> stats = new HashMap<String, String>();
			stats.put("stee_use_time",
					String.valueOf(System.currentTimeMillis() - startTime));
			stats.put("stee_rtv", String.valueOf(rst));
			stats.put("stee_from", "abs");
			stats.put("stee_ta_name", "dynamic_base_ta");
			StatReporter.report("stee", "core_init", stats);
		}
		return rst;
	}
}

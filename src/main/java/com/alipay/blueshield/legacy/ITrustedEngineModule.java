package com.alipay.blueshield.legacy;

import com.alipay.alipaysecuritysdk.modules.y.SteeException;

/**
 * Trusted engine module; its engines run named trusted applications.
 */
public interface ITrustedEngineModule {

	interface ITrustedEngine {
		Object invoke(String method, Class<?> returnType, Object... args) throws SteeException;
	}
}

package com.alipay.blueshield.legacy;

import android.content.Context;

/**
 * Envelope crypto: data under a session key, the session key under a master key.
 */
public interface IEvelopeCryptoModule {

	int initialize(Context context);

	int finitialize();

	EvelopeCryptoResult encrypt(EvelopeCryptoParams params, byte[] data);

	EvelopeCryptoResult encrypt(EvelopeCryptoParams params, String scene, byte[] data);

	EvelopeCryptoResult decrypt(EvelopeCryptoParams params, byte[] data);

	EvelopeCryptoResult decrypt(EvelopeCryptoParams params, String scene, byte[] cryptoData);
}

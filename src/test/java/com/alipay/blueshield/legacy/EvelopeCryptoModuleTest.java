/*
 * Round-trips data through EvelopeCryptoModule. Encrypt under a 16-byte master key returns
 * ciphertext plus a session key and IV, which the caller copies into the params before decrypting.
 * Both calls come with and without a scene string. Null or empty data and null params give null,
 * and decrypting with a different master key gives a nonzero error code and null data.
 */
package com.alipay.blueshield.legacy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EvelopeCryptoModuleTest {
	private final EvelopeCryptoModule module = new EvelopeCryptoModule();
	private final byte[] plain = "envelope data".getBytes(StandardCharsets.UTF_8);

	/**
	 * A 16-byte master key with every byte set to fill, so fills 1 and 2 give two different keys.
	 */
	private static EvelopeCryptoParams aesMaster(byte fill) {
		EvelopeCryptoParams params = new EvelopeCryptoParams();
		params.masterKey = new byte[16];
		Arrays.fill(params.masterKey, fill);
		return params;
	}

	@Test
	public void encryptThenDecryptGivesPlainBack() {
		assertEquals(0, module.initialize(RuntimeEnvironment.getApplication()));
		EvelopeCryptoParams params = aesMaster((byte) 1);
		EvelopeCryptoResult sealed = module.encrypt(params, "scene", plain);
		assertEquals(0, sealed.errorCode);
		assertFalse(Arrays.equals(plain, sealed.cryptoData));
		// Decrypt needs the session key and IV that encrypt returned.
		params.sessionKey = sealed.sessionKey;
		params.seesionIV = sealed.seesionIV;
		EvelopeCryptoResult opened = module.decrypt(params, "scene", sealed.cryptoData);
		assertEquals(0, opened.errorCode);
		assertArrayEquals(plain, opened.cryptoData);
	}

	@Test
	public void noDataGivesNullAndWrongMasterKeyFails() {
		EvelopeCryptoParams params = aesMaster((byte) 1);
		assertNull(module.encrypt(params, null));
		assertNull(module.encrypt(params, new byte[0]));
		assertNull(module.decrypt(params, null));
		assertNull(module.encrypt(null, plain));
		EvelopeCryptoResult sealed = module.encrypt(params, plain);
		// The session key and IV are correct, but the master key is filled with 2 instead of 1.
		EvelopeCryptoParams wrong = aesMaster((byte) 2);
		wrong.sessionKey = sealed.sessionKey;
		wrong.seesionIV = sealed.seesionIV;
		EvelopeCryptoResult opened = module.decrypt(wrong, sealed.cryptoData);
		assertNotEquals(0, opened.errorCode);
		assertNull(opened.cryptoData);
	}
}

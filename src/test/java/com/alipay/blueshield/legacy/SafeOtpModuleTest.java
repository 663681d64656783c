/*
 * Compares SafeOtpModule's one-time codes with a reference computed here with javax.crypto Mac.
 * The module takes an algorithm id (0 for SHA1 and 1 for SHA256 here), a key or secret, a start
 * time in seconds, a step length and a digit count. The step index is the elapsed time divided by
 * the step length. A zero step or the unknown algorithm id 99 gives null.
 */
package com.alipay.blueshield.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SafeOtpModuleTest {
	private static final int SHA1 = 0;
	private static final int SHA256 = 1;
	private final SafeOtpModule module = new SafeOtpModule();

	/** RFC 6238 (RFC 4226 truncation) for time step t. */
	private static String totp(String algo, byte[] key, long t, int digits) throws Exception {
		Mac mac = Mac.getInstance(algo);
		mac.init(new SecretKeySpec(key, algo));
		byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(t).array());
		int o = h[h.length - 1] & 0xf;
		long bin = ByteBuffer.wrap(h, o, 4).getInt() & 0x7fffffffL;
		return String.format("%0" + digits + "d", bin % (long) Math.pow(10, digits));
	}

	@Test
	public void otpMatchesRfc6238PerInterval() throws Exception {
		assertEquals(0, module.initialize(RuntimeEnvironment.getApplication()));
		String key = "12345678901234567890";
		// Seconds since the epoch; the start offsets sit mid-step, so the expected step index
		// holds however long the test takes.
		long now = System.currentTimeMillis() / 1000;
		// started 50 s ago with 100 s steps: step 0; 150 s ago: step 1
		String first = module.getOtpCommon(SHA1, key, null, now - 50, 100, 8);
		assertTrue(first.matches("\\d{8}"));
		assertEquals(first, module.getOtpCommon(SHA1, key, null, now - 50, 100, 8));
		String next = module.getOtpCommon(SHA1, key, null, now - 150, 100, 8);
		assertNotEquals(first, next);
		// The module takes the key as a String, so the reference HMAC uses its UTF-8 bytes, with
		// steps 0 and 1.
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		assertEquals(totp("HmacSHA1", keyBytes, 0, 8), first);
		assertEquals(totp("HmacSHA1", keyBytes, 1, 8), next);
	}

	@Test
	public void otpWithSecretAndBadParameters() throws Exception {
		byte[] secret = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
		long now = System.currentTimeMillis() / 1000;
		// Started 10 s ago with 30 s steps gives step 0 and a 6-digit code for the raw secret.
		assertEquals(totp("HmacSHA256", secret, 0, 6),
				module.getOtpCommonWithSecret(SHA256, secret, "", now - 10, 30, 6));
		// A zero step length and an unknown algorithm id each give null rather than an exception.
		assertNull(module.getOtpCommonWithSecret(SHA256, secret, null, now, 0, 6));
		assertNull(module.getOtpCommon(99, "key", null, now, 30, 6));
	}
}

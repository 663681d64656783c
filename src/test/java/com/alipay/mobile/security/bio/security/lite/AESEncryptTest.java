package com.alipay.mobile.security.bio.security.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.Arrays;
import java.util.Base64;

// A JVM loads libbio_crypto into one class loader only: tests reaching it keep the default config, so
// Robolectric runs them all in one sandbox (another @Config/@LooperMode would need a class loader of its own).
@RunWith(RobolectricTestRunner.class)
public class AESEncryptTest {
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private static final String BASE64_KEY = Base64.getEncoder().encodeToString(KEY);

    @Test
    public void encryptThenDecryptGivesThePlainBytesForBothKeyForms() {
        byte[] plain = "face sample 人脸".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = AESEncrypt.encrypt(plain, KEY);
        assertFalse(Arrays.equals(plain, encrypted));
        assertArrayEquals(plain, AESEncrypt.decrypt(encrypted, KEY));
        // Same mode for the Base64 key form.
        byte[] fromString = AESEncrypt.encrypt("face sample 人脸", BASE64_KEY);
        assertArrayEquals(encrypted, fromString);
        assertArrayEquals(plain, AESEncrypt.decrypt(fromString, BASE64_KEY));
    }

    @Test
    public void badKeysThrowToTheCaller() {
        byte[] encrypted = AESEncrypt.encrypt(new byte[]{1, 2, 3}, KEY);
        assertThrows(InvalidKeyException.class, () -> AESEncrypt.encrypt(new byte[]{1}, new byte[5]));
        assertThrows(GeneralSecurityException.class,
                () -> AESEncrypt.decrypt(encrypted, "fedcba9876543210".getBytes(StandardCharsets.US_ASCII)));
        assertThrows(IllegalArgumentException.class, () -> AESEncrypt.decrypt(encrypted, "not base64!"));
    }
}

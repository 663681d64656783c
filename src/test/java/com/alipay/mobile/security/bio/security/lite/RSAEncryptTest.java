/*
 * Checks the RSA helper in two ways. Keys rebuilt from the Base64 of their standard encodings must
 * encrypt and decrypt with each other in both directions, including against a plain JCA cipher.
 * Malformed keys, malformed text and a mismatched key must surface as exceptions to the caller.
 */
package com.alipay.mobile.security.bio.security.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.Cipher;

// A JVM loads libbio_crypto into one class loader only: tests reaching it keep the default config, so
// Robolectric runs them all in one sandbox (another @Config/@LooperMode would need a class loader of its own).
@RunWith(RobolectricTestRunner.class)
public class RSAEncryptTest {
    private static final byte[] PLAIN = {'s', 'e', 'c', 'r', 'e', 't'};

    private static KeyPair newPair() throws Exception {
        // Uses the provider's default key size, and each call makes an unrelated pair, which the
        // mismatch check further down relies on.
        return KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    @Test
    public void keysLoadedFromBase64RoundTripBothWays() throws Exception {
        KeyPair pair = newPair();
        Base64.Encoder base64 = Base64.getEncoder();
        // getEncoded on a public key gives its X.509 SubjectPublicKeyInfo bytes and on a private
        // key its PKCS#8 bytes, so these strings are what the loaders must parse.
        RSAPublicKey publicKey = RSAEncrypt.loadPublicKeyByStr(base64.encodeToString(pair.getPublic().getEncoded()));
        RSAPrivateKey privateKey = RSAEncrypt.loadPrivateKeyByStr(base64.encodeToString(pair.getPrivate().getEncoded()));

        assertArrayEquals(PLAIN, RSAEncrypt.decrypt(privateKey, RSAEncrypt.encrypt(publicKey, PLAIN)));
        // A stock "RSA" cipher decrypting with the public key shows that the helper's private-key
        // encryption produces standard RSA output, not a private format.
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        assertArrayEquals(PLAIN, cipher.doFinal(RSAEncrypt.encrypt(privateKey, PLAIN)));
    }

    @Test
    public void badKeysThrowToTheCaller() throws Exception {
        KeyPair pair = newPair();
        String publicText = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        // An X.509 public encoding is not a valid PKCS#8 private key, so the private loader must
        // throw rather than return a key.
        assertThrows(InvalidKeySpecException.class, () -> RSAEncrypt.loadPrivateKeyByStr(publicText));
        assertThrows(IllegalArgumentException.class, () -> RSAEncrypt.loadPublicKeyByStr("not base64!"));
        byte[] encrypted = RSAEncrypt.encrypt((RSAPublicKey) pair.getPublic(), PLAIN);
        // The private key comes from a second, fresh pair. The broad GeneralSecurityException lets
        // any of its subclasses, for example a padding failure, satisfy the check.
        assertThrows(GeneralSecurityException.class,
                () -> RSAEncrypt.decrypt((RSAPrivateKey) newPair().getPrivate(), encrypted));
    }
}

/*
 * Declares RSA encryption with either key, decryption with a private key, and parsing of key
 * strings into java.security key objects, all implemented natively after the static block loads
 * the library.
 */
package com.alipay.mobile.security.bio.security.lite;

import com.drabelio.Protected;

import loader.NativeLoader;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

@Protected
public class RSAEncrypt {
    static {
        NativeLoader.load();
    }

    public native static byte[] encrypt(RSAPublicKey publicKey, byte[] plainTextBytes);

    public native static byte[] encrypt(RSAPrivateKey privateKey, byte[] plainTextBytes);

    public native static byte[] decrypt(RSAPrivateKey privateKey, byte[] encryptedBytes);

    public native static RSAPublicKey loadPublicKeyByStr(String base64PublicKeyString);

    public native static RSAPrivateKey loadPrivateKeyByStr(String base64PrivateKeyString);
}

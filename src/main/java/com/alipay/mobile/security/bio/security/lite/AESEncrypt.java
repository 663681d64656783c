/*
 * Declares AES encryption and decryption with the key given as bytes or as a string, all
 * implemented natively after the static block loads the library.
 */
package com.alipay.mobile.security.bio.security.lite;

import com.drabelio.Protected;

import loader.NativeLoader;

@Protected
public class AESEncrypt {

    static {
        NativeLoader.load();
    }

    public native static byte[] encrypt(byte[] plainBytes, byte[] aesKey);

    public native static byte[] encrypt(String plainString, String base64Key);

    public native static byte[] decrypt(byte[] plainBytes, byte[] aesKey);

    public native static byte[] decrypt(byte[] plainBytes, String base64Key);
}

/*
 * Holds one process-wide CryptoInstance, created eagerly with the class, so every getCrypto call
 * returns that same object.
 */
package com.alipay.alipaysecuritysdk.modules.y;

/**
 * Holds the SDK's one crypto engine.
 */
public class CryptoManager {

    private static final CryptoManager INSTANCE = new CryptoManager();
    private final CryptoInstance crypto = new CryptoInstance();

    public static CryptoManager getInstance() {
        return INSTANCE;
    }

    public CryptoInstance getCrypto() {
        return crypto;
    }
}

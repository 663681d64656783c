package com.alipay.alipaysecuritysdk.modules.y;

/**
 * The SDK's crypto engine handle that the trusted-terminal modules need before they work.
 */
public final class CryptoInstance {

    CryptoInstance() {
    }
}

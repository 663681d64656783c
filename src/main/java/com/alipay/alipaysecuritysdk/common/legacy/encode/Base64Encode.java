package com.alipay.alipaysecuritysdk.common.legacy.encode;

import android.util.Base64;

public class Base64Encode {
    /**
     * Null for null input; throws IllegalArgumentException for text that is not Base64.
     */
    public static byte[] decode(String text) {
        return text == null ? null : Base64.decode(text, Base64.DEFAULT);
    }
}

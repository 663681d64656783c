/*
 * Null-safe emptiness check: true for null or a zero-length string, so whitespace counts as
 * content.
 */
package com.alipay.mobile.security.bio.utils;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isNullorEmpty(String str) {
        return str == null || str.length() == 0;
    }
}

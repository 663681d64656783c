package com.alipay.alipaysecuritysdk.modules.y;

public class StringSanitizer {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Two nulls are equal.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * A value fit for a one-line report: null becomes "" and line breaks become spaces.
     */
    public static String sanitize(String text) {
        return text == null ? "" : text.replace('\r', ' ').replace('\n', ' ');
    }
}

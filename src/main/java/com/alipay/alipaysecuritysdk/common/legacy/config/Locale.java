package com.alipay.alipaysecuritysdk.common.legacy.config;

/**
 * Region whose gateway a configuration points at (see Configuration.getConfiguration).
 */
public enum Locale {
    China,
    FinTech
}

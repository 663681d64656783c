package com.alipay.biometrics.common.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a class that is built by name and must not be renamed by the obfuscator. */
@Retention(RetentionPolicy.CLASS)
public @interface NotProguard {
}

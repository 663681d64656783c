package com.alipay.biometrics.common.proguard;

/** Marker: implementors keep their names through the obfuscator. */
public interface INotProguard {
}

package com.alipay.alipaysecuritysdk.modules.y;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a WireMessage with its protocol tag and label.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface WireField {
    int tag();

    WireMessage.Label label() default WireMessage.Label.OPTIONAL;
}

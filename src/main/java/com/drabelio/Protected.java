package com.drabelio;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a class whose members the obfuscator must keep. */
@Retention(RetentionPolicy.CLASS)
public @interface Protected {
}

package com.brabevex.common.privacy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a sensitive field.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Secret {
}

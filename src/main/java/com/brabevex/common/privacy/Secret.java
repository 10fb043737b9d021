package com.brabevex.common.privacy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 注解敏感字段
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Secret {
}

/*
 * Marks a controller class or method so that, when errorDispose is false,
 * GlobalDefaultExceptionHandler rethrows its exceptions instead of returning a Result.
 */
package com.renrelin.sip.exception;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface IgnoreResponseAdvice {
        // false 时异常不经全局异常处理器转换，直接抛出
        boolean errorDispose() default true;
}

/*
 * Runtime field constraint checked by NumberValueValidator on String fields: the value must parse
 * as a number whose sign gives the configured Type.
 */
package com.renrelin.sip.closure.config;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = NumberValueValidator.class)
public @interface NumberValue {

  Type type() default Type.POSITIVE;

  String message() default "值不符合要求";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};

  enum Type {
    //正数
    POSITIVE,
    //负数
    NEGATIVE;

    /**
     * Zero maps to NEGATIVE, not POSITIVE: signum 0 fails the > 0 test, so "0" passes only a
     * NEGATIVE check.
     */
    public static Type of(int sigNum) {
      return sigNum > 0 ? POSITIVE : NEGATIVE;
    }
  }
}

/*
 * Field annotation kept at runtime, so reflection can read, for each marked field, a display name
 * and an AdjustFieldTypeEnum value.
 */
package com.renrelin.sip.tpm.activity.annotation;

import com.renrelin.sip.tpm.activity.enums.AdjustFieldTypeEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ChangeValue {

    /**
     * Defaults to the empty string when a field does not set it.
     */
    String showName() default "";

    AdjustFieldTypeEnum fieldEnum();
}

/*
 * Method annotation kept at runtime that names the ProjectOperationResolver implementation tied to
 * the annotated method.
 */
package com.renrelin.sip.tpm.activity.annotation;

import com.renrelin.sip.tpm.activity.projectlog.ProjectOperationResolver;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ProjectOperationRecord {

    /**
     * Has no default, so every use of the annotation must give a resolver class.
     */
    Class<? extends ProjectOperationResolver> resolver();
}

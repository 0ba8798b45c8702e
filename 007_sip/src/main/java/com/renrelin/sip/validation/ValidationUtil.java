/*
 * Runs Jakarta Bean Validation on an object with one shared validator and turns any violations
 * into a single BusinessException carrying the PARAM_ERROR code.
 */
package com.renrelin.sip.validation;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.BusinessException;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.groups.Default;

import java.util.Set;

/**
 * 校验工具类
 */
public class ValidationUtil {
    private ValidationUtil() {
    }

    /**
     * 校验器
     */
    private static Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

    public static <T> void validate(T obj) {
        validate(obj, null);
    }

    public static <T> void validate(T obj, Class<?> groupClass) {
        // A null group means Default, so validate(obj) checks only constraints with no explicit
        // group.
        if(groupClass == null) {
            groupClass = Default.class;
        }

        Set<ConstraintViolation<T>> set = validator.validate(obj, groupClass);
        if(!CollUtil.isEmpty(set)){
            // Messages are resolved through I18nUtil and joined with semicolons, so two violations
            // give "m1;m2", in the set's iteration order; the one-element array lets the lambda
            // append.
            final String[] errorMsg = {""};
            set.forEach(x -> {
                if(!"".equals(errorMsg[0])) {
                    errorMsg[0] += ";";
                }
                errorMsg[0] += I18nUtil.getMessage(x.getMessage());
            });

            throw new BusinessException(BusinessErrorCode.PARAM_ERROR.getCode(), errorMsg[0]);
        }
    }
}

/*
 * Guard helpers that throw BusinessException; the boolean is the failure condition, so fail(x,
 * msg) throws when x is true, not when it is false.
 */
package com.renrelin.sip.utils;

import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.model.BusinessException;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * 断言：条件成立时抛出业务异常
 */
public class Asserts {

    private Asserts() {
    }

    /**
     * Uses the generic business error code 00000003 with a message supplied by the caller.
     */
    public static void fail(String message) {
        throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), message);
    }

    public static void fail(boolean expression, String message) {
        if (expression) {
            fail(message);
        }
    }

    public static void fail(boolean expression, String code, String message) {
        if (expression) {
            throw new BusinessException(code, message);
        }
    }

    public static void fail(BusinessErrorCode errorCode) {
        throw new BusinessException(errorCode.getCode(), errorCode.getMsg());
    }

    public static void fail(boolean expression, BusinessErrorCode errorCode) {
        if (expression) {
            fail(errorCode);
        }
    }

    public static void notNull(Object object, String message) {
        fail(object == null, message);
    }

    /**
     * isBlank treats null, empty and whitespace-only text alike, so a string of spaces also fails.
     */
    public static void notBlank(String text, String message) {
        fail(StringUtils.isBlank(text), message);
    }

    /**
     * A null collection fails the same way as an empty one.
     */
    public static void notEmpty(Collection<?> collection, String message) {
        fail(collection == null || collection.isEmpty(), message);
    }
}

/*
 * Unchecked exception that pairs an error code with its message, so callers can report both.
 */
package com.renrelin.sip.model;

import lombok.Getter;

/**
 * 业务异常
 */
@Getter
public class BusinessException extends RuntimeException {

    /**
     * 错误码
     */
    private final String code;

    public BusinessException(String code, String msg) {
        super(msg);
        this.code = code;
    }
}

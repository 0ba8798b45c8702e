/*
 * Unchecked exception for remote call failures, carrying an error code alongside the message.
 */
package com.renrelin.sip.model;

import lombok.Getter;

/**
 * 远程接口异常
 */
@Getter
public class FeignException extends RuntimeException {

    /**
     * 错误码
     */
    private final String code;

    public FeignException(String code, String msg) {
        super(msg);
        this.code = code;
    }
}

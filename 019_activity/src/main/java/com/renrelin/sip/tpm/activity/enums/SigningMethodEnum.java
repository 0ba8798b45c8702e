/*
 * Online or offline agreement signing, each as a short code with display text; Lombok generates
 * the getters.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

/**
 * 协议签署方式
 */
@Getter
public enum SigningMethodEnum {
    ON("ON", "线上签署"),
    OFF("OFF", "线下签署");

    private final String code;
    private final String message;

    SigningMethodEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }
}

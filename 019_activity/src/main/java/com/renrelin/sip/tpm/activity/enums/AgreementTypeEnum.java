/*
 * Distinguishes a first signing from a supplementary agreement, each stored as a code with display
 * text.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

/**
 * 促销协议签署类型
 */
@Getter
public enum AgreementTypeEnum {
    FIRST_SIGNATURE("FIRST_SIGNATURE", "首签"),
    SUPPLEMENT_AGREEMENT("SUPPLEMENT_AGREEMENT", "补充协议");

    private final String code;
    private final String message;

    AgreementTypeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }
}

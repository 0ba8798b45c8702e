/*
 * Promotion agreement protocol kinds, two-party or three-party, each as a code with display text;
 * Lombok generates the getters.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

/**
 * 促销协议类型
 */
@Getter
public enum AgreementProtocolTypeEnum {
    BOTH_PARTIES_AGREE("BOTH_PARTIES_AGREE", "双方协议"),
    TRIPARTITE_AGREEMENT("TRIPARTITE_AGREEMENT", "三方协议");

    private final String code;
    private final String message;

    AgreementProtocolTypeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }
}

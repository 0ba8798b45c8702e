/*
 * Defines the promotion guideline statuses as code and display-message pairs; getMsgByCode maps a
 * stored code to its message.
 */
package com.renrelin.sip.tpm.guideline.enums;

import java.util.Arrays;

/**
 * @Description: PROMOTION_GUIDELINE_STATUS
 */
public enum PromotionGuidelineStatusEnum {
    Open("Open", "草稿"),
    EFFECTIVE("Effective", "生效"),
    INVALIDITY("Invalidity", "失效");

    private final String code;
    private final String message;

    PromotionGuidelineStatusEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Compares against the code field, so "Effective" matches but the constant name "EFFECTIVE"
     * does not. Null or unknown codes give an empty string.
     */
    public static String getMsgByCode(String code) {
        return Arrays.stream(PromotionGuidelineStatusEnum.values())
                .filter(item -> item.getCode().equals(code))
                .map(PromotionGuidelineStatusEnum::getMessage)
                .findFirst().orElse("");
    }
}

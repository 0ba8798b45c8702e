/*
 * Promotion-agreement signing states, each with a code, display text and the buttons offered in
 * that state; getByCode turns a stored code back into its constant.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

/**
 * 促销协议签署状态；operationButton 为该状态下可用的按钮，逗号分隔
 */
@Getter
public enum ActivityPromotionAgreementStatusEnum {
    TO_DO_SIGNED("TO_DO_SIGNED", "待签署", "查看,修改,确认,上传,选择门店"),
    COMPLETED("COMPLETED", "已签署", "查看"),
    CANCEL("CANCEL", "已作废", "查看");

    private final String code;
    private final String message;
    private final String operationButton;

    ActivityPromotionAgreementStatusEnum(String code, String message, String operationButton) {
        this.code = code;
        this.message = message;
        this.operationButton = operationButton;
    }

    /**
     * 未匹配(含 null)返回 null
     */
    public static ActivityPromotionAgreementStatusEnum getByCode(Object code) {
        // The parameter is typed Object, so a non-String argument never equals any constant's code
        // and also yields null.
        for (ActivityPromotionAgreementStatusEnum value : values()) {
            if (value.getCode().equals(code)) {
                return value;
            }
        }
        return null;
    }
}

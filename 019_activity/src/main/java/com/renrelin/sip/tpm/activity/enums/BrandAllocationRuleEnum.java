/*
 * Defines the two brand allocation rules, a general YTD rule and manual configuration, as
 * code/message pairs whose codes equal the constant names.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

/**
 * 品牌分配规则
 *
 */
@Getter
public enum BrandAllocationRuleEnum {
    GENERAL_YTD("GENERAL_YTD", "通用YTD"),
    MANUAL_CONFIGURATION("MANUAL_CONFIGURATION", "手工配置");

    private final String code;
    private final String message;

    BrandAllocationRuleEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Scans the constants by code and returns an empty string, not null, when nothing matches,
     * including for a null code.
     */
    public static String getMessageByCode(String code) {
        for (BrandAllocationRuleEnum brandAllocationRule : BrandAllocationRuleEnum.values()) {
            if (brandAllocationRule.getCode().equals(code)) {
                return brandAllocationRule.getMessage();
            }
        }
        return "";

    }

}

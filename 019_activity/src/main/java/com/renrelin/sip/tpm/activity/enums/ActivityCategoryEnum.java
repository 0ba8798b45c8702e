/*
 * Lists the activity categories as code and display-text pairs and offers a reverse lookup from a
 * code to its display text.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

/**
 * 活动大类；编码与活动主表 type 一致
 */
@Getter
public enum ActivityCategoryEnum {
    GENERAL_ACTIVITY("GENERAL_ACTIVITY", "通用活动"),
    DISPLAY_ACTIVITY("DISPLAY_ACTIVITY", "陈列活动"),
    SALES_PROMOTION("SALES_PROMOTION", "动销活动"),
    CHAIN_SALES_PROMOTION("CHAIN_SALES_PROMOTION", "连锁动销活动"),
    TERMINAL_PACKAGING("TERMINAL_PACKAGING", "终端包装活动"),
    DIRECT_APPLICATION("DIRECT_APPLICATION", "直接申请类");

    private final String code;
    private final String message;

    ActivityCategoryEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 未匹配返回空字符串
     */
    public static String getMessageByCode(String code) {
        // Scans in declaration order and calls equals on the constant's code, so a null argument
        // just fails to match and yields the empty string instead of throwing.
        for (ActivityCategoryEnum value : values()) {
            if (value.getCode().equals(code)) {
                return value.getMessage();
            }
        }
        return "";
    }
}

/*
 * Defines the business types an activity can carry as code/message pairs. fromCode resolves a code
 * to its constant, and getMessageByCode builds on it to return a display label.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

/**
 * 业务类型枚举
 */
@Getter
public enum BusinessTypeEnum {
    BIG_PHARMA_SALES_PROMOTION("BIG_PHARMA_SALES_PROMOTION", "大药业BU-动销活动（SFA执行）"),
    FOOD_ERA_SALES_PROMOTION("FOOD_ERA_SALES_PROMOTION", "食代说BU-动销活动（SFA执行）"),
    DISPLAY_ACTIVITY("DISPLAY_ACTIVITY","陈列活动"),
    TERMINAL_PACKAGING("TERMINAL_PACKAGING", "终端包装活动"),
    CHAIN_SALES_PROMOTION("CHAIN_SALES_PROMOTION", "连锁动销活动"),
    GENERAL_ACTIVITY("GENERAL_ACTIVITY", "通用活动"),
    DIRECT_APPLICATION("DIRECT_APPLICATION", "直接申请类");

    private final String code;
    private final String message;

    BusinessTypeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Returns null for a null or unknown code; the early null check means the loop never runs for
     * a null argument.
     */
    public static BusinessTypeEnum fromCode(String code) {
        if (code == null) {
            return null;
        }
        for (BusinessTypeEnum type : BusinessTypeEnum.values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
    /**
     * Turns the null from fromCode into an empty string, so callers can show the result directly.
     */
    public static String getMessageByCode(String code){
        BusinessTypeEnum businessTypeEnum = fromCode(code);
        return businessTypeEnum==null?"":businessTypeEnum.getMessage();
    }

}

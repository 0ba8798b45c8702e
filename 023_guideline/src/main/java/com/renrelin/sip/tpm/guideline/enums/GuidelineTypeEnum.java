/*
 * Lists the guideline check types, each with a lookup code, a two-digit sort key, a display
 * message and a refresh flag. getByCode scans the constants in declaration order, and
 * getMessageByCode wraps it to return only the message.
 */
package com.renrelin.sip.tpm.guideline.enums;

import lombok.Getter;

/**
 * @Description: GuidelineType
 */
@Getter
public enum GuidelineTypeEnum {
    DISCOUNT_LIMITATION("DISCOUNT_LIMITATION", "01", "折扣和补差上限", false),
    OVERLAPPING_INVESTMENT("OVERLAPPING_INVESTMENT", "02", "重复投资", true),
    CONTINUOUS_ACTIVITY("CONTINUOUS_ACTIVITY", "03", "活动连档", true),
    ACTIVITY_PERIOD("ACTIVITY_PERIOD", "04", "活动周期", false),
    ACTIVITY_NUMBER_LIMIT("ACTIVITY_NUMBER_LIMIT", "05", "活动次数", true),
    UNIT_PRICE_OF_DISPLAY_TOOLS("UNIT_PRICE_OF_DISPLAY_TOOLS", "06", "陈列工具单价", false),
    CHECK_CUSTOMER_PERCENTAGE("CHECK_CUSTOMER_PERCENTAGE", "07", "客户费比检查", false),
    OVER_BUDGET("OVER_BUDGET", "08", "超预算", true)
    ;

    private final String code;
    /**
     * Zero-padded strings such as "01" and "08" sort the same whether compared as text or as
     * numbers.
     */
    private final String sort;
    private final String message;
    /**
     * True for four of the eight types: overlapping investment, continuous activity, activity
     * number limit and over budget.
     */
    private final boolean refresh;

    GuidelineTypeEnum(String code, String sort, String message, boolean refresh) {
        this.code = code;
        this.sort = sort;
        this.message = message;
        this.refresh = refresh;
    }

    /**
     * Matching is exact and case-sensitive; null or an unknown code falls through the loop and
     * returns null.
     */
    public static GuidelineTypeEnum getByCode(String code){
        for (GuidelineTypeEnum value : GuidelineTypeEnum.values()) {
            if(value.getCode().equals(code)){
                return value;
            }
        }
        return null;
    }

    /**
     * Yields null instead of throwing when the code has no match.
     */
    public static String getMessageByCode(String code){
        GuidelineTypeEnum guidelineTypeEnum = getByCode(code);
        return guidelineTypeEnum == null ? null : guidelineTypeEnum.getMessage();
    }
}

/*
 * Holds fixed Chinese strings: three business unit names and the message for a user with no
 * selectable SAP distributor permission; the class cannot be instantiated.
 */
package com.renrelin.sip.dataCenter.constants;

/**
 * 客户相关常量
 */
public final class CustomerConstant {

    /**
     * 大药业事业部名称
     */
    public static final String BU_NAME_BIG_PHARMA = "大药业";
    /**
     * 食代说事业部名称
     */
    public static final String BU_NAME_FOOD_ERA = "食代说";
    /**
     * 佰腾事业部名称
     */
    public static final String BU_NAME_BAITENG = "佰腾";
    /**
     * 当前用户无可选SAP经销商权限的提示
     */
    public static final String NO_SAP_CUSTOMER_PERMISSION = "当前用户没有可选SAP经销商权限";

    private CustomerConstant() {
    }
}

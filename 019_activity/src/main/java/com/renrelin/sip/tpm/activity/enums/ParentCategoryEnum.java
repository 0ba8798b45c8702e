/*
 * Defines the parent activity categories as code/message pairs. Each code matches its constant
 * name, so valueOf on a code also finds the constant.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

/**
 * 活动大类
 *
 */
@Getter
public enum ParentCategoryEnum {
    VOLUME_ACTIVITY("VOLUME_ACTIVITY", "爆量活动"),
    CHAIN_ACTIVITY("CHAIN_ACTIVITY", "连锁活动"),
    STORE_ACTIVITY("STORE_ACTIVITY", "门店活动"),
    DISTRIBUTOR_ACTIVITY("DISTRIBUTOR_ACTIVITY", "经销商活动"),
    PROMOTION_DISPLAY("PROMOTION_DISPLAY", "档期陈列");


    private final String code;
    private final String message;

    ParentCategoryEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }
}

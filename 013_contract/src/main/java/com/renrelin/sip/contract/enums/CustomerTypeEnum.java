/*
 * Holds the sold-to party type codes: customer_group for a customer group, or customer for a
 * single customer.
 */
package com.renrelin.sip.contract.enums;

import lombok.Getter;

/**
 * 售达方类型 字典值：customer_type
 */
@Getter
public enum CustomerTypeEnum {
    /** 客户组 */
    CUSTOMER_GROUP("customer_group"),
    /** 客户 */
    CUSTOMER("customer"),
    ;
    private final String code;

    CustomerTypeEnum(String code) {
        this.code = code;
    }
}

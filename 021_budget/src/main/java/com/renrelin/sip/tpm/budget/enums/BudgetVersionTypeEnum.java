/*
 * Names the two budget version kinds, LE and AOP, and gives each a code string equal to its
 * constant name.
 */
package com.renrelin.sip.tpm.budget.enums;

/**
 * 预算版本类型
 */
public enum BudgetVersionTypeEnum {
    /**
     * LE
     */
    LE("LE"),
    /**
     * AOP
     */
    AOP("AOP");
    private String code;

    BudgetVersionTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }
}

/*
 * Shared string keys: a default marker, a tax-rate key and an amount-includes-tax flag name.
 */
package com.renrelin.sip.closure.constants;

/**
 * @Description 通用常量
 */
public class  ClosureConstant {
    public static final String DEFAULT="default";
    public static final String TAX_RATE="tax_rate";
    public static final String SET_AMOUNT_INCLUDES_TAX="setAmountIncludesTax";

}

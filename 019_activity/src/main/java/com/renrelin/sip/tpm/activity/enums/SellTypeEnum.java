/*
 * Three sell type constants with no extra data: SELL_IN, SELL_OUT and POS.
 */
package com.renrelin.sip.tpm.activity.enums;

public enum SellTypeEnum {
    SELL_IN,
    SELL_OUT,
    /** POS**/
    POS;
}

/*
 * Activity template codes plus one regular expression for bracketed text. Each code is a lowercase
 * string except BOGO_BN_DISCOUNT, which is the BOGO code followed by a parenthesized suffix.
 * Removing matches of REGEX_ALL_BRACKETS from BOGO_BN_DISCOUNT therefore leaves exactly the BOGO
 * value.
 */
package com.renrelin.sip.tpm.activity.constants;

/**
 * @description 活动模板编码
 */
public class ActivityTemplateConstant {
    /**
     * Private constructor prevents instances.
     */
    private ActivityTemplateConstant() {
    }


    /**
     * Each alternative matches non-greedily inside one bracket kind: angle, round, full-width
     * round, square, lenticular or curly. For example, replacing matches in "promo(x)【A】" with
     * empty text yields "promo".
     */
    public static final String REGEX_ALL_BRACKETS = "\\<.*?\\>|\\(.*?\\)|\\（.*?\\）|\\[.*?\\]|\\【.*?\\】|\\{.*?\\}";

    /**
     * 门店陈列
     */
    public static final String STORE_DISPLAY = "store_display";
    /**
     * 普通活动
     */
    public static final String GENERAL = "general";
    /**
     * 促销折让
     */
    public static final String PROMOTION_DISCOUNT = "promotion_discount";
    /**
     * 赞助
     */
    public static final String LUMP_SUM = "lump_sum";
    /**
     * 满额返
     */
    public static final String CONDITION_REBATE = "condition_rebate";
    /**
     * 买赠
     */
    public static final String BOGO = "bogo_list";

    /**
     * 买赠百分比折扣
     */
    public static final String BOGO_BN_DISCOUNT = "bogo_list(BN Discount)";
    /**
     * 减价优惠
     */
    public static final String MONEY_OFF = "money_off";
    /**
     * 销量返利
     */
    public static final String CONTRACT = "contract";
    /**
     * 赠送
     */
    public static final String FREE_GOODS = "free_goods";
    /**
     * 单品包装规格优惠
     */
    public static final String PRPO = "prpo";
}

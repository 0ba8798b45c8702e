package com.renrelin.sip.enums;

/**
 * 活动、指引、核销类单据编码生成规则
 */
public enum BusinessCodeEnum implements BusinessCode {

    /**
     * Two leading arguments, a type prefix and a sub-type such as "CN" and "00"; each pair counts
     * on its own. For example, "CN", "00", 5 March 2024 and sequence 7 give CN00-20240305-007.
     */
    ACTIVITY_CODE("ACTIVITY_CODE", "活动编码", "{0}{1}-{2,date,yyyyMMdd}-{3,number,#000}", "yyyyMMdd", 2),
    /**
     * This uses the same layout as ACTIVITY_CODE: type prefix and sub-type first, then the date
     * and the sequence.
     */
    AGREEMENT_CODE("AGREEMENT_CODE", "促销协议编码", "{0}{1}-{2,date,yyyyMMdd}-{3,number,#000}", "yyyyMMdd", 2),
    /**
     * This has no leading arguments: {0} is the date and {1} the sequence. For example, March 2024
     * and sequence 12 give DFR-202403012.
     */
    ACTIVITY_DISPLAY_FEE_RULE("ACTIVITY_DISPLAY_FEE_RULE", "陈列费用规则", "DFR-{0,date,yyyyMM}{1,number,#000}", "yyyyMM", 0),
    ACTIVITY_DISPLAY_PRICE_RULE("ACTIVITY_DISPLAY_PRICE_RULE", "陈列单价规则", "DPR-{0,date,yyyyMM}{1,number,#000}", "yyyyMM", 0),
    ACTIVITY_STORE_CLOSURE_RULE("ACTIVITY_STORE_CLOSURE_RULE", "门店结案规则", "SCR-{0,date,yyyyMM}{1,number,#000}", "yyyyMM", 0),
    /**
     * The date is the accrual financial period, so the sequence restarts for each period.
     */
    MANUAL_ACCRUAL("MANUAL_ACCRUAL", "手工计提", "MA-{0,date,yyyyMM}{1,number,#000}", "yyyyMM", 0),
    /**
     * One leading argument, the guideline type's two-digit sort, e.g. "01" gives PG01-202403007.
     */
    PROMOTION_GUIDELINE("PROMOTION_GUIDELINE", "促销指引", "PG{0}-{1,date,yyyyMM}{2,number,#000}", "yyyyMM", 1),
    /**
     * This is a daily code. For example, 5 March 2024 and sequence 7 give EP-20240305-007.
     */
    EXPENSE_POOL("EXPENSE_POOL", "费用池", "EP-{0,date,yyyyMMdd}-{1,number,#000}", "yyyyMMdd", 0),
    PAYMENT_CODE("PAYMENT_CODE", "核销申请", "Payment-{0,date,yyyyMMdd}-{1,number,#000}", "yyyyMMdd", 0);

    private final String businessType;
    private final String businessName;
    private final String codeFormat;
    /**
     * In every entry this matches the date pattern inside codeFormat, day or month.
     */
    private final String keyDateFormat;
    /**
     * This is the number of arguments before the date. The date sits at index paramsSize and the
     * sequence at paramsSize + 1. "#000" pads to three digits but never truncates, so 1234 stays
     * 1234.
     */
    private final Integer paramsSize;

    BusinessCodeEnum(String businessType, String businessName, String codeFormat, String keyDateFormat, Integer paramsSize) {
        this.businessType = businessType;
        this.businessName = businessName;
        this.codeFormat = codeFormat;
        this.keyDateFormat = keyDateFormat;
        this.paramsSize = paramsSize;
    }

    @Override
    public String getBusinessType() {
        return businessType;
    }

    @Override
    public String getBusinessName() {
        return businessName;
    }

    @Override
    public String getCodeFormat() {
        return codeFormat;
    }

    @Override
    public String getKeyDateFormat() {
        return keyDateFormat;
    }

    @Override
    public Integer getParamsSize() {
        return paramsSize;
    }
}

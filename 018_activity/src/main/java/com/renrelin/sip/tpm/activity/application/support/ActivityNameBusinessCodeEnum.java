/*
 * Supplies the BusinessCode settings used to number activity names. Each constant carries a
 * business type key, a display name, a java.text.MessageFormat pattern for the code, a date
 * pattern for the counter key and the count of leading arguments. The single constant takes no
 * leading arguments, so its pattern receives only the date as argument 0 and the counter as
 * argument 1.
 */
package com.renrelin.sip.tpm.activity.application.support;

import com.renrelin.sip.enums.BusinessCode;

/**
 * 活动名称序号生成规则，名称前缀作为计数 key，按天重新计数。
 */
public enum ActivityNameBusinessCodeEnum implements BusinessCode {

    /**
     * No leading arguments: the date and the day's sequence, e.g. 5 March 2024 and 7 give 20240305007.
     */
    ACTIVITY_NAME("ACTIVITY_NAME", "活动名称", "{0,date,yyyyMMdd}{1,number,#000}", "yyyyMMdd", 0);

    /**
     * Identifies this rule among BusinessCode implementations.
     */
    private final String businessType;
    private final String businessName;
    /**
     * In the pattern, #000 pads the counter to at least three digits, so 7 gives 007 and 1234
     * stays 1234 because the pattern has no grouping.
     */
    private final String codeFormat;
    /**
     * Uses the same yyyyMMdd layout as the date part of codeFormat.
     */
    private final String keyDateFormat;
    /**
     * Zero matches the pattern, whose first index, 0, is already the date.
     */
    private final Integer paramsSize;

    ActivityNameBusinessCodeEnum(String businessType, String businessName, String codeFormat, String keyDateFormat, Integer paramsSize) {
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

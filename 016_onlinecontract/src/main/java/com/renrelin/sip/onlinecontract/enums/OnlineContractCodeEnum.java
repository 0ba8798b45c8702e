/*
 * Business-code definitions for online contracts, each giving a type key, a name, a code pattern,
 * a key date format and a params size through the BusinessCode getters.
 */
package com.renrelin.sip.onlinecontract.enums;

import com.renrelin.sip.enums.BusinessCode;

import java.util.Arrays;

/**
 * 在线合同编号枚举
 */
public enum OnlineContractCodeEnum implements BusinessCode {
    /**
     * Pattern is in MessageFormat syntax: argument 0 is formatted as a yyyyMM date and argument 1
     * as a number padded to at least three digits.
     */
    ONLINE_CONTRACT("ONLINE_CONTRACT", "标识", "OC-{0,date,yyyyMM}{1,number,#000}", "yyyyMM", 0),
    /**
     * Under MessageFormat rules, arguments "X" and 5 would give "X-V-005"; numbers past 999 simply
     * grow wider.
     */
    ONLINE_CONTRACT_VERSION("ONLINE_CONTRACT_VERSION", "版本", "{0}-V-{1,number,#000}", "yyyyMM", 1);

    private final String businessType;
    private final String businessName;
    private final String codeFormat;
    private final String keyDateFormat;
    private final Integer paramsSize;

    OnlineContractCodeEnum(String businessType, String businessName, String codeFormat, String keyDateFormat, Integer paramsSize) {
        this.businessType = businessType;
        this.businessName = businessName;
        this.codeFormat = codeFormat;
        this.keyDateFormat = keyDateFormat;
        this.paramsSize = paramsSize;
    }

    @Override
    public String getBusinessType() {
        return this.businessType;
    }

    @Override
    public String getBusinessName() {
        return this.businessName;
    }

    @Override
    public String getCodeFormat() {
        return this.codeFormat;
    }

    @Override
    public String getKeyDateFormat() {
        return this.keyDateFormat;
    }

    @Override
    public Integer getParamsSize() {
        return this.paramsSize;
    }

    /**
     * Returns the first constant whose type equals the argument, or null for an unknown or null
     * type.
     */
    public static OnlineContractCodeEnum queryByType(String businessType) {
        return Arrays.stream(OnlineContractCodeEnum.values())
            .filter(item -> item.getBusinessType().equals(businessType))
            .findFirst()
            .orElse(null);
    }
}

/*
 * Defines the single business type, "Closure", used when closure document numbers are generated,
 * together with its numbering pattern and date key format, exposed through the BusinessCode
 * interface. queryByType looks a constant up by its type string.
 */
package com.renrelin.sip.closure.enums;

import com.renrelin.sip.enums.BusinessCode;

import java.util.Arrays;

/**
 * 结案单据业务序列号定义
 */
public enum ClosureBusinessCodeEnum implements BusinessCode {
    /**
     * The code format is a java.text.MessageFormat pattern: argument 0 is rendered as a date in
     * yyyyMMdd form, and argument 1 as a number padded to at least three digits, so 7 becomes
     * "007" while 1234 stays "1234".
     */
    CLOSURE("Closure", "结案", "Closure-{0,date,yyyyMMdd}-{1,number,#000}",
            "yyyyMMdd", 0);

    /**
     * 业务类型
     */
    private final String businessType;

    /**
     * 业务名称
     */
    private final String businessName;

    /**
     * 编码格式
     */
    private final String codeFormat;

    /**
     * 业务时间格式
     */
    private final String keyDateFormat;

    /**
     * 参数个数
     */
    private final Integer paramsSize;

    ClosureBusinessCodeEnum(String businessType, String businessName,
                            String codeFormat, String keyDateFormat, Integer paramsSize) {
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

    /**
     * Returns null rather than throwing when no type matches; comparisons are case-sensitive. A
     * null argument also yields null, because equals is called on the constant's non-null type.
     */
    public static ClosureBusinessCodeEnum queryByType(String businessType) {
        return Arrays.stream(ClosureBusinessCodeEnum.values())
                .filter(item -> item.getBusinessType().equals(businessType))
                .findFirst().orElse(null);
    }
}

/*
 * Describes the business types that get generated document numbers, giving each a type key, a
 * display name, a number pattern, a date format for the key and a parameter count. A caller finds
 * the entry with queryByType, using the type key, and then reads the pattern and date format
 * through the getters.
 */
package com.renrelin.sip.contract.enums;

import com.renrelin.sip.enums.BusinessCode;

import java.util.Arrays;

/**
 * 合同申请业务类型 枚举
 *
 */
public enum ContractBusinessCodeEnum implements BusinessCode {
    /**
     * The pattern follows MessageFormat syntax: argument 0 is formatted as a date and argument 1
     * as a number with at least three digits, so 7 becomes "007" and 1234 stays "1234". The
     * LUMPSUM pattern has no separator before the number.
     */
    CONTRACT_LUMPSUM("CONTRACT_LUMPSUM", "合同/返利固定费用申请", "LUMPSUM-{0,date,yyyyMM}{1,number,#000}", "yyyyMM", 0),
    /**
     * The key date format, "yyyyMMdd", matches the date part of the pattern; LUMPSUM uses "yyyyMM"
     * for both.
     */
    CONTRACT("Contract", "年度合同", "Contract-{0,date,yyyyMMdd}-{1,number,#000}", "yyyyMMdd", 0),
    REBATE_ADJUST("RebateAdjust", "条件返利人工调整", "RebateAdjust-{0,date,yyyyMMdd}-{1,number,#000}", "yyyyMMdd", 0),
    ;
    /**
     * 业务类型 枚举
     */
    private final String businessType;
    /**
     * 业务类型 枚举名称
     */
    private final String businessName;
    /**
     * 编码格式 举例：contract-{0,date,yyyyMMdd}-{1,number}
     */
    private final String codeFormat;
    /**
     * key时间格式
     */
    private final String keyDateFormat;
    /**
     * 参数个数
     */
    private final Integer paramsSize;

    /**
     * All three constants pass 0 for paramsSize.
     */
    ContractBusinessCodeEnum(String businessType, String businessName, String codeFormat, String keyDateFormat, Integer paramsSize) {
        this.businessType = businessType;
        this.businessName = businessName;
        this.codeFormat = codeFormat;
        this.keyDateFormat = keyDateFormat;
        this.paramsSize = paramsSize;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getCodeFormat() {
        return codeFormat;
    }

    public String getKeyDateFormat() {
        return keyDateFormat;
    }

    public Integer getParamsSize() {
        return paramsSize;
    }

    /**
     * 通过业务类型 查询业务属性枚举
     *
     * @param businessType 业务类型
     * @return 匹配的枚举，无匹配时为 null
     */
    public static ContractBusinessCodeEnum queryByType(String businessType) {
        // The match is case-sensitive, so "contract" finds nothing, because the stored type is
        // "Contract".
        return Arrays.stream(ContractBusinessCodeEnum.values())
                .filter(item -> item.getBusinessType().equals(businessType)).findFirst().orElse(null);
    }


}

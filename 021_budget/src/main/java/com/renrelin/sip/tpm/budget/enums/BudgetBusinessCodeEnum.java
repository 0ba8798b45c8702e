/*
 * Defines the numbering rules for budget documents. Each constant pairs a business type key and
 * display name with a MessageFormat pattern, the yyyyMM pattern for its date key, and how many
 * free parameters come before the date and sequence placeholders. queryByType maps a stored type
 * string back to its rule.
 */
package com.renrelin.sip.tpm.budget.enums;

import com.renrelin.sip.enums.BusinessCode;

import java.util.Arrays;

/**
 * 预算类单据编码生成规则
 */
public enum BudgetBusinessCodeEnum implements BusinessCode {

    /**
     * The pattern yields the prefix, then the date as yyyyMM, then a sequence padded by #000, so
     * sequence 7 prints as 007 while 1234 keeps all four digits.
     */
    BUDGET_IMPORT_AOP("BUDGET_IMPORT_AOP", "预算分配AOP", "BUDGET-AOP-{0,date,yyyyMM}{1,number,#000}", "yyyyMM", 0),
    BUDGET_IMPORT_LE("BUDGET_IMPORT_LE", "预算分配LE", "BUDGET-LE-{0,date,yyyyMM}{1,number,#000}", "yyyyMM", 0),
    BUDGET_APPEND("BUDGET_APPEND", "预算外增补", "BUDGET-A-{0,date,yyyyMM}{1,number,#000}", "yyyyMM", 0),
    BUDGET_MODIFIED("BUDGET_MODIFIED", "预算调整", "BUDGET-M-{0,date,yyyyMM}{1,number,#000}", "yyyyMM", 0),
    FORECAST_GS("FORECAST_GS", "销量预测", "BUDGET-GS-{0,date,yyyyMM}{1,number,#000}", "yyyyMM", 0),
    /**
     * This is the only rule with a leading free parameter, so paramsSize is 1. That parameter is
     * inserted as-is as {0}, and the date and sequence move to indices 1 and 2.
     */
    BUDGET_BACK_UP("BUDGET_BACK_UP", "预算查看封板", "BUDGET-V-{0}-{1,date,yyyyMM}{2,number,#000}", "yyyyMM", 1),
    BUDGET_TRANSFER("BUDGET_TRANSFER", "预算调拨", "BUDGET-T-{0,date,yyyyMM}{1,number,#000}", "yyyyMM", 0);

    private final String businessType;
    private final String businessName;
    private final String codeFormat;
    private final String keyDateFormat;
    private final Integer paramsSize;

    BudgetBusinessCodeEnum(String businessType, String businessName, String codeFormat, String keyDateFormat, Integer paramsSize) {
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
     * Scans the constants for an exact businessType match and returns null for an unknown or null
     * type instead of throwing.
     */
    public static BudgetBusinessCodeEnum queryByType(String businessType) {
        return Arrays.stream(BudgetBusinessCodeEnum.values()).filter(item -> item.getBusinessType().equals(businessType)).findFirst().orElse(null);
    }
}

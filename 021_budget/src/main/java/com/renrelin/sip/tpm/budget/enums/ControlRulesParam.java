/*
 * Lists the basic budget control parameters, each with a code, a description, the dictionary
 * giving its allowed values and a display sort order. getByCode finds a parameter by exact code
 * and returns null when none matches.
 */
package com.renrelin.sip.tpm.budget.enums;

/**
 * @Description 基础管控规则设置
 */
public enum ControlRulesParam {
    CODE_1("CODE_1","预算是否强管控（超标不允许申请费用）","budget_control_rule",1),
    /**
     * dictCode is null only for this parameter, so callers of getDictCode must allow null.
     */
    CODE_2("CODE_2","预算使用管控力度",null,2),
    CODE_3("CODE_3","预算分配的金额单位","budget_control_amount_unit",3),
    /**
     * The codes skip numbers, with no CODE_4, CODE_5 or CODE_7, while sort runs 1 to 7 without
     * gaps. Order by sort, not by the code suffix.
     */
    CODE_6("CODE_6","预算分配是否冲掉预算调整及调拨","is_or_not",4),
    CODE_8("CODE_8","预算分配是否覆盖过去时间","is_or_not",5),
    CODE_9("CODE_9","导入模板是否包含销量目标","is_or_not",6),
    CODE_10("CODE_10","预算分配是否全量覆盖","is_or_not",7);
    private String paramCode;
    private String paramName;
    private String dictCode;
    private Integer sort;

    ControlRulesParam(String paramCode, String paramName, String dictCode, Integer sort) {
        this.paramCode = paramCode;
        this.paramName = paramName;
        this.dictCode = dictCode;
        this.sort = sort;
    }

    public String getParamCode() {
        return paramCode;
    }

    public String getParamName() {
        return paramName;
    }

    public String getDictCode() {
        return dictCode;
    }

    public Integer getSort() {
        return sort;
    }

    public static ControlRulesParam getByCode(String paramCode) {
        for (ControlRulesParam enumList : ControlRulesParam.values()) {
            if (enumList.getParamCode().equals(paramCode)) {
                return enumList;
            }
        }
        return null;
    }
}

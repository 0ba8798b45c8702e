/*
 * Data holder for one expense accrual method: its code and name, a handler class name, and two
 * string flags.
 */
package com.renrelin.sip.dataCenter.vo;

import lombok.Data;

/**
 * 费用计提方式
 */
@Data
public class ExpenseCalculationTypeVO {
    private Long id;
    //计提方式代码
    private String calculationType;
    //计提方式名称
    private String calculationTypeName;
    //计提相关信息处理类
    private String conditionClass;
    //默认是否核销
    private String needPaymentDefault;
    //是否按照销量分摊
    private String calculationBySales;
}

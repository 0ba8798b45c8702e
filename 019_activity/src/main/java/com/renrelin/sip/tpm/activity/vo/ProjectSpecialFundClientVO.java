/*
 * Holds one special-activity budget occupation record: the activity code and status, its
 * organization node, budget category, type and product series, the expense year and month, the
 * total amount, and an availability control key.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
@Schema(title = "专项活动占用")
public class ProjectSpecialFundClientVO {
    /**
     * 预算可用性控制 key
     */
    private String availableTsControlKey;
    /**
     * 专项活动状态
     */
    private String status;
    /**
     * 专项活动编码
     */
    private String projectCode;
    /**
     * 专项活动组织架构code
     */
    private String hierarchyCode;
    /**
     * 专项活动组织架构name
     */
    private String hierarchyName;
    /**
     * 市场因素
     */
    private String budgetCategoryCode;
    /**
     * 预算类型
     */
    private String budgetTypeCode;
    /**
     * 预算类型
     */
    private String budgetTypeName;
    /**
     * 产品系列
     */
    private String materialSeriesCode;
    /**
     * 产品系列
     */
    private String materialSeriesName;
    /**
     * 费用年
     */
    private Integer expenseYear;
    /**
     * 费用期间
     */
    private Integer expenseMonth;
    /**
     * 费用合计
     */
    private BigDecimal ts;
    /**
     * Has no schema title or doc comment and is a plain Integer, so it stays null unless a caller
     * sets it.
     */
    private Integer index;
}

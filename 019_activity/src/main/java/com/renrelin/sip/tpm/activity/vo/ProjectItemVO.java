/*
 * Holds one budget-application line of a special fund for the API response, adding item,
 * budget-owner, brand, channel, amount, execution and date fields to those inherited from
 * ProjectRangeDTO. Lombok generates accessors, a no-argument constructor, and equals/hashCode that
 * also compare the inherited fields because callSuper is true. The Schema titles only describe
 * fields in the OpenAPI documentation; no logic runs here.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.tpm.activity.dto.ProjectRangeDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 专项基金-预算申请返回前端模型
 */
@EqualsAndHashCode(callSuper = true)
@Data
@NoArgsConstructor
public class ProjectItemVO extends ProjectRangeDTO {

    @Schema(title = "专项id")
    private Long projectId;

    @Schema(title="条款编号")
    private String itemCode;

    @Schema(title = "预算部门编码")
    private String budgetOwnerCode;

    @Schema(title = "预算部门")
    private String budgetOwner;

    @Schema(title = "预算品牌编码")
    private String materialSeriesCode;

    @Schema(title = "预算品牌")
    private String materialSeries;

    @Schema(title = "项目预算code")
    private String budgetTypeCode;

    @Schema(title = "项目预算")
    private String budgetType;

    @Schema(title = "承诺项目")
    private String commitmentItemCode;

    @Schema(title = "承诺项目名称")
    private String commitmentItemName;

    @Schema(title = "预算项目编码")
    private String expenseTypeCode;

    @Schema(title = "财务预算项目")
    private String expenseTypeName;

    @Schema(title = "是否虚拟部门")
    private Boolean isVirtualDept;

    @Schema(title = "渠道编码")
    private String channelCode;

    @Schema(title = "预算渠道")
    private String channel;

    /**
     * Money is kept in BigDecimal for exact decimal scale; each amount stays null until a caller
     * sets it.
     */
    @Schema(title = "可用预算")
    private BigDecimal availableTs;

    @Schema(title = "未税金额")
    private BigDecimal amountWithoutTax;

    @Schema(title="费用申请金额")
    private BigDecimal amountWithTax;

    /**
     * Occupied, released and remaining amounts here include tax; the three fields after them hold
     * the matching tax-exclusive figures.
     */
    @Schema(title = "已占用")
    private BigDecimal occupyAmountWithTax;

    @Schema(title = "已释放预算")
    private BigDecimal releaseAmountWithTax;

    @Schema(title = "方案剩余可用金额")
    private BigDecimal availableAmountWithTax;

    @Schema(title = "已占用未税")
    private BigDecimal occupyAmountWithoutTax;

    @Schema(title = "已释放未税")
    private BigDecimal releaseAmountWithoutTax;

    @Schema(title = "剩余可用未税")
    private BigDecimal availableAmountWithoutTax;

    @Schema(title="执行系统")
    private String executiveSystem;

    @Schema(title="执行系统名称")
    private String executiveSystemName;

    @Schema(title = "执行模板")
    private String executionTemplate;

    @Schema(title = "执行模板名称")
    private String executionTemplateName;

    @Schema(title = "支付方式")
    private String paymentType;

    @Schema(title = "开始时间")
    private LocalDate startDate;

    @Schema(title = "结束时间")
    private LocalDate endDate;

    @Schema(title="申请截止日期")
    private LocalDate applyEndDate;

    /**
     * Nothing in this class derives with-tax and without-tax amounts from this rate.
     */
    @Schema(title="税率")
    private BigDecimal taxRate;

    @Schema(title="税率名称")
    private String taxRateName;

    /**
     * A Boolean wrapper, so it reads null rather than false when never set.
     */
    @Schema(title="是否需要移除")
    private Boolean needRemove;

    /**
     * Unlike the other flags, starts as FALSE on every new instance because the no-argument
     * constructor keeps this initializer.
     */
    @Schema(title="是否展示***")
    private Boolean isDisplay = Boolean.FALSE;

    /**
     * Holds several payment-type entries, separate from the single paymentType string above.
     */
    @Schema(title = "支付类型")
    private List<ProjectPaymentTypeVo> paymentTypeList;

    @Schema(title = "")
    private Long projectItemId;

    @Schema(title = "预估销量")
    private BigDecimal planGs;

    @Schema(title = "预估比率")
    private BigDecimal planRatio;

    /**
     * Dynamic columns, typed by the ColumnVO nested in ProjectSpecialFundVO.
     */
    @Schema(title = "动态列")
    private List<ProjectSpecialFundVO.ColumnVO> columnList;
}

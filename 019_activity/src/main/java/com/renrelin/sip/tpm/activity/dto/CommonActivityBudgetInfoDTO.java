package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;

import lombok.Data;

/**
 * @Desc 通用活动预算信息入参
 */
@Data
@Schema(title = "通用活动预算信息入参")
public class CommonActivityBudgetInfoDTO {

    /**
     * 预算信息ID(新增为空，编辑必传)
     */
    @Schema(title = "预算信息ID，新增为空，编辑必传")
    private Long id;

    /**
     * 活动id
     */
    @Schema(title = "活动ID")
    private Long activityId;

    /**
     * 核算成本中心编码
     */
    @Schema(title = "核算成本中心编码")
    @NotBlank(message = "核算成本中心编码不能为空")
    private String accountingCostCenterCode;

    /**
     * 核算成本中心名称
     */
    @Schema(title = "核算成本中心名称")
    private String accountingCostCenterName;

    /**
     * 项目预算编码
     */
    @Schema(title = "项目预算编码")
    @NotBlank(message = "项目预算编码不能为空")
    private String budgetTypeCode;

    /**
     * 项目预算名称
     */
    @Schema(title = "项目预算名称")
    private String budgetTypeName;

    /**
     * 财务预算项目编码
     */
    @Schema(title = "财务预算项目编码")
    @NotBlank(message = "财务预算项目编码不能为空")
    private String expenseTypeCode;

    /**
     * 财务预算项目名称
     */
    @Schema(title = "财务预算项目名称")
    private String expenseTypeName;

    /**
     * 承诺项目编码
     */
    @Schema(title = "承诺项目编码")
    @NotBlank(message = "承诺项目编码不能为空")
    private String commitmentItemCode;

    /**
     * 承诺项目名称
     */
    @Schema(title = "承诺项目名称")
    private String commitmentItemName;

    /**
     * 预算品牌编码
     */
    @Schema(title = "预算品牌编码")
    @NotBlank(message = "预算品牌编码不能为空")
    private String materialSeriesCode;

    /**
     * 预算品牌名称
     */
    @Schema(title = "预算品牌名称")
    private String materialSeriesName;

    /**
     * 渠道编码
     */
    @Schema(title = "渠道编码")
    private String channelCode;

    /**
     * 渠道名称
     */
    @Schema(title = "渠道名称")
    private String channelName;

    /**
     * 预算部门编码
     */
    @Schema(title = "预算部门编码")
    @NotBlank(message = "预算部门编码不能为空")
    private String budgetOwnerCode;

    /**
     * 预算部门名称
     */
    @Schema(title = "预算部门名称")
    private String budgetOwnerName;

    /**
     * 预算虚拟部门编码
     */
    @Schema(title = "预算虚拟部门编码")
    private String budgetOwnerVirtualCode;

    /**
     * 预算虚拟部门名称
     */
    @Schema(title = "预算虚拟部门名称")
    private String budgetOwnerVirtualName;

    /**
     * 申请金额（未税）
     */
    @Schema(title = "申请金额（未税）")
    @NotNull(message = "申请金额不能为空")
    private BigDecimal amountWithoutTax;
}

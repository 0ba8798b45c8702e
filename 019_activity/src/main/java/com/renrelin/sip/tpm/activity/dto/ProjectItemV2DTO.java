/*
 * Carries one V2 plan item as request data, with Lombok generating its getters, setters, equals,
 * hashCode and toString. It declares no validation constraints, so any field may arrive null.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * V2通用方案条款DTO
 */
@Data
@Schema(title = "V2通用方案条款")
public class ProjectItemV2DTO {

    @Schema(title = "方案id")
    private Long projectId;

    @Schema(title = "条款id，编辑时传")
    private Long projectItemId;

    /**
     * Boxed Integer, so a missing row number stays null instead of defaulting to zero.
     */
    @Schema(title = "行号")
    private Integer detailIndex;

    @Schema(title = "条款编号")
    private String itemCode;

    @Schema(title = "费用科目code")
    private String expenseTypeCode;

    @Schema(title = "预算部门编码")
    private String budgetOwnerCode;

    /**
     * Boxed Boolean, so this flag has three states: true, false or absent.
     */
    @Schema(title = "是否虚拟部门")
    private Boolean isVirtualDept;

    @Schema(title = "预算品牌编码")
    private String materialSeriesCode;

    @Schema(title = "渠道编码")
    private String channelCode;

    @Schema(title = "项目预算code")
    private String budgetTypeCode;

    @Schema(title = "当时可用预算")
    private BigDecimal availableTs;

    @Schema(title = "开始时间")
    private LocalDate startDate;

    @Schema(title = "结束时间")
    private LocalDate endDate;

    @Schema(title = "申请截止时间")
    private LocalDate applyEndDate;

    /**
     * This item keeps no tax rate or tax-exclusive amount next to this value.
     */
    @Schema(title = "含税金额（方案申请金额默认为含税）")
    private BigDecimal amountWithTax;

    @Schema(title = "预估销量")
    private BigDecimal planGs;

    @Schema(title = "预估比率")
    private BigDecimal planRatio;

    @Schema(title = "说明")
    private String remark;
}

/*
 * Input for one brand split of a general activity expense item, stored in
 * activity_item_series_split. It ties the split to its activity and item, then carries company,
 * sold-to, main customer, contract policy, brand, cost centers, allocation ratio and amounts.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 通用活动费用明细品牌拆分(activity_item_series_split)
 */
@Data
@Schema(title = "通用活动品牌拆分入参")
public class CommonActivityItemSeriesSplitDTO {

    @Schema(title = "id")
    private Long id;

    /**
     * activityId and activityItemId link the split to its parent activity and item.
     */
    @Schema(title = "活动id")
    private Long activityId;

    @Schema(title = "活动明细id")
    private Long activityItemId;

    @Schema(title = "公司主体编码")
    private String companyCode;

    @Schema(title = "售达方编码")
    private String soldToCode;

    @Schema(title = "主客户编码")
    private String mainCustomerCode;

    @Schema(title = "主客户名称")
    private String mainCustomerName;

    @Schema(title = "合同政策大类编码")
    private String contractPolicyTypeCode;

    @Schema(title = "合同政策大类名称")
    private String contractPolicyTypeName;

    @Schema(title = "品牌编码")
    private String materialSeriesCode;

    @Schema(title = "品牌名称")
    private String materialSeriesName;

    /**
     * The ratio is only carried here; no amount is derived from it in this class.
     */
    @Schema(title = "分摊比例")
    private BigDecimal allocationRatio;

    @Schema(title = "公共成本中心编码")
    private String publicCostCenterCode;

    @Schema(title = "核算成本中心编码")
    private String accountingCostCenter;

    @Schema(title = "核算成本中心名称")
    private String accountingCostCenterName;

    /**
     * Amount excluding tax, unlike the activity header's tax-inclusive amount.
     */
    @Schema(title = "申请金额(不含税)")
    private BigDecimal applyAmountWithoutTax;

    /**
     * Kept apart from allocationRatio; this class does not relate them.
     */
    @Schema(title = "申请金额比例")
    private BigDecimal applyAmountRate;

    @Schema(title = "政策可用金额")
    private BigDecimal policyAvailableAmount;
}

/*
 * Query parameters for the commitment-amount list, built on BaseQueryDTO. Because of callSuper =
 * true, equals and hashCode also compare the inherited fields.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 承付金额列表查询dto
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "承付金额列表查询dto")
public class ActivityFinancialAccrualSplitListDTO extends BaseQueryDTO {

    @Schema(title = "活动id")
    private String activityCode;

    /**
     * Filters by several item codes at once. Unlike the other fields, it has no schema title.
     */
    private List<String> activityItemCodes;

    @Schema(title = "财务月份")
    private Integer financialYearMonth;

    @Schema(title = "方案类型")
    private String expenseTypeCode;

    @Schema(title = "客户(模糊查询)")
    private String customerName;

    @Schema(title = "计提类型")
    private String accrualType;

    @Schema(title = "计提时间")
    private LocalDate createdDate;

}

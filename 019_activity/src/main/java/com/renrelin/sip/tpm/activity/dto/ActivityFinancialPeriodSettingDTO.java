/*
 * Three Integer settings for month-end financial periods: activity, payment and accrual. Lombok
 * @Data generates the accessors, equality and toString.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * <p>
 * 活动月结财务账期设置
 * </p>
 */
@Data
@Schema(title = "活动月结财务账期设置")
public class ActivityFinancialPeriodSettingDTO {
    @Schema(title = "活动账期")
    private Integer activityFinancialPeriod;

    @Schema(title = "付款账期")
    private Integer paymentFinancialPeriod;

    @Schema(title = "预提账期")
    private Integer accrualFinancialPeriod;
}

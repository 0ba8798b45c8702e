/*
 * Lombok @Data carrier for three integer monthly-settlement periods of an activity: activity,
 * payment and accrual, each titled for Swagger.
 */
package com.renrelin.sip.contract.vo.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "活动月结财务账期")
public class ActivityFinancialPeriodSettingVO {

    @Schema(title = "活动账期")
    private Integer activityFinancialPeriod;

    @Schema(title = "付款账期")
    private Integer paymentFinancialPeriod;

    @Schema(title = "预提账期")
    private Integer accrualFinancialPeriod;
}

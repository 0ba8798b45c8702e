/*
 * Holds three integer period settings for monthly activity settlement; Lombok generates the
 * accessors, and each boxed field may be null.
 */
package com.renrelin.sip.contract.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * <p>
 * 活动月结财务账期对象 VO
 * </p>
 *
 */
@Data
@Schema(title = "活动月结财务账期")
public class ActivityFinancialPeriodSettingVO {


    @Schema(title = "活动账期")
    private Integer activityFinancialPeriod;

    @Schema(title = "付款账期")
    private Integer paymentFinancialPeriod;



    /**
     * 预提账期
     */
    @Schema(title = "预提账期")
    private Integer accrualFinancialPeriod;
}

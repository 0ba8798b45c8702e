/*
 * Carries one row of a customer's past investment: the activity's id and name, its estimated cost,
 * its sales forecast and its cost ratio as BigDecimal values.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
@Schema(title = "客户历史投资")
public class ActivityHisListVO{

    @Schema(title = "id")
    private Long id ;

    @Schema(title = "活动名称")
    private String activityName;

    @Schema(title = "预估费用")
    private BigDecimal  amountWithoutTax ;

    @Schema(title = "预估销量")
    private BigDecimal salesForecast ;
    
    @Schema(title = "预估费比")
    private BigDecimal ratio;

}

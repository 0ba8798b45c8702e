/*
 * Describes one threshold level for manual rebate confirmation: lower and upper bounds, a value
 * that may be points, a rate or an amount, and a ranking range text. With JsonInclude NON_NULL,
 * Jackson leaves unset fields out of the JSON.
 */
package com.renrelin.sip.contract.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 返利人工确认坎级设置
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
public class RebateThresholdLevelSettingDto {

    @Schema(title = "下限")
    private BigDecimal lowThresholdAmount;

    @Schema(title = "上限")
    private BigDecimal topThresholdAmount;

    @Schema(title = "点数/比例/金额")
    private BigDecimal percentage;

    @Schema(title = "排名，如 1~3")
    private String rankingText;
}

/*
 * Amount of a plan that one activity detail row occupies, identified by that row's number.
 */
package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 方案被活动占用的金额
 */
@Data
@Schema(title = "方案被活动占用金额")
public class UseActivityVO {

    @Schema(title = "活动明细行号")
    private String rowNum;

    @Schema(title = "占用金额")
    private BigDecimal amount;
}

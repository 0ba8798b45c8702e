/*
 * Holds one dated split of a plan item, with its period, tax rate and tax-inclusive amount; Bean
 * Validation rejects the split if any of those four fields is null.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * 方案条款信息
 */
@Data
public class ProjectItemSplitDTO {

    @Schema(title = "开始时间")
    @NotNull(message = "开始时间不能为空")
    private LocalDate startDate;

    @Schema(title = "结束时间")
    @NotNull(message = "结束时间不能为空")
    private LocalDate endDate;

    @Schema(title = "税")
    @NotNull(message = "税不能为空")
    private BigDecimal taxRate;

    @Schema(title = "含税金额")
    @NotNull(message = "含税金额不能为空")
    private BigDecimal amountWithTax;

    /**
     * Unlike the other fields, it has no NotNull rule, so a request may leave it out.
     */
    @Schema(title = "未税金额")
    private BigDecimal amountWithoutTax;

}

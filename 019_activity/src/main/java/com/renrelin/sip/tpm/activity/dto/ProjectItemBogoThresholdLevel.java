/*
 * Pairs a main-item threshold with a free-gift quantity; @Data equality here compares threshold
 * scale-sensitively.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/** 赠品坎级
 */
@Data
public class ProjectItemBogoThresholdLevel {

    @Schema(title = "主品数量/金额")
    private BigDecimal threshold;

    @Schema(title = "赠品数量")
    private Integer quantity;
}

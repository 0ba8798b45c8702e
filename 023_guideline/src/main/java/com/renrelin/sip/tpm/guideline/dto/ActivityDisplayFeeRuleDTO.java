/*
 * Request body for saving one per-store display fee rule. It holds the name, description, fee,
 * validity window and the city codes the rule applies to.
 */
package com.renrelin.sip.tpm.guideline.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * 单店陈列费标准保存入参
 */
@Data
@Schema(title = "单店陈列费标准保存入参")
public class ActivityDisplayFeeRuleDTO {

    @Schema(title = "id，为空表示新增")
    private Long id;

    @Schema(title = "规则名称")
    private String ruleName;

    @Schema(title = "描述")
    private String remark;

    @Schema(title = "单店陈列费标准")
    private BigDecimal unitPrice;

    @Schema(title = "开始时间")
    private LocalDateTime startTime;

    @Schema(title = "结束时间")
    private LocalDateTime endTime;

    /**
     * Codes only. The list view shows cities as one joined name string instead.
     */
    @Schema(title = "城市编码")
    private List<String> cityList;
}

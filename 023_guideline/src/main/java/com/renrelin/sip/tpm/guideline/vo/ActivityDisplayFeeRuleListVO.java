/*
 * Row of the per-store display fee rule list. It carries the rule code, fee, validity window,
 * status code with its display name, submitter, submit time and invalidation time. Cities appear
 * as one semicolon-separated name string rather than as a list of codes.
 */
package com.renrelin.sip.tpm.guideline.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 单店陈列费标准列表
 */
@Data
@Schema(title = "单店陈列费标准列表")
public class ActivityDisplayFeeRuleListVO {

    @Schema(title = "id")
    private Long id;

    @Schema(title = "规则编码")
    private String ruleCode;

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

    @Schema(title = "城市名称，分号分隔")
    private String cityNames;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "状态名称")
    private String statusName;

    @Schema(title = "提交人")
    private String applyUserName;

    @Schema(title = "提交时间")
    private LocalDateTime applyTime;

    @Schema(title = "失效时间")
    private LocalDateTime invalidityTime;
}

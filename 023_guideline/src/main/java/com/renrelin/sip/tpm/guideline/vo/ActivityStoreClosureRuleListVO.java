/*
 * List row for store closure rules, built on BaseBusinessZonePojo and extended by the detail view
 * ActivityStoreClosureRuleVO. It carries the rule's identity, validity window, status code with
 * its name, and the submit and expiry stamps.
 */
package com.renrelin.sip.tpm.guideline.vo;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 门店结案规则列表
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "门店结案规则列表")
public class ActivityStoreClosureRuleListVO extends BaseBusinessZonePojo {

    @Schema(title = "id")
    private Long id;

    @Schema(title = "规则编码")
    private String ruleCode;

    @Schema(title = "规则名称")
    private String ruleName;

    @Schema(title = "业务单元名称")
    private String businessZoneName;

    @Schema(title = "开始时间")
    private LocalDateTime startTime;

    @Schema(title = "结束时间")
    private LocalDateTime endTime;

    /**
     * Status code, e.g. Invalidity. The list can report Invalidity for an effective rule whose end
     * time has passed, even before that status is stored.
     */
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

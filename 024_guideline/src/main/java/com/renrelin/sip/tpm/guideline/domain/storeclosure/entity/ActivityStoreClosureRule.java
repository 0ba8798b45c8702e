/*
 * Header row of a store closure rule, mapped to activity_store_closure_rule with id and audit
 * columns from BaseEntity. Its store type lines live in a child table keyed by rule id. It holds
 * only a name, a validity window, a status and the submit and expiry stamps.
 */
package com.renrelin.sip.tpm.guideline.domain.storeclosure.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 活动门店结案上限规则主表实体；门店类型明细存于 activity_store_closure_detail（ruleId）。
 */
@TableName(value = "activity_store_closure_rule")
@Data
@Schema(title = "活动门店结案规则实体")
@EqualsAndHashCode(callSuper = true)
public class ActivityStoreClosureRule extends BaseEntity {

    @Schema(title = "规则编码")
    private String ruleCode;

    @Schema(title = "规则名称")
    private String ruleName;

    @Schema(title = "开始时间")
    private LocalDateTime startTime;

    @Schema(title = "结束时间")
    private LocalDateTime endTime;

    /**
     * Status code. The tests move it to effective on submit, and to Invalidity either by manual
     * expiry or once endTime has passed.
     */
    @Schema(title = "状态")
    private String status;

    @Schema(title = "提交人id")
    private Long applyUserId;

    @Schema(title = "提交人名称")
    private String applyUserName;

    @Schema(title = "提交时间")
    private LocalDateTime applyTime;

    @Schema(title = "失效时间")
    private LocalDateTime invalidityTime;

}

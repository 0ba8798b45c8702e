/*
 * Header row of a single-store display fee standard, mapped by MyBatis-Plus to
 * activity_display_fee_rule. Id and audit columns come from BaseEntity, and the rule's cities live
 * in a child table keyed by rule id. It holds one fee amount per store, a validity window, a
 * status, and the submit and expiry stamps.
 */
package com.renrelin.sip.tpm.guideline.domain.displayFee.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 单店陈列费标准主表实体类；城市明细存于 activity_display_fee_city（ruleId）。
 */
@TableName("activity_display_fee_rule")
@Schema(title = "单店陈列费标准主表实体")
@Data
@EqualsAndHashCode(callSuper = true)
public class ActivityDisplayFeeRule extends BaseEntity {

    @Schema(title = "规则编码")
    private String ruleCode;

    @Schema(title = "规则名称")
    private String ruleName;

    @Schema(title = "描述")
    private String remark;

    /**
     * One fee amount applies to every city of the rule.
     */
    @Schema(title = "单店陈列费标准")
    private BigDecimal unitPrice;

    @Schema(title = "开始时间")
    private LocalDateTime startTime;

    @Schema(title = "结束时间")
    private LocalDateTime endTime;

    /**
     * Status code. The tests show a draft that can be deleted, an effective status after submit,
     * and Invalidity once endTime has passed; deleting a submitted rule is refused.
     */
    @Schema(title = "状态")
    private String status;

    @Schema(title = "提交人id")
    private Long applyUserId;

    @Schema(title = "提交人名称")
    private String applyUserName;

    @Schema(title = "提交时间")
    private LocalDateTime applyTime;

    /**
     * Set when the rule becomes invalid, which can happen on manual expiry or by the automatic
     * refresh after endTime.
     */
    @Schema(title = "失效时间")
    private LocalDateTime invalidityTime;

}

package com.renrelin.sip.tpm.guideline.domain.displayprice.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @ClassName ActivityDisplayPriceRule
 * @Description 活动陈列单价规则主表实体类
 */
@TableName("activity_display_price_rule")
@Schema(title = "活动陈列单价规则主表实体")
@Data
@EqualsAndHashCode(callSuper = true)
public class ActivityDisplayPriceRule extends BaseEntity {

    /**
     * 规则编码
     */
    @Schema(title = "规则编码")
    private String ruleCode;

    /**
     * 规则名称
     */
    @Schema(title = "规则名称")
    private String ruleName;

    /**
     * 适用范围编码
     */
    @Schema(title = "适用范围编码")
    private String applyScope;

    /**
     * 开始时间
     */
    @Schema(title = "开始时间")
    private LocalDateTime startTime;

    /**
     * 结束时间
     */
    @Schema(title = "结束时间")
    private LocalDateTime endTime;

    /**
     * 状态
     */
    @Schema(title = "状态")
    private String status;

    /**
     * 提交人id
     */
    @Schema(title = "提交人id")
    private Long applyUserId;

    /**
     * 提交人名称
     */
    @Schema(title = "提交人名称")
    private String applyUserName;

    /**
     * 提交时间
     */
    @Schema(title = "提交时间")
    private LocalDateTime applyTime;

    /**
     * 失效时间
     */
    @Schema(title = "失效时间")
    private LocalDateTime invalidityTime;

}

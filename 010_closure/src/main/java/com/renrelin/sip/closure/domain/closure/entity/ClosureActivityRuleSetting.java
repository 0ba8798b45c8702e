/*
 * Mybatis-Plus entity holding closure rules for one expense type and channel pair: whether closure
 * is needed, done at once, or automatic, plus timing values.
 */
package com.renrelin.sip.closure.domain.closure.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@TableName("closure_activity_rule_setting")
@EqualsAndHashCode(callSuper = true)
public class ClosureActivityRuleSetting extends BaseEntity {

    @Schema(title = "费用科目编码")
    private String expenseTypeCode;

    @Schema(title = "费用科目名称")
    private String expenseTypeName;

    @Schema(title = "渠道编码")
    private String channelCode;

    @Schema(title = "渠道名称")
    private String channelName;

    @Schema(title = "是否需要结案(默认为1)")
    private Integer needClosure;

    /**
     * Read through the getter below, so callers see 0 rather than null when unset.
     */
    @Schema(title = "是否一次性结案")
    private Integer disposableClosure;

    @Schema(title = "是否自动结案")
    private Integer autoClosure;

    @Schema(title = "每月固定日期")
    private Integer monthlyDate;

    /**
     * Example: with 3, closure runs three days after the activity ends.
     */
    @Schema(title = "自动结案缓冲天数(活动结束N天后自动结案)")
    private Integer bufferDays;

    @Schema(title = "结案提醒(天数)")
    private String warnDays;

    /**
     * Maps a null stored value to 0, keeping callers free of null checks.
     */
    public Integer getDisposableClosure() {
        if (this.disposableClosure == null) {
            return 0;
        }
        return this.disposableClosure;
    }
}

/*
 * MyBatis-Plus entity for table closure_activity_ceil_setting, keyed by budget owner and expense
 * type, holding a closure amount cap with its control tolerance, a status and a history flag.
 */
package com.renrelin.sip.closure.domain.closure.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 活动费用结案-费用科目金额封顶设置
 */
@Data
@TableName("closure_activity_ceil_setting")
@EqualsAndHashCode(callSuper = true)
public class ClosureActivityCeilSetting extends BaseEntity {

    @Schema(title = "BudgetOwner编码")
    private String budgetOwnerCode;

    @Schema(title = "BudgetOwner名称")
    private String budgetOwnerName;

    @Schema(title = "费用科目编码e")
    private String expenseTypeCode;

    @Schema(title = "费用科目名称")
    private String expenseTypeName;

    /**
     * Kept as a String, unlike the BigDecimal tolerance below, so callers must convert it before
     * comparing amounts.
     */
    @Schema(title = "结案金额上限")
    private String maximumClosureAmount;

    @Schema(title = "结案金额控制力度")
    private BigDecimal closureAmountTolerance;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "是否是历史记录")
    private Integer isHistory;

}

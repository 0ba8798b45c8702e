package com.renrelin.sip.tpm.budget.domain.modifiedTs.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 调整维度关系实体
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "budget_modified_ts")
public class BudgetModifiedTs extends BaseEntity {
    /**
     * 预算调整ID
     */
    private Long budgetModifiedId;
    /**
     * 行号
     */
    private Integer rowIndex;
    /**
     * 维度ID
     */
    private Long dimensionId;

    /**
     * Ts
     */
    private BigDecimal ts;

    /**
     * 原Ts
     */
    private BigDecimal oldTs;

    /**
     * 新Ts
     */
    private BigDecimal newTs;

    /**
     * 原minTs
     */
    private BigDecimal oldMinTs;

    /**
     * 新minTs
     */
    private BigDecimal newMinTs;

    /**
     * 控制Ts
     */
    private BigDecimal controlTs;

    /**
     * 控制冻结Ts
     */
    private BigDecimal controlOccupyTs;

    /**
     * 状态
     */
    @TableField(exist = false)
    private String status;

    /**
     * 备注
     */
    @TableField(exist = false)
    private String remark;

    /**
     * 申请时间
     */
    @TableField(exist = false)
    private LocalDateTime applyTime;

    /**
     * 完成时间
     */
    @TableField(exist = false)
    private LocalDateTime approvalTime;

}

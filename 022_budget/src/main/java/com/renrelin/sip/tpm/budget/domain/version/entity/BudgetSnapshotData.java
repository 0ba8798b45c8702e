package com.renrelin.sip.tpm.budget.domain.version.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 预算封版快照数据(控制维度按月)
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "budget_snapshot_data")
public class BudgetSnapshotData extends BaseEntity {
    /**
     * 版本号
     */
    private String versionCode;
    /**
     * 预算控制维度ID
     */
    private Long controlDimensionId;
    /**
     * 分配时间
     */
    private String allocationTime;
    /**
     * 可用预算ts
     */
    private BigDecimal availableTs;
    /**
     * 已占用预算 含税
     */
    private BigDecimal occupyTsWithTax;
    /**
     * 已占用预算 不含税
     */
    private BigDecimal occupyTsWithoutTax;
}

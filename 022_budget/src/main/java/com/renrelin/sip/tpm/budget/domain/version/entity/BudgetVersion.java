/*
 * Mapped row of a budget version, holding its version code, year, source type and status.
 */
package com.renrelin.sip.tpm.budget.domain.version.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 预算封版版本
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@TableName(value = "budget_version")
public class BudgetVersion extends BaseEntity {
    /**
     * 版本号
     */
    private String versionCode;
    /**
     * 预算年
     */
    private String year;
    /**
     * 来源类型
     */
    private String sourceType;
    /**
     * 状态
     */
    private String status;

    /**
     * Creates a version with only the year set. The code, source type and status stay null until
     * the caller fills them.
     */
    public BudgetVersion(String year) {
        this.year = year;
    }
}

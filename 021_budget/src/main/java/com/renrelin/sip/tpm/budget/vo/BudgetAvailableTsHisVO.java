/*
 * Extends the allocation dimension data with history amounts (earlier available, current and first
 * imported), a business zone name and creator details, as a mutable bean.
 */
package com.renrelin.sip.tpm.budget.vo;

import com.renrelin.sip.tpm.budget.dto.BudgetAllocationDimensionDTO;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality and hash code include the parent's fields through callSuper, but toString prints only
 * the fields declared here; with just the implicit no-argument constructor, instances are filled
 * through setters.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class BudgetAvailableTsHisVO extends BudgetAllocationDimensionDTO {


    /**
     * 长期有效预算池编号
     */
    private Long allocationDimensionId;

    /**
     * 历史可用金额
     */
    private BigDecimal availableTs;

    /**
     * 本次可用金额
     */
    private BigDecimal modifiedTs;

    /**
     * 初始导入金额
     */
    private BigDecimal firstImportTs;

    /**
     * 业务大区名称
     */
    private String businessZoneName;

    /**
     * 创建用户ID
     */
    private Long createdUserId;

    /**
     * 创建用户名称
     */
    private String createdUserName;

    /**
     * 创建时间
     */
    private LocalDateTime createdTime;
}

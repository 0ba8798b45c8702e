/*
 * Holds one project's TS budget request: activity, payment and project codes, the calling source,
 * a message flag, status, budget year, and a list of per-dimension allocation rows. Lombok
 * generates the accessors, equals, hashCode, toString and both the empty and all-fields
 * constructors.
 */
package com.renrelin.sip.tpm.budget.dto;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 预算释放TS记录
 *
 */

@Data
@NoArgsConstructor
@AllArgsConstructor
public class BudgetOccupyTsDTO {

    /**
     * 虚拟业务对象code
     */
    private String activityCode;

    /**
     * 支付code
     */
    private String paymentCode;

    /**
     * 调用来源
     */
    private String occupySource;

    /**
     * 提示消息
     */
    private Boolean showMessage;

    /**
     * 项目code
     */
    private String projectCode;

    /**
     * 活动sheet项目申请金额
     */
    private BigDecimal projectApplyAmount;

    /**
     * 项目状态
     */
    private String status;

    /**
     * 预算年度
     */
    private String budgetYear;

    /**
     * 分摊明细
     */
    private List<Detailed> detailedList;

    /**
     * Sets only the project code, status and year. Every other field, including detailedList,
     * stays null until it is set.
     */
    public BudgetOccupyTsDTO(String projectCode, String status, String budgetYear) {
        this.projectCode = projectCode;
        this.status = status;
        this.budgetYear = budgetYear;
    }

    /**
     * Each row adds its own codes, dimension ids, period and tax amounts to the fields inherited
     * from DimensionDTO. Because callSuper is true, equals and hashCode also compare the inherited
     * fields, so rows that differ only in a dimension are not equal. Nothing here checks that the
     * with-tax amount, the without-tax amount and the rate agree.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @EqualsAndHashCode(callSuper = true)
    public static class Detailed extends DimensionDTO {
        /**
         * 研讨会明细code
         */
        private String activityItemCode;

        /**
         * 预算序号
         */
        private Integer projectBudgetIndex;
        /**
         * 控制层级id
         */
        private Long controlDimensionId;
        /**
         * 分摊层级id
         */
        private Long allocationDimensionId;
        /**
         * 归属期间
         */
        private String allocationTime;

        /**
         *  含税传播金额
         */
        private BigDecimal tsWithTax;

        /**
         *  不含税传播金额
         */
        private BigDecimal tsWithoutTax;

        /**
         *  税率
         */
        private BigDecimal taxRate;
    }
}

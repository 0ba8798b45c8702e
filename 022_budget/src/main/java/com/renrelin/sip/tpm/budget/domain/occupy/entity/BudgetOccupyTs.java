/*
 * Maps one row of the budget_occupy_ts table: a single budget occupation with its project,
 * activity, item and payment codes, control and allocation dimensions, and its amounts with and
 * without tax. Lombok generates the accessors, and its equals and hashCode also compare the
 * BaseEntity fields. The budgetYear and projectApplyAmount fields are excluded from the table
 * mapping.
 */
package com.renrelin.sip.tpm.budget.domain.occupy.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@TableName("budget_occupy_ts")
@EqualsAndHashCode(callSuper = true)
public class BudgetOccupyTs extends BaseEntity {
    // 项目编号
    private String projectCode;

    // 费用活动编号
    private String activityCode;

    // 活动项编号
    private String activityItemCode;

    // 占用来源
    private String occupySource;

    // 支付编号
    private String paymentCode;

    // 与项目预算附表关联的字段，与occupySource一起判断是谁的数据
    private Integer projectBudgetIndex;

    // 控制维度
    private Long controlDimensionId;

    // 分摊维度
    private Long allocationDimensionId;

    private String allocationTime;

    // 本次占用预算（含税）
    private BigDecimal tsWithTax;

    // 本次占用预算净值（不含税）
    private BigDecimal tsWithoutTax;

    // 税率
    private BigDecimal taxRate;

    // 状态
    private String status;

    // 是否启用
    private Boolean isEnable;

    // 该条数据对应的费用活动的预算年度
    @TableField(exist = false)
    private String budgetYear;

    // 该条数据关联的项目执行单申请总金额
    @TableField(exist = false)
    private BigDecimal projectApplyAmount;

    public String getControlKey(){
        return "";
    }

    // "0" 取不含税金额，其他取含税金额
    public BigDecimal getOccupyTs(String taxMode){
        // Calling equals on the literal means a null taxMode does not throw; null, like "1",
        // returns tsWithTax.
        if ("0".equals(taxMode)){
            return this.tsWithoutTax;
        }
        return this.tsWithTax;
    }

}

package com.renrelin.sip.tpm.budget.domain.setting.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 预算分层级设置 - 维度参数实体
 * 对应表：budget_setting_dimensions
 */
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@TableName("budget_setting_dimensions")
public class BudgetSettingDimensions extends BaseEntity {

    /**
     * 设置年份：如 "2027"
     */
    private String settingYear;

    /**
     * 版本类型：FIN / BP
     */
    private String versionType;

    /**
     * 预算模板：single-budget / add-budget / GS
     */
    private String budgetTemplate;

    /**
     * 责任人编码
     */
    private String budgetOwnerCode;

    /**
     * 排序号：维度展示顺序
     */
    private Integer sortId;

    /**
     * 维度编码：如 "ChannelCode" / "ProductCode" / "CostCode"
     */
    private String dimensionCode;

    /**
     * 维度名称：如 "渠道" / "部门"
     */
    private String dimensionName;

    /**
     * 是否分摊维度：true（是）/ false（否）
     */
    private Boolean isAllocationDimension;

    /**
     * 是否必填：true（非空）/ false（可空）
     */
    private Boolean isRequired;

    /**
     * 是否 GS 维度：true（是）/ false（否）
     */
    private Boolean isGsDimension;

    /**
     * 分摊粒度：1（底层）/ 0（非底层）
     */
    private String allocationLevel;

    /**
     * 是否控制维度：true（是）/ false（否）
     */
    private Boolean isControlDimension;

    /**
     * 控制粒度：level（按层级控制）/ combination（按组合控制）/ individual（按个体控制）
     */
    private String controlLevel;

    /**
     * 状态：Active / Disabled
     */
    private String status;

    /**
     * 以 allocationGranularity 的名称返回分摊粒度（即 allocationLevel）
     */
    public String getAllocationGranularity() {
        // This is an alias with no field or setter of its own, so it always returns the same value
        // as the Lombok-generated getAllocationLevel and cannot be written separately. Bean-based
        // tools such as JSON serializers will likely see both names carrying identical data.
        // MyBatis-Plus maps columns from declared fields, so no allocation_granularity column is
        // implied. Renaming or retyping allocationLevel changes what this returns.
        return this.allocationLevel;
    }
}

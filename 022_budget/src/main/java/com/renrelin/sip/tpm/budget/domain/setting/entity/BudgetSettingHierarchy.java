package com.renrelin.sip.tpm.budget.domain.setting.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 预算分层级设置 - 层级参数配置实体
 * 对应表：budget_setting_hierarchy
 */
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@TableName(value = "budget_setting_hierarchy", autoResultMap = true)
public class BudgetSettingHierarchy extends BaseEntity {

    /**
     * 设置年份：如 "2027"
     */
    private String settingYear;

    /**
     * 层级编码
     */
    private String hierarchyCode;

    /**
     * 层级深度：0（根节点）/ 1 / 2 / 3 ...
     */
    private Integer levelId;

    /**
     * 是否需要往下分摊：true / false
     */
    private Boolean needDownwardAllocation;

    /**
     * 分摊到第几层：若 needDownwardAllocation=true，指定分至第几层（如 2、3 等）
     */
    private Integer downwardAllocationLevel;

    /**
     * 预留金额占比：0-1 之间（如 0.10 = 10%）
     */
    private BigDecimal reserveRatio;

    /**
     * 显示名称：附加字段，不映射数据库列
     */
    @TableField(exist = false)
    private String hierarchyName;

    /**
     * 层级编码链：附加字段，不映射数据库列，如 "Level1 > Level2 > Level3 > Department"
     */
    @TableField(exist = false)
    private String hierarchyChainCode;
}

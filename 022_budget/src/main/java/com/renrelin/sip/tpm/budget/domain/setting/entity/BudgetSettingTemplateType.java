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
 * 预算分层级设置-导入模板类型配置实体
 * 对应表：budget_setting_template_type
 */
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@TableName("budget_setting_template_type")
public class BudgetSettingTemplateType extends BaseEntity {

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
     * 选择导入模板类型
     * 线性：folder-peoperty-change-list
     * GS：budget-import-simple
     * 分摊：budget-allocation-import
     */
    private String importTemplateType;
}

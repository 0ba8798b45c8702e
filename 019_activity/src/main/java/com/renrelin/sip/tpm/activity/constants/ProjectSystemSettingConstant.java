/*
 * Keys for project system settings: default material tax rate, customer choice, whether the budget
 * includes tax, and whether the budget picker shows the remaining amount. The first three values
 * start with Project, but SELECT_BUDGET_SHOW_SURPLUS does not, so values cannot be derived from
 * the constant names.
 */
package com.renrelin.sip.tpm.activity.constants;

//--------------------- 专项（项目）系统设置常量代码 开始 ---------------------//
public class ProjectSystemSettingConstant {
    /**
     * Private constructor prevents instances.
     */
    private ProjectSystemSettingConstant() {
    }

    /**
     * 项目申请表：默认物料明细税率
     */
    public final static String DEFAULT_MATERIAL_TAX_RATE = "ProjectDefaultMaterialTaxRate";
    /**
     * 项目目标：客户选择
     */
    public final static String CUSTOMER_CHOICE = "ProjectCustomerChoice";
    /**
     * 项目预算是否含税
     */
    public final static String PROJECT_BUDGET_IS_HAVE_TAX = "ProjectBudgetIsHaveTax";
    /**
     * 选择预算弹窗，展示预算剩余
     */
    public final static String SELECT_BUDGET_SHOW_SURPLUS = "SelectBudgetShowSurplus";

}

//--------------------- 专项（项目）系统设置常量代码 结束 ---------------------//

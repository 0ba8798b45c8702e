/*
 * Gathers string keys for the contract module, most of them lowercase snake_case codes, each
 * labelled with the business category it names (tax rate, customer type, rebate frequency and so
 * on). It also holds two uppercase keys described as activity markers for automatic and manual
 * rebate calculation, and a few Integer settings. LEVEL is 3, matching the third-level expense
 * rule worded in ContractErrorMsg.CONTRACT_EXPENSE_LEVEL.
 */
package com.renrelin.sip.contract.constants;

public class ContractParameter {

    /**
     * Declared before the constructor and without a label, but in the same lowercase code style as
     * the keys below.
     */
    public static final String CONTRACT_CONDITION_REBATE = "contract_condition_rebate";

    /**
     * The private constructor keeps the holder from being instantiated or extended elsewhere.
     */
    private ContractParameter() {
    }

    /**
     * 费用类型分层级数
     */
    public static final Integer LEVEL = 3;
    //税率
    public static final String TAX_RATE = "tax_rate";

    //计算规则
    public static final String CONTRACT_CALC_RULE = "contract_calc_rule";

    //参考基准
    public static final String CONTRACT_CALCULATE_BASE = "contract_calculate_base";

    //计算条件
    public static final String CALCULATION_CONDITION = "calculationCondition";

    //可返利的物料系列
    public static final String MATERIAL_SERIES = "material_series";

    //可返利的物料
    public static final String MATERIAL = "material";

    //计提
    public static final String ACCRUAL = "accrual";

    //结算
    public static final String ACTUAL = "actual";

    //非标
    public static final String WITHDRAWAL = "withdrawal";

    /**
     * A boxed Integer like LEVEL; compare it with equals or unbox it rather than relying on ==
     * between Integer objects.
     */
    public static final Integer YEAR_CALC = 12;

    /**
     * Capitalised, unlike the lowercase keys here, so a case-sensitive equals against "sales"
     * would not match.
     */
    public static final String SALES = "Sales";

    //扣点方式
    public static final String REBATE_TERMS_ATTRIBUTE = "rebate_terms_attribute";

    //客户类型
    public static final String CUSTOMER_TYPE = "customer_type";

    //合同类型
    public static final String KAC_TYPE = "kac_type";

    //返利类型
    public static final String PAYMENT_METHOD = "payment_method";

    //发票类型
    public static final String INVOICE_TYPE = "invoice_type";

    //计算方式
    public static final String CALCULATION_METHOD = "contract_calculation_method";

    //计算类型
    public static final String CALC_TYPE = "contract_fix_or_percentage";

    //扣点频率
    public static final String CONTRACT_DEDUCTION_FREQUENCY = "contract_deduction_frequency";

    //返利规则
    public static final String REBATE_RULES = "rebate_rules";

    //是/否
    public static final String IS_OR_NOT = "is_or_not";

    //金额/比率
    public static final String AMOUNT_OR_RATE = "amount_or_rate";

    //合同条件业务类型
    public static final String CONTRACT_BUSINESS_TYPE = "contract_business_type";

    //返利信息业务类型
    public static final String REBATE_BUSINESS_TYPE = "rebate_business_type";

    //指标类型
    public static final String CONTRACT_INDICATOR_TYPE = "contract_indicator_type";

    //业务逻辑和运算符
    public static final String CONTRACT_SYMBOL = "contract_symbol";

    //条件组合规则
    public static final String CONTRACT_CONDITIONAL_COMBO = "contract_conditional_combo";

    //返利频率
    public static final String REBATE_FREQUENCY = "rebate_frequency";

    //返利频率符号
    public static final String REBATE_FREQUENCY_SYMBOL = "rebate_frequency_symbol";

    //层次类型
    public static final String CONTRACT_LAYER_TYPE = "contract_layer_type";

    //物料标签类型
    public static final String MATERIAL_TAG_TYPE = "material_tag_type";

    //产品范围 选择/剔除
    public static final String SELECT_OR_ELIMINATE = "select_or_eliminate";

    //金额分配方式
    public static final String REBATE_AMOUNT_ALLOCATION = "rebate_amount_allocation";

    /**
     * 返利计算活跃见证
     */
    public static final String CONTRACT_JOB_CALC_REDIS = "CONTRACT_JOB_CALC_REDIS";

    /**
     * 返利人工计算活跃见证
     */
    public static final String REBATE_MANUAL_CALC_REDIS = "REBATE_MANUAL_CALC_REDIS";

    /**
     * 人工确认导入模板
     */
    public static final String REBATE_MANUAL_CONFIRM_MODEL = "rebate_manual_confirm_model";

}

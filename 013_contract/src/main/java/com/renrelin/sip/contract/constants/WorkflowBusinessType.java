/*
 * Defines the business type codes for approval workflows, covering contracts and rebates along
 * with their termination, fixed-expense and rebate adjustment variants.
 */
package com.renrelin.sip.contract.constants;

/**
 * 审批流业务类型
 */
public class WorkflowBusinessType {

    /**
     * The private constructor means the codes are only read statically.
     */
    private WorkflowBusinessType(){}

    //合同
    public static final String CONTRACT = "CONTRACT";
    //合同终止
    public static final String CONTRACT_TERMINATED = "CONTRACT_TERMINATED";
    //固定费用申请
    public static final String CONTRACT_FIX = "CONTRACT_FIX";
    //返利
    public static final String REBATE = "REBATE";
    //返利终止
    public static final String REBATE_TERMINATED = "REBATE_TERMINATED";
    //返利固定费用申请
    public static final String REBATE_FIX = "REBATE_FIX";
    //返利调整
    public static final String REBATE_ADJUST = "REBATE_ADJUST";

}

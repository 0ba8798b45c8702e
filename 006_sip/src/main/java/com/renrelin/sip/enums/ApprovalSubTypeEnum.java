/*
 * Lists the business approval sub-types (project, activity, closure, payment, user role, budget,
 * distributor rebate and annual contract requests), each with a code and a display message. It
 * implements ApprovalSubType, so callers can read the code and message through that interface.
 * getStatusByCode maps a stored code back to its constant.
 */
package com.renrelin.sip.enums;

import java.util.Arrays;

/**
 * @Title:  ApprovalSubTypeEnum.java
 * @Package com.renrelin.sip.enums
 * @Description: 业务审批子类型
 *
 */
public enum ApprovalSubTypeEnum implements ApprovalSubType {


	PROJECT_APPLY("project_apply", "项目方案-申请"),
	PROJECT_UPDATE("project_update", "项目方案-修改"),
	ACTIVITY_APPLY("activity_apply", "活动申请-申请"),
	ACTIVITY_UPDATE("activity_update", "活动申请-修改"),
	CLOSURE_APPLY("closure_apply", "结案申请"),
	PAYMENT_APPLY("payment_apply", "核销申请"),
	USER_ROLE_APPLY("user_role_apply", "权限申请"),
	BUDGET_IMPORT_APPLY("budget_import_apply", "预算分配申请"),
	BUDGET_APPEND_APPLY("budget_append_apply", "预算增补申请"),
	BUDGET_MODIFIED_APPLY("budget_modified_apply", "预算调整申请"),
	BUDGET_TRANSFER_APPLY("budget_transfer_apply", "预算调拨申请"),

	DT_REBATE_APPLY("dt_rebate_apply", "经销商条件返利-申请"),
	DT_REBATE_UPDATE("dt_rebate_update", "经销商条件返利-修改"),
	DT_REBATE_FIX_APPLY("dt_rebate_fix_apply", "经销商条件返利固定金额-申请"),
	DT_REBATE_FIX_UPDATE("dt_rebate_fix_update", "经销商条件返利固定金额-修改"),
	DT_REBATE_TERMINATED_APPLY("dt_rebate_terminated_apply", "经销商条件返利终止申请"),
	/**
	 * This code is "rebate_adjust", without the _apply suffix that the constant name carries, so a
	 * lookup must pass exactly that string.
	 */
	REBATE_ADJUST_APPLY("rebate_adjust", "经销商条件返利人工调整申请"),

	KA_CONTRACT_APPLY("ka_contract_apply", "年度合同-申请"),
	KA_CONTRACT_UPDATE("ka_contract_update", "年度合同-修改"),
	KA_CONTRACT_TERMINATED_APPLY("ka_contract_terminated_apply", "年度合同终止申请"),
	KA_CONTRACT_FIX_APPLY("ka_contract_fix_apply", "年度合同固定金额-申请"),
	KA_CONTRACT_FIX_UPDATE("ka_contract_fix_update", "年度合同固定金额-修改"),
    ;

    ApprovalSubTypeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    private final String code;
    private final String message;

    @Override
    public String getCode() {
        return code;
    }

	@Override
    public String getMessage() {
        return message;
    }

    /**
     * Compares exactly and case-sensitively over the values in declaration order; a null or
     * unmatched code returns null, so callers must check the result.
     */
    public static ApprovalSubTypeEnum getStatusByCode(String code) {
        return Arrays.stream(ApprovalSubTypeEnum.values())
                .filter(item -> item.getCode().equals(code))
                .findFirst().orElse(null);
    }

}

/*
 * Approval outcomes for contract closures, with the codes Approved and Rejected that
 * ContractClosureApprovalDto.approvalResult carries.
 */
package com.renrelin.sip.closure.enums;

/**
 * 结案审批结果，编码与 ClosureStatusEnum 一致
 */
public enum ClosureContractStatusEnum {
    /** 审批通过 */
    APPROVED("Approved"),
    /** 审批拒绝 */
    REJECTED("Rejected");

    private final String code;

    ClosureContractStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

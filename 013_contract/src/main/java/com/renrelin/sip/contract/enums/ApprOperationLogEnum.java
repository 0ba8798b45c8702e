/*
 * Lists the operation types recorded in an approval log, each with a stored code, a display
 * description and an approval flag.
 */
package com.renrelin.sip.contract.enums;

public enum ApprOperationLogEnum {
    /**
     * apply
     */
    APPLY("apply", "发起申请", Boolean.TRUE),
    APPROVAL_REVOKE("approval_revoke", "撤销", Boolean.TRUE),
    APPROVAL_PASS("approval_pass", "审批通过", Boolean.TRUE),
    APPROVAL_PENDING("approval_pending", "审批中", Boolean.TRUE),
    APPROVAL_REJECT("approval_reject", "审批拒绝", Boolean.TRUE);

    private final String operationType;
    private final String operationDescription;
    /**
     * Each of the five constants passes Boolean.TRUE, so getIsApproval returns TRUE for every
     * value.
     */
    private final Boolean isApproval;

    ApprOperationLogEnum(String operationType, String operationDescription, Boolean isApproval) {
        this.operationType = operationType;
        this.operationDescription = operationDescription;
        this.isApproval = isApproval;
    }

    public String getOperationType() {
        return operationType;
    }

    public String getOperationDescription() {
        return operationDescription;
    }

    public Boolean getIsApproval() {
        return isApproval;
    }

}

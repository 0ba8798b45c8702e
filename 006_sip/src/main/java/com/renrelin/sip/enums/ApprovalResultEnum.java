/*
 * Maps approval result codes to display messages, and getStatusByCode turns a stored code back
 * into a constant; the whole type is marked deprecated.
 */
package com.renrelin.sip.enums;

import java.util.Arrays;

/**
 * 审批结果
 *
 */
@Deprecated
public enum ApprovalResultEnum {



    APPLY("apply", "发起申请"),
    REVOKE("approval_revoke", "已撤回"),
    PENDING("approval_pending", "审批中"),
    PASS("approval_pass", "审批通过"),
    REJECTED("approval_reject", "审批拒绝"),
    SKIP("skip", "自动跳过"),
    AUTO_COMPLETE("auto_complete", "自动办结"),
    SUSPEND("suspend", "挂起"),
    ACTIVE("active", "激活"),
    TRANSFER("transfer", "转交"),
    ADD_PREV_NODE("add_prev_node", "前置加签"),
    ADD_NEXT_NODE("add_next_node", "后置加签"),
    ;

    ApprovalResultEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    private final String code;
    private final String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Scans the constants in declaration order with a case-sensitive match, so "approval_pass"
     * gives PASS while "Approval_pass", an unknown code or null gives null.
     */
    public static ApprovalResultEnum getStatusByCode(String code) {
        return Arrays.stream(ApprovalResultEnum.values())
                .filter(item -> item.getCode().equals(code))
                .findFirst().orElse(null);
    }
}

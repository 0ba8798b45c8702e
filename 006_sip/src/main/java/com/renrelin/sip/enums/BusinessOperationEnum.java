/*
 * General operation codes with display messages, covering the approval actions plus cancel, close,
 * rollback and work handover. The casing is mixed: the approval outcomes use the same strings as
 * BusinessApprovalStatus ("Pending", "Approved", "Rejected", "Suspend"), and most of the rest are
 * lower snake case.
 */
package com.renrelin.sip.enums;

import java.util.Arrays;

/**
 * 业务操作通用
 *
 */
public enum BusinessOperationEnum {



    APPLY("apply", "发起申请"),
    REVOKE("revoke", "已撤回"),
    PENDING("Pending", "审批中"),
    APPROVED("Approved", "审批通过"),
    REJECTED("Rejected", "审批拒绝"),
    SKIP("skip", "自动跳过"),
    AUTO_COMPLETE("auto_complete", "自动办结"),
    SUSPEND("Suspend", "挂起"),
    ACTIVE("active", "激活"),
    TRANSFER("transfer", "转交"),
    ADD_PREV_NODE("add_prev_node", "前置加签"),
    ADD_NEXT_NODE("add_next_node", "后置加签"),
    CANCEL("Cancel", "取消"),
    CLOSE("Close", "关闭"),
    ROLLBACK("rollback", "回退到上一版本"),
    WORK_HANDOVER("work_handover", "工作交接"),
    ;

    BusinessOperationEnum(String code, String message) {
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
     * The match is case-sensitive, so "pending" finds nothing and returns null, and so does a null
     * code.
     */
    public static BusinessOperationEnum getStatusByCode(String code) {
        return Arrays.stream(BusinessOperationEnum.values())
                .filter(item -> item.getCode().equals(code))
                .findFirst().orElse(null);
    }

    /**
     * Unlike getStatusByCode, this returns an empty string rather than null when nothing matches;
     * "Cancel" gives the CANCEL message.
     */
    public static String getMessageByCode(String code) {
        return Arrays.stream(BusinessOperationEnum.values())
            .filter(item -> item.getCode().equals(code))
            .map(BusinessOperationEnum::getMessage)
            .findFirst().orElse("");
    }
}

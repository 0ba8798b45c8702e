/*
 * Approval workflow states for user roles. Each has a numeric string code from "1" to "11" and a
 * Chinese message, with lookups by code or by message that scan every constant and return null
 * when nothing matches.
 */
package com.renrelin.sip.sys.enums;

import java.util.Arrays;

public enum SysUserRoleApprovalStatusEnum {

    Open("1", "草稿"),

    Submit("2", "发起审批"),

    Pending("3", "审批中"),

    Approved("4", "已审批"),

    Rejected("5", "已拒绝"),

    Revoke("6", "已撤销"),

    Suspend("7", "已挂起"),

    TRANSFER("8", "已转交"),

    ADD_PREV_NODE("9", "前置加签"),
    ADD_NEXT_NODE("10", "后置加签"),
    ACTIVE("11", "激活");

    private String code;
    private String message;

    SysUserRoleApprovalStatusEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The constant's code is the receiver of equals, so a null argument returns null instead of
     * throwing.
     */
    public static SysUserRoleApprovalStatusEnum getByCode(String code) {
        return Arrays.stream(SysUserRoleApprovalStatusEnum.values()).filter(x -> x.getCode().equals(code))
                .findFirst().orElse(null);
    }

    /**
     * Matches the exact Chinese text, for example "审批中" gives Pending. There is no trimming or
     * case folding.
     */
    public static SysUserRoleApprovalStatusEnum getByMessage(String msg) {
        return Arrays.stream(SysUserRoleApprovalStatusEnum.values()).filter(x -> x.getMessage().equals(msg))
                .findFirst().orElse(null);
    }

    /**
     * Returns null for an unknown code such as "12", rather than throwing.
     */
    public static String getMessageByCode(String code) {
        SysUserRoleApprovalStatusEnum temp = SysUserRoleApprovalStatusEnum.getByCode(code);
        return temp != null ? temp.getMessage() : null;
    }

}

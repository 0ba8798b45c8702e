/*
 * Lists the states a budget document can be in, each with a stored code and a display message.
 * Both lookups search the constants by exact, case-sensitive code, so "open" does not match Open.
 */
package com.renrelin.sip.tpm.budget.enums;

import java.util.Arrays;

/**
 * 预算状态，提交审批，通过等等
 */
public enum BudgetStatusEnum {
    INVALID("Invalid","无效"),
    WAITING("Waiting","待分配"),
    OPEN("Open","草稿"),
    PENDING("Pending","审批中"),
    APPROVED("Approved","已审批"),
    REJECTED("Rejected","已拒绝"),
    REVOKE("Revoke","已撤销"),
    DELETED("Deleted","已删除"),
    SUSPEND("Suspend","已挂起")
    ;

    private String code;
    private String message;

    BudgetStatusEnum(String code, String message) {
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
     * Returns null when no constant has the code, including when the code is null.
     */
    public static BudgetStatusEnum queryByCode(String code) {
        return Arrays.stream(BudgetStatusEnum.values()).filter(item -> item.getCode().equals(code)).findFirst().orElse(null);
    }

    public static String queryMessageByCode(String code) {
        // Returns an empty string instead of null when the code is unknown or null, so callers can
        // use the message without a null check.
        return Arrays.stream(BudgetStatusEnum.values()).filter(item -> item.getCode().equals(code)).map(BudgetStatusEnum::getMessage).findFirst().orElse("");
    }

}

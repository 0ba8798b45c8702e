/*
 * Statuses for rebate adjustments, each with a code, a display label and the comma-separated
 * buttons allowed in that state. Callers look a status up by code and pass its button string
 * through the hide methods, which remove one action when the flag is false. Codes are matched
 * exactly and case-sensitively.
 */
package com.renrelin.sip.contract.enums;

import java.util.Arrays;

public enum RebateAdjustEnum {

    OPEN("Open", "草稿", "复制,删除,编辑"),
    PENDING("Pending", "审批中", "复制,撤销,催办"),
    APPROVED("Approved", "已审批", "复制,查看"),
    REJECTED("Rejected", "已拒绝", "复制,编辑,删除"),
    REVOKE("Revoke", "已撤销", "复制,编辑,删除"),
    DELETED("Deleted", "已删除", ""),
    SUSPEND("Suspend", "已挂起", "复制,编辑");

    private final String code;
    private final String message;
    private final String operationButton;

    RebateAdjustEnum(String code, String message, String operationButton) {
        this.code = code;
        this.message = message;
        this.operationButton = operationButton;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getOperationButton() {
        return operationButton;
    }

    public static RebateAdjustEnum getByCode(String code) {
        return Arrays.stream(RebateAdjustEnum.values()).filter(item -> item.getCode().equals(code)).findFirst().orElse(null);
    }

    /**
     * An unknown or null code yields an empty string rather than null.
     */
    public static String getMsgByCode(String code) {
        return Arrays.stream(RebateAdjustEnum.values()).filter(item -> item.getCode().equals(code)).map(RebateAdjustEnum::getMessage).findFirst().orElse("");
    }

    public static String hideRollBack(String operationButton, boolean isChanged) {
        return !isChanged ? operationButton.replace(",回退", "") : operationButton;
    }

    /**
     * Only the ",编辑" form is removed, so OPEN's "复制,删除,编辑" becomes "复制,删除" and SUSPEND's "复制,编辑"
     * becomes "复制".
     */
    public static String hideEdit(String operationButton, boolean writeAble) {
        return !writeAble ? operationButton.replace(",编辑", "") : operationButton;
    }

    public static String hideRevoke(String operationButton, boolean isMe) {
        return !isMe ? operationButton.replace(",撤销", "") : operationButton;
    }

    public static String hideCopy(String operationButton, boolean writeAble) {
        return !writeAble ? operationButton.replace("复制", "") : operationButton;
    }

    /**
     * For OPEN, "复制,删除,编辑" becomes "复制,编辑", while DELETED's empty string stays empty.
     */
    public static String hideDelete(String operationButton, boolean writeAble) {
        return !writeAble ? operationButton.replace(",删除", "") : operationButton;
    }

}

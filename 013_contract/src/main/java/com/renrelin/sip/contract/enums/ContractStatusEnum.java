/*
 * Contract statuses, each with a code, a display label and the comma-separated action buttons
 * allowed in that state. Callers fetch a status by code and then pass its button string through
 * the hide methods. Each hide method removes one action when its flag is false and otherwise
 * returns the string untouched. WAITING and PENDING share the same label but differ in code and
 * buttons.
 */
package com.renrelin.sip.contract.enums;

import java.util.Arrays;

public enum ContractStatusEnum {

    OPEN("Open", "草稿", "复制,编辑,删除"),
    RE_OPEN("ReOpen", "修改待提交", "复制,编辑,回退"),
    WAITING("Waiting","审批中", "复制"),
    PENDING("Pending", "审批中", "复制,撤销,催办"),
    APPROVED("Approved", "已审批", "复制,编辑,终止"),
    REJECTED("Rejected", "已拒绝", "复制,编辑,回退"),
    REVOKE("Revoke", "已撤销", "编辑"),
    DELETED("Deleted", "已删除", ""),
    ROLLBACK("Rollback", "已回退", ""),
    TERMINATED("Terminated", "终止", "复制"),
    SUSPEND("Suspend", "已挂起", "复制,编辑");

    private final String code;
    private final String message;
    private final String operationButton;

    ContractStatusEnum(String code, String message, String operationButton) {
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

    public static ContractStatusEnum getByCode(String code) {
        return Arrays.stream(ContractStatusEnum.values()).filter(item -> item.getCode().equals(code)).findFirst().orElse(null);
    }

    /**
     * Returns an empty string, not null, for an unknown or null code.
     */
    public static String getMsgByCode(String code) {
        return Arrays.stream(ContractStatusEnum.values()).filter(item -> item.getCode().equals(code)).map(ContractStatusEnum::getMessage).findFirst().orElse("");
    }

    public static String hideRollBack(String operationButton, boolean isChanged) {
        return !isChanged ? operationButton.replace(",回退", "") : operationButton;
    }

    /**
     * The second replace also removes a button that is listed first without a leading comma. So
     * REVOKE's "编辑" becomes an empty string, while "复制,编辑,删除" becomes "复制,删除".
     */
    public static String hideEdit(String operationButton, boolean writeAble) {
        return !writeAble ? operationButton.replace(",编辑", "").replace("编辑", "") : operationButton;
    }

    public static String hideRevoke(String operationButton, boolean isMe) {
        return !isMe ? operationButton.replace(",撤销", "") : operationButton;
    }

    /**
     * Matches the bare word, because every status that offers 复制 lists it first.
     */
    public static String hideCopy(String operationButton, boolean writeAble) {
        return !writeAble ? operationButton.replace("复制", "") : operationButton;
    }

    public static String hideDelete(String operationButton, boolean writeAble) {
        return !writeAble ? operationButton.replace(",删除", "") : operationButton;
    }

    public static String hideTerminated(String operationButton, boolean writeAble) {
        return !writeAble ? operationButton.replace(",终止", "") : operationButton;
    }
}

/*
 * Each lump-sum contract status carries a code, a display label, an alias code and a
 * comma-separated list of allowed action buttons. Callers look a status up by its case-sensitive
 * code, take its button string and pass it through the hide methods to drop actions the user may
 * not perform.
 */
package com.renrelin.sip.contract.enums;

import java.util.Arrays;

/**
 * <p>Title: com.renrelin.sip.contract.enums</p>
 * <p>Description: 一次性合同状态枚举类</p>
 */
public enum ContractLumpSumStatusEnum {

    /**
     * 状态
     */
    OPEN("Open", "草稿", "1", "查看,复制,编辑,删除"),
    PENDING("Pending", "审批中", "3", "查看,复制,撤销,催办"),
    APPROVED("Approved", "已审批", "4", "查看,复制"),
    REJECTED("Rejected", "已拒绝", "5", "查看,复制,编辑,删除"),
    SUSPEND("Suspend", "已挂起", "6", "查看,复制,编辑");
    private final String code;
    private final String message;
    private final String aliasCode;
    private final String operationButton;

    ContractLumpSumStatusEnum(String code, String message, String aliasCode, String operationButton) {
        this.code = code;
        this.message = message;
        this.aliasCode = aliasCode;
        this.operationButton = operationButton;
    }

    public String getCode() {
        return code;
    }

    public String getAliasCode() {
        return aliasCode;
    }

    public String getMessage() {
        return message;
    }

    public String getOperationButton() {
        return operationButton;
    }

    public static ContractLumpSumStatusEnum queryByCode(String code) {
        return Arrays.stream(ContractLumpSumStatusEnum.values()).filter(item -> item.getCode().equals(code)).findFirst().orElse(null);
    }

    /**
     * Unlike queryByCode, an unknown or null code yields an empty string rather than null.
     */
    public static String queryMsgByCode(String code) {
        return Arrays.stream(ContractLumpSumStatusEnum.values()).filter(item -> item.getCode().equals(code)).map(ContractLumpSumStatusEnum::getMessage).findFirst().orElse("");
    }

    /**
     * Only a flag of exactly FALSE strips the button, and a null flag leaves the string unchanged.
     * For example, "查看,复制,编辑,删除" becomes "查看,复制,删除".
     */
    public static String hideEdit(String operationButton, Boolean writeAble) {
        return Boolean.FALSE.equals(writeAble)?operationButton.replace(",编辑", ""):operationButton;
    }

    public static String hideCopy(String operationButton, Boolean writeAble) {
        return Boolean.FALSE.equals(writeAble)?operationButton.replace("复制", ""):operationButton;
    }

    public static String hideDelete(String operationButton, Boolean writeAble) {
        return Boolean.FALSE.equals(writeAble)?operationButton.replace(",删除", ""):operationButton;
    }

    /**
     * The pattern includes the leading comma, so it only matches a button that has something
     * listed before it. For example, PENDING's "查看,复制,撤销,催办" becomes "查看,复制,催办".
     */
    public static String hideRevoke(String operationButton, Boolean isMe) {
        return Boolean.FALSE.equals(isMe)?operationButton.replace(",撤销", ""):operationButton;
    }
}

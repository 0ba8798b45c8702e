/*
 * Holds approval and payment statuses, each with a code, a label, two numeric flags and a
 * comma-separated list of operation buttons. Code lookups are linear scans that give null, or 0
 * for the flag getters, when nothing matches. hideButton trims a named entry from a button list.
 * approvedList and getEffectiveStatusList build code lists for queries: the states after approval,
 * and every status except draft, revoked, deleted and rejected.
 */
package com.renrelin.sip.tpm.payment.enums;

import com.renrelin.sip.i18n.I18nUtil;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum PaymentApprovalStatusEnum {

    /**
     * The third argument takes 0, 1 or 2 and the fourth 0 or 1; button lists are comma-separated
     * with no spaces, which is the shape hideButton's comma clean-up relies on.
     */
    OPEN("Open", "草稿", 0,0, "edit,submit,delete"),
    WAITING("Waiting", "审批中", 1,0, ""),
    PENDING("Pending", "审批中", 1,1, "revoke,urging"),
    APPROVED("Approved", "已审批", 1,1, ""),
    REJECTED("Rejected", "已拒绝", 2,1, "edit,submit,delete"),
    DELETED("Deleted", "已删除", 0,0, ""),


    SENT_FAILURE("SentFailure", "发送失败", 0,1, ""),

    SENT("Sent", "已发送", 0, 1, ""),
    USED("Used", "已使用", 0, 1, ""),
    PAID("Paid", "已付款", 0, 1, ""),
    REVOKE("Revoke", "已撤销", 2,0, "edit,submit,delete"),
    SUSPEND("Suspend", "已挂起", 1,1, "edit"),


    //查询参数
    ACTIVE("Active", "激活", 1,1, ""),
    TRANSFER("Transfer", "转交", 1,1, ""),
    ADD_PREV_NODE("AddPrevNode", "前置加签", 1,1, ""),
    ADD_NEXT_NODE("AddNextNode", "后置加签", 1,1, ""),
    ;


    private String code;
    private String message;
    private int zeroOrAmount;
    private int showApprovalUser;

    private String operationButton;

    public String getOperationButton() {
        return operationButton;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getZeroOrAmount() {
        return zeroOrAmount;
    }
    public int getShowApprovalUser() {
        return showApprovalUser;
    }

    PaymentApprovalStatusEnum(String code, String message, int zeroOrAmount, int showApprovalUser, String operationButton) {
        this.code = code;
        this.message = message;
        this.zeroOrAmount = zeroOrAmount;
        this.showApprovalUser = showApprovalUser;
        this.operationButton = operationButton;
    }

    public static PaymentApprovalStatusEnum getByCode(String code) {
        return Arrays.stream(values()).filter(x -> x.getCode().equals(code)).findFirst().orElse(null);
    }


    /**
     * Unlike getNameByCode, which returns the raw label, this passes the stored label to
     * I18nUtil.getMessage as its key.
     */
    public static String getMessageByCode(String code) {
        PaymentApprovalStatusEnum temp = getByCode(code);
        return temp != null ? I18nUtil.getMessage(temp.getMessage()) : null;
    }

    /**
     * Unknown or null codes give 0, the same value many real statuses carry, so 0 does not show
     * that the code exists.
     */
    public static int getZeroOrAmount(String code) {
        PaymentApprovalStatusEnum temp = getByCode(code);
        return temp != null ? temp.getZeroOrAmount() : 0;
    }

    public static int getShowApprovalUser(String code) {
        PaymentApprovalStatusEnum temp = getByCode(code);
        return temp != null ? temp.getShowApprovalUser() : 0;
    }

    /**
     * Removes a button only when isContain is Boolean.FALSE; true or null returns the input
     * unchanged, and a null operationButton with false throws NullPointerException. For example,
     * removing "submit" from "edit,submit,delete" gives "edit,,delete", which becomes
     * "edit,delete".
     */
    public static String hideButton(String operationButton, String buttonName, Boolean isContain) {
        if (Boolean.FALSE.equals(isContain)) {
            // Removes every occurrence of buttonName as a substring, then collapses the doubled
            // comma left behind.
            String tempButton = operationButton.replace(buttonName, "");
            tempButton = tempButton.replace(",,", ",");
            // Removing the first entry, e.g. "edit", leaves ",submit,delete", so the leading comma
            // is dropped here; removing the last entry leaves a trailing comma, which the next
            // step trims.
            if (tempButton.startsWith(",")) {
                tempButton = tempButton.replaceFirst(",", "");
            }
            if (tempButton.endsWith(",")) {
                tempButton = tempButton.substring(0, tempButton.length() - 1);
            }
            return tempButton;
        } else {
            return operationButton;
        }
    }

    /**
     * Covers approved and later states, SENT_FAILURE included; Arrays.asList gives a fixed-size
     * list, so callers cannot add to it.
     */
    public static List<String> approvedList() {
        return Arrays.asList(
                PaymentApprovalStatusEnum.APPROVED.getCode(),
                PaymentApprovalStatusEnum.SENT.getCode(),
                PaymentApprovalStatusEnum.USED.getCode(),
                PaymentApprovalStatusEnum.PAID.getCode(),
                PaymentApprovalStatusEnum.SENT_FAILURE.getCode()
        );
    }

    /**
     * 获取查询枚举
     */
    public static List<String> getEffectiveStatusList() {
        // Filters by constant identity and then maps to codes, so the result keeps declaration
        // order and also holds WAITING, PENDING and query-only constants such as ACTIVE and
        // TRANSFER.
        List<PaymentApprovalStatusEnum> needFilterStatusList = List.of(
                PaymentApprovalStatusEnum.OPEN,
                PaymentApprovalStatusEnum.REVOKE,
                PaymentApprovalStatusEnum.DELETED,
                PaymentApprovalStatusEnum.REJECTED
        );
        return Arrays.stream(PaymentApprovalStatusEnum.values()).filter(item -> !needFilterStatusList.contains(item)).map(PaymentApprovalStatusEnum::getCode).collect(Collectors.toList());
    }

    /**
     * Same lookup as getMessageByCode but returns the untranslated label.
     */
    public static String getNameByCode(String code) {
        PaymentApprovalStatusEnum temp = getByCode(code);
        return temp != null ? temp.getMessage() : null;

    }
}

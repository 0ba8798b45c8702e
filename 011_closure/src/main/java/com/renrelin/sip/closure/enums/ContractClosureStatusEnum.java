/*
 * Defines the status values for contract closure, as referenced by the status field of the closure
 * query. It adds a "Closure_no" state ahead of the document states, and gives each one an order
 * number and a second display name.
 */
package com.renrelin.sip.closure.enums;

import java.util.Arrays;

public enum ContractClosureStatusEnum {
    /**
     * The order values run from 0 to 5 in declaration order, matching each constant's ordinal.
     */
    CLOSURE_NO("Closure_no", "未结案", 0, ""),
    OPEN("Open", "草稿", 1, ""),
    CLOSURING("Pending", "结案中", 2, "审批中"),
    CLOSURED("Approved", "已结案", 3, "已审批"),
    REJECTED("Rejected", "已拒绝", 4, "已拒绝"),
    SUSPEND("Suspend", "已挂起", 5, "已挂起");

    private String code;
    private String message;
    private Integer order;
    private String name;

    ContractClosureStatusEnum(String code, String message, Integer order, String name) {
        this.code = code;
        this.message = message;
        this.order = order;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Integer getOrder() {
        return order;
    }

    public String getName() {
        return name;
    }

    public static ContractClosureStatusEnum getByCode(String code) {
        return Arrays.stream(ContractClosureStatusEnum.values()).filter(item -> item.getCode().equals(code)).findFirst().orElse(null);
    }

    /**
     * Returns null for an unknown code, unlike getNameByCode, which returns an empty string.
     */
    public static String getMessageByCode(String code) {
        ContractClosureStatusEnum temp = getByCode(code);
        return temp != null ? temp.getMessage() : null;
    }

    /**
     * CLOSURE_NO and OPEN have empty names, so an empty result can mean either of those states or
     * an unknown code.
     */
    public static String getNameByCode(String status) {
        return Arrays.stream(ContractClosureStatusEnum.values())
                .filter(item -> item.getCode().equals(status))
                .map(ContractClosureStatusEnum::getName)
                .findFirst()
                .orElse("");
    }
}

/*
 * Defines the lifecycle states of a closure document, each holding its stored code, a display
 * message and a comma-separated list of the operations allowed in that state. The lookups convert
 * a code to a constant or a label, and getByButton reverses the operation lists.
 */
package com.renrelin.sip.closure.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum ClosureStatusEnum {
    /**
     * The third argument is split on commas by getByButton, so a space added after a comma would
     * stop that operation from matching.
     */
    OPEN("Open", "草稿", "复制,编辑,删除"),
    CLOSURING("Pending", "结案中", "复制,撤回,催办"),
    CLOSURED("Approved", "已结案", "复制"),
    SUSPEND("Suspend", "已挂起", "复制,编辑"),
    REJECTED("Rejected", "已拒绝", "复制,编辑,删除"),
    REVOKE("Revoke", "已撤回", "复制,编辑"),
    DELETED("Deleted", "已删除", "复制");

    private String code;
    private String message;
    private String operationButton;

    ClosureStatusEnum(String code, String message, String operationButton) {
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

    /**
     * Returns null for an unknown code, whereas getNameByCode returns an empty string instead.
     */
    public static ClosureStatusEnum getByCode(String code) {
        for (ClosureStatusEnum value : ClosureStatusEnum.values()) {
            if (value.getCode().equals(code)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Despite the method's name, it returns the message field, for example "Pending" gives "结案中".
     */
    public static String getNameByCode(String code) {
        return Arrays.stream(ClosureStatusEnum.values())
                .filter(item -> item.getCode().equals(code))
                .map(ClosureStatusEnum::getMessage)
                .findFirst().orElse("");
    }

    /**
     * Finds every status whose operation list contains the button exactly. For example, "编辑"
     * returns OPEN, SUSPEND, REJECTED and REVOKE, while "复制" returns all seven states.
     */
    public static List<ClosureStatusEnum> getByButton(String button) {
        return Arrays.stream(ClosureStatusEnum.values()).filter(x -> Arrays.asList(x.getOperationButton().split(",")).contains(button)).collect(Collectors.toList());
    }
}

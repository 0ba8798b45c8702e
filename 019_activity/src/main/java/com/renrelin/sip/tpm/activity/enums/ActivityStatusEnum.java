/*
 * Defines every activity state with its code, display text, filter alias and default list buttons,
 * and provides helpers that look up a state by code and trim its button string. A caller takes
 * operationButton from a state and passes it through the hideXxx methods. Each method either
 * returns the string unchanged or drops one button name via remove. Because each only removes, the
 * calls can be chained in any order.
 */
package com.renrelin.sip.tpm.activity.enums;

import java.util.Arrays;
import java.util.stream.Collectors;

import lombok.Getter;

/**
 * 活动状态
 * aliasCode：列表筛选用的状态编码，WAITING 与 PENDING 同为“审批中”，共用 Pending；
 * operationButton：该状态下列表可用的按钮，逗号分隔，hideXxx 按条件去掉其中一个。
 */
@Getter
public enum ActivityStatusEnum {
    /**草稿**/
    OPEN("Open", "草稿", "Open", "复制,编辑,删除"),
    /**修改待提交**/
    RE_OPEN("ReOpen", "修改待提交", "ReOpen", "复制,编辑,回退"),
    /**已提交，待发起审批**/
    WAITING("Waiting", "审批中", "Pending", "复制"),
    /**审批中**/
    PENDING("Pending", "审批中", "Pending", "复制,撤回,催办"),
    /**已审批**/
    APPROVED("Approved", "已审批", "Approved", "复制,编辑,关闭,结案,取消"),
    /**已拒绝**/
    REJECTED("Rejected", "已拒绝", "Rejected", "复制,编辑"),
    /**已结案**/
    CONCLUDED("Concluded", "已结案", "Concluded", "复制,关闭"),
    /**已关闭**/
    CLOSE("Closed", "已关闭", "Closed", "复制"),
    /**已取消**/
    CANCEL("Canceled", "已取消", "Canceled", "复制"),
    /**挂起**/
    SUSPEND("Suspend", "已挂起", "Suspend", "复制,编辑");

    private final String code;
    private final String message;
    private final String aliasCode;
    /**
     * remove matches button names exactly, so these labels must stay identical to the literals
     * used in the hide methods.
     */
    private final String operationButton;

    ActivityStatusEnum(String code, String message, String aliasCode, String operationButton) {
        this.code = code;
        this.message = message;
        this.aliasCode = aliasCode;
        this.operationButton = operationButton;
    }

    /**
     * 未匹配返回 null
     */
    public static ActivityStatusEnum queryByCode(String code) {
        // Matches on code only, never aliasCode, so "Pending" returns PENDING and never WAITING;
        // null or an unknown code returns null.
        return Arrays.stream(values()).filter(item -> item.getCode().equals(code)).findFirst().orElse(null);
    }

    /**
     * 未匹配返回空字符串
     */
    public static String queryMsgByCode(String code) {
        ActivityStatusEnum status = queryByCode(code);
        return status == null ? "" : status.getMessage();
    }

    /**
     * 回退：仅调整中的活动显示
     */
    public static String hideRollBack(String operationButton, Boolean isAlterActivity) {
        // Boolean.TRUE.equals treats a null flag like false, so the rollback button is removed.
        return Boolean.TRUE.equals(isAlterActivity) ? operationButton : remove(operationButton, "回退");
    }

    public static String hideEdit(String operationButton, boolean writeAble) {
        return writeAble ? operationButton : remove(operationButton, "编辑");
    }

    public static String hideCopy(String operationButton, boolean writeAble) {
        return writeAble ? operationButton : remove(operationButton, "复制");
    }

    public static String hideDelete(String operationButton, boolean writeAble) {
        return writeAble ? operationButton : remove(operationButton, "删除");
    }

    /**
     * 撤回：仅提交人显示
     */
    public static String hideRevoke(String operationButton, boolean isMe) {
        return isMe ? operationButton : remove(operationButton, "撤回");
    }

    public static String hideClose(String operationButton, boolean show) {
        return show ? operationButton : remove(operationButton, "关闭");
    }

    public static String hideConclusion(String operationButton, boolean show) {
        return show ? operationButton : remove(operationButton, "结案");
    }

    public static String hideCancel(String operationButton, boolean show) {
        return show ? operationButton : remove(operationButton, "取消");
    }

    /**
     * 从逗号分隔的按钮串中去掉一个按钮
     */
    private static String remove(String operationButton, String button) {
        // Returns early because split would throw on null.
        if (operationButton == null || operationButton.isEmpty()) {
            return operationButton;
        }
        // Splits on commas and drops exact matches. For example, removing 编辑 from 复制,编辑,删除 gives
        // 复制,删除, and a button not present leaves the string as it was.
        return Arrays.stream(operationButton.split(","))
                .filter(item -> !item.equals(button))
                .collect(Collectors.joining(","));
    }
}

/*
 * Project states, each holding a code, a display message and a comma-separated list of the
 * operation buttons offered in that state. getByCode and getMessageByCode search the constants in
 * declaration order for an exact code.
 */
package com.renrelin.sip.tpm.activity.enums;

public enum ProjectStatusEnum {
    /**草稿**/
    OPEN("Open","草稿","复制,编辑,删除"),
    /**修改待提交**/
    RE_OPEN("ReOpen","修改待提交","复制,编辑,回退"),
    /**审批中**/
    PENDING("Pending","审批中","复制,撤回,催办"),
    /**已审批**/
    APPROVED("Approved","已审批","复制,编辑,禁用/启用,关闭"),
    /**已拒绝**/
    REJECTED("Rejected","已拒绝","复制,编辑,删除"),
    /**已删除**/
    DELETED("Deleted","已删除","复制"),
    /**关闭**/
    CLOSE("Closed","已关闭","复制"),
    /**挂起**/
    SUSPEND("Suspend","已挂起","复制,编辑");
    private String code;
    private String message;
    /**
     * Labels are separated by commas. For example, APPROVED holds four entries, one of them the
     * combined 禁用/启用.
     */
    private String operationButton;

    ProjectStatusEnum(String code, String message, String operationButton) {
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
     * Codes differ from constant names. CLOSE has the code Closed, so getByCode("Close") returns
     * null.
     */
    public static ProjectStatusEnum getByCode(String code) {
        for (ProjectStatusEnum value : ProjectStatusEnum.values()) {
            if(value.getCode().equals(code)){
                return value;
            }
        }
        return null;
    }

    public static String getMessageByCode(String code) {
        for (ProjectStatusEnum value : ProjectStatusEnum.values()) {
            if(value.getCode().equals(code)){
                return value.getMessage();
            }
        }
        // Unlike getByCode, an unknown code here gives an empty string rather than null.
        return "";
    }
}

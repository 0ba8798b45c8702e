/*
 * Operation kinds recorded in a plan's operation log, each as a code plus its description text;
 * Lombok generates getCode and getDescription.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

/**
 * 方案操作日志类型；日志记录的是描述
 */
@Getter
public enum ProjectOperationTypeEnum {
    INITIATE("INITIATE", "发起"),
    MODIFY("MODIFY", "修改"),
    PUBLISH("PUBLISH", "发布"),
    ENABLE("ENABLE", "启用"),
    DISABLE("DISABLE", "禁用"),
    CLOSE("CLOSE", "关闭");

    private final String code;
    private final String description;

    ProjectOperationTypeEnum(String code, String description) {
        this.code = code;
        this.description = description;
    }
}

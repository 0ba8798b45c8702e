/*
 * Holds the save operation codes, insert and update, which are the strings
 * RebateAdjustDto.operationType carries.
 */
package com.renrelin.sip.contract.enums;

import lombok.Getter;

/**
 * 保存操作类型
 */
@Getter
public enum OperationTypeEnum {
    /** 新增 */
    INSERT("insert"),
    /** 修改 */
    UPDATE("update"),
    ;
    private final String code;

    OperationTypeEnum(String code) {
        this.code = code;
    }
}

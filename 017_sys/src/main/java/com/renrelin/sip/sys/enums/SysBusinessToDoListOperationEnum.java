package com.renrelin.sip.sys.enums;

/**
 * 待办事项状态
 */
public enum SysBusinessToDoListOperationEnum {
    /**
     * 待操作
     */
    TODO("TODO");

    private final String code;

    SysBusinessToDoListOperationEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

/*
 * To-do list business types, pairing a code with a Chinese name. It offers a code-to-name lookup
 * and a list of code/name view objects built from every constant.
 */
package com.renrelin.sip.sys.enums;

import com.renrelin.sip.sys.vo.SysBusinessTodoListTypeVO;

import java.util.ArrayList;
import java.util.List;

public enum SysBusinessToDoListTypeEnum {
    TYPE_PROJECT("project", "方案管理"),
    TYPE_BUDGET("budget", "预算管理");

    private final String code;
    private final String name;

    SysBusinessToDoListTypeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Compares each constant's code against the argument, so a null code simply matches nothing.
     * An unknown or null code returns an empty string, not null, so callers can concatenate or
     * display the result directly.
     */
    public static String getNameByCode(String code) {
        for (SysBusinessToDoListTypeEnum sysBusinessToDoListTypeEnum : SysBusinessToDoListTypeEnum.values()) {
            if (sysBusinessToDoListTypeEnum.getCode().equals(code)) {
                return sysBusinessToDoListTypeEnum.getName();
            }
        }
        return "";
    }
    /**
     * Creates a new list on each call, holding one view object per constant in declaration order:
     * project first, then budget.
     */
    public static List<SysBusinessTodoListTypeVO> getEnumCodeNameMap() {
        List<SysBusinessTodoListTypeVO> enumList = new ArrayList<>();
        for(SysBusinessToDoListTypeEnum typeEnum:values()){
            SysBusinessTodoListTypeVO sysBusinessTodoListTypeVO = new SysBusinessTodoListTypeVO();
            sysBusinessTodoListTypeVO.setCode(typeEnum.getCode());
            sysBusinessTodoListTypeVO.setName(typeEnum.getName());
            enumList.add(sysBusinessTodoListTypeVO);
        }
        return enumList;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}

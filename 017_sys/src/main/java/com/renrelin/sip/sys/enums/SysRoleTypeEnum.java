/*
 * Role types keyed by an Integer id with a display name. The ids are not contiguous (0 and 4), so
 * lookup scans the constants.
 */
package com.renrelin.sip.sys.enums;

import java.util.Arrays;

/**
 * 角色类型枚举
 */
public enum SysRoleTypeEnum {
    TPM(0, "TPM角色"),
    SFA(4, "微信SFA");

    private Integer roleTypeId;
    private String roleTypeName;

    SysRoleTypeEnum(Integer roleTypeId, String roleTypeName) {
        this.roleTypeId = roleTypeId;
        this.roleTypeName = roleTypeName;
    }

    public Integer getRoleTypeId() {
        return roleTypeId;
    }

    public String getRoleTypeName() {
        return roleTypeName;
    }

    /**
     * Uses equals rather than ==, so boxed ids compare by value. An unmatched id such as 1, or
     * null, yields null.
     */
    public static String getNameById(Integer roleTypeId){
        return Arrays.stream(SysRoleTypeEnum.values()).filter(x -> x.getRoleTypeId().equals(roleTypeId))
                .findFirst().map(item->item.getRoleTypeName()).orElse(null);
    }
}

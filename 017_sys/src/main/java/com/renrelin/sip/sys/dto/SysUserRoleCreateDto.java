/*
 * Carries a role-assignment request. Setting the department-user list also writes its fastjson
 * JSON text into deptId, so deptId follows the last non-null list set.
 */
package com.renrelin.sip.sys.dto;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class SysUserRoleCreateDto implements Serializable {

    private String deptId;

    private List<DeptUserDto> deptUserDtos;

    private List<String> bo;

    private List<Long> bu;

    private Long roleId;

    // Also stores the list as JSON in deptId
    public void setDeptUserDtos(List<DeptUserDto> deptUserDtos) {
        // A null list leaves deptId unchanged while the list field itself becomes null.
        if (null != deptUserDtos){
           setDeptId(JSONObject.toJSONString(deptUserDtos));
        }
        this.deptUserDtos = deptUserDtos;
    }
}

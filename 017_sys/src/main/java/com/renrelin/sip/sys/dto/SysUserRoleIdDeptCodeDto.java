package com.renrelin.sip.sys.dto;

import java.util.List;

import lombok.Data;

/**
 * 此DTO作为部门和角色两者的传递
 */
@Data
public class SysUserRoleIdDeptCodeDto {

    List<String> deptCodes;

    List<Long> roleIds;
}

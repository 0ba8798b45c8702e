/*
 * User role approval view that declares no fields of its own.
 */
package com.renrelin.sip.sys.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "用户角色审批")
public class SysUserRoleApprovalVO {
}

/*
 * SFA user role view that declares no fields of its own.
 */
package com.renrelin.sip.sys.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "SFA用户角色")
public class SfaUserRoleVO {
}

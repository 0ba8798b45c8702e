/*
 * Department user payload that declares no fields of its own.
 */
package com.renrelin.sip.sys.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "部门用户")
public class DeptUserDto {
}

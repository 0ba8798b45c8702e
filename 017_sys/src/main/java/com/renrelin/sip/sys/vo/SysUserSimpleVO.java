/*
 * Minimal user view with an id and a name, the same fields as SysUserVO.
 */
package com.renrelin.sip.sys.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "用户")
public class SysUserSimpleVO {

    @Schema(title = "用户id")
    private Long id;

    @Schema(title = "用户名")
    private String name;
}

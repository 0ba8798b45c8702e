/*
 * User email setting view holding only the address.
 */
package com.renrelin.sip.sys.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "用户邮件设置")
public class SysUserEmailVO {

    @Schema(title = "邮箱")
    private String email;
}

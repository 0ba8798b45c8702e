/*
 * Applicant view with a user id and name, the element type of the activity apply-user options.
 */
package com.renrelin.sip.sys.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "申请人")
public class SysApplyUserVO {

    @Schema(title = "用户id")
    private Long id;

    @Schema(title = "用户名")
    private String name;
}

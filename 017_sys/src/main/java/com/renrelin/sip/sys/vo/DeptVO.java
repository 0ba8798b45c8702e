/*
 * Department view holding only the department code.
 */
package com.renrelin.sip.sys.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "部门")
public class DeptVO {

    @Schema(title = "部门编码")
    private String deptCode;
}

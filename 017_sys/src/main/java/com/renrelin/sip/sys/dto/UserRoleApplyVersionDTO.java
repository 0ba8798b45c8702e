/*
 * Groups one role application, holding the target user, effective date, remark, role entries and
 * file version ids, into a Lombok @Data bean with no validation constraints.
 */
package com.renrelin.sip.sys.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;

@Data
public class UserRoleApplyVersionDTO {

    @Schema(title = "生效人Id")
    private Long userId;

    /**
     * LocalDate holds only a calendar date, with no time of day.
     */
    @Schema(title = "生效时间")
    private LocalDate effectTime;

    @Schema(title = "申请说明")
    private String remark;

    @Schema(title = "角色列表")
    private List<SysUserRoleCreateDto> sysUserRoleList;

    @Schema(title = "文件版本编号")
    private List<Long> fileUploadVersion;


}

/*
 * Carries one version record of a plan (方案) for the API response, holding the version number,
 * status, remark, operator and operation time, and the plan's code, name and changed content.
 * Lombok @Data generates the accessors, except where a getter is written explicitly.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * @description 方案版本返回值
 */
@Data
public class ProjectVersionVO {
    @Schema(title = "版本号")
    private Integer version;
    @Schema(title = "版本号记录V")
    private String versionName;
    @Schema(title = "状态")
    private String status;
    @Schema(title = "状态")
    private String statusName;
    @Schema(title = "备注")
    private String remark;
    @Schema(title = "操作人")
    private String operateUserName;
    private Long operateUserId;
    @Schema(title = "申请时间")
    private LocalDateTime operateTime;

    /**
     * Builds the label from version on every call instead of returning the stored versionName, so
     * version 3 gives "V3" and a null version gives ""; a value passed to the generated setter is
     * never read back.
     */
    public String getVersionName() {
        return version != null ? "V" + version : "";
    }


    @Schema(title = "id")
    private Long id;

    @Schema(title = "方案编码")
    private String projectCode;
    @Schema(title = "方案名称")
    private String projectName;
    @Schema(title = "修改内容")
    private String updateText;
}

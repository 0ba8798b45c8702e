/*
 * Describes one entry in a contract's version history, pairing the version state and operator with
 * the contract it belongs to.
 */
package com.renrelin.sip.contract.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * @description 版本记录列表vo
 */
@Data
@Schema(title = "审批进度列表")
public class VersionVO {
    @Schema(title = "版本号")
    private Integer version;

    @Schema(title = "版本号记录V")
    private String versionName;

    /**
     * The label is always rebuilt from version, so a value set on versionName is never returned:
     * version 3 gives "V3", and a null version gives an empty string.
     */
    public String getVersionName(){
        if (this.version != null) {
            return "V" + this.version;
        }
        return "";
    }

    @Schema(title = "状态")
    private String status;

    @Schema(title = "状态")
    private String statusName;

    @Schema(title = "备注")
    private String remark;

    @Schema(title = "操作人")
    private String operateUserName;

    private Long operateUserId;

    @Schema(title = "操作时间")
    private LocalDateTime operateTime;

    @Schema(title = "合同id")
    private Long kacId;

    @Schema(title = "合同编号")
    private String kacCode;

    @Schema(title = "合同名称")
    private String kacName;

}

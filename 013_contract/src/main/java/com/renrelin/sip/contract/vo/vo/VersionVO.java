/*
 * Describes one entry of a contract's approval history: version, status, remark, operator and
 * time, along with the contract's id, code and name.
 */
package com.renrelin.sip.contract.vo.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 审批进度列表
 */
@Data
@Schema(title  = "审批进度列表")
public class VersionVO {

    @Schema(title = "版本号")
    private Integer version;

    @Schema(title = "版本号记录V")
    private String versionName;



    /**
     * Because this replaces the Lombok getter, versionName is always derived from version and any
     * set value is ignored: 3 gives "V3", and null gives an empty string.
     */
    public String getVersionName() {
        if (version != null) {
            return "V" + version;
        } else {
            return "";
        }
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

/*
 * Lombok @Data view of one approval-progress entry: the business record and version it concerns,
 * the node, approver, time, result and remark, plus contract id, code, name and status name.
 */
package com.renrelin.sip.contract.vo.vo;

import com.renrelin.sip.model.BaseIdNameVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * 审批进度列表
 */
@Data
@Schema(title="审批进度列表")
public class ContractApprOperLogVO {
    private Long id;
    /**
     * 业务类型
     */
    private String businessType;
    /**
     * 业务主键
     */
    private Long businessKey;
    @Schema(title="版本号")
    private Integer version;
    @Schema(title="版本号记录V")
    private String versionName;
    /**
     * Lombok skips its own getter here, so the stored versionName field is never returned. The
     * value is derived from version instead: null gives "", and 3 gives "V3".
     */
    public String getVersionName(){
        return this.version == null ? "" : "V" + this.version;
    }

    /**
     * 审批节点
     */
    @Schema(title="审批节点")
    private String approvalNode;

    /**
     * 审批人
     */
    @Schema(title="审批人")
    private String approvalUserName;
    private Long approvalUserId;

    /**
     * 审批时间
     */
    @Schema(title="审批时间")
    private LocalDateTime approvalTime;

    /**
     * 审批结果
     */
    @Schema(title="审批结果")
    private String approvalResult;

    /**
     * 审批意见
     */
    @Schema(title="审批意见")
    private String remark;

    /**
     * 审批类型
     */
    @Schema(title="审批类型")
    private String operationType;
    /**
     * 审批类型
     */
    @Schema(title="审批类型")
    private String operationTypeCode;

    private List<BaseIdNameVO> approvalUser;

    @Schema(title="合同id")
    private Long kacId;
    @Schema(title="合同编号")
    private String kacCode;

    @Schema(title="合同名称")
    private String kacName;

    @Schema(title="审批状态名称")
    private String statusName;
}

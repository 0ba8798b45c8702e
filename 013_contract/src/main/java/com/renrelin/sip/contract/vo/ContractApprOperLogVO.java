/*
 * Carries one approval-progress record of a contract for API responses: who approved which node,
 * when, with what result and remark, plus the contract's id, code and name. Lombok @Data generates
 * accessors for every field except versionName, whose getter is written by hand.
 */
package com.renrelin.sip.contract.vo;

import com.renrelin.sip.model.BaseIdNameVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

@Data
@Schema( title = "审批进度列表")
public class ContractApprOperLogVO {
    private Long id;
    private String businessType;
    private Long businessKey;
    @Schema(title = "版本号")
    private Integer version;
    @Schema(title = "版本号记录V")
    private String versionName;

    /**
     * Derives the label from version instead of reading the stored versionName field, so version 3
     * gives "V3" and a null version gives an empty string.
     */
    public String getVersionName() {
        if (version != null) {
            return "V" + version;
        }else {
            return "";
        }
    }

    @Schema(title = "审批节点")
    private String approvalNode;
    @Schema(title = "审批人")
    private String approvalUserName;
    private Long approvalUserId;
    @Schema(title = "审批时间")
    private LocalDateTime approvalTime;
    @Schema(title = "审批结果")
    private String approvalResult;
    @Schema(title = "审批意见")
    private String remark;
    @Schema(title = "审批类型")
    private String operationType;
    @Schema(title = "审批类型")
    private String operationTypeCode;
    private List<BaseIdNameVO> approvalUser;
    @Schema(title = "合同id")
    private Long kacId;
    @Schema(title = "合同编号")
    private String kacCode;
    @Schema(title = "合同名称")
    private String kacName;
    @Schema(title = "审批状态名称")
    private String statusName;
}

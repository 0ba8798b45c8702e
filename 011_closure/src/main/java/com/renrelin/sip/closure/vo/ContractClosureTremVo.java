/*
 * Carries one closure record between layers as plain fields: what is being closed, its source
 * document, attachments, applicant and approval progress. Lombok's @Data supplies the accessors,
 * equals, hashCode and toString.
 */
package com.renrelin.sip.closure.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

@Data
public class ContractClosureTremVo {

    @Schema(title = "结案类型（活动，合同，返利）")
    private String closureType;

    @Schema(title = "结案单号")
    private String closureCode;

    @Schema(title = "原业务单据号")
    private String originalBusinessCode;

    /**
     * The source document's header data arrives as one String rather than a typed object, so
     * callers must parse it themselves.
     */
    @Schema(title = "原单据主表信息")
    private String businessInfoJson;

    @Schema(title = "多个文件id")
    private List<String> fileIds;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "申请人id（自动结案的记录也通过申请人判断）")
    private Long applyUserId;

    @Schema(title = "申请人姓名")
    private String applyUserName;

    @Schema(title = "申请时间")
    private LocalDateTime applyTime;

    @Schema(title = "当前审批节点")
    private String approvalNode;

    @Schema(title = "审批人id（多个）")
    private String approvalUserIds;

    @Schema(title = "审批人姓名（多个）")
    private String approvalUserNames;

    @Schema(title = "最后审批时间")
    private LocalDateTime lastApprovalTime;

}

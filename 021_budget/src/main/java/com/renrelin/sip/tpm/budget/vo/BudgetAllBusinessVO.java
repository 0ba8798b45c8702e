/*
 * Value object holding the header fields that budget business documents have in common, extending
 * BaseVO for the shared id. Lombok generates the getters, setters and a no-arg constructor, and
 * its equals and hashCode include the BaseVO fields as well as the fields declared here. A
 * four-argument constructor also builds a small result that carries only a document code, id and
 * error details.
 */
package com.renrelin.sip.tpm.budget.vo;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 预算各业务单共用的vo
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class BudgetAllBusinessVO extends BaseVO {

    /**
     * Holds the businessCode of the parent document; it is a plain string with no link checked
     * here.
     */
    @Schema(title = "父级分配Code")
    private String parentBusinessCode;
    @Schema(title = "业务单类型")
    private String businessType;
    @Schema(title = "预算单号")
    private String businessCode;
    @Schema(title = "预算年")
    private String budgetYear;
    @Schema(title = "预算版本类型AOP/LE")
    private String versionType;
    @Schema(title = "预算版本类型AOP/LE(名称)")
    private String versionTypeName;
    @Schema(title = "预算模板")
    private String budgetTemplate;
    @Schema(title = "预算模板名称")
    private String budgetTemplateName;
    @Schema(title = "BudgetOwner")
    private String budgetOwner;
    @Schema(title = "组织层级（废弃）")
    private String hierarchyCode;
    @Schema(title = "组织层级名称（废弃）")
    private String hierarchyName;
    /**
     * BigDecimal keeps the totals exact for money-style sums; like every field here it stays null
     * until set.
     */
    @Schema(title = "单据总GS")
    private BigDecimal totalGs;
    @Schema(title = "单据总TS")
    private BigDecimal totalTs;
    @Schema(title = "备注（废弃）")
    private String remark;
    @Schema(title = "单据状态（废弃）")
    private String status;
    @Schema(title = "单据状态名称（废弃）")
    private String statusName;
    @Schema(title = "导入文件备份(也走统一附件接口)（废弃）")
    private Long importFileBackup;
    @Schema(title =" 附件ids, 多个文件（废弃）")
    private String fileIds;
    @Schema(title = "提交人")
    private Long applyUserId;
    @Schema(title = "提交人")
    private String applyUserName;
    @Schema(title = "提交时间（废弃）")
    private LocalDateTime applyTime;
    @Schema(title = "当前审批人（废弃）")
    private String approvalUserNames;
    @Schema(title = "当前审批人id（废弃）")
    private String approvalUserIds;
    @Schema(title = "审批节点（废弃）")
    private String approvalNode;
    @Schema(title = "审批时间（废弃）")
    private LocalDateTime lastApprovalTime;
    @Schema(title = "显示按钮")
    private String operationButton;
    @Schema(title = "业务空间名称")
    private String businessZoneName;

    @Schema(title = "错误信息（废弃）")
    private String errMsg;
    @Schema(title = "错误信息文件ID（废弃）")
    private Long errFileId;


    /**
     * Only the code, id and error fields are filled; every other field stays null, so callers must
     * not expect template, version or totals on such an instance.
     */
    public BudgetAllBusinessVO(String businessCode, Long id, String errMsg, Long errFileId) {
        this.businessCode = businessCode;
        // The id field is declared in BaseVO, so it is set through the inherited setter.
        this.setId(id);
        this.errMsg = errMsg;
        this.errFileId = errFileId;
    }
}

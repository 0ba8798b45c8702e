/*
 * Carries a budget document's header (codes, year, AOP/LE version type, template, owner,
 * hierarchy, GS/TS totals, status, submitter and approval details) on top of the zone fields
 * inherited from BaseBusinessZonePojo. Lombok generates the accessors and an equals/hashCode that
 * also compares the parent's fields. The one hand-written method, setApplyUser, stamps the
 * submitter's id, name and time from a TokenUser.
 */
package com.renrelin.sip.tpm.budget.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.model.TokenUser;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "预算单据DTO")
public class BudgetAllBusinessDTO extends BaseBusinessZonePojo {
    @Schema(title = "附件ids, 多个文件")
    private String fileIds;

    @Schema(title = "ID")
    private Long id;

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

    @Schema(title = "预算模板")
    private String budgetTemplate;

    @Schema(title = "BudgetOwner")
    private String budgetOwner;

    @Schema(title = "组织层级")
    private String hierarchyCode;

    @Schema(title = "单据总GS")
    private BigDecimal totalGs;

    @Schema(title = "单据总TS")
    private BigDecimal totalTs;

    @Schema(title = "备注")
    private String remark;

    @Schema(title = "单据状态")
    private String status;

    @Schema(title = "导入文件备份(也走统一附件接口)")
    private Long importFileBackup;

    @Schema(title = "提交人")
    private Long applyUserId;

    @Schema(title = "提交人姓名")
    private String applyUserName;

    @Schema(title = "提交时间")
    private LocalDateTime applyTime;

    @Schema(title = "当前审批人")
    private String approvalUserNames;

    @Schema(title = "当前审批人id")
    private String approvalUserIds;

    @Schema(title = "审批时间")
    private LocalDateTime lastApprovalTime;

    /**
     * Records the submitter only while applyUserId is null, so repeated calls keep the first
     * submitter and submission time. If the token's user id is null, applyUserId stays null and
     * the next call stamps all three again. A null tokenUser throws only on that first path.
     */
    public void setApplyUser(TokenUser tokenUser) {
        // 当ApplyUserId为空时才需要记录提交人, 避免重复记录
        if (applyUserId == null) {
            // 记录提交人信息
            this.applyUserId = tokenUser.getUserId();
            this.applyUserName = tokenUser.getUserName();
            // Taken from the server's local clock, with no time zone.
            this.applyTime = LocalDateTime.now();
        }
    }
}

/*
 * Carries one row of an approval list for special projects, and extends BaseTaskVO so that the
 * approval task data it inherits comes with it. Lombok generates the accessors, while the schema
 * annotations label each field in the API docs.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.model.BaseTaskVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Because callSuper is true, equals and hashCode also compare the fields inherited from
 * BaseTaskVO, so two rows with the same own fields but different task data are not equal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "活动列表")
public class ProjectApprovalListVO extends BaseTaskVO {

    @Schema(title = "id")
    private Long id;
    @Schema(title = "方案类型")
    private String projectType;
    @Schema(title = "方案类型")
    private String projectTypeName;
    @Schema(title = "状态")
    private String statusName;
    @Schema(title = "专项项目号")
    private String projectCode;
    @Schema(title = "项目名称")
    private String projectName;
    @Schema(title = "项目主题")
    private String projectTheme;
    @Schema(title = "项目归属")
    private String projectAscription;
    @Schema(title = "预估活动销额（含税）")
    private BigDecimal planGs;
    @Schema(title = "预估费比%（含税）")
    private BigDecimal planRatio;
    @Schema(title = "开始时间")
    private LocalDate projectStartDate;
    @Schema(title = "结束时间")
    private LocalDate projectEndDate;
    @Schema(title = "申请投资金额")
    private BigDecimal applyAmount;
	@Schema(title = "申请总金额")
	private BigDecimal totalAmount;
    @Schema(title = "预估投资回报率")
    private BigDecimal investBackRate;
    @Schema(title = "申请人")
    private String applyUserName;
    @Schema(title = "提交时间")
    private LocalDateTime applyTime;
    @Schema(title = "当前审批人")
    private String approvalUserNames;
	@Schema(title = "审批通过日期")
	private LocalDateTime lastApprovalTime;
	/**
	 * Lombok does not generate this getter because one is written here, though it still generates
	 * the setter. The method returns the stored value when it is set, and otherwise falls back to
	 * the approval time inherited from BaseTaskVO.
	 */
	public LocalDateTime getLastApprovalTime(){
    	return lastApprovalTime != null ? lastApprovalTime : super.getApprovalTime();
	}

    @Schema(title = "当前审批节点")
    private String approvalNode;
	@Schema(title = "审批状态名")
	private String approvalStatusName;
    @Schema(title = "审批状态")
    private String approvalStatus;
	@Schema(title = "业务单元名称")
	private String businessZoneName;

    @Schema(title = "拒绝人")
    private String rejectUserName;
    @Schema(title = "拒绝原因")
    private String rejectReason;

}

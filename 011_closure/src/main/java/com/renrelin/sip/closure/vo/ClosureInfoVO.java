/*
 * Carries one closure document back to query callers: its codes, the original business document,
 * amounts, applicant, approval progress and the parties and cost center involved. Most coded
 * fields come paired with a name field for display. Lombok generates the accessors, and the
 * equality check also compares the fields inherited from BaseVO.
 */
package com.renrelin.sip.closure.vo;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 *  结案单据查询Vo类
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ClosureInfoVO extends BaseVO {

    @Schema(title = "结案类型（活动，合同，返利）")
    private String closureType;

    @Schema(title = "结案类型名称")
    private String closureTypeName;

    @Schema(title = "结案单号")
    private String closureCode;

    @Schema(title = "原业务单据号")
    private String originalBusinessCode;

    @Schema(title = "原业务单据name")
    private String originalBusinessName;

    /**
     * The original document's main-table data arrives as a single string, so callers must parse it
     * themselves to read individual values.
     */
    @Schema(title = "原单据主表信息")
    private String businessInfoJson;

    @Schema(title = "多个文件id")
    private List<String> fileIds;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "状态name")
    private String statusName;

    /**
     * The three amount fields are strings rather than numbers, so they must be converted before
     * any arithmetic, unlike taxRate below.
     */
    @Schema(title = "本次结案含税金额")
    private String applyAmountWithTax;

    @Schema(title = "本次结案未税金额")
    private String applyAmountWithoutTax;

    @Schema(title = "税额")
    private String taxAmount;

    @Schema(title = "申请人id（自动结案的记录也通过申请人判断）")
    private Long applyUserId;

    @Schema(title = "结案备注")
    private String remark;

    @Schema(title = "申请人姓名")
    private String applyUserName;

    @Schema(title = "申请时间")
    private LocalDateTime applyTime;

    @Schema(title = "当前审批节点")
    private String approvalNode;

    /**
     * Holds several approvers in one string instead of a list, unlike fileIds.
     */
    @Schema(title = "审批人id（多个）")
    private String approvalUserIds;

    @Schema(title = "审批人姓名（多个）")
    private String approvalUserNames;

    @Schema(title = "最后审批时间")
    private LocalDateTime lastApprovalTime;

    /**
     * The buttons the caller may show for this record are passed as a single string.
     */
    @Schema(title = "可操作按钮")
    private String operationButton;

    @Schema(title = "业务空间名称")
    private String businessZoneName;

    @Schema(description = "核销方式")
    private String paymentMethod;

    @Schema(description = "核销方式名称")
    private String paymentMethodName;

    /**
     * The only decimal-typed field, so the rate keeps its exact precision when serialized.
     */
    @Schema(description = "结案税率")
    private BigDecimal taxRate;

    @Schema(description = "经销商编码")
    private String soldToCode;

    @Schema(description = "经销商名称")
    private String soldToName;

    @Schema(description = "供应商编码")
    private String vendorCode;

    @Schema(description = "供应商名称")
    private String vendorName;

    @Schema(description = "客户组编码")
    private String accountGroupCode;

    @Schema(description = "客户组名称")
    private String accountGroupName;

    @Schema(description = "成本中心编码")
    private String costCenterCode;

    @Schema(description = "成本中心名称")
    private String costCenterName;

    @Schema(description = "结案方式 字典:closure_method by活动：activity、by 经销商：soldTo")
    private String closureMethod;

    @Schema(description = "结案条件 结案时筛选器条件组合 ")
    private String closureCondition;

}

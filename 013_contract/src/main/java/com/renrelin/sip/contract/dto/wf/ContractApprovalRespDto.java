/*
 * Carries one annual-contract approval to-do item as a response object, adding contract, approval
 * and version fields to the base task view. Lombok's @Data supplies the accessors, and
 * equals/hashCode also compare the superclass fields. Two getters are written by hand, so the
 * version label and the approval type are worked out from version rather than read from their own
 * fields.
 */
package com.renrelin.sip.contract.dto.wf;

import com.renrelin.sip.model.BaseTaskVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 年度合同待办事项参数
 */
@Data
@Schema(title = "KA年度合同费参数")
@EqualsAndHashCode(callSuper = true)
public class ContractApprovalRespDto extends BaseTaskVO {
    @Schema(title = "主键id")
    private Long id;
    @Schema(title = "合同号")
    private String kacCode;
    @Schema(title = "合同名称")
    private String kacName;
    @Schema(title = "客户组id")
    private String customerGroupCode;
    @Schema(title = "客户组名称")
    private String customerGroupName;
    @Schema(title = "开始时间，精确到月")
    private LocalDate startDate;
    @Schema(title = "结束时间，精确到月")
    private LocalDate endDate;
    @Schema(title = "material_series 产品系列 material 产成品")
    private String materialType;
    @Schema(title = "文件上传版本号")
    private String attachmentFileIds;
    @Schema(title = "总金额")
    private BigDecimal totalSalesTarget;
    @Schema(title = "审批状态")
    private String status;
    @Schema(title = "审批状态")
    private String statusName;
    @Schema(title = "审批状态")
    private String approvalStatus;
    @Schema(title = "审批状态的名称")
    private String approvalStatusName;
    @Schema(title = "申请人")
    private Long commitBy;
    @Schema(title = "申请人姓名")
    private String commitUser;
    @Schema(title = "申请时间")
    private LocalDateTime commitDate;
    @Schema(title = "备注")
    private String remark;
    @Schema(title = "是否审批通过过")
    private Integer isApproved;
    @Schema(title = "版本号记录")
    private Integer version;
    /**
     * Lombok's setter still fills this field, but getVersionName ignores it and builds the label
     * from version instead.
     */
    @Schema(title = "版本号记录V")
    private String versionName;
    @Schema(title = "是否当前有效版本  0-当前已无效  1-当前有效")
    private Integer isEnable;
    @Schema(title = "是否用于计算 0-无效  1-可用于计算")
    private Integer isCalculate;
    @Schema(title = "组织层级code")
    private String hierarchyCode;
    @Schema(title = "活动是否修改")
    private Boolean isChanged;
    /**
     * Lombok's setter still fills this field, but getApprovalType ignores it and works the value
     * out from version.
     */
    @Schema(title = "审批类型")
    private String approvalType;
    @Schema(title = "审批节点")
    private String approvalNode;
    @Schema(title = "审批时间")
    private LocalDateTime approvalTime;
    @Schema(title = "年度合同字典值 ：contract_business_type   返利合同字典值 ：rebate_business_type ")
    private String businessType;
    @Schema(title = "年度合同字典值名称")
    private String businessTypeName;
    @Schema(title = "返利条款属性-字典值  rebate_terms_attribute")
    private String rebateTermsAttribute;
    @Schema(title = "字典值：kac_type  [年度合同: ka_contract，经销商返利 : dt_rebate]")
    private String kacType;
    @Schema(title = "返利条款属性-字典值 名称")
    private String rebateTermsAttributeName;
    @Schema(title = "拒绝人")
    private String rejectUserName;
    @Schema(title = "拒绝原因")
    private String rejectReason;
    @Schema(title = "业务空间ID集合(64位位图值)")
    private Long businessZoneBitmap;
    @Schema(title = "业务空间名称")
    private String businessZoneName;

    /**
     * Replaces the Lombok getter, so the label always follows version: version 3 gives "V3".
     */
    public String getVersionName(){
        if (this.version != null){
            return "V" + version;
        }else {
            // A missing version gives an empty string, never null.
            return "";
        }
    }

    /**
     * 审批类型
     */
    public String getApprovalType() {
        // A null version or version 1 counts as a new approval; any higher version counts as an
        // adjustment. For example, version 2 returns the adjustment label and version 1 returns
        // the new-approval label.
        if (version != null && version > 1){
            return "调整审批";
        }else {
            return "新增审批";
        }
    }
}

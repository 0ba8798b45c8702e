/*
 * Carries one contract row for list views and selector components, holding contract identity,
 * customer group, term, amount, approval progress, creator data and rebate attributes. Lombok's
 * Data annotation generates the accessors, equals, hashCode and toString, except where a getter is
 * written by hand. The SelectorVO methods expose the contract code as both the option label and
 * its value.
 */
package com.renrelin.sip.contract.vo.vo;

import com.renrelin.sip.contract.dto.MaterialListDTO;
import com.renrelin.sip.model.SelectorVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

@Data
public class ContractInfoListVO implements SelectorVO {

    private Long id;

    @Schema(title = "合同号")
    private String kacCode;

    @Schema(title = "合同名称")
    private String kacName;

    @Schema(title = "客户组code")
    private String customerGroupCode;

    @Schema(title = "客户组name")
    private String customerGroupName;

    @Schema(title = "开始时间，精确到月")
    private LocalDate startDate;

    @Schema(title = "结束时间，精确到月")
    private LocalDate endDate;

    @Schema(title = "文件上传版本号")
    private List<String> attachmentFileIds;

    @Schema(title = "总金额")
    private BigDecimal totalSalesTarget;

    @Schema(title = "审批状态")
    private String status;

    @Schema(title = "审批状态")
    private String statusName;

    @Schema(title = "申请人")
    private Long commitBy;

    @Schema(title = "申请人姓名")
    private String commitUser;

    @Schema(title = "申请时间")
    private LocalDateTime commitDate;

    @Schema(title = "备注")
    private String remark;

    @Schema(title = "是否审批通过过")
    private Boolean isApproved;

    @Schema(title = "当前版本号")
    private Integer version;

    /**
     * Lombok generates no getter for versionName because this method has that name, so callers
     * always get a value derived from version: 3 gives "V3", and null gives an empty string.
     */
    public String getVersionName() {
        if (version != null) {
            return "V" + version;
        }
        return "";
    }

    /**
     * Only the generated setter reaches this field; whatever it holds is never returned by
     * getVersionName.
     */
    @Schema(title = "版本号记录V")
    private String versionName;

    @Schema(title = "当前审批节点")
    private String approvalNode;

    @Schema(title = "审批人id（多个）")
    private String approvalUserIds;

    @Schema(title = "审批人姓名（多个）")
    private String approvalUserNames;

    @Schema(title = "创建时间")
    private LocalDateTime createdTime;

    @Schema(title = "名称")
    private String createdUserName;

    @Schema(title = "创建人")
    private Long createdUserId;

    @Schema(title = "可操作按钮")
    private String operationButton;

    private List<String> hierarchyCode;

    @Schema(title = "活动是否修改")
    private Boolean isChanged;

    @Schema(title = "审批时间")
    private LocalDateTime approvalTime;

    @Schema(title = "material_series 产品系列 material 产成品")
    private String materialType;

    @Schema(title = "产品系列 ")
    private List<MaterialListDTO> materialList;

    @Schema(title = "是否发起过终止合同 ")
    private Boolean initiatedTermination;

    @Schema(title = "返利条款属性-字典值  rebate_terms_attribute")
    private String rebateTermsAttribute;

    @Schema(title = "字典值code: customer_type 字典值：关联客户：customer_group, 客户：customer]，只用于rebate, 去掉，标识加到关联表")
    private String customerType;
    @Schema(title = "字典值：kac_type  [ka合同: ka_contract，经销商返利 : dt_rebate]")
    private String kacType;
    @Schema(title = "上一个版本主键id")
    private Long lastVersionId;


    /**
     * The selector shows the contract code as the option text, and it is null when kacCode has not
     * been set.
     */
    @Override
    public String getLabel() {
        return kacCode;
    }

    /**
     * The value is the same contract code as the label, so a selection is identified by kacCode
     * rather than by the numeric id.
     */
    @Override
    public String getValue() {
        return kacCode;
    }
}

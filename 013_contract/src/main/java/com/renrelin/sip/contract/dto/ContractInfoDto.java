/*
 * Carries a contract's header data for the API: codes and name, customer group and sold-to
 * parties, date range, material scope, attachments, sales target, approval, version and
 * termination fields. Many coded fields have a display-name field beside them, such as
 * kacType/kacTypeName, materialType/materialTypeName and approvalStatus/approvalStatusName, so a
 * dictionary code and its label travel together. It extends BaseVO, and
 * @EqualsAndHashCode(callSuper = true) makes equals and hashCode include the inherited BaseVO
 * fields as well as the ones declared here.
 */
package com.renrelin.sip.contract.dto;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 合同主信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "合同主信息")
public class ContractInfoDto extends BaseVO {

    @Schema(title = "合同编码")
    private String kacCode;

    @Schema(title = "合同名称")
    private String kacName;

    @Schema(title = "字典值:kac_type [年度合同 ka_contract，经销商返利 dt_rebate]")
    private String kacType;

    @Schema(title = "kac_type 字典值名称")
    private String kacTypeName;

    @Schema(title = "客户组编码")
    private String customerGroupCode;

    @Schema(title = "客户组名称")
    private String customerGroupName;

    @Schema(title = "客户类型")
    private String customerType;

    /**
     * Codes and names are held in two separate lists, and nothing here keeps them the same length
     * or in matching order.
     */
    @Schema(title = "售达方")
    private List<String> soldToList;

    @Schema(title = "售达方名称")
    private List<String> soldToNameList;

    @Schema(title = "合同开始时间")
    private LocalDate startDate;

    @Schema(title = "合同结束时间")
    private LocalDate endDate;

    @Schema(title = "物料维度")
    private String materialType;

    @Schema(title = "物料维度名称")
    private String materialTypeName;

    @Schema(title = "物料")
    private List<MaterialListDTO> materialList;

    /**
     * Maps a category key to the material names under it; because each value is a Set, a repeated
     * name in one category is kept once.
     */
    @Schema(title = "按类别的物料名称")
    private Map<String, Set<String>> materialListByCategory;

    @Schema(title = "附件")
    private List<String> attachmentFileIds;

    @Schema(title = "销售目标合计")
    private BigDecimal totalSalesTarget;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "申请人")
    private Long commitBy;

    @Schema(title = "申请人姓名")
    private String commitUser;

    @Schema(title = "申请时间")
    private LocalDateTime commitDate;

    @Schema(title = "备注")
    private String remark;

    /**
     * isApproved, isEnable and isCalculate are Integer flags, while isChanged and
     * initiatedTermination below are Boolean, so callers compare numbers for the first three and
     * true/false for the others.
     */
    @Schema(title = "是否审批通过")
    private Integer isApproved;

    @Schema(title = "版本号")
    private Integer version;

    @Schema(title = "是否生效")
    private Integer isEnable;

    @Schema(title = "是否已计算")
    private Integer isCalculate;

    @Schema(title = "组织层级code")
    private List<String> hierarchyCode;

    @Schema(title = "是否变更")
    private Boolean isChanged;

    @Schema(title = "返利条款属性 字典值：rebate_terms_attribute")
    private String rebateTermsAttribute;

    @Schema(title = "返利条款属性名称")
    private String rebateTermsAttributeName;

    @Schema(title = "终止备注")
    private String terminationRemark;

    @Schema(title = "是否发起过终止合同")
    private Boolean initiatedTermination;

    /**
     * Holds the primary key of the previous version, which together with version links one version
     * of a contract to the version before it.
     */
    @Schema(title = "上一个版本主键id")
    private Long lastVersionId;

    @Schema(title = "审批状态")
    private String approvalStatus;

    @Schema(title = "审批状态名称")
    private String approvalStatusName;

    @Schema(title = "当前任务id")
    private Long flowTaskId;
}

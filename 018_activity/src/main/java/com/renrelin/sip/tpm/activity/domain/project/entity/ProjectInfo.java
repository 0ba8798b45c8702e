/*
 * Maps one row of the project_info table as a MyBatis-Plus entity and turns it into the view
 * objects used by list pages, the detail page and the approval list. Every converter first copies
 * same-named properties into a fresh VO with BeanUtils.copyProperties and then overwrites fields
 * that need lookups: display names, status text, the theme name and a comma-separated list of
 * operation labels. The labels are derived from ProjectStatusEnum and then edited by plain string
 * replacement, so the order of those replacements decides the final label list. List-valued
 * columns are stored as JSON, and fields marked exist = false are kept off the table.
 */
package com.renrelin.sip.tpm.activity.domain.project.entity;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.tpm.activity.annotation.ChangeValue;
import com.renrelin.sip.tpm.activity.constants.ProjectFullDTOJsonHandel;
import com.renrelin.sip.tpm.activity.dto.MaterialRangeDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityCategoryEnum;
import com.renrelin.sip.tpm.activity.enums.AdjustFieldTypeEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectTypeEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectApprovalListVO;
import com.renrelin.sip.tpm.activity.vo.ProjectInfoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectPageListVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;

/**
 * Lombok generates the accessors, and equals/hashCode also include the superclass fields.
 * autoResultMap = true makes MyBatis-Plus build a result map, so the typeHandler on the JSON
 * columns is applied when rows are read back as well as when they are written.
 */
@Data
@Schema(title = "专项活动主信息")
@TableName(value = "project_info", autoResultMap = true)
@EqualsAndHashCode(callSuper = true)
public class ProjectInfo extends OtherFieldBaseEntity implements Serializable {

    @Schema(title = "方案类别")
    private String projectType;

    @Schema(title = "专项项目号")
    private String projectCode;

    @Schema(title = "项目名称")
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.PROJECT_NAME)
    private String projectName;

    @Schema(title = "费用科目编码")
    private String expenseTypeCode;

    @Schema(title = "项目主题")
    private String projectTheme;

    @Schema(title = "开始时间")
    private LocalDate projectStartDate;

    @Schema(title = "结束时间")
    private LocalDate projectEndDate;

    @Schema(title = "活动申请截止时间")
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.PROJECT_APPLY_END_DATE)
    private LocalDate applyEndDate;

    @Schema(title = "是否专款")
    private Boolean isSpecialFund;

    @Schema(title = "目的与机制,申请说明")
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.PROJECT_REMARK)
    private String purposeAndMechanism;

    @Schema(title = "申请投资金额")
    private BigDecimal applyAmount;

    @Schema(title = "申请总金额")
    private BigDecimal totalAmount;

    @Schema(title = "基础销量")
    private BigDecimal planBaseSales;

    @Schema(title = "预计活动增量")
    private BigDecimal planSalesIncrement;

    @Schema(title = "预计活动销量")
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.PLAN_GS)
    private BigDecimal planGs;

    @Schema(title = "预计费比")
    private BigDecimal planRatio;

    @Schema(title = "是否倒签")
    private Boolean isDateBack;

    /**
     * Kept as a JSON array in a single column; the Jackson handler turns it back into a
     * List<String> on read.
     */
    @Schema(title = "附件ID")
    @TableField(value = "attachment_file_ids", typeHandler = JacksonTypeHandler.class)
    private List<String> attachmentFileIds;

    @Schema(title = "项目小结")
    private String projectConclusion;

    @Schema(title = "系统变价开始时间")
    private LocalDate priceChangeStartDate;

    @Schema(title = "系统变价结束时间")
    private LocalDate priceChangeEndDate;

    @Schema(title = "外采-预算组织")
    private String prpoBudgetHierarchy;

    @Schema(title = "外采-成本中心")
    private String prpoCostCenter;

    @Schema(title = "外采-公司")
    private String prpoCompany;

    @Schema(title = "外采-实体")
    private String prpoEntity;

    @Schema(title = "外采-采购类型")
    private String prpoType;

    @Schema(title = "外采-是否走PO申请")
    private String prpoNeedPo;

    @Schema(title = "采样费-样品用途")
    private String samplingPurpose;

    @Schema(title = "采样费-送货方式")
    private String samplingDeliveryMethod;

    /**
     * Holds category codes, which the list converters turn into ActivityCategoryEnum messages for
     * display.
     */
    @TableField(value = "project_category_codes", typeHandler = JacksonTypeHandler.class)
    private List<String> projectCategoryCodes;

    @Schema(title = "申请人ID")
    private Long applyUserId;

    @Schema(title = "申请人姓名")
    private String applyUserName;

    @Schema(title = "发布人ID")
    private Long publishUserId;

    @Schema(title = "发布人姓名")
    private String publishUserName;

    @Schema(title = "发布时间")
    private LocalDateTime publishTime;

    @Schema(title = "申请人部门名称")
    private String applyDeptName;

    @Schema(title = "申请人部门编码")
    private String applyDeptCode;

    @Schema(title = "申请时间")
    private LocalDateTime applyTime;

    @Schema(title = "活动类型编码多选list")
    @TableField(value = "activity_type_codes", typeHandler = JacksonTypeHandler.class)
    private List<String> activityTypeCodes;

    @Schema(title = "销量考核期间（同期）")
    private String salesAssessmentPeriod;

    /**
     * The status code drives two lookups: the caller's statusMap for the status text, and
     * ProjectStatusEnum for the default operation labels.
     */
    @Schema(title = "状态")
    private String status;

    /**
     * Compared against the BaseStatus ENABLED/DISABLED enum names. Any other value, including
     * null, counts as not enabled in the approved-status branch of the list converters.
     */
    @Schema(title = "启用/禁用")
    private String isEnable;

    /**
     * For a rejected project this must be non-null when isUser is true, because the list
     * converters unbox it for the "> 1" check.
     */
    @Schema(title = "版本")
    private Integer version;

    @Schema(title = "是否当前有效")
    private Boolean isEffective;

    @Schema(title = "是否用于计算")
    private Boolean isCalculate;

    @Schema(title = "修改标识")
    private String changeType;

    @Schema(title = "当前审批节点")
    private String approvalNode;

    @Schema(title = "当前审批人ID集合")
    private String approvalUserIds;

    @Schema(title = "当前审批人名称集合")
    private String approvalUserNames;

    @Schema(title = "最后审批时间")
    private LocalDateTime lastApprovalTime;

    @Schema(title = "倒签原因")
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.DATE_BACK_REASON)
    private String dateBackReason;

    /**
     * updateStrategy ALWAYS writes this column on every update even when the field is null, so
     * clearing itemInfo and saving removes the stored draft JSON.
     */
    @TableField(value = "item_info", typeHandler = ProjectFullDTOJsonHandel.class, updateStrategy = FieldStrategy.ALWAYS)
    @Schema(title = "暂存json")
    private ProjectFullDTO itemInfo;

    @Schema(title = "SAP订单号")
    private String sapOrder;

    private String oaOrder;

    /**
     * This and the following exist = false fields are not read or written by MyBatis-Plus; they
     * stay null unless a caller sets them.
     */
    @TableField(exist = false)
    private List<ProjectSpecialFundEntity> projectSpecialFundList;

    @TableField(exist = false)
    private List<String> hierarchyRange;

    @TableField(exist = false)
    private MaterialRangeDTO materialRange;

    @TableField(exist = false)
    private List<String> channelRange;

    @TableField(exist = false)
    private List<String> expenseTypeRange;

    @Schema(title = "是否向下分解")
    private Boolean needSplitDown;

    @Schema(title = "分解至层级")
    private Integer splitDownToLevel;

    /**
     * Builds a list-page row. A null statusMap returns an empty VO. projectTopicsMap and isUser
     * must be non-null, while canSplit may be null and then counts as false. Unlike toVoV2, it
     * writes category names into projectCategoryCodes and may add the split label.
     */
    public ProjectPageListVO toVo(Map<String, String> statusMap, Map<String, String> projectTopicsMap, Map<String, String> activityTypeNameMap, Boolean isUser, Boolean canSplit) {
        ProjectPageListVO projectPageListVO = new ProjectPageListVO();
        if (statusMap == null){
            return projectPageListVO;
        }
        // The copy must come first, because each setter below overrides a copied value.
        BeanUtils.copyProperties(this, projectPageListVO);

        // Unknown codes give blank messages and are dropped, and repeats collapse. For example,
        // codes [A, A, X] where X has no message become one name.
        projectPageListVO.setProjectCategoryCodes(projectCategoryCodes == null ? Collections.emptyList() : projectCategoryCodes.stream().map(ActivityCategoryEnum::getMessageByCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList()));
        // Codes that are missing from activityTypeNameMap map to null, which the isNotBlank filter
        // removes. A null map gives an empty list instead of throwing.
        projectPageListVO.setActivityTypeNames(activityTypeCodes == null || activityTypeNameMap == null ? Collections.emptyList() : activityTypeCodes.stream().map(activityTypeNameMap::get).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList()));
        projectPageListVO.setId(this.getId());
        projectPageListVO.setProjectTypeName(ProjectTypeEnum.getNameByCode(projectType));
        // The statusMap value is used as a message key and is localized through I18nUtil.
        projectPageListVO.setStatusName(I18nUtil.getMessage(statusMap.get(status)));
        // 已禁用的方案状态显示为禁用
        if (BaseStatus.DISABLED.name().equals(projectPageListVO.getIsEnable())) {
            projectPageListVO.setStatus(BaseStatus.DISABLED.getCode());
            projectPageListVO.setStatusName("禁用");
        }
        // A theme with no match in projectTopicsMap is shown as an empty string rather than null.
        projectPageListVO.setProjectTheme(projectTopicsMap.get(this.projectTheme) == null ? "" : projectTopicsMap.get(this.projectTheme));
        // 给出前端操作按钮
        ProjectStatusEnum byCode = ProjectStatusEnum.getByCode(this.getStatus());
        // A status not found in ProjectStatusEnum leaves the label list null, and none of the
        // replacement branches below run for it.
        projectPageListVO.setOperationButton(byCode == null ? null : byCode.getOperationButton());
        // Unboxed directly, so a null isUser throws.
        if (isUser) {
            if (ProjectStatusEnum.APPROVED.equals(byCode)) {
                // For an enabled approved project, the combined toggle label is narrowed to
                // disable only.
                if (BaseStatus.ENABLED.name().equals(projectPageListVO.getIsEnable())) {
                    projectPageListVO.setOperationButton(projectPageListVO.getOperationButton().replace("禁用/启用", "禁用"));
                } else {
                    // When an approved project is not enabled, it is shown as disabled, and the
                    // edit-plus-toggle pair collapses to enable. For example, "查看,编辑,禁用/启用"
                    // becomes "查看,启用", which also removes editing.
                    projectPageListVO.setStatus(BaseStatus.DISABLED.getCode());
                    projectPageListVO.setStatusName("禁用");
                    projectPageListVO.setOperationButton(projectPageListVO.getOperationButton().replace("编辑,禁用/启用", "启用"));
                }
                //采样费不可编辑
                if (ProjectTypeEnum.SAMPLE_FEE.getCode().equals(projectType)) {
                    // Only ",编辑" with its leading comma is removed; if the disabled branch already
                    // removed the edit label, this does nothing.
                    projectPageListVO.setOperationButton(projectPageListVO.getOperationButton().replace(",编辑", ""));
                }
                //走po的PRPO不可编辑
                if(ProjectTypeEnum.PRPO.getCode().equals(projectType) && StringUtils.equals(prpoNeedPo, YesOrNo.YES.getCode())){
                    projectPageListVO.setOperationButton(projectPageListVO.getOperationButton().replace(",编辑", ""));
                }
            }
            //项目为重新审核的 退回而不是删除
            if (ProjectStatusEnum.REJECTED.equals(byCode) && this.getVersion() > 1) {
                projectPageListVO.setOperationButton(projectPageListVO.getOperationButton().replace("删除", "回退"));
            }
        } else {
            // The split step below still runs for non-users, so an approved, splittable general
            // project yields ",分解" here.
            projectPageListVO.setOperationButton("");
        }
        // 可分解的通用方案增加分解按钮
        if (ProjectStatusEnum.APPROVED.equals(byCode) && Boolean.TRUE.equals(canSplit) && ProjectTypeEnum.GENERAL.getCode().equals(projectType)) {
            projectPageListVO.setOperationButton(projectPageListVO.getOperationButton() + ",分解");
        }
        return projectPageListVO;
    }

    /**
     * Same rules as toVo, except that category names go into activityCategoryNames, leaving the
     * copied projectCategoryCodes untouched, and no split label is ever added.
     */
    public ProjectPageListVO toVoV2(Map<String, String> statusMap, Map<String, String> projectTopicsMap, Map<String, String> activityTypeNameMap, Boolean isUser) {
        ProjectPageListVO projectPageListVO = new ProjectPageListVO();
        if (statusMap == null){
            return projectPageListVO;
        }
        BeanUtils.copyProperties(this, projectPageListVO);
        // Blank messages are filtered and repeats removed, as in toVo.
        projectPageListVO.setActivityCategoryNames(projectCategoryCodes == null ? Collections.emptyList() : projectCategoryCodes.stream().map(ActivityCategoryEnum::getMessageByCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList()));
        projectPageListVO.setActivityTypeNames(activityTypeCodes == null || activityTypeNameMap == null ? Collections.emptyList() : activityTypeCodes.stream().map(activityTypeNameMap::get).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList()));
        projectPageListVO.setId(this.getId());
        projectPageListVO.setProjectTypeName(ProjectTypeEnum.getNameByCode(projectType));
        projectPageListVO.setStatusName(I18nUtil.getMessage(statusMap.get(status)));
        // 已禁用的方案状态显示为禁用
        if (BaseStatus.DISABLED.name().equals(projectPageListVO.getIsEnable())) {
            projectPageListVO.setStatus(BaseStatus.DISABLED.getCode());
            projectPageListVO.setStatusName("禁用");
        }
        projectPageListVO.setProjectTheme(projectTopicsMap.get(this.projectTheme) == null ? "" : projectTopicsMap.get(this.projectTheme));
        // 给出前端操作按钮
        ProjectStatusEnum byCode = ProjectStatusEnum.getByCode(this.getStatus());
        projectPageListVO.setOperationButton(byCode == null ? null : byCode.getOperationButton());
        // Unboxed directly, so a null isUser throws; the branches below mirror toVo exactly.
        if (isUser) {
            if (ProjectStatusEnum.APPROVED.equals(byCode)) {
                if (BaseStatus.ENABLED.name().equals(projectPageListVO.getIsEnable())) {
                    projectPageListVO.setOperationButton(projectPageListVO.getOperationButton().replace("禁用/启用", "禁用"));
                } else {
                    projectPageListVO.setStatus(BaseStatus.DISABLED.getCode());
                    projectPageListVO.setStatusName("禁用");
                    projectPageListVO.setOperationButton(projectPageListVO.getOperationButton().replace("编辑,禁用/启用", "启用"));
                }
                //采样费不可编辑
                if (ProjectTypeEnum.SAMPLE_FEE.getCode().equals(projectType)) {
                    projectPageListVO.setOperationButton(projectPageListVO.getOperationButton().replace(",编辑", ""));
                }
                //走po的PRPO不可编辑
                if(ProjectTypeEnum.PRPO.getCode().equals(projectType) && StringUtils.equals(prpoNeedPo, YesOrNo.YES.getCode())){
                    projectPageListVO.setOperationButton(projectPageListVO.getOperationButton().replace(",编辑", ""));
                }
            }
            //项目为重新审核的 退回而不是删除
            if (ProjectStatusEnum.REJECTED.equals(byCode) && this.getVersion() > 1) {
                projectPageListVO.setOperationButton(projectPageListVO.getOperationButton().replace("删除", "回退"));
            }
        } else {
            projectPageListVO.setOperationButton("");
        }
        // No split step here, so the label list ends with whatever the replacements above
        // produced.
        return projectPageListVO;
    }

    /**
     * Builds the detail VO from the copied properties plus the id and an isShow flag.
     */
    public ProjectInfoVO toInfoVo() {
        ProjectInfoVO projectInfoVO = new ProjectInfoVO();
        BeanUtils.copyProperties(this, projectInfoVO);
        projectInfoVO.setId(this.getId());
        // isShow is true only when the end date is strictly before today's system date and the
        // status is approved or closed. An end date of yesterday with approved status gives true;
        // an end date of today gives false; a null end date gives false.
        projectInfoVO.setIsShow(this.getProjectEndDate()!=null && this.getProjectEndDate().isBefore(LocalDate.now()) && (ProjectStatusEnum.APPROVED.getCode().equals(this.getStatus()) || ProjectStatusEnum.CLOSE.getCode().equals(this.getStatus())));
        return projectInfoVO;
    }

    /**
     * Builds an approval-list row. Here the project type name goes through I18nUtil, but the
     * status text is the raw statusMap value, unlike toVo. Both maps must be non-null.
     */
    public ProjectApprovalListVO toApprovedListVo(Map<String, String> statusMap, Map<String,String> projectTopicsMap) {
        ProjectApprovalListVO projectApprovalListVO = new ProjectApprovalListVO();
        BeanUtils.copyProperties(this,projectApprovalListVO);
        projectApprovalListVO.setProjectTypeName(I18nUtil.getMessage(ProjectTypeEnum.getNameByCode(this.projectType)));
        projectApprovalListVO.setId(this.getId());
        projectApprovalListVO.setStatusName(statusMap.get(this.status));
        projectApprovalListVO.setProjectTheme(projectTopicsMap.get(this.projectTheme) == null ? "" : projectTopicsMap.get(this.projectTheme));
        // 投资回报率： 预计活动增量/申请投资
        if (applyAmount != null && applyAmount.compareTo(BigDecimal.ZERO) != 0 && planSalesIncrement != null) {
            projectApprovalListVO.setInvestBackRate(planSalesIncrement.divide(applyAmount, 2, RoundingMode.HALF_UP));
        }else{
            // A null or zero investment, or a null increment, gives a rate of zero instead of
            // leaving it null.
            projectApprovalListVO.setInvestBackRate(BigDecimal.ZERO);

        }
        return projectApprovalListVO;
    }

}

/*
 * Carries the fields of a special project sent when creating or editing one, on top of the range
 * fields from ProjectRangeDTO, with bean validation on the required fields and accessors generated
 * by Lombok. Two getters derive their value instead of returning the stored field: the application
 * deadline falls back to the formatted end date, and the special-fund flag is forced to true
 * unless the project type is the general one. The hand-written equals and hashCode read through
 * these getters, ignore the scale of decimals, and skip identifier, publishing, approval and
 * import bookkeeping fields. equals also defers first to the parent's equals.
 */
package com.renrelin.sip.tpm.activity.dto;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.tpm.activity.enums.ProjectTypeEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * 新建专项时可传的数据
 */
@Data
@Schema(title = "专项活动")
public class ProjectInfoDTO extends ProjectRangeDTO {

    /**
     * Not compared in equals or hashCode, so an edited copy with the same content as a stored one
     * counts as equal whatever its id.
     */
    @Schema(title = "id,编辑时传")
    private Long id;

    /**
     * Also drives getIsSpecialFund: only the general type keeps the stored isSpecialFund value.
     */
    @Schema(title = "方案类别标识[通用、随单折、随单搭赠、免费货、外采]")
    @NotBlank(message = "方案类别标识不能为空")
    private String projectType;

    @Schema(title = "专项项目号")
    private String projectCode;

    @Schema(title = "项目名称")
    @NotBlank(message = "项目名称不能为空")
    private String projectName;

    /** 项目主题 */
    @Schema(title = "项目主题")
    @NotBlank(message = "项目主题不能为空")
    private String projectTheme;

    /**
     * 费用科目编码
     */
    @Schema(title = "费用科目编码")
    private String expenseTypeCode;

    /** 项目开始日期 */
    @Schema(title = "开始时间")
    @NotNull(message = "活动开始时间不能为空")
    private LocalDate projectStartDate;

    /** 项目结束日期 */
    @Schema(title = "结束时间")
    @NotNull(message = "活动结束时间不能为空")
    private LocalDate projectEndDate;

    /** 系统变价开始日期 */
    @Schema(title = "系统变价开始时间")
    private LocalDate priceChangeStartDate;

    /** 系统变价结束日期 */
    @Schema(title = "系统变价结束时间")
    private LocalDate priceChangeEndDate;

    /** 申请活动截止日期 未传时用结束时间填充*/
    @Schema(title = "活动申请截止时间（默认用结束时间填充）")
    private String applyEndDate;

    /** 是否专款 */
    @Schema(title = "是否专款")
    private Boolean isSpecialFund = true;

    /** 目的和机制 */
    @Schema(title = "目的与机制")
    private String purposeAndMechanism;

    /** 申请投资金额 */
    @Schema(title = "申请投资金额")
    private BigDecimal applyAmount;

    /** 申请总金额 */
    @Schema(title = "申请总金额")
    private BigDecimal totalAmount;

    /** 基础销量 */
    @Schema(title = "基础销量")
    private BigDecimal planBaseSales;

    /** 预估活动增量 */
    @Schema(title = "预估活动增量")
    private BigDecimal planSalesIncrement;

    /** 预估活动销量 */
    @Schema(title = "预估活动销量")
    private BigDecimal planGs;

    /** 预估费比 */
    @Schema(title = "预估费比")
    private BigDecimal planRatio;

    /** 附件表id（多个） */
    @Schema(title = "附件表id（多个）")
    private List<String> attachmentFileIds;

    /** 项目小结 */
    @Schema(title = "项目小结")
    private String projectConclusion;

    /** 外采-预算组织 */
    @Schema(title = "外采-预算组织")
    private String prpoBudgetHierarchy;

    /** 外采-成本中心（主数据 来自SAP） */
    @Schema(title = "外采-成本中心（主数据 来自SAP）")
    private String prpoCostCenter;

    /** 外采-公司 */
    @Schema(title = "外采-公司")
    private String prpoCompany;

    /** 外采-实体 */
    @Schema(title = "外采-实体")
    private String prpoEntity;

    /** 外采-采购类型（物料/服务） */
    @Schema(title = "外采-采购类型（物料/服务）")
    private String prpoType;

    /** 外采-是否走PO申请 [走PO=对接第三方， 不走PO=用活动占] */
    @Schema(title = "外采-是否走PO申请 [走PO=对接第三方， 不走PO=用活动占]")
    private String prpoNeedPo;

    /** 样品费-样品用途 */
    @Schema(title = "样品费-样品用途")
    private String samplingPurpose;

    /** 样品费- 送货方式 [随单，快递，自提] */
    @Schema(title = "样品费- 送货方式 [随单，快递，自提]")
    private String samplingDeliveryMethod;

    /** 申请人部门名称 */
    @Schema(title = "申请人部门名称")
    private String applyDeptName;
    /** 申请人部门编码 */
    @Schema(title = "申请人部门编码")
    private String applyDeptCode;
    /** 方案大类编码多选list */
    @Schema(title = "方案大类编码多选list")
    private List<String> projectCategoryCodes;
    /** 活动类型编码多选list */
    @Schema(title = "活动类型编码多选list")
    private List<String> activityTypeCodes;

    /** 销量考核期间（同期）(yyyy-mm) */
    @Schema(title = "销量考核期间（同期）(yyyy-mm)")
    private String salesAssessmentPeriod;

    /** 申请人id */
    @Schema(title = "申请人id")
    private Long applyUserId;
    /** 申请人姓名 */
    @Schema(title = "申请人姓名")
    private String applyUserName;
    /** 申请时间 */
    @Schema(title = "申请时间")
    private LocalDateTime applyTime;

    /** 修改标识（用于判断是否需要重新审批,是否走特殊审批等情况） */
    @Schema(title = "修改标识（用于判断是否需要重新审批,是否走特殊审批等情况）")
    private String changeType;

    /** 倒签原因 */
    @Schema(title = "倒签原因")
    private String dateBackReason;
    /** 是否倒签 */
    @Schema(title = "是否倒签")
    private Boolean isDateBack;

    /** SAP订单号 */
    @Schema(title = "SAP订单号")
    private String sapOrder;

    /** OA单号 */
    @Schema(title = "OA单号")
    private String oaOrder;

    /** 发布人id */
    @Schema(title = "发布人id")
    private Long publishUserId;
    /** 发布人姓名 */
    @Schema(title = "发布人姓名")
    private String publishUserName;

    /** 发布时间 */
    @Schema(title = "发布时间")
    private LocalDateTime publishTime;

    /** 是否向下分解 */
    @Schema(title = "是否向下分解")
    private Boolean needSplitDown;

    /** 分解至层级 */
    @Schema(title = "分解至层级")
    private Integer splitDownToLevel;

    /**
     * 拥有全部权限
     */
    @Schema(title = "拥有全部权限")
    private Boolean havaAllAuth = Boolean.TRUE;

    /**
     * Hidden from the API schema and left out of equals and hashCode.
     */
    @Schema(title = "excel导入时行号" ,hidden = true)
    private List<Integer> rowIndexList;

    /**
     * Starts as an empty list rather than null, so import errors can be appended without a null
     * check; hidden from the schema and not compared.
     */
    @Schema(title = "excel导入时错误信息" ,hidden = true)
    private List<String> messageList = new ArrayList<>();

    private String functionCode;

    /**
     * Returns the stored deadline string when one is present; otherwise it formats projectEndDate
     * as yyyy-MM-dd, so callers and equals see the end date as the default deadline. The guard
     * returns null when both are missing, because the fallback would otherwise dereference a null
     * end date. A stored string is returned as given, so it is not reformatted to match the
     * fallback.
     */
    public String getApplyEndDate() {
        if (projectEndDate == null && applyEndDate == null) {
            return null;
        }
        return Optional.ofNullable(applyEndDate).orElseGet(() -> projectEndDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
    }

    /**
     * StringUtils.equals is null-safe. For any type other than the general one, including a null
     * type, the result is TRUE whatever was stored. For the general type the stored value comes
     * back, which starts as true but can be set to false or null.
     */
    public Boolean getIsSpecialFund() {
        return StringUtils.equals(projectType, ProjectTypeEnum.GENERAL.getCode()) ? isSpecialFund : Boolean.TRUE;
    }

    @Override
    public boolean equals(Object o) {
        // The parent's comparison runs first, even before the identity check, so a false from
        // ProjectRangeDTO ends the comparison.
        boolean equals = super.equals(o);
        if (!equals) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProjectInfoDTO)) {
            return false;
        }
        ProjectInfoDTO that = (ProjectInfoDTO) o;
        // Compares through the getters, so the derived deadline and special-fund flag are what
        // count. Amounts and sales figures use equalsBigDecimal, so 1.0 and 1.00 match. Lists use
        // CollUtil.isEqualList, which compares elements in order, so the same codes in a different
        // order differ. applyAmount, planRatio, expenseTypeCode, changeType, isDateBack, the order
        // numbers, publishing, split-down, permission and import fields are not compared.
        return  Objects.equals(getProjectType(), that.getProjectType()) && Objects.equals(getProjectCode(), that.getProjectCode()) && Objects.equals(getProjectName(), that.getProjectName()) && Objects.equals(getProjectTheme(), that.getProjectTheme()) && Objects.equals(getProjectStartDate(), that.getProjectStartDate()) && Objects.equals(getProjectEndDate(), that.getProjectEndDate()) && Objects.equals(getPriceChangeStartDate(), that.getPriceChangeStartDate()) && Objects.equals(getPriceChangeEndDate(), that.getPriceChangeEndDate()) && Objects.equals(getApplyEndDate(), that.getApplyEndDate()) && Objects.equals(getIsSpecialFund(), that.getIsSpecialFund()) && Objects.equals(getPurposeAndMechanism(), that.getPurposeAndMechanism()) && equalsBigDecimal(getTotalAmount(), that.getTotalAmount()) && equalsBigDecimal(getPlanBaseSales(), that.getPlanBaseSales()) && equalsBigDecimal(getPlanSalesIncrement(), that.getPlanSalesIncrement()) && equalsBigDecimal(getPlanGs(), that.getPlanGs()) && CollUtil.isEqualList(getAttachmentFileIds(), that.getAttachmentFileIds()) && Objects.equals(getProjectConclusion(), that.getProjectConclusion()) && Objects.equals(getPrpoBudgetHierarchy(), that.getPrpoBudgetHierarchy()) && Objects.equals(getPrpoCostCenter(), that.getPrpoCostCenter()) && Objects.equals(getPrpoCompany(), that.getPrpoCompany()) && Objects.equals(getPrpoEntity(), that.getPrpoEntity()) && Objects.equals(getPrpoType(), that.getPrpoType()) && Objects.equals(getPrpoNeedPo(), that.getPrpoNeedPo()) && Objects.equals(getSamplingPurpose(), that.getSamplingPurpose()) && Objects.equals(getSamplingDeliveryMethod(), that.getSamplingDeliveryMethod()) && Objects.equals(getApplyDeptName(), that.getApplyDeptName())  && Objects.equals(getApplyDeptCode(), that.getApplyDeptCode()) && CollUtil.isEqualList(getProjectCategoryCodes(), that.getProjectCategoryCodes()) && CollUtil.isEqualList(getActivityTypeCodes(), that.getActivityTypeCodes()) && Objects.equals(getSalesAssessmentPeriod(), that.getSalesAssessmentPeriod()) && Objects.equals(getApplyUserId(), that.getApplyUserId()) && Objects.equals(getApplyUserName(), that.getApplyUserName()) && Objects.equals(getApplyTime(), that.getApplyTime()) && Objects.equals(getDateBackReason(), that.getDateBackReason());
    }

    @Override
    public int hashCode() {
        int i = super.hashCode();
        // Hashes only fields that equals also compares, leaving out the decimals and
        // dateBackReason. equalsBigDecimal ignores scale while BigDecimal.hashCode does not, so
        // hashing those fields would give equal objects different hashes. The parent hash is both
        // added to the result and passed into Objects.hash.
        return i + Objects.hash(super.hashCode(), getProjectType(), getProjectCode(), getProjectName(), getProjectTheme(), getProjectStartDate(), getProjectEndDate(), getPriceChangeStartDate(), getPriceChangeEndDate(), getApplyEndDate(), getIsSpecialFund(), getPurposeAndMechanism(), getAttachmentFileIds(), getProjectConclusion(), getPrpoBudgetHierarchy(), getPrpoCostCenter(), getPrpoCompany(), getPrpoEntity(), getPrpoType(), getPrpoNeedPo(), getSamplingPurpose(), getSamplingDeliveryMethod(), getApplyDeptName(), getApplyDeptCode(), getProjectCategoryCodes(), getActivityTypeCodes(), getSalesAssessmentPeriod(), getApplyUserId(), getApplyUserName(),getApplyTime());
    }

    /**
     * Null-safe numeric comparison: two nulls are equal and a single null is not. Otherwise
     * compareTo ignores scale, so 2.50 and 2.5 are equal where BigDecimal.equals would call them
     * different.
     */
    public static Boolean equalsBigDecimal(BigDecimal o1, BigDecimal o2) {
        if (o1 == null && o2 == null) {
            return true;
        }
        if (o1 == null || o2 == null) {
            return false;
        }
        return o1.compareTo(o2) == 0;
    }
}

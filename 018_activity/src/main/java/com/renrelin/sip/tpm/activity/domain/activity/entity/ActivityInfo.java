/*
 * MyBatis-Plus entity for the activity_info table that holds an activity's header data: codes,
 * dates, amounts, approval state and several JSON columns. Lombok's @Data generates the accessors.
 * autoResultMap lets the listed type handlers turn JSON columns back into lists and DTOs on reads
 * as well as writes. Fields marked updateStrategy ALWAYS are written on every update even when
 * null, so clearing them in memory clears the column. setTotalData rolls item-level figures up
 * into the header. approveActivity copies the current approval task onto the entity. The fields
 * marked exist = false carry Excel-import row numbers and messages and are never stored.
 */
package com.renrelin.sip.tpm.activity.domain.activity.entity;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.model.BaseIdNameVO;
import com.renrelin.sip.tpm.activity.constants.ActivityDTOJsonHandel;
import com.renrelin.sip.tpm.activity.constants.MaterialListDTOJsonHandel;
import com.renrelin.sip.tpm.activity.dto.ActivityDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.MaterialListDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 活动信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "activity_info", autoResultMap = true)
public class ActivityInfo extends OtherFieldBaseEntity {

    /**
     * 活动类型
     */
    private String type;

    /**
     * 活动信息code
     */
    private String activityCode;

    /**
     * 活动名称
     */
    private String activityName;


    /**
     * 传统手工模板活动编码
     */
    private String activityManualCode;

    /**
     * 项目 code
     */
    @TableField(updateStrategy = FieldStrategy.ALWAYS)
    private String projectCode;

    /**
     * 项目名
     */
    @TableField(updateStrategy = FieldStrategy.ALWAYS)
    private String projectName;

    /**
     * 活动机制
     */
    private String activityMechanism;

    /**
     * 费用类型(一级)
     */
    @TableField(value = "expense_type_top", typeHandler = JacksonTypeHandler.class)
    private List<String> expenseTypeTop;

    /**
     * 送达方
     */
    @TableField(updateStrategy = FieldStrategy.ALWAYS)
    private String soldToCode;

    /**
     * 客户组
     */
    @TableField(updateStrategy = FieldStrategy.ALWAYS)
    private String accountGroupCode;

    /**
     * 供应商
     */
    private String vendorCode;

    /**
     * 层级
     */
    private String hierarchyCode;

    /**
     * 渠道
     */
    @TableField(updateStrategy = FieldStrategy.ALWAYS)
    private String channelCode;

    /**
     * 备注
     */
    @TableField(updateStrategy = FieldStrategy.ALWAYS)
    private String remark;
    // ------------------------ 时间相关 ----------------------
    /**
     * 活动开始时间
     */
    @TableField(updateStrategy = FieldStrategy.ALWAYS)
    private LocalDate activityStartDate;

    /**
     * 活动结束时间
     */
    @TableField(updateStrategy = FieldStrategy.ALWAYS)
    private LocalDate activityEndDate;

    /**
     * 费用开始时间
     */
    private LocalDate expenseStartDate;

    /**
     * 费用结束时间
     */
    private LocalDate expenseEndDate;

    /**
     * 是否存在日期回溯
     */
    private Boolean isDateBack;

    /**
     * 日期回溯原因
     */
    private String dateBackReason;

    /**
     * 物料类型
     */
    private String materialType;

    /**
     * 物料信息
     */
    @TableField(value = "material_list", typeHandler = MaterialListDTOJsonHandel.class)
    private List<MaterialListDTO> materialList;

    /**
     * 活动相关附件
     */
    @TableField(value = "attachment_file_ids", typeHandler = JacksonTypeHandler.class)
    private List<String> attachmentFileIds;


    /**
     * 预测总销量
     */
    private BigDecimal salesForecastAmount;

    /**
     * 申请人id
     */
    private Long applyUserId;

    /**
     * 申请人姓名
     */
    private String applyUserName;

    /**
     * 申请时间
     */
    private LocalDateTime applyTime;

    /**
     * 申请公司名称
     */
    private String applyCompanyName;

    /**
     * 申请公司code
     */
    private String applyCompanyCode;

    /**
     * 申请部门名称
     */
    private String applyDeptName;

    /**
     * 申请部门code
     */
    private String applyDeptCode;

    /**
     * 审批状态
     */
    private String status;

    /**
     * 编辑态按钮状态
     */
    private String editStatus;

    /**
     * 活动信息是否变更 true-已变更 false-未变更
     */
    private Boolean isChanged;

    /**
     * 申请金额 含税
     */
    private BigDecimal applyAmountWithTax;

    /**
     * 申请金额 不含税
     */
    private BigDecimal applyAmountWithoutTax;

    /**
     * 校验过程中的警告信息
     */
    private String warnInfo;

    /**
     * 版本
     */
    private Integer version;

    /**
     * 活动是否生效
     */
    private Boolean isEffective;

    /**
     * 是否计算
     */
    private Boolean isCalculate;

    /**
     * The budget template and budget ownership code/name pairs only carry Swagger schema titles
     * and have no explicit update strategy, unlike the project and channel fields above.
     */
    @Schema(title = "预算模板code")
    private String budgetTemplateCode;

    @Schema(title = "预算模板name")
    private String budgetTemplateName;

    @Schema(title = "预算归属code")
    private String boCode;

    @Schema(title = "预算归属name")
    private String boName;

    /**
     * 供货类型
     */
    @Schema(title = "供货类型")
    private String supplyType;

    /**
     * 供货类型名称
     */
    @Schema(title = "供货类型名称")
    private String supplyTypeName;

    /**
     * The project theme code and name are stored as a pair, so a maintainer changing one should
     * keep the other consistent.
     */
    @Schema(title = "项目主题维度")
    private String projectThemeCode;

    @Schema(title = "项目主题名称")
    private String projectThemeName;
    /**
     * 当前审批节点
     */
    @Schema(title = "当前审批节点")
    private String approvalNode;

    /**
     * 审批人id（多个）
     */
    @Schema(title = "审批人id（多个）")
    private String approvalUserIds;

    /**
     * 审批人姓名（多个）
     */
    @Schema(title = "审批人姓名（多个）")
    private String approvalUserNames;
    /**
     * 最后审批时间
     */
    @Schema(title = "最后审批时间")
    private LocalDateTime lastApprovalTime;


    /**
     * 活动预测JSON
     */
    @TableField(value = "item_info", typeHandler = ActivityDTOJsonHandel.class, updateStrategy = FieldStrategy.ALWAYS)
    private ActivityDTO itemInfo;

    /**
     * 当前活动是否变更
     * 根据版本判断
     */
    public Boolean activityIsChanged() {
        // Version 1 is the first submission, so any higher version means the activity was changed:
        // version 1 gives false and 2 gives true. version must be non-null here, because unboxing
        // a null Integer for the comparison throws NullPointerException.
        return version > 1;
    }

    /**
     * excel导入时行号信息
     */
    @TableField(exist = false)
    @Schema(title = "excel导入时行号", hidden = true)
    private List<Integer> rowIndexList;

    /**
     * excel导入时错误信息
     */
    @TableField(exist = false)
    @Schema(title = "excel导入时错误信息", hidden = true)
    private List<String> messageList = new ArrayList<>();

    /**
     * Not mapped to a column, like the import row and message lists, so it lives only on the
     * in-memory object.
     */
    @TableField(exist = false)
    private Boolean showMessage;

    /**
     * Recomputes the header totals from the item list of the given DTO. The list must be non-null,
     * and an empty list yields zero for every amount.
     */
    public void setTotalData(ActivityDTO activityDTO, Map<String, String> classMap, List<String> hierarchyCode) {
        // Sums start from BigDecimal.ZERO with no null filter, so every item needs a non-null
        // amount, or BigDecimal.add throws.
        this.setApplyAmountWithoutTax(activityDTO.getActivityItemList().stream().map(ActivityItemDTO::getAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));
        this.setApplyAmountWithTax(activityDTO.getActivityItemList().stream().map(ActivityItemDTO::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
        // Unlike the amounts, empty forecasts are filtered out before summing. For example,
        // forecasts 10, null and 5 total 15.
        BigDecimal gs = activityDTO.getActivityItemList().stream().map(ActivityItemDTO::getSalesForecast).filter(ObjectUtil::isNotEmpty).reduce(BigDecimal.ZERO, BigDecimal::add);
        this.setSalesForecastAmount(gs);
        // Stores the hierarchy codes as one comma-separated string, so ["A","B"] becomes "A,B".
        // The classMap argument is not read here.
        this.setHierarchyCode(CollUtil.join(hierarchyCode, ","));
    }

    /**
     * 格式化
     * 版本小数位强制添加 .0
     */
    public String formatVersion() {
        // Renders the integer version with a forced ".0" suffix, so 3 becomes "V3.0". A null
        // version yields null instead of a string.
        return version != null ? String.format("V%d.0", version) : null;
    }

    /**
     * Mutates the passed entity in place and returns that same instance, so callers may chain it
     * or ignore the return value.
     */
    public static ActivityInfo approveActivity(ActivityInfo activityInfo, TaskDTO taskDTO) {

        // 审批信息
        activityInfo.setApprovalNode(taskDTO.getNodeName());
        // A single assignee takes precedence over the candidate approver list. If neither is
        // present, the existing approver ids and names are left unchanged.
        if (ObjectUtil.isNotEmpty(taskDTO.getAssigneeUserId())) {
            activityInfo.setApprovalUserIds(String.valueOf(taskDTO.getAssigneeUserId()));
            activityInfo.setApprovalUserNames(taskDTO.getAssigneeUserName());
        } else if (CollUtil.isNotEmpty(taskDTO.getApprovalUser())) {
            // Ids and names are joined by comma from the same list in the same order, so the nth
            // id matches the nth name. For example, two approvers give "1,2" and "Ann,Bob".
            activityInfo.setApprovalUserIds(taskDTO.getApprovalUser().stream().map(BaseIdNameVO::getId).map(String::valueOf).collect(Collectors.joining(",")));
            activityInfo.setApprovalUserNames(taskDTO.getApprovalUser().stream().map(BaseIdNameVO::getName).collect(Collectors.joining(",")));
        }


        // Copied without any check, so a task with no approval time overwrites the previous value
        // with null.
        activityInfo.setLastApprovalTime(taskDTO.getApprovalTime());
        return activityInfo;
    }
}

/*
 * Holds one row of the mobile budget approval list: a budget document's identity, type, year,
 * organisations, amounts and submitter, together with the task fields inherited from BaseTaskVO.
 */
package com.renrelin.sip.tpm.budget.vo;

import com.renrelin.sip.model.BaseTaskVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code also compare the inherited task fields, so rows with the same budget data
 * but different task data are unequal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "预算移动端审批列表")
public class BudgetAppApprovePageVO extends BaseTaskVO {

    private Long id;
    @Schema(title = "分配单号/版本")
    private String version; 
    @Schema(title = "预算分配/预算调整/预算增补")
    private String type;
    @Schema(title = "预算分配/预算调整/预算增补")
    private String typeName;
    @Schema(title = "预算年")
    private String budgetYear; 
    @Schema(title = "调出组织总数")
    private Integer outHierarchyCount; 
    @Schema(title = "调入组织总数")
    private Integer inHierarchyCount;
    @Schema(title = "分配组织")
    private String hierarchyCode; 
    @Schema(title = "分配组织")
    private String hierarchyName;
    @Schema(title = "预算大类/预算科目")
    private String budgetTypeName;
    @Schema(title = "状态")
    private String status;
    @Schema(title = "状态名")
    private String statusName;
    /**
     * The schema titles mark gs, allotTs and budgetAmount as amounts divided by 1000, but this
     * class does no scaling itself.
     */
    @Schema(title = "销售总额(除以1000)")
    private BigDecimal gs; 
    @Schema(title = "分配ts(除以1000)")
    private BigDecimal allotTs;
    @Schema(title = "预算总额(除以1000)")
    private BigDecimal budgetAmount;
    @Schema(title = "提交时间")
    private LocalDateTime createdTime; 
    @Schema(title = "提交人")
    private String createdUserName;


    
}

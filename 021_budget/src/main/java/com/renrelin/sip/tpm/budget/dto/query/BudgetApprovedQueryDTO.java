/*
 * Holds the filter and sort criteria for listing budget approvals, on top of the common query
 * fields it inherits from BaseQueryDTO; Lombok generates accessors, toString, and equals/hashCode
 * that include the superclass fields.
 */
package com.renrelin.sip.tpm.budget.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 预算审批列表查询实体
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@Schema(title = "预算审批列表查询参数")
public class BudgetApprovedQueryDTO extends BaseQueryDTO {

    @Schema(title = "单号")
    private String businessKey;

    /**
     * Read and written as a day-only string, so no time of day is carried.
     */
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @Schema(title = "起始时间")
    private LocalDate startTime;

    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @Schema(title = "结束时间")
    private LocalDate endTime;

    @Schema(title = "组织代码")
    private String hierarchyCode;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "预算年")
    private String budgetYear;

    @Schema(title = "模糊搜索 预算单号、预算年和申请人模糊搜索")
    private String keyword;

    /**
     * A plain String, so values other than DESC or ASC are not rejected at binding.
     */
    @Schema(title = "排序 DESC ASC")
    private String sort;

    /**
     * A String rather than an enum, so unlisted types bind without error.
     */
    @Schema(title = "单据类型 BUDGET_IMPORT , BUDGET_APPEND , BUDGET_MODIFIED  ,BUDGET_TRANSFER")
    private String businessType;

    /**
     * Has no schema title, so the generated API docs give it no description.
     */
    private List<Long> idList;

    @Schema(title = "是否曾拒绝审批")
    private String isReject;

}

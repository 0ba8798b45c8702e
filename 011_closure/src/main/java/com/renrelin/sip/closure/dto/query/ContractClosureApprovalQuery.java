/*
 * Carries the filter and sort criteria for searching contract closure approval forms, and because
 * of Lombok its equality also compares the fields inherited from BaseQueryDTO.
 */
package com.renrelin.sip.closure.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 协议结案审批单查询
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ContractClosureApprovalQuery extends BaseQueryDTO {

    @Schema(title = "结案单号")
    private String closureCode;

    @Schema(title = "状态")
    private String status;

    /**
     * A list, so one query can match several closure types at once.
     */
    @Schema(title = "结案类型（活动，合同，返利）")
    private List<String> closureType;

    @Schema(title = "合同/活动号")
    private String originalBusinessCode;

    @Schema(title = "合同/活动名称")
    private String originalBusinessName;

    @Schema(title = "申请人姓名")
    private String applyUserName;

    /**
     * Pairs with endDate to bound a date range that the schema describes as month-level.
     */
    @Schema(title = "开始时间，精确到月, 审批查询条件")
    private LocalDate startDate;

    @Schema(title = "模糊搜索 合同名称、合同编码、条件返利名称、条件返利编码、申请人、结案单号模糊查询")
    private String keyword;

    /**
     * The schema lists time and amount as the sort fields, with sort giving DESC or ASC.
     */
    @Schema(title = "排序字段 time amount")
    private String sortField;

    @Schema(title = "排序 DESC ASC")
    private String sort;

    @Schema(title = "结束时间，精确到月, 审批查询条件")
    private LocalDate endDate;

    /**
     * Held as a String, not a boolean.
     */
    @Schema(title = "是否曾拒绝审批")
    private String isReject;

}

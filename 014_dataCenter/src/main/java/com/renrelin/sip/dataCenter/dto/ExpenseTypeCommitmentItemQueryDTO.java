/*
 * Holds the filter for expense-code-to-commitment-item links on top of BaseQueryDTO. Equality
 * includes the inherited fields through callSuper.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 费用科目与承诺项目关系查询DTO
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "费用科目与承诺项目关系查询DTO")
public class ExpenseTypeCommitmentItemQueryDTO extends BaseQueryDTO {

    @Schema(title = "费用代码")
    private String expenseCode;

    /**
     * The list form of the expense code filter, so one query can carry several codes beside the
     * single expenseCode.
     */
    @Schema(title = "费用代码列表")
    private List<String> expenseCodeList;

    @Schema(title = "承诺项目编码")
    private String commitmentItemCode;

    @Schema(title = "配置年份")
    private String settingYear;
}

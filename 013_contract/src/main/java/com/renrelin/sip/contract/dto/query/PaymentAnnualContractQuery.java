/*
 * Filters annual contract cost details by a list of contract term ids and a year, on top of
 * BaseQueryDTO. The year here is a String, not a number.
 */
package com.renrelin.sip.contract.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 年度合同费用明细查询参数
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "年度合同费用明细查询参数")
public class PaymentAnnualContractQuery extends BaseQueryDTO {

    @Schema(title = "合同条款id")
    private List<Long> contractTermIdList;

    @Schema(title = "年份")
    private String year;
}

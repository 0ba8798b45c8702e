/*
 * Carries the filters for a paged query of dealer rebate statistics, adding customer, year, status
 * and flag fields to the paging fields inherited from BaseQueryDTO; Lombok generates accessors,
 * and equality includes the inherited fields.
 */
package com.renrelin.sip.contract.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 经销商返利统计分页查询参数
 **/
@Schema(title = "经销商返利统计分页查询参数")
@Data
@EqualsAndHashCode(callSuper = true)
public class RebateStatisticsQueryDto extends BaseQueryDTO {

    @Schema(title = "售达方code/客户code")
    private String soldToCode;

    @Schema(title = "售达方名称/客户名称")
    private String soldToName;

    /**
     * The year is kept as a String, so any format check is left to whoever reads it.
     */
    @Schema(title = "年份")
    private String year;

    @Schema(title = "客户状态")
    private String customerStatus;

    @Schema(title = "是否有sell in: Y/N")
    private String hasSellIn;

    @Schema(title = "TPM 是否维护返利规则: Y/N")
    private String hasTerms;

    @Schema(title = "合同是否签约")
    private String contractStatus;


}

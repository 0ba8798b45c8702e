/*
 * Holds the filter for manual rebate confirmation: a confirmation model dictionary code, plus a
 * contract period and an import flag, on top of BaseQueryDTO.
 */
package com.renrelin.sip.contract.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 返利人工确认查询参数
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "返利人工确认查询参数")
public class ContractRebateManualConfirmQueryDTO extends BaseQueryDTO {

    @Schema(title = "人工确认模型 字典值：rebate_manual_confirm_model")
    private String manualModelType;

    /**
     * Packs year and month into one Integer in yyyyMM form; for example, March 2024 is 202403.
     */
    @Schema(title = "当前合同期间 yyyyMM", hidden = true)
    private Integer actualYearMonth;

    @Schema(title = "是否导入数据", hidden = true)
    private Boolean isImport;
}

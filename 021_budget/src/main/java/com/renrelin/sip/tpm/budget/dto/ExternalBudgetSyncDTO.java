package com.renrelin.sip.tpm.budget.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Data;

/**
 * 外部预算同步请求。
 */
@Schema(title = "外部预算同步请求")
@Data
public class ExternalBudgetSyncDTO {

    /**
     * 同步请求ID。
     */
    @Schema(title = "同步请求ID")
    @NotBlank(message = "同步请求ID不能为空")
    private String syncRequestId;

    /**
     * 来源表标识，例如 fone_tpm_budget/fone_tpm_budget_cut。
     */
    @Schema(title = "来源表标识，例如 fone_tpm_budget/fone_tpm_budget_cut")
    private String sourceTable;

    /**
     * 外部预算明细。
     */
    @Valid
    @NotEmpty(message = "预算明细列表不能为空")
    @Schema(title = "预算明细列表")
    private List<ExternalBudgetSyncItemDTO> items;
}

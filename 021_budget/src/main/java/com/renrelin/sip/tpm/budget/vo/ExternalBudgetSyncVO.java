/*
 * Holds the outcome of one external budget sync: the request id, the source table, the total,
 * success and failed item counts, the per-business-document results and a string-to-string failure
 * map. The init method builds the starting state from the request DTO. The counts start at zero
 * and the list and map start empty, so a new instance never exposes nulls for them.
 */
package com.renrelin.sip.tpm.budget.vo;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.renrelin.sip.tpm.budget.dto.ExternalBudgetSyncDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Data;

@Data
@Schema(title = "外部预算同步结果")
public class ExternalBudgetSyncVO {

    @Schema(title = "同步请求ID")
    private String syncRequestId;

    @Schema(title = "来源表标识，例如 fone_tpm_budget/fone_tpm_budget_cut")
    private String sourceTable;

    @Schema(title = "总明细条数")
    private Integer totalCount = 0;

    @Schema(title = "成功明细条数")
    private Integer successCount = 0;

    @Schema(title = "失败明细条数")
    private Integer failedCount = 0;

    @Schema(title = "tpm预算分配业务单结果")
    private List<BusinessResult> businessResults = new ArrayList<>();

    @Schema(title = "失败明细清单")
    private Map<String, String> failedMap = new HashMap<>();

    @Data
    @Builder
    @Schema(title = "tpm预算分配业务单结果")
    public static class BusinessResult {
        @Schema(title = "业务单类型")
        private String businessType;

        @Schema(title = "业务单号")
        private String businessCode;

        @Schema(title = "预算年份")
        private String budgetYear;

        @Schema(title = "预算版本类型")
        private String versionType;

        @Schema(title = "预算模板")
        private String budgetTemplateCode;

        @Schema(title = "业务空间 ID")
        private Long businessZoneId;

        /**
         * These defaults also apply to built instances unless they are set explicitly.
         */
        @Schema(title = "明细条数")
        @Builder.Default
        private Integer itemCount = 0;

        @Schema(title = "明细清单")
        @Builder.Default
        private Map<String, Long> itemMap = new HashMap<>();
    }

    /**
     * With a null DTO, the result gets a generated id, a null sourceTable and a totalCount of 0. A
     * blank id such as "  " is treated like a missing one and is replaced by IdUtil.simpleUUID(),
     * a UUID without dashes.
     */
    public static ExternalBudgetSyncVO init(ExternalBudgetSyncDTO dto) {
        ExternalBudgetSyncVO result = new ExternalBudgetSyncVO();
        if (dto != null && StrUtil.isNotBlank(dto.getSyncRequestId())) {
            result.setSyncRequestId(dto.getSyncRequestId());
        } else {
            result.setSyncRequestId(IdUtil.simpleUUID());
        }
        if (dto != null) {
            result.setSourceTable(dto.getSourceTable());
            // A non-null DTO must have a non-null item list; the total is its size, so three items
            // give totalCount 3.
            result.setTotalCount(dto.getItems().size());
        }
        return result;
    }
}

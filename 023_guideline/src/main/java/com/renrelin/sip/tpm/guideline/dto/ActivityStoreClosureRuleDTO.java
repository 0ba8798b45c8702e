/*
 * Request body for saving a store closure rule: name, validity window and per-store-type detail
 * lines. Business-zone fields come from BaseBusinessZonePojo.
 */
package com.renrelin.sip.tpm.guideline.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 门店结案规则保存入参
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "门店结案规则保存入参")
public class ActivityStoreClosureRuleDTO extends BaseBusinessZonePojo {

    @Schema(title = "id，为空表示新增")
    private Long id;

    @Schema(title = "规则名称")
    private String ruleName;

    @Schema(title = "开始时间")
    private LocalDateTime startTime;

    @Schema(title = "结束时间")
    private LocalDateTime endTime;

    @Schema(title = "门店类型明细")
    private List<ActivityStoreClosureRuleDetailDTO> detailList;
}

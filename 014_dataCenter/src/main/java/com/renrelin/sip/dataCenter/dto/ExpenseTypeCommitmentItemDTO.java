/*
 * Holds one link between an expense code and a commitment item code for a setting year. The zone
 * fields come from BaseBusinessZonePojo and take part in equality through callSuper.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 费用科目与承诺项目关系DTO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "费用科目与承诺项目关系DTO")
public class ExpenseTypeCommitmentItemDTO extends BaseBusinessZonePojo {

    @Schema(title = "费用代码")
    private String expenseCode;

    @Schema(title = "配置年份")
    private String settingYear;

    @Schema(title = "承诺项目编码")
    private String commitmentItemCode;
}

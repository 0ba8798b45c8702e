/*
 * Budget-dimension fields for the expense-control interface, added on top of BaseDto's business
 * number. All six fields are required strings checked by @NotBlank, which rejects null, empty and
 * whitespace-only values. Because callSuper is true, equals and hashCode also compare the
 * inherited businessNo.
 */
package com.renrelin.sip.tpm.budget.dto.expensecontrol;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Description: 费控系统维度DTO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "费控系统维度DTO")
public class BaseDimensionDto extends BaseDto {

    /**
     * Only non-blankness is validated, so a value that does not follow the yyyyMM shape still
     * passes.
     */
    @Schema(title = "时间维度", description = "yyyyMM")
    @NotBlank(message = "时间维度不能为空")
    private String time;

    @Schema(title = "预算部门")
    @NotBlank(message = "预算部门不能为空")
    private String boCode;

    @Schema(title = "渠道")
    @NotBlank(message = "渠道不能为空")
    private String channelCode;

    @Schema(title = "品牌")
    @NotBlank(message = "品牌不能为空")
    private String seriesCode;

    @Schema(title = "分析维度(最细)")
    @NotBlank(message = "分析维度不能为空")
    private String expenseTypeCode;

    @Schema(title = "项目预算")
    @NotBlank(message = "项目预算不能为空")
    private String budgetTypeCode;
}

/*
 * Carries one budget transfer request: five coordinates for the receiving budget line (the in
 * fields), five for the source line (the out fields), and the amount moved. The Jakarta
 * constraints only take effect when a caller validates the object. Lombok generates the accessors,
 * and equality also covers the fields inherited from BaseDto.
 */
package com.renrelin.sip.tpm.budget.dto.expensecontrol;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "预算调拨DTO")
public class BudgetTransferDto extends BaseDto {

    /**
     * Only non-blank is enforced here, so any non-blank text passes even if it does not follow the
     * yyyyMM form given in the schema description.
     */
    @Schema(title = "调入方时间维度", description = "yyyyMM")
    @NotBlank(message = "调入方时间维度不能为空")
    private String inTime;
    @Schema(title = "调入方预算部门")
    @NotBlank(message = "调入方预算部门不能为空")
    private String inBoCode;
    @Schema(title = "调入方渠道")
    @NotBlank(message = "调入方渠道不能为空")
    private String inChannelCode;
    @Schema(title = "调入方品牌")
    @NotBlank(message = "调入方品牌不能为空")
    private String inSeriesCode;
    @Schema(title = "调入方分析维度(最细)")
    @NotBlank(message = "调入方分析维度不能为空")
    private String inExpenseTypeCode;
    /**
     * NotNull rejects only a missing amount, so zero and negative values pass these annotations.
     */
    @Schema(title = "调拨金额")
    @NotNull(message = "调拨金额不能为空")
    private BigDecimal transferTs;

    @Schema(title = "调出方时间维度", description = "yyyyMM")
    @NotBlank(message = "调出方时间维度不能为空")
    private String outTime;
    @Schema(title = "调出方预算部门")
    @NotBlank(message = "调出方预算部门不能为空")
    private String outBoCode;
    @Schema(title = "调出方渠道")
    @NotBlank(message = "调出方渠道不能为空")
    private String outChannelCode;
    @Schema(title = "调出方品牌")
    @NotBlank(message = "调出方品牌不能为空")
    private String outSeriesCode;
    @Schema(title = "调出方分析维度(最细)")
    @NotBlank(message = "调出方分析维度不能为空")
    private String outExpenseTypeCode;
}

/*
 * Carries the criteria for splitting one activity clause's closure, optionally narrowed by plan,
 * activity and store codes, along with the tax-inclusive and tax-exclusive amounts being closed
 * this time.
 */
package com.renrelin.sip.closure.dto.query;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ActivityClosureSplitQuery {

    @Schema(title = "方案编码")
    private String projectCode;

    @Schema(title = "活动编码")
    private String activityCode;

    /**
     * This is the only field with a blank check, so validation rejects a null, empty or
     * whitespace-only clause code.
     */
    @Schema(title = "活动条款编码")
    @NotBlank(message = "活动条款编码不能为空")
    private String activityItemCode;

    @Schema(title = "门店编码")
    private List<String> storeCodeList;

    @Schema(title = "本次结案含税金额", description = "调用获取按照月份拆分数据接口必传")
    private BigDecimal closureWithTaxAmount = BigDecimal.ZERO;

    @Schema(title = "本次结案未税金额", description = "调用获取按照月份拆分数据接口必传")
    private BigDecimal closureWithoutTaxAmount = BigDecimal.ZERO;
}

/*
 * Value/label selector option with the same shape as BudgetSelectorVO, but its all-args
 * constructor takes the value first and the label second, so argument order differs between the
 * two.
 */
package com.renrelin.sip.tpm.budget.vo;

import com.renrelin.sip.model.SelectorVO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 下拉项：值 / 显示名称
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(title = "下拉项")
public class SelectVO implements SelectorVO {

    @Schema(title = "值")
    private String value;

    @Schema(title = "显示名称")
    private String label;
}

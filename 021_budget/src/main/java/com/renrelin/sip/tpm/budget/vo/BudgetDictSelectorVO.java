/*
 * Adapts a dictionary item into a selector option by copying its display name and value, and
 * exposes them through the SelectorVO label/value contract.
 */
package com.renrelin.sip.tpm.budget.vo;

import com.renrelin.sip.dataCenter.vo.DictItemVo;
import com.renrelin.sip.model.SelectorVO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 字典下拉项：显示名称 / 字典值
 */
@Data
@NoArgsConstructor
@Schema(title = "字典下拉项")
public class BudgetDictSelectorVO implements SelectorVO {

    @Schema(title = "显示名称")
    private String displayName;

    @Schema(title = "字典值")
    private String itemValue;

    /**
     * Both fields are copied once, so later changes to the dictionary item are not reflected. A
     * null argument throws NullPointerException.
     */
    public BudgetDictSelectorVO(DictItemVo dictItemVo) {
        this.displayName = dictItemVo.getDisplayName();
        this.itemValue = dictItemVo.getItemValue();
    }

    @Override
    public String getLabel() {
        return displayName;
    }

    @Override
    public String getValue() {
        return itemValue;
    }
}

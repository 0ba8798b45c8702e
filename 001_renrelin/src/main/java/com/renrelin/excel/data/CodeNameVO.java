/*
 * Code-and-name dropdown option rendered according to the display mode.
 */
package com.renrelin.excel.data;

import com.renrelin.excel.config.CodeNameShowTypeEnum;
import com.renrelin.excel.config.Constants;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * @description: 下拉选项: code + name
 */
@Data
@AllArgsConstructor
public class CodeNameVO implements SelectorShowValue {
    private String code;
    private String name;

    /**
     * 按显示模式返回下拉中展示的值: code、name 或 {code}/{name}
     */
    @Override
    public String getShowValue(CodeNameShowTypeEnum selectorType) {
        // selectorType must not be null, because switching on a null enum throws
        // NullPointerException; any mode other than the two single-field ones joins code,
        // separator and name.
        switch (selectorType) {
            case SHOW_CODE:
                return code;
            case SHOW_NAME:
                return name;
            default:
                return code + Constants.CODE_NAME_SEPARATOR + name;
        }
    }
}

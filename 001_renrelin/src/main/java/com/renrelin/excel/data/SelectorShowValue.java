/*
 * Supplies the text a dropdown option shows in a given display mode.
 */
package com.renrelin.excel.data;

import com.renrelin.excel.config.CodeNameShowTypeEnum;

public interface SelectorShowValue {
    public String getShowValue(CodeNameShowTypeEnum selectorType);
}

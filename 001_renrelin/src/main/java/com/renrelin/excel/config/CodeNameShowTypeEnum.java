package com.renrelin.excel.config;

/**
 * @description: 下拉值的显示模式: 仅code, 仅展示name, code+name
 */
public enum CodeNameShowTypeEnum {
    /**
     * 仅显示code
     */
    SHOW_CODE,
    /**
     * 仅显示name
     */
    SHOW_NAME,
    /**
     * 显示 name + code
     */
    SHOW_CODE_NAME

}

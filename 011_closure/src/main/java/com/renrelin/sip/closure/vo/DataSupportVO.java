/*
 * Dropdown option made of a code, a name and an English name.
 */
package com.renrelin.sip.closure.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 下拉数据
 */
@Data
@AllArgsConstructor
public class DataSupportVO {

    @Schema(title = "编码")
    private String code;

    @Schema(title = "名称")
    private String name;

    @Schema(title = "英文名称")
    private String engName;

    /**
     * This two-argument constructor, for options without an English name, leaves engName null.
     */
    public DataSupportVO(String code, String name) {
        this.code = code;
        this.name = name;
    }
}

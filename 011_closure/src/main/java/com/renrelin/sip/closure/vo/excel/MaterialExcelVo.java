/*
 * Carries a product's code and local name, with Lombok accessors and both constructors.
 */
package com.renrelin.sip.closure.vo.excel;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 物料Excel
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MaterialExcelVo {
    /**
     * The all-args constructor takes the code first, then the name.
     */
    @Schema(title = "产品代码")
    private String materialCode;
    @Schema(title = "产品名称")
    private String materialLocalName;
}

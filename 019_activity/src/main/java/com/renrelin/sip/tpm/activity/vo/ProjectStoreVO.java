/*
 * Holds a store code and name that serve as Excel columns, code first, and as selector options
 * through SelectorVO.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.model.SelectorVO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProjectStoreVO implements SelectorVO {
    @Schema(title = "门店编码")
    @ExcelProperty(value = "门店编码", index = 0)
    private String storeCode;
    @Schema(title = "门店名称")
    @ExcelProperty(value = "门店名称", index = 1)
    private String storeName;

    /**
     * The label is the name and the value is the code, so a null name gives a null label.
     */
    @Override
    public String getLabel() {
        return storeName;
    }

    @Override
    public String getValue() {
        return storeCode;
    }
}

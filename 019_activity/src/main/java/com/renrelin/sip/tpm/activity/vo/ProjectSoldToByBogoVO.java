/*
 * Carries one sold-to party as a code and name pair, written to Excel with the code in column 0
 * and the name in column 1. As a selector option, the name is shown as the label and the code is
 * the value.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.model.SelectorVO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Title: ProjectSoldToByBogoVO.<br>
 * Description: BOGO项目SoldTo.<br>
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProjectSoldToByBogoVO implements SelectorVO {

    @Schema(title = "售达方编码")
    @ExcelProperty(value = "售达方编码", index = 0)
    private String soldToCode;

    @Schema(title = "售达方名称")
    @ExcelProperty(value = "售达方名称", index = 1)
    private String soldToName;

    @Override
    public String getLabel() {
        return soldToName;
    }

    @Override
    public String getValue() {
        return soldToCode;
    }
}

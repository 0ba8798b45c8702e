/*
 * Describes one sheet row of rebate product ranges. Each Excel column is pinned by an explicit
 * index from 0 to 3, so column position follows the index rather than the order of the fields.
 * salesTargetRangeName has no column because of @ExcelIgnore. Lombok supplies accessors, a builder
 * and both constructors.
 */
package com.renrelin.sip.contract.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RebateSalesTargetRangeExcelVO {

    @ExcelProperty(value = "返利编码", index = 0)
    private String kacCode;

    @ExcelProperty(value = "返利名称", index = 1)
    private String kacName;
    /**
     * 业绩范围（配置）
     */
    @ExcelIgnore
    private String salesTargetRangeName;

    /**
     * 配置选中/剔除状态
     */
    @ExcelProperty(value = "选中/剔除", index = 2)
    @Schema(title = "选中 ,剔除 字典:select_or_eliminate")
    private String selectOrEliminate;

    /**
     * 拆分后的业绩范围（选中/剔除状态）
     */
    @ExcelProperty(value = "业绩目标产品范围", index = 3)
    private String salesTargetRange;

}

/*
 * Row model for a contract term range sheet that binds three columns, by fixed index, to string
 * fields for range type, the selected or eliminated flag, and range name.
 */
package com.renrelin.sip.contract.vo.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class ContractTermRangeyExcelVO {
   @ExcelProperty(value = "*范围类型",index = 0)
   @Schema(title = "materialRangeType字典:material_range_type")
   private String materialRangeType;
   @ExcelProperty(value = "选中/剔除",index = 1)
   @Schema(title = "选中 ,剔除 字典:select_or_eliminate")
   private String selectOrEliminate;
   @ExcelProperty(value = "*范围名称",index = 2)
   @Schema(title = "materialRangeType字典:material_range_type")
   private String materialRange;
}

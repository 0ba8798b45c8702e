/*
 * Maps one spreadsheet row, read or written through EasyExcel, to a product code and up to five
 * product tags.
 */
package com.renrelin.sip.dataCenter.dto;

import com.alibaba.excel.annotation.ExcelProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MaterialTagDTO {
    @ExcelProperty(value = "产品代码", index = 0)
    private String materialCode;
    /**
     * Column indexes are zero-based, so the tags come from columns 7 to 11 while columns 1 to 6
     * are bound to no field.
     */
    @ExcelProperty(value = "产品标签1", index = 7)
    private String tag1;
    @ExcelProperty(value = "产品标签2", index = 8)
    private String tag2;
    @ExcelProperty(value = "产品标签3", index = 9)
    private String tag3;
    @ExcelProperty(value = "产品标签4", index = 10)
    private String tag4;
    @ExcelProperty(value = "产品标签5", index = 11)
    private String tag5;

}

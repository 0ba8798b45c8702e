/*
 * Holds one store row of an activity import spreadsheet. The first six fields are bound to Excel
 * columns by position through the EasyExcel index attributes, and the remaining fields carry
 * looked-up names, tax amounts and store attributes that are filled in afterwards. Lombok
 * generates the accessors and both constructors, and toRow turns a subset of the fields back into
 * strings.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ActivityStoreImportVO {

    //======================================
    //  Excel字段
    //======================================
    @Schema(title = "门店编码")
    @ExcelProperty(value = "门店编码*",index = 0)
    private String storeCode;
    @Schema(title = "门店名称")
    @ExcelProperty(value = "门店名称",index = 1)
    private String storeName;
    @Schema(title = "陈列项")
    @ExcelProperty(value = "陈列项",index = 2)
    private String displayActivityMechanism; //活动机制编码
    @Schema(title = "陈列单价")
    @ExcelProperty(value = "陈列单价",index = 3)
    private BigDecimal displayPrice;
    @Schema(title = "陈列数量")
    @ExcelProperty(value = "陈列数量",index = 4)
    private BigDecimal displayQty;
    @Schema(title = "申请金额")
    @ExcelProperty(value = "申请金额",index = 5)
    private BigDecimal totalAmount;

    //======================================
    //  帮助字段，不是Excel字段
    //======================================
    @Schema(title = "陈列项名称")
    private String displayActivityMechanismName; //陈列项名称
    @Schema(title = "含税金额")
    private BigDecimal amountWithTax;
    @Schema(title = "未税金额")
    private BigDecimal amountWithoutTax;
    @Schema(title = "零售属性")
    private String retailAttribute;
    @Schema(title = "零售属性名称")
    private String retailAttributeName;
    @Schema(title = "城市级别")
    private String cityLevel;
    @Schema(title = "城市级别名称")
    private String cityLevelName;
    @Schema(title = "面积等级")
    private String areaLevel;
    @Schema(title = "面积等级名称")
    private String areaLevelName;
    @Schema(title = "门店位置属性")
    private String locationAttribute;
    @Schema(title = "门店位置属性名称")
    private String locationAttributeName;


    /**
     * Builds a five-entry list in this order: code, name, location attribute name, display price,
     * display quantity. Missing values stay as null entries, so the positions never shift.
     */
    public List<String> toRow() {
        List<String> row = new ArrayList<>();
        row.add(getStoreCode());
        row.add(getStoreName());
        row.add(getLocationAttributeName());
        // toPlainString keeps decimals out of exponent form, so a price held as 1E+3 becomes
        // "1000".
        row.add(getDisplayPrice() == null ? null : getDisplayPrice().toPlainString());
        row.add(getDisplayQty() == null ? null : getDisplayQty().toPlainString());
        return row;
    }
}

/*
 * Holds one row of the sample-fee sheet. EasyExcel maps columns 0 to 12 by index onto the
 * annotated fields, and the name and tax-rate fields are never read from or written to the sheet.
 * Two string keys built from these fields let callers group rows by delivery or spot repeated
 * materials.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.common.converter.LocalDateConverter;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
@Schema(description="特殊方案-样品费")
public class ProjectItemSamplingTemplateVO {
    @Schema(title = "售达方编码")
    @ExcelProperty(value = "售达方", index = 0)
    private String soldToCode;

    @Schema(title = "售达方名称")
    @ExcelIgnore
    private String soldToName;


    @Schema(title = "送达方编码")
    @ExcelProperty(value = "送达方", index = 1)
    private String shipToCode;


    @Schema(title = "送达方名称")
    @ExcelIgnore
    private String shipToName;


    @Schema(title = "联系人")
    @ExcelProperty(value = "联系人", index = 2)
    private String contactPerson;


    @Schema(title = "联系电话")
    @ExcelProperty(value = "联系电话", index = 3)
    private String contactPhone;


    /**
     * Column 4 goes through LocalDateConverter between the cell and a LocalDate.
     */
    @Schema(title = "要求到货时间")
    @ExcelProperty(value = "要求到货时间", index = 4, converter = LocalDateConverter.class)
    private LocalDate arrivalTime;


    @Schema(title = "送货地址")
    @ExcelProperty(value = "送货地址", index = 5)
    private String deliveryAddress;


    @Schema(title = "免费货编码")
    @ExcelProperty(value = "产品编码", index = 6)
    private String materialCode;


    @Schema(title = "免费货名称")
    @ExcelProperty(value = "产品名称", index = 7)
    private String materialName;


    @Schema(title = "单位")
    @ExcelProperty(value = "单位", index = 8)
    private String baseUnit;


    @Schema(title = "单位售价")
    @ExcelProperty(value = "单位售价", index = 9)
    private BigDecimal baseUnitPrice;


    @Schema(title = "申请数量")
    @ExcelProperty(value = "申请数量", index = 10)
    private Integer applyQuantity;


    /**
     * The with-tax and without-tax amounts are separate columns, 11 and 12, and nothing here
     * derives one from the other.
     */
    @Schema(title = "预计含税费用")
    @ExcelProperty(value = "申请金额(含税)", index = 11)
    private BigDecimal planTsWithTax;


    @Schema(title = "税率")
    @ExcelIgnore
    private BigDecimal taxRate;


    @Schema(title = "预计未税费用")
    @ExcelProperty(value = "申请金额(未税)", index = 12)
    private BigDecimal planTsWithoutTax;

    /**
     * Concatenates the buyer, recipient, contact, date and address fields with no separator, so
     * rows with the same delivery details share one key. Null fields appear as the text "null".
     */
    public String getInfoKey(){
        return soldToCode+soldToName+shipToCode+shipToName+contactPerson+contactPhone+arrivalTime+deliveryAddress;
    }

    /**
     * Adds materialCode to the info key, so equal keys mean the same material on the same
     * delivery.
     */
    public String getRepeatKey(){
        return soldToCode+soldToName+shipToCode+shipToName+contactPerson+contactPhone+arrivalTime+deliveryAddress+materialCode;
    }
}

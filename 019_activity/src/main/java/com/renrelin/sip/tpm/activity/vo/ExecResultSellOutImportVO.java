/*
 * Holds one row of an imported sell-out Excel sheet, read through EasyExcel, with each field bound
 * to a fixed column index from 0 to 14, so a sheet whose columns are reordered fills the wrong
 * fields. Lombok's @Data generates the accessors the reader uses to populate the row, and the
 * Swagger titles give the same labels as the sheet headers.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 数据导入时Excel行中数据转成的对象
 */
@Schema(title = "出货量")
@Data
public class ExecResultSellOutImportVO implements Serializable {

    /**
     * Column 0; the cell is converted to an Integer, so a non-numeric month fails conversion for
     * this row.
     */
    @Schema(title = "财月")
    @ExcelProperty(value = "财月", index = 0)
    private Integer financialMonth;

    @Schema(title = "经销商编码")
    @ExcelProperty(value = "经销商编码", index = 1)
    private String dtCode;

    @Schema(title = "经销商名称")
    @ExcelProperty(value = "经销商名称", index = 2)
    private String dtLocalName;

    @Schema(title = "全国总部编码")
    @ExcelProperty(value = "全国总部编码", index = 3)
    private String nationwideHqCode;

    @Schema(title = "全国总部名称")
    @ExcelProperty(value = "全国总部名称", index = 4)
    private String nationwideHqName;

    @Schema(title = "城市总部编码")
    @ExcelProperty(value = "城市总部编码", index = 5)
    private String cityHqCode;

    @Schema(title = "城市总部名称")
    @ExcelProperty(value = "城市总部名称", index = 6)
    private String cityHqName;

    @Schema(title = "门店编码")
    @ExcelProperty(value = "门店编码", index = 7)
    private String storeCode;

    @Schema(title = "门店名称")
    @ExcelProperty(value = "门店名称", index = 8)
    private String storeLocalName;


    @Schema(title = "产品编码")
    @ExcelProperty(value = "产品编码", index = 9)
    private String materialCode;

    @Schema(title = "产品系列编码")
    @ExcelProperty(value = "产品系列编码", index = 10)
    private String materialSeriesCode;

    /**
     * Column 11; BigDecimal keeps the cell's decimal quantity without floating-point rounding.
     */
    @Schema(title = "出货数量")
    @ExcelProperty(value = "出货数量", index = 11)
    private BigDecimal quantity;

    @Schema(title = "单位")
    @ExcelProperty(value = "单位", index = 12)
    private String unit;

    /**
     * Column 13, read as BigDecimal like the quantity at column 11.
     */
    @Schema(title = "出货金额")
    @ExcelProperty(value = "出货金额", index = 13)
    private BigDecimal amount;

    /**
     * Column 14 is read independently of the financial month in column 0.
     */
    @Schema(title = "TPM月")
    @ExcelProperty(value = "TPM月", index = 14)
    private Integer tpmFinancialMonth;

}

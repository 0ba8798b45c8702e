/*
 * Holds one row of an imported POS spreadsheet: EasyExcel fills the fields by column position 0 to
 * 14, and Lombok's @Data supplies the accessors it uses.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * POS 数据导入行
 */
@Data
@Schema(title = "pos数据")
public class ExecResultPosImportVO implements Serializable {


    /**
     * Each index fixes which spreadsheet column feeds the field, so changing an index or the
     * file's column order shifts values into the wrong fields.
     */
    @Schema(title = "客户组编码")
    @ExcelProperty(value = "客户组编码", index = 0)
    private String accountGroupCode;

    @Schema(title = "客户组名称")
    @ExcelProperty(value = "客户组名称", index = 1)
    private String accountGroupLocalName;

    @Schema(title = "客户组类型")
    @ExcelProperty(value = "客户组类型", index = 2)
    private String accountGroupTypeName;

    /**
     * Quantity is read as a whole number, while the two amounts below keep decimals as BigDecimal.
     */
    @Schema(title = "基本单位数量")
    @ExcelProperty(value = "基本单位数量", index = 3)
    private Integer baseUnitQty;

    @Schema(title = "基本单位")
    @ExcelProperty(value = "基本单位", index = 4)
    private String baseUnitName;

    @Schema(title = "原始金额(含税)")
    @ExcelProperty(value = "原始金额(含税)", index = 5)
    private BigDecimal originalAmtTax;

    @Schema(title = "原始金额(未税)")
    @ExcelProperty(value = "原始金额(未税)", index = 6)
    private BigDecimal originalAmtUntax;

    @Schema(title = "产品编码")
    @ExcelProperty(value = "产品编码", index = 7)
    private String materialCode;

    @Schema(title = "产品条形码")
    @ExcelProperty(value = "产品条形码", index = 8)
    private String materialBarCode;

    @Schema(title = "产品名称")
    @ExcelProperty(value = "产品名称", index = 9)
    private String materialName;

    @Schema(title = "门店编码")
    @ExcelProperty(value = "门店编码", index = 10)
    private String storeCode;

    @Schema(title = "门店名称")
    @ExcelProperty(value = "门店名称", index = 11)
    private String storeName;

    /**
     * Dates stay as text in the formats named in their headers, and nothing here parses them.
     */
    @Schema(title = "单据日期(yyyymmdd)")
    @ExcelProperty(value = "单据日期(yyyymmdd)", index = 12)
    private String billDate;

    @Schema(title = "单据月(yyyymm)")
    @ExcelProperty(value = "单据月(yyyymm)", index = 13)
    private String billMonth;
    
    /**
     * Unlike billMonth, the TPM month is read as a number, so a yyyymm cell is stored as a
     * six-digit integer.
     */
    @Schema(title = "TPM月(yyyymm)")
    @ExcelProperty(value = "TPM月(yyyymm)", index = 14)
    private Integer tpmFinancialMonth;


}

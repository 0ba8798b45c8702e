/*
 * Defines one spreadsheet row for exporting closed contracts, with thirteen columns fixed by
 * explicit indexes 0 to 12. Most columns are display text held as String, while the month and the
 * three amounts keep numeric types so the exported cells stay numeric.
 */
package com.renrelin.sip.closure.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
@Schema(title = "结案合同VO")
public class ContractClosureExcelVO {

    /**
     * The explicit index sets each column's position, so reordering the fields does not move
     * columns, but two fields must never share an index.
     */
    @ExcelProperty(value = "结案状态", index = 0)
    @Schema(title = "结案状态")
    private String closureStatusName;

    @ExcelProperty(value = "结案单号", index = 1)
    @Schema(title = "结案单号")
    private String closureCode;

    @ExcelProperty(value = "客户系统", index = 2)
    @Schema(title = "客户系统")
    private String customerGroupName;

    @ExcelProperty(value = "售达方", index = 3)
    @Schema(title = "售达方")
    private String soldToName;

    @ExcelProperty(value = "费用名称", index = 4)
    @Schema(title = "费用名称")
    private String expenseTypeName;

    @ExcelProperty(value = "是否含税", index = 5)
    @Schema(title = "是否含税")
    private String salesWotaxName;

    @ExcelProperty(value = "支付方式", index = 6)
    @Schema(title = "支付方式")
    private String paymentMethodName;

    @ExcelProperty(value = "税率", index = 7)
    @Schema(title = "税率")
    private String taxRateName;

    @ExcelProperty(value = "扣款频率", index = 8)
    @Schema(title = "扣款频率")
    private String deductionFrequencyName;

    /**
     * The accrual month is kept as an Integer rather than text, so it is written as a number cell.
     */
    @ExcelProperty(value = "计提年月", index = 9)
    @Schema(title = "计提年月")
    private Integer financialMonth;

    @ExcelProperty(value = "计提总额", index = 10)
    @Schema(title = "计提总额")
    private BigDecimal totalAmount;

    @ExcelProperty(value = "结案金额（含税）", index = 11)
    @Schema(title = "结案金额（含税）")
    private BigDecimal closureWithTaxAmount;

    @ExcelProperty(value = "结案金额（未税）", index = 12)
    @Schema(title = "结案金额（未税）")
    private BigDecimal closureWithoutTaxAmount;

}

/*
 * Holds one row of a purchase-volume spreadsheet import. EasyExcel binds each column position, 0
 * through 30, to a field through its index. The Swagger schema titles describe the same fields for
 * API documentation. Lombok's @Data generates the getters, setters, equals and hashCode that the
 * reader and callers use. Quantity and money columns use BigDecimal, and the billing date column
 * goes through LocalDateConverter.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.common.converter.LocalDateConverter;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * @Classname ShipmentInfoImportVO
 * @Description 进货量
 */
@Data
@Schema(title = "进货量")
public class ShipmentInfoImportVO implements Serializable {
    /**
     * Indices run without gaps from 0 here to 30 on the last field. An index fixes which cell
     * fills the field, so adding or removing a column means renumbering every later index.
     */
    @Schema(title="业务单元代码")
    @ExcelProperty(value = "业务单元代码",index = 0)
    private String segment;
    @Schema(title="业务单元名称")
    @ExcelProperty(value = "业务单元名称",index = 1)
    private String segmentLocalName;
    @Schema(title="业务单元英文名称")
    @ExcelProperty(value = "业务单元英文名称",index = 2)
    private String segmentEngName;
    /**
     * A wrapper type, so the field stays null when the cell is empty instead of defaulting to 0.
     */
    @Schema(title="财月")
    @ExcelProperty(value = "财月",index = 3)
    private Integer financialMonth;
    @Schema(title="订单号")
    @ExcelProperty(value = "订单号",index = 4)
    private String salesOrderNumber;
    @Schema(title="售达方编码")
    @ExcelProperty(value = "售达方编码",index = 5)
    private String soldToCode;
    /**
     * BigDecimal keeps the decimal cell value exact, which a double would not. The amount columns
     * below follow the same rule.
     */
    @Schema(title="数量")
    @ExcelProperty(value = "数量",index = 6)
    private BigDecimal quantity;
    @Schema(title="单位")
    @ExcelProperty(value = "单位",index = 7)
    private String unit;
    @Schema(title="客户组代码")
    @ExcelProperty(value = "客户组代码",index = 8)
    private String accountGroupCode;
    @Schema(title="税率")
    @ExcelProperty(value = "税率",index = 9)
    private BigDecimal taxRate;
    @Schema(title="订单价格")
    @ExcelProperty(value = "订单价格",index = 10)
    private BigDecimal orderPrice;
    /**
     * GSV and NIV each arrive as three columns: with tax, tax, and without tax. The values are
     * read as given, and nothing here checks that the with-tax amount equals tax plus without-tax.
     */
    @Schema(title="含税销售额GSV")
    @ExcelProperty(value = "含税销售额GSV",index = 11)
    private BigDecimal gsvWithTax;
    @Schema(title="税额GSV")
    @ExcelProperty(value = "税额GSV",index = 12)
    private BigDecimal gsvTax;
    @Schema(title="不含税销售额GSV")
    @ExcelProperty(value = "不含税销售额GSV",index = 13)
    private BigDecimal gsvWithoutTax;
    @Schema(title="含税销售额NIV")
    @ExcelProperty(value = "含税销售额NIV",index = 14)
    private BigDecimal nivWithTax;
    @Schema(title="税额NIV")
    @ExcelProperty(value = "税额NIV",index = 15)
    private BigDecimal nivTax;
    @Schema(title="不含税销售额NIV")
    @ExcelProperty(value = "不含税销售额NIV",index = 16)
    private BigDecimal nivWithoutTax;
    /**
     * The discount columns have English headers and come in with-tax and without-tax pairs at
     * indices 17 through 26.
     */
    @Schema(title="tradeDiscountWithTax")
    @ExcelProperty(value = "tradeDiscountWithTax",index = 17)
    private BigDecimal tradeDiscountWithTax;
    @Schema(title="tradeDiscountWithoutTax")
    @ExcelProperty(value = "tradeDiscountWithoutTax",index = 18)
    private BigDecimal tradeDiscountWithoutTax;
    @Schema(title="deliveryAllowanceDiscountWithTax")
    @ExcelProperty(value = "deliveryAllowanceDiscountWithTax",index = 19)
    private BigDecimal deliveryAllowanceDiscountWithTax;
    @Schema(title="deliveryAllowanceDiscountWithoutTax")
    @ExcelProperty(value = "deliveryAllowanceDiscountWithoutTax",index = 20)
    private BigDecimal deliveryAllowanceDiscountWithoutTax;
    @Schema(title="promotionValueDiscountWithTax")
    @ExcelProperty(value = "promotionValueDiscountWithTax",index = 21)
    private BigDecimal promotionValueDiscountWithTax;
    @Schema(title="promotionValueDiscountWithoutTax")
    @ExcelProperty(value = "promotionValueDiscountWithoutTax",index = 22)
    private BigDecimal promotionValueDiscountWithoutTax;
    @Schema(title="specialDiscountWithTax")
    @ExcelProperty(value = "specialDiscountWithTax",index = 23)
    private BigDecimal specialDiscountWithTax;
    @Schema(title="specialDiscountWithoutTax")
    @ExcelProperty(value = "specialDiscountWithoutTax",index = 24)
    private BigDecimal specialDiscountWithoutTax;
    @Schema(title="orderValueDiscountWithTax")
    @ExcelProperty(value = "orderValueDiscountWithTax",index = 25)
    private BigDecimal orderValueDiscountWithTax;
    @Schema(title="orderValueDiscountWithoutTax")
    @ExcelProperty(value = "orderValueDiscountWithoutTax",index = 26)
    private BigDecimal orderValueDiscountWithoutTax;
    /**
     * Read as text, so the cell's content is kept as written and not turned into a boolean.
     */
    @Schema(title="不可销售退货")
    @ExcelProperty(value = "不可销售退货",index = 27)
    private String notSalesReturn;
    /**
     * The only field with its own converter: LocalDateConverter turns this cell into a LocalDate.
     */
    @Schema(title="生意发生日")
    @ExcelProperty(value = "生意发生日",index = 28, converter = LocalDateConverter.class)
    private LocalDate billingDate;
    /**
     * Index 29; the series code at index 30 is the last column the row reads.
     */
    @Schema(title="产品编码")
    @ExcelProperty(value = "产品编码",index = 29)
    private String materialCode;
    @Schema(title="产品系列编码")
    @ExcelProperty(value = "产品系列编码",index = 30)
    private String materialSeriesCode;

}

/*
 * Holds one shipment-volume row, with each Excel column bound to a field by position through the
 * EasyExcel @ExcelProperty index and each field described for OpenAPI through @Schema. Indexes 0
 * to 20 run in declaration order. The billing date cell goes through LocalDateConverter.
 * tpmFinancialMonth carries no Excel index, so it is not bound to a column by position.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.common.converter.LocalDateConverter;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
@Schema(title = "进货量")
public class ShipmentInfoVo implements Serializable {

    /**
     * Excel indexes are zero-based, so segment binds to the first column. Changing or duplicating
     * an index moves which cell fills a field, and the indexes must stay aligned with the sheet
     * layout.
     */
    @ExcelProperty(index = 0)
    @Schema(title = "业务单元代码")
    private String segment;

    /**
     * Index 1 is the second column, which holds the name belonging to the code in column 0.
     */
    @ExcelProperty(index = 1)
    @Schema(title = "业务单元名称")
    private String segmentLocalName;

    /**
     * A boxed Integer can hold null for an absent value, where a primitive int would default to 0.
     */
    @ExcelProperty(index = 2)
    @Schema(title = "财月")
    private Integer financialMonth;

    /**
     * 售达方编码
     */
    @ExcelProperty(index = 3)
    @Schema(title = "售达方code")
    private String soldToCode;

    /**
     * 售达方名称
     */
    @ExcelProperty(index = 4)
    @Schema(title = "售达方名称")
    private String soldToLocalName;
    /**
     * 客户类型
     */
    @ExcelProperty(index = 5)
    @Schema(title = "客户类型")
    private String soldToTypeName;
    /**
     * 数量
     */
    @ExcelProperty(index = 6)
    @Schema(title = "数量")
    private BigDecimal quantity;

    /**
     * 单位
     */
    @ExcelProperty(index = 7)
    @Schema(title = "单位")
    private String unit;

    /**
     * 客户组代码
     */
    @ExcelProperty(index = 8)
    @Schema(title = "客户组代码")
    private String accountGroupCode;

    /**
     * 客户组名称
     */
    @ExcelProperty(index = 9)
    @Schema(title = "客户组名称")
    private String accountGroupLocalName;

    /**
     * 税率
     */
    @ExcelProperty(index = 10)
    @Schema(title = "税率")
    private BigDecimal taxRate;

    /**
     * 不含税销售额GSV
     */
    @ExcelProperty(index = 11)
    @Schema(title = "不含税销售额GSV")
    private BigDecimal gsvWithoutTax;
    /**
     * 税额GSV
     */
    @ExcelProperty(index = 12)
    @Schema(title = "税额GSV")
    private BigDecimal gsvTax;
    /**
     * 含税销售额GSV
     */
    @ExcelProperty(index = 13)
    @Schema(title = "含税销售额GSV")
    private BigDecimal gsvWithTax;

    /**
     * 不含税销售额NIV
     */
    @ExcelProperty(index = 14)
    @Schema(title = "不含税销售额NIV")
    private BigDecimal nivWithoutTax;
    /**
     * 税额NIV
     */
    @ExcelProperty(index = 15)
    @Schema(title = "税额NIV")
    private BigDecimal nivTax;
    /**
     * 含税销售额NIV
     */
    @ExcelProperty(index = 16)
    @Schema(title = "含税销售额NIV")
    private BigDecimal nivWithTax;

    /**
     * 不可销售退货
     */
    @ExcelProperty(index = 17)
    @Schema(title = "不可销售退货")
    private String notSalesReturn;

    /**
     * 生意发生日
     */
    @ExcelProperty(index = 18, converter = LocalDateConverter.class)
    @Schema(title = "生意发生日")
    private LocalDate billingDate;

    /**
     * 产品code
     */
    @ExcelProperty(index = 19)
    @Schema(title = "产品代码")
    private String materialCode;

    /**
     * 产品名称
     */
    @ExcelProperty(index = 20)
    @Schema(title = "产品名称")
    private String materialLocalName;

    /**
     * TPM财月
     */
    @Schema(title = "TPM月")
    private Integer tpmFinancialMonth;

}

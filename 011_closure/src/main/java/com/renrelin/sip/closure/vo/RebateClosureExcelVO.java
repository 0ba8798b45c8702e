/*
 * Row model for moving rebate closure records between Java and a spreadsheet with EasyExcel: each
 * field is tied to one fixed column by its ExcelProperty index and header text, and the same
 * Chinese title is reused as its OpenAPI schema title. Lombok's Data annotation generates the
 * getters, setters, equals, hashCode and toString for all fields.
 */
package com.renrelin.sip.closure.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
@Schema(title = "结案合同VO")
public class RebateClosureExcelVO {

    /**
     * Column indexes run from 0 to 26 with no gaps, one per field, so inserting a column means
     * renumbering every later index, and reusing an index would put two fields in the same column.
     */
    @ExcelProperty(value = "结案状态", index = 0)
    @Schema(title = "结案状态")
    private String closureStatusName;

    @ExcelProperty(value = "业务单元", index = 1)
    @Schema(title = "业务单元")
    private String businessZoneName;

    @ExcelProperty(value = "返利编码", index = 2)
    @Schema(title = "返利编码")
    private String kacCode;

    @ExcelProperty(value = "售达方编码", index = 3)
    @Schema(title = "售达方编码")
    private String soldToCode;

    @ExcelProperty(value = "售达方", index = 4)
    @Schema(title = "售达方")
    private String soldToName;

    @ExcelProperty(value = "客户状态", index = 5)
    @Schema(title = "客户状态")
    private String soldToStatusName;

    @ExcelProperty(value = "是否签约", index = 6)
    @Schema(title = "是否签约")
    private String isSigningName;

    @ExcelProperty(value = "客户编码（返利接收方）", index = 7)
    @Schema(title = "客户编码（返利接收方）")
    private String payToCode;

    @ExcelProperty(value = "客户名称（返利接收方）", index = 8)
    @Schema(title = "客户名称（返利接收方）")
    private String payToName;

    @ExcelProperty(value = "计算方式", index = 9)
    @Schema(title = "计算方式")
    private String calculationTypeName;

    @ExcelProperty(value = "返利名称", index = 10)
    @Schema(title = "返利名称")
    private String kacName;

    @ExcelProperty(value = "返利类型", index = 11)
    @Schema(title = "返利类型")
    private String expenseTypeName;

    @ExcelProperty(value = "返利频率", index = 12)
    @Schema(title = "返利频率")
    private String deductionFrequencyName;

    /**
     * Typed Integer rather than text, so the cell holds a number, and a value left unset gives an
     * empty cell.
     */
    @ExcelProperty(value = "费用年月", index = 13)
    @Schema(title = "费用年月")
    private Integer expenseMonth;

    @ExcelProperty(value = "计提类型", index = 14)
    @Schema(title = "计提类型")
    private String dataTypeName;

    @ExcelProperty(value = "支付方式", index = 15)
    @Schema(title = "支付方式")
    private String paymentMethodName;

    /**
     * The field name differs from its header, which is the fixed-amount-or-points label; the
     * header text and index decide what the sheet shows, not the Java name.
     */
    @ExcelProperty(value = "固定金额/点数", index = 16)
    @Schema(title = "固定金额/点数")
    private String calcTypeName;

    /**
     * Amount columns use BigDecimal, so decimal values reach the sheet without binary
     * floating-point rounding.
     */
    @ExcelProperty(value = "销量目标", index = 17)
    @Schema(title = "销量目标")
    private BigDecimal salesTargetAmount;

    @ExcelProperty(value = "实际销量", index = 18)
    @Schema(title = "实际销量")
    private BigDecimal salesAmount;

    @ExcelProperty(value = "返利条件", index = 19)
    @Schema(title = "返利条件")
    private String calculationConditionName;

    @ExcelProperty(value = "计算坎级", index = 20)
    @Schema(title = "计算坎级")
    private String thresholdLevelSettings;

    /**
     * Headed as the calculation points column despite its field name; like every other field here,
     * its place in the sheet comes only from its index.
     */
    @ExcelProperty(value = "计算点数", index = 21)
    @Schema(title = "计算点数")
    private BigDecimal directSupply;

    @ExcelProperty(value = "计算分层", index = 22)
    @Schema(title = "计算分层")
    private String layerSettings;

    @ExcelProperty(value = "人工确认", index = 23)
    @Schema(title = "人工确认")
    private String manualConfirmSettings;

    @ExcelProperty(value = "人工确认结果", index = 24)
    @Schema(title = "人工确认结果")
    private String calculationResult;

    @ExcelProperty(value = "计提金额", index = 25)
    @Schema(title = "计提金额")
    private BigDecimal totalAmount;

    /**
     * Last column at index 26, so a column added after it takes index 27.
     */
    @ExcelProperty(value = "结案金额", index = 26)
    @Schema(title = "结案金额")
    private BigDecimal closureWithTaxAmount;

}

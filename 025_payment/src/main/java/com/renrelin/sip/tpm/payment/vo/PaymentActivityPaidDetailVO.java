/*
 * Describes one activity write-off detail row, used both as an API schema and as an EasyExcel
 * export row. Fields marked @ExcelIgnore hold raw codes and numbers, while the index-ordered
 * @ExcelProperty fields form nine display columns, 0 to 8. Lombok's @Data generates the accessors,
 * except getTaxRateStr, which is written by hand so the tax-rate text is derived from taxRate.
 */
package com.renrelin.sip.tpm.payment.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

@Schema(title = "活动核销明细")
@Data
public class PaymentActivityPaidDetailVO {
    @ExcelIgnore
    @Schema(title = "id")
    private Long paymentId;

    @Schema(title = "核销单号")
    @ExcelProperty(index = 0, value = "核销单号")
    private String paymentCode;

    /**
     * 明细行号
     */
    @ExcelProperty(index = 1, value = "明细行号")
    @Schema(title = "明细行号")
    private String activityItemCode;

    /**
     * 核销类型
     */
    @ExcelIgnore
    @Schema(title = "核销类型")
    private String paymentType;

    /**
     * 核销类型
     */
    @ExcelProperty(index = 2, value = "核销类型")
    @Schema(title = "付款类型名称")
    private String paymentTypeName;

    /**
     * 核销金额
     */
    @ExcelProperty(index = 3, value = "核销金额（未税）")
    @Schema(title = "核销金额（未税）")
    private BigDecimal paidWithoutTaxAmount;

    /**
     * 核销金额
     */
    @ExcelProperty(index = 4, value = "核销金额（含税）")
    @Schema(title = "核销金额（含税）")
    private BigDecimal paidWithTaxAmount;

    /**
     * 税率
     */
    @ExcelIgnore
    @Schema(title = "税率")
    private BigDecimal taxRate;
    /**
     * Has no schema title; read it through getTaxRateStr, which ignores this stored text whenever
     * taxRate is set.
     */
    @ExcelProperty(index = 5, value = "税率")
    private String taxRateStr;

    /**
     * 收款人编码
     */
    @ExcelIgnore
    @Schema(title = "收款人编码")
    private String payToCode;
    /**
     * 收款人名称
     */
    @ExcelProperty(index = 6, value = "收款人")
    @Schema(title = "收款人名称")
    private String payToName;
    /**
     * 核销单状态
     */
    @ExcelIgnore
    @Schema(title = "核销单状态")
    private String status;

    /**
     * 核销单状态
     */
    @ExcelProperty(index = 7, value = "核销单状态")
    @Schema(title = "核销单状态")
    private String statusName;
    /**
     * 核销申请时间
     */
    @ExcelProperty(index = 8, value = "核销申请时间")
    @Schema(title = "核销申请时间")
    private LocalDateTime applyTime;

    public String getTaxRateStr() {
        if (taxRate != null) {
            // For example, 0.130 times 100 gives 13.000, which is stripped to 13 and shown as
            // "13%"; toPlainString keeps 10 from printing as 1E+1.
            return taxRate.multiply(BigDecimal.valueOf(100L)).stripTrailingZeros().toPlainString() + "%";
        }
        // Used only when taxRate is null, and may itself be null.
        return taxRateStr;
    }
}

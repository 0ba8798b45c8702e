/*
 * Holds one row of the KA contract closure approval list for Excel export through EasyExcel, with
 * the same fields described for the API by Swagger schema titles. Closure-level values come first
 * (status, business unit, closure number, contract, amounts, tax rate, payment method, applicant,
 * apply time), followed by item-level values such as row number, sold-to party, expense type,
 * frequency, month, calculation settings and amounts. Fields marked @ExcelIgnore stay out of the
 * sheet, and every exported field sets an explicit column index, from 0 to 26 with no gaps.
 */
package com.renrelin.sip.closure.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.closure.dto.ContractAccrualJsonDto;
import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ClosureKaContractApprovalListExportVO extends BaseBusinessZonePojo {

    @Schema(title = "结案id")
    @ExcelIgnore
    private Long id;

    @Schema(title = "结案id")
    @ExcelIgnore
    private Long closureItemId;

    /**
     * Raw dictionary codes such as status are ignored in the sheet, and the paired name field
     * fills the column instead. A caller must therefore fill statusName, not just status, or the
     * column prints empty.
     */
    @Schema(title = "状态")
    @ExcelIgnore
    private String status;

    @Schema(title = "状态名")
    @ExcelProperty(index = 0, value = "状态")
    private String statusName;

    @Schema(title = "业务单元名称")
    @ExcelProperty(index = 1, value = "业务单元")
    private String businessZoneName;

    @Schema(title = "结案单号")
    @ExcelProperty(index = 2, value = "结案单号")
    private String closureCode;

    @Schema(title = "合同编号")
    @ExcelProperty(index = 3, value = "合同编号")
    private String kacCode;

    @Schema(title = "合同名称")
    @ExcelProperty(index = 4, value = "合同名称")
    private String kacName;

    /**
     * Both closure amounts are exported as BigDecimal in columns 5 and 6. The numeric taxRate just
     * below is ignored, and only its readable name goes to column 7.
     */
    @Schema(title = "本次结案未税金额")
    @ExcelProperty(index = 5, value = "本次结案未税金额")
    private BigDecimal closureWithoutTaxAmount;

    @Schema(title = "本次结案含税金额")
    @ExcelProperty(index = 6, value = "本次结案含税金额")
    private BigDecimal closureWithTaxAmount;

    @Schema(description = "结案税率")
    @ExcelIgnore
    private BigDecimal taxRate;

    @Schema(description = "结案税率名称")
    @ExcelProperty(index = 7, value = "税率")
    private String taxRateName;

    @Schema(description = "核销方式")
    @ExcelIgnore
    private String paymentMethod;

    @Schema(description = "核销方式名称")
    @ExcelProperty(index = 8, value = "核销方式")
    private String paymentMethodName;

    @Schema(title = "申请人姓名")
    @ExcelProperty(index = 9, value = "申请人")
    private String applyUserName;

    @Schema(title = "申请时间")
    @ExcelProperty(index = 10, value = "申请时间")
    private LocalDateTime applyTime;

    /**
     * rowNum is a String, so the sheet shows it exactly as supplied and does not sort it as a
     * number.
     */
    @Schema(title = "结案明细行号")
    @ExcelProperty(index = 11, value = "条款信息序号")
    private String rowNum;

    @Schema(title = "结案明细code")
    @ExcelIgnore
    private String closureItemCode;

    @Schema(title = "售达方")
    @ExcelIgnore
    private String soldToCode;

    @Schema(title = "售达方")
    @ExcelProperty(index = 12, value = "售达方")
    private String soldToName;

    @Schema(title = "费用名称code")
    @ExcelIgnore
    private String expenseTypeCode;

    @Schema(title = "费用名称")
    @ExcelProperty(index = 13, value = "费用名称")
    private String expenseTypeName;

    @Schema(title = "扣款频率")
    @ExcelIgnore
    private String deductionFrequency;

    @Schema(title = "扣款频率名称")
    @ExcelProperty(index = 14, value = "扣款频率")
    private String deductionFrequencyName;

    @Schema(title = "结案年月")
    @ExcelProperty(index = 15, value = "结案年月")
    private String financialMonth;

    /**
     * The item-level payment method and tax rate reuse the headers 核销方式 and 税率, which columns 8
     * and 7 already carry. The two pairs differ only by index, so columns must be found by
     * position rather than by header text.
     */
    @Schema(description = "核销方式")
    @ExcelIgnore
    private String itemPaymentMethod;

    @Schema(description = "核销方式名称")
    @ExcelProperty(index = 16, value = "核销方式")
    private String itemPaymentMethodName;

    @Schema(description = "税率")
    @ExcelIgnore
    private BigDecimal itemTaxRate;

    @Schema(description = "税率名称")
    @ExcelProperty(index = 17, value = "税率")
    private String itemTaxRateName;

    @Schema(title = "计算条件 (与销售目标比/无条件/人工判断) 字典值：calculationCondition")
    @ExcelIgnore
    private String calculationCondition;

    @Schema(title = "计算条件 (与销售目标比/无条件/人工判断) 字典值名称")
    @ExcelProperty(index = 18, value = "计算条件")
    private String calculationConditionName;

    @Schema(title = "固定金额/点数 字典值 calc_type")
    @ExcelIgnore
    private String calcType;

    @Schema(title = "固定金额/点数 字典值 calc_type 名称")
    @ExcelProperty(index = 19, value = "固定金额/点数")
    private String calcTypeName;

    @Schema(title = "计算基数")
    @ExcelIgnore
    private String directCalcSalesBasis;

    @Schema(title = "计算基数")
    @ExcelProperty(index = 20, value = "计算基数")
    private String directCalcSalesBasisName;


    /**
     * 实际销额（补充用于计算的销额）
     */
    @Schema(title = "实际销额（补充用于计算的销额）")
    @ExcelProperty(index = 21, value = "实际销额/金额")
    private BigDecimal salesAmount;


    /**
     * 计提金额
     */
    @Schema(title = "计提金额")
    @ExcelProperty(index = 22, value = "系统计提金额")
    private BigDecimal ts;

    /**
     * Of the three item amounts, only itemClosureAmount reaches the sheet, in column 23. The
     * with-tax and without-tax variants are kept in the object but ignored on export.
     */
    @Schema(title = "结案金额(含税)")
    @ExcelIgnore
    private BigDecimal itemClosureWithTaxAmount;

    @Schema(title = "本次结案未税金额(未税)")
    @ExcelIgnore
    private BigDecimal itemClosureWithoutTaxAmount;

    @Schema(title = "结案金额")
    @ExcelProperty(index = 23, value = "结案金额")
    private BigDecimal itemClosureAmount;

    @Schema(title = "拒绝人")
    @ExcelProperty(index = 24, value = "上次审批拒绝审批人")
    private String rejectUserName;

    @Schema(title = "上次审批拒绝原因")
    @ExcelProperty(index = 25, value = "上次审批拒绝原因")
    private String rejectReason;

    @Schema(title = "备注")
    @ExcelProperty(index = 26, value = "备注")
    private String remark;

    /**
     * The nested accrual DTO is carried with the row but is never written to the sheet.
     */
    @ExcelIgnore
    private ContractAccrualJsonDto contractAccrualJson;

}

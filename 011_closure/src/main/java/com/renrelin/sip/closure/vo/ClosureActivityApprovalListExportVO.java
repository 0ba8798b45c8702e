/*
 * Carries one row of a closure approval list export, flattening closure header data and one
 * closure detail line into a single object. Fields marked with ExcelProperty become spreadsheet
 * columns ordered by their index, 0 through 49. Fields marked ExcelIgnore are left out of the
 * sheet but stay on the object for the Swagger schema and JSON. The header-level columns run from
 * index 0 to 14, and the detail-level columns start at rowNum with index 15. The already-closed
 * tax amount is not read from its field but derived from the other two already-closed amounts.
 */
package com.renrelin.sip.closure.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.config.BigDecimalJsonSerializer;
import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates the accessors, but the hand-written getDoneClosureTaxAmount below takes the
 * place of the generated one. callSuper = true folds the inherited BaseBusinessZonePojo state into
 * equals and hashCode, so two rows that match on their own fields but differ in inherited fields
 * are not equal. Several column headings repeat, such as 活动编码 at 3 and 16, or 经销商 at 11 and 19.
 * Their distinct index values are what keep those columns apart, so an edit must not give two
 * fields the same index.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ClosureActivityApprovalListExportVO extends BaseBusinessZonePojo {
    /**
     * Identifiers such as this one and closureItemId are kept for lookups and the API only.
     * Because of ExcelIgnore they never take a column, so adding or removing them does not shift
     * any index.
     */
    @Schema(title = "结案id")
    @ExcelIgnore
    private Long id;

    /**
     * Links the row to its closure detail line. Like id, it is present on the object but never
     * written to the sheet.
     */
    @Schema(title = "结案条款id")
    @ExcelIgnore
    private Long closureItemId;

    /**
     * Has the same schema title as rowNum further down, but only rowNum is exported, as column 15.
     * Filling this field alone leaves the 结案行号 column empty.
     */
    @Schema(title = "结案明细行号")
    @ExcelIgnore
    private String closureRowNum;

    /**
     * 结案类型
     */
    @Schema(title = "结案类型")
    @ExcelIgnore
    private String closureType;

    /**
     * 结案单状态
     */
    @Schema(title = "状态")
    @ExcelIgnore
    private String status;

    /**
     * 结案单状态名
     */
    @Schema(title = "状态名")
    @ExcelProperty(index = 0, value = "状态")
    private String statusName;

    /**
     * 业务单元
     */
    @Schema(title = "业务单元名称")
    @ExcelProperty(index = 1, value = "业务单元")
    private String businessZoneName;

    /**
     * 结案单号
     */
    @Schema(title = "结案单号")
    @ExcelProperty(index = 2, value = "结案单号")
    private String closureCode;

    /**
     * 活动编码
     */
    @Schema(title = "活动编码")
    @ExcelProperty(index = 3, value = "活动编码")
    private String activityCode;

    /**
     * 活动名称
     */
    @Schema(title = "活动名称")
    @ExcelProperty(index = 4, value = "活动名称")
    private String activityName;

    /**
     * 本次结案含税金额
     */
    @Schema(title = "本次结案含税金额")
    @ExcelProperty(index = 5, value = "本次结案含税金额")
    private BigDecimal closureWithTaxAmount;

    /**
     * 本次结案未税金额
     */
    @Schema(title = "本次结案未税金额")
    @ExcelProperty(index = 6, value = "本次结案未税金额")
    private BigDecimal closureWithoutTaxAmount;

    /**
     * The numeric rate is excluded from the sheet. Column 7 shows taxRateName instead, so the text
     * must be filled in separately or the column stays blank. Several code/name pairs below follow
     * this same split.
     */
    @Schema(description = "结案税率")
    @ExcelIgnore
    private BigDecimal taxRate;

    /**
     * Exported text form of the header tax rate at column 7. It is kept apart from activityTaxRate
     * at column 30, which is exported as a raw number rather than text.
     */
    @Schema(description = "结案税率名称")
    @ExcelProperty(index = 7, value = "结案税率")
    private String taxRateName;

    /**
     * Raw payment method value, hidden from the sheet. Its readable form goes out through
     * paymentMethodName at column 8.
     */
    @Schema(description = "核销方式")
    @ExcelIgnore
    private String paymentMethod;

    /**
     * Header-level payment method label, column 8. The detail line has its own pair,
     * itemPaymentMethod and itemPaymentMethodName, and the name is exported separately at column
     * 31, so the two may differ within one row.
     */
    @Schema(description = "核销方式名称")
    @ExcelProperty(index = 8, value = "核销方式")
    private String paymentMethodName;

    /**
     * 申请人姓名
     */
    @Schema(title = "申请人姓名")
    @ExcelProperty(index = 9, value = "申请人")
    private String applyUserName;

    /**
     * 申请时间
     */
    @Schema(title = "申请时间")
    @ExcelProperty(index = 10, value = "申请时间")
    private LocalDateTime applyTime;

    /**
     * 经销商编码
     */
    @Schema(description = "经销商编码")
    @ExcelIgnore
    private String soldToCode;

    /**
     * 经销商名称
     */
    @Schema(description = "经销商名称")
    @ExcelProperty(index = 11, value = "经销商")
    private String soldToName;

    /**
     * 供应商编码
     */
    @Schema(description = "供应商编码")
    @ExcelIgnore
    private String vendorCode;

    /**
     * 供应商名称
     */
    @Schema(description = "供应商名称")
    @ExcelProperty(index = 12, value = "供应商")
    private String vendorName;

    /**
     * 客户组编码
     */
    @Schema(description = "客户组编码")
    @ExcelIgnore
    private String accountGroupCode;

    /**
     * 客户组名称
     */
    @Schema(description = "客户组名称")
    @ExcelProperty(index = 13, value = "系统/平台")
    private String accountGroupName;

    /**
     * 成本中心编码
     */
    @Schema(description = "成本中心编码")
    @ExcelIgnore
    private String costCenterCode;

    /**
     * 成本中心名称
     */
    @Schema(description = "成本中心名称")
    @ExcelProperty(index = 14, value = "成本中心")
    private String costCenterName;

    /**
     * First detail-level column, index 15. Every exported field after this one describes the
     * closure line rather than the closure header. A new detail column needs an index above the
     * existing ones, or the columns that follow must be renumbered.
     */
    @Schema(title = "结案明细行号")
    @ExcelProperty(index = 15, value = "结案行号")
    private String rowNum;

    /**
     * 活动编码
     */
    @Schema(title = "活动系统编码")
    @ExcelProperty(index = 16, value = "活动编码")
    private String itemActivityCode;

    /**
     * 活动名称
     */
    @Schema(title = "活动名称")
    @ExcelProperty(index = 17, value = "活动名称")
    private String itemActivityName;

    /**
     * 客户系统/平台编码
     */
    @Schema(title = "客户系统/平台编码")
    @ExcelIgnore
    private String itemAccountGroupCode;

    /**
     * 客户系统/平台名称
     */
    @Schema(title = "客户系统/平台名称")
    @ExcelProperty(index = 18, value = "客户系统/平台")
    private String itemAccountGroupName;

    /**
     * 经销商编码
     */
    @Schema(title = "经销商编码")
    @ExcelIgnore
    private String itemSoldToCode;

    /**
     * 经销商名称
     */
    @Schema(title = "经销商名称")
    @ExcelProperty(index = 19, value = "经销商")
    private String itemSoldToName;

    /**
     * 供应商编码
     */
    @Schema(title = "供应商编码")
    @ExcelIgnore
    private String itemVendorCode;

    /**
     * 供应商名称
     */
    @Schema(title = "供应商名称")
    @ExcelProperty(index = 20, value = "供应商")
    private String itemVendorName;

    /**
     * 方案编码
     */
    @Schema(title = "方案编码")
    @ExcelProperty(index = 21, value = "方案编码")
    private String projectCode;

    /**
     * 方案名称
     */
    @Schema(title = "方案名称")
    @ExcelProperty(index = 22, value = "方案名称")
    private String projectName;

    /**
     * 方案类型编码
     */
    @Schema(title = "方案类型编码", description = "费用科目编码")
    @ExcelIgnore
    private String expenseTypeCode;

    /**
     * 方案类型名称
     */
    @Schema(title = "方案类型名称", description = "费用科目名称")
    @ExcelProperty(index = 23, value = "方案类型")
    private String expenseTypeName;

    /**
     * 活动形式
     */
    @Schema(title = "活动形式")
    @ExcelIgnore
    private String activityMechanism;

    /**
     * 活动形式名称
     */
    @Schema(title = "活动形式名称")
    @ExcelProperty(index = 24, value = "活动形式")
    private String activityMechanismName;

    /**
     * 费用开始时间
     */
    @Schema(title = "活动开始时间")
    @ExcelIgnore
    private LocalDate expenseStartDate;

    /**
     * 费用结束时间
     */
    @Schema(title = "活动结束时间")
    @ExcelIgnore
    private LocalDate expenseEndDate;

    /**
     * 费用开始/结束时间
     */
    @Schema(title = "活动起止时间")
    @ExcelProperty(index = 25, value = "活动起止时间")
    private String activityStartAndEndDate;

    /**
     * 产品范围类型
     */
    @Schema(title = "产品范围类型")
    @ExcelProperty(index = 26, value = "产品范围类型")
    private String materialTagType;

    /**
     * 产品范围编码(名称)
     */
    @Schema(title = "产品范围编码(名称)")
    @ExcelProperty(index = 27, value = "产品范围编码(名称)")
    private String materialRangeCodeAndName;

    /**
     * 成本中心编码
     */
    @Schema(title = "成本中心编码")
    @ExcelIgnore
    private String itemCostCenterCode;

    /**
     * 成本中心名称
     */
    @Schema(title = "成本中心名称")
    @ExcelProperty(index = 28, value = "成本中心")
    private String itemCostCenterName;

    /**
     * 金额(含税)
     */
    @Schema(title = "申请含税金额")
    @ExcelProperty(index = 29, value = "申请含税金额")
    private BigDecimal amountWithTax;

    /**
     * 申请税率
     */
    @Schema(title = "申请税率")
    @ExcelProperty(index = 30, value = "申请税率")
    private BigDecimal activityTaxRate;

    /**
     * 核销方式
     */
    @Schema(title = "核销方式")
    @ExcelIgnore
    private String itemPaymentMethod;

    /**
     * 核销方式name
     */
    @Schema(title = "核销方式name")
    @ExcelProperty(index = 31, value = "核销方式")
    private String itemPaymentMethodName;

    /**
     * 金额(未税)
     */
    @Schema(title = "申请未税金额")
    @ExcelProperty(index = 32, value = "申请未税金额")
    private BigDecimal amountWithoutTax;

    /**
     * 已结案未税金额
     */
    @Schema(title = "已结案未税金额")
    @ExcelProperty(index = 33, value = "已结案未税金额")
    private BigDecimal doneClosureWithoutTaxAmount;

    /**
     * 已结案含税金额
     */
    @Schema(title = "已结案含税金额")
    @ExcelProperty(index = 34, value = "已结案含税金额")
    private BigDecimal doneClosureWithTaxAmount;

    /**
     * 已结案税额
     */
    @Schema(title = "已结案税额")
    @ExcelProperty(index = 35, value = "已结案税额")
    private BigDecimal doneClosureTaxAmount;

    /**
     * 结案费比
     */
    @Schema(title = "结案费比")
    @ExcelIgnore
    private BigDecimal weight;

    /**
     * 结案费比文本
     */
    @Schema(title = "结案费比")
    @ExcelProperty(index = 36, value = "结案费比")
    private String weightName;

    /**
     * Raw calculation type value, hidden from the sheet. It shares its schema title with
     * calculationTypeName.
     */
    @Schema(title = "计算方式")
    @ExcelIgnore
    private String calculationType;

    /**
     * Readable label for calculationType, exported as column 37. Only this text reaches the
     * spreadsheet, so it must be filled alongside the raw value.
     */
    @Schema(title = "计算方式")
    @ExcelProperty(index = 37, value = "计算方式")
    private String calculationTypeName;

    /**
     * 销量基础
     */
    @Schema(title = "销量基础")
    @ExcelIgnore
    private String calcSalesBasis;

    /**
     * 销量基础名称
     */
    @Schema(title = "销量基础名称")
    @ExcelProperty(index = 38, value = "销量基础")
    private String calcSalesBasisName;

    /**
     * 点数
     */
    @Schema(title = "点数")
    @ExcelProperty(index = 39, value = "点数")
    private BigDecimal ratio;

    /**
     * BI实际销售额(未税)
     */
    @Schema(title = "BI实际销售额(未税)")
    @ExcelProperty(index = 40, value = "BI实际销售额(未税)")
    private BigDecimal biTotalSalesWithoutTax;

    /**
     * BI实际销售额(含税)
     */
    @Schema(title = "BI实际销售额(含税)")
    @ExcelIgnore
    private BigDecimal biTotalSalesWithTax;

    /**
     * 系统计算结案金额(含税)
     */
    @Schema(title = "系统计算结案金额(含税)")
    @ExcelIgnore
    private BigDecimal systemCulClosureWithTaxAmount;

    /**
     * 系统计算结案金额(未税)
     */
    @Schema(title = "系统计算结案金额(未税)")
    @ExcelProperty(index = 41, value = "系统计算结案金额(未税)")
    private BigDecimal systemCulClosureWithoutTaxAmount;

    /**
     * 本次结案含税金额
     */
    @Schema(title = "本次结案含税金额")
    @JsonSerialize(using = BigDecimalJsonSerializer.class)
    @ExcelIgnore
    private BigDecimal itemClosureWithTaxAmount;

    /**
     * 本次结案税率
     */
    @Schema(title = "本次结案税率")
    @ExcelIgnore
    private BigDecimal itemTaxRate;

    /**
     * 本次结案未税金额
     */
    @Schema(title = "本次结案未税金额")
    @ExcelIgnore
    private BigDecimal itemClosureWithoutTaxAmount;


    /**
     * 门店/编码
     */
    @Schema(title = "门店/编码")
    @ExcelProperty(index = 42, value = "门店/编码")
    private String storeNameAndCode;

    /**
     * 月份
     */
    @Schema(title = "月份")
    @ExcelProperty(index = 43, value = "月份")
    private String expenseYearMonth;

    /**
     * 申请金额(含税)
     */
    @Schema(title = "申请金额(含税)")
    @ExcelIgnore
    private BigDecimal storeAmountWithTax;

    /**
     * 申请金额(未税)
     */
    @Schema(title = "申请金额(未税)")
    @ExcelProperty(index = 44, value = "申请金额(未税)")
    private BigDecimal storeAmountWithoutTax;

    /**
     * 活动明细id
     */
    @Schema(title = "活动明细id")
    @ExcelIgnore
    private Long activityItemId;

    /**
     * 活动明细编码
     */
    @Schema(title = "活动明细编码")
    @ExcelIgnore
    private String activityItemCode;

    /**
     * 实际销售额(含税)
     */
    @Schema(title = "实际销售额(含税)")
    @ExcelIgnore
    private BigDecimal totalSalesWithTax;

    /**
     * 实际销售额(未税)
     */
    @Schema(title = "实际销售额(未税)")
    @ExcelProperty(index = 45, value = "实际销售额(未税)")
    private BigDecimal totalSalesWithoutTax;

    /**
     * 本次结案金额(未税)
     */
    @Schema(title = "本次结案金额(未税)")
    @ExcelProperty(index = 46, value = "本次结案金额(未税)")
    private BigDecimal thisClosureWithoutTaxAmount;

    /**
     * 拒绝人
     */
    @Schema(title = "拒绝人")
    @ExcelProperty(index = 47, value = "上次审批拒绝审批人")
    private String rejectUserName;

    /**
     * 拒绝原因
     */
    @Schema(title = "拒绝原因")
    @ExcelProperty(index = 48, value = "上次审批拒绝原因")
    private String rejectReason;

    /**
     * 备注
     */
    @Schema(title = "备注")
    @ExcelProperty(index = 49, value = "备注")
    private String remark;


    /**
     * 活动明细物料(json)
     */
    @ExcelIgnore
    private String activityItemMaterialJson;

    /**
     * 门店名称
     */
    @ExcelIgnore
    private String storeName;

    /**
     * 门店编码
     */
    @ExcelIgnore
    private String storeCode;

    /**
     * 活动明细对象(json)
     */
    @ExcelIgnore
    private String activityItemJson;

    /**
     * Replaces the generated getter, so any value stored through setDoneClosureTaxAmount is
     * ignored by callers that read through this method. The result is always the already-closed
     * amount with tax minus the already-closed amount without tax. For example, 113.00 with tax
     * and 100.00 without gives 13.00.
     */
    public BigDecimal getDoneClosureTaxAmount() {
        // A null amount counts as zero, so the method never returns null. The result can be
        // negative: a null with-tax amount and 100.00 without tax gives -100.00.
        // BigDecimal.subtract keeps the larger of the two scales, so 113.0 minus 100.00 yields
        // 13.00.
        return (this.doneClosureWithTaxAmount == null ? BigDecimal.ZERO : this.doneClosureWithTaxAmount)
                .subtract(this.doneClosureWithoutTaxAmount == null ? BigDecimal.ZERO : this.doneClosureWithoutTaxAmount);
    }


}

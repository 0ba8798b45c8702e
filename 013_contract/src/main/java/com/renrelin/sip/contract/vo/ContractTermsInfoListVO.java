/*
 * Carries one contract-terms row for a list response and for a spreadsheet export written with
 * EasyExcel. Most attributes appear twice: a raw value such as a code, list, date or number marked
 * @ExcelIgnore, and a String companion marked @ExcelProperty that holds its readable form. Only
 * the annotated fields become columns, ordered by their explicit index from 0 to 29 with no gaps
 * or repeats, so column order does not depend on field order in the class. The @Schema titles
 * describe every field in the OpenAPI model, including those left out of the sheet.
 */
package com.renrelin.sip.contract.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.dto.ContractTermRangeDTO;
import com.renrelin.sip.contract.dto.ContractThresholdLevelSettingDto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field below, so a
 * new field needs no hand-written accessor but also joins equality and the string form.
 */
@Data
public class ContractTermsInfoListVO {

    @Schema(title = "合同id")
    @ExcelIgnore
    private Long contractId;

    /**
     * ka_contract	年度合同
     * dt_rebate	经销商返利
     */
    @Schema(title = "字典值:kac_type [年度合同 ka_contract，经销商返利 dt_rebate]")
    @ExcelIgnore
    private String kacType;

    @Schema(title = "状态")
    @ExcelIgnore
    private String status;

    /**
     * statusName at index 0 is the first exported column, while the raw status above stays out of
     * the sheet.
     */
    @Schema(title = "状态名称")
    @ExcelProperty(index = 0, value = "状态")
    private String statusName;

    /**
     * kac_code and kac_name keep underscores in their Java names, so the generated accessors are
     * getKac_code, setKac_code, getKac_name and setKac_name, and callers must use those exact
     * names.
     */
    @Schema(title = "合同编码")
    @ExcelProperty(index = 1, value = "合同编码")
    private String kac_code;

    @Schema(title = "业务单元")
    @ExcelProperty(index = 2, value = "业务单元")
    private String businessZoneName;

    @Schema(title = "合同名称")
    @ExcelProperty(index = 3, value = "合同名称")
    private String kac_name;

    @Schema(title = "客户系统")
    @ExcelIgnore
    private String customerGroupCode;

    @Schema(title = "客户系统名称")
    @ExcelProperty(index = 4, value = "客户系统")
    private String customerGroupName;

    @Schema(title = "返利条款属性")
    @ExcelIgnore
    private String rebateTermsAttribute;

    @Schema(title = "返利条款属性名称")
    @ExcelProperty(index = 5, value = "返利条款属性")
    private String rebateTermsAttributeName;

    @Schema(title = "开始时间")
    @ExcelIgnore
    private LocalDate startDate;

    @Schema(title = "结束时间")
    @ExcelIgnore
    private LocalDate endDate;

    /**
     * The sheet shows the contract period only through this text column; startDate and endDate are
     * ignored, so the exported value is whatever was stored here, not something derived from the
     * two dates.
     */
    @Schema(title = "起止时间")
    @ExcelProperty(index = 6, value = "起止时间")
    private String startAndEndDate;

    @Schema(title = "合同条款编码")
    @ExcelIgnore
    private String termsCode;

    /**
     * rowIndex is a String, so the sequence number is written as a text cell rather than a numeric
     * one.
     */
    @Schema(title = "序号")
    @ExcelProperty(index = 7, value = "序号")
    private String rowIndex;

    /**
     * soldToList, salesTargetRange, calcRebateRange, paymentMethod and thresholdLevelSettings are
     * lists and are all ignored by the export, since one cell holds one value; each has a String
     * companion that carries the flattened text instead.
     */
    @Schema(title = "售达方")
    @ExcelIgnore
    private List<ContractSoldToListDTO> soldToList;

    @Schema(title = "售达方名称")
    @ExcelProperty(index = 8, value = "售达方")
    private String soldToName;

    @Schema(title = "系统内条款明细[费用类型]")
    @ExcelIgnore
    private String expenseTypeCode;

    @Schema(title = "系统内条款明细[费用类型]")
    @ExcelProperty(index = 9, value = "费用名称")
    private String expenseTypeName;

    @Schema(title = "业绩目标产品 {\"name\":\"\",\"code\":\"\",\"materialRangeType\":\"\"}   materialRangeType字典:material_range_type")
    @ExcelIgnore
    private List<ContractTermRangeDTO> salesTargetRange;

    @Schema(title = "业绩目标产品组名")
    @ExcelProperty(index = 10, value = "业绩目标产品范围")
    private String salesTargetRangeName;

    @Schema(title = "计算返利产品范围 {\"name\":\"\",\"code\":\"\",\"materialRangeType\":\"\"}   materialRangeType字典:material_range_type")
    @ExcelIgnore
    private List<ContractTermRangeDTO> calcRebateRange;


    @Schema(title = "计算返利产品组名")
    @ExcelProperty(index = 11, value = "计算返利产品范围")
    private String calcRebateRangeName;

    @Schema(title = "销售额是否含税Y、N  字典值：  is_or_not")
    @ExcelIgnore
    private String salesWotax;

    @Schema(title = "销售额是否含税Y、N  字典值名称")
    @ExcelProperty(index = 12, value = "计算返利销额是否含税")
    private String salesWotaxName;

    @Schema(title = "核销方式 字典值：payment_method")
    @ExcelIgnore
    private List<String> paymentMethod;

    @Schema(title = "核销方式 字典值名称")
    @ExcelProperty(index = 13, value = "核销方式")
    private String paymentMethodName;

    @Schema(title = "税率(字典数据) 字典名称：tax_rate ")
    @ExcelIgnore
    private BigDecimal taxRate;

    @Schema(title = "税率(字典数据)-字典值名称")
    @ExcelProperty(index = 14, value = "税率")
    private  String taxRateName;


    /**
     * onOffInvoice has no separate name field, so the value stored here is written to column 15
     * exactly as it is.
     */
    @Schema(title = "随单/后补 字典 calculation_method（随单/后补）")
    @ExcelProperty(index = 15, value = "随单/后补")
    private  String onOffInvoice;

    @Schema(title = "固定金额/点数  字典值 contract_fix_or_percentage")
    @ExcelIgnore
    private  String calcType;

    @Schema(title = "固定金额/点数  字典值名称")
    @ExcelProperty(index = 16, value = "固定金额/点数")
    private  String calcTypeName;

    @Schema(title = "计算基数 字典值：sellin/sellout/others 字典值:contract_calculate_base")
    @ExcelIgnore
    private String directCalcSalesBasis;

    @Schema(title = "计算基数 字典值名称")
    @ExcelProperty(index = 17, value = "计算基数")
    private String directCalcSalesBasisName;

    @Schema(title = "扣款频率：月返/季返/年返/不固定  字典值：contract_deduction_frequency")
    @ExcelIgnore
    private String deductionFrequency;

    @Schema(title = "扣款频率：月返/季返/年返/不固定  字典值名称")
    @ExcelProperty(index = 18, value = "扣款频率")
    private String deductionFrequencyName;

    @Schema(title = "计算条件 (与销售目标比/无条件/人工判断) 字典值：calculationCondition")
    @ExcelIgnore
    private String calculationCondition;

    @Schema(title = "计算条件 (与销售目标比/无条件/人工判断) 字典值名称")
    @ExcelProperty(index = 19, value = "计算条件")
    private String calculationConditionName;

    /**
     * A Boolean wrapper, so it can be null as well as true or false; the sheet shows
     * isThresholdName instead.
     */
    @Schema(title = "坎级规则 （有坎级/无坎级）  布尔值")
    @ExcelIgnore
    private Boolean isThreshold;

    @Schema(title = "坎级规则 （有坎级/无坎级）")
    @ExcelProperty(index = 20, value = "坎级规则")
    private String isThresholdName;

    @Schema(title = "返利规则")
    @ExcelIgnore
    private String salesCalcRules;

    @Schema(title = "返利规则")
    @ExcelProperty(index = 21, value = "返利规则")
    private String salesCalcRulesName;

    @Schema(title = "坎级 上/下限，[按额/按率] 字典值：amount_or_rate")
    @ExcelIgnore
    private String amountOrRate;

    @Schema(title = "坎级 上/下限，[按额/按率] 字典值名称")
    @ExcelProperty(index = 22, value = "上/下限")
    private String amountOrRateName;

    @Schema(title = "坎级详情   上限，下限，点数")
    @ExcelIgnore
    private List<ContractThresholdLevelSettingDto> thresholdLevelSettings;

    @Schema(title = "坎级范围，点数")
    @ExcelProperty(index = 23, value = "坎级范围，点数")
    private String thresholdLevelSettingsName;

    @Schema(title = "金额/点数")
    @ExcelIgnore
    private BigDecimal directSupply;

    @Schema(title = "金额/点数")
    @ExcelProperty(index = 24, value = "金额/点数")
    private String directSupplyName;

    /**
     * termDate is the exported text for the term period, while itemStartDate and itemEndDate below
     * stay out of the sheet, so the two must be kept in step by whoever fills this row.
     */
    @Schema(title = "条款起止时间")
    @ExcelProperty(index = 25, value = "条款起止时间")
    private  String termDate;

    @Schema(title = "有效开始时间")
    @ExcelIgnore
    private LocalDate itemStartDate;

    @Schema(title = "有效结束时间")
    @ExcelIgnore
    private LocalDate itemEndDate;

    @Schema(title = "条款备注")
    @ExcelProperty(index = 26, value = "条款备注")
    private String itemRemark;

    @Schema(title = "备注")
    @ExcelProperty(index = 27, value = "备注")
    private String remark;

    @Schema(title = "申请人id")
    @ExcelIgnore
    private Long commitBy;

    @Schema(title = "申请人")
    @ExcelProperty(index = 28, value = "申请人")
    private String commitUser;

    /**
     * commitDate is the only exported field not of type String, and no format annotation is given,
     * so its cell text depends on how EasyExcel converts LocalDateTime.
     */
    @Schema(title = "申请时间")
    @ExcelProperty(index = 29, value = "申请时间")
    private LocalDateTime commitDate;

    /**
     * businessZoneBitmap is excluded from the export; the business unit column in the sheet comes
     * from businessZoneName at index 2.
     */
    @Schema(title = "业务单元")
    @ExcelIgnore
    private Long businessZoneBitmap;

}

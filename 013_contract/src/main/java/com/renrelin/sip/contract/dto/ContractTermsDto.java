/*
 * Carries one fee term of a contract between the API and the service layer. It holds the expense
 * type, the sales-target and rebate product ranges, payment and calculation settings, threshold,
 * trace and layer rules, validity dates and tax data. Lombok @Data generates the accessors,
 * equals, hashCode and toString. Bean Validation constraints apply only when ContractInsertGroup
 * or ContractUpdateGroup is requested, so plain default-group validation checks nothing here. Most
 * settings come as a pair: a dictionary code field and a matching Name field for display. Nothing
 * in this class keeps each pair consistent.
 */
package com.renrelin.sip.contract.dto;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;

/**
 * 合同费条款明细-费用科目信息
 */
@Data
@Schema(title = "合同费条款明细-费用科目信息")
public class ContractTermsDto extends BaseVO {

    @Schema(title = "合同id")
    private Long contractId;
    @Schema(title = "字典值:kac_type [年度合同 ka_contract，经销商返利 dt_rebate]")
    private String kacType;
    @Schema(title = "kac_type 字典值名称")
    private String kacTypeName;

    @Schema(title = "条款编码")
    private String termsCode;

    @Schema(title = "售达方")
    private List<ContractSoldToListDTO> soldToList;

    @Schema(title = "系统内条款明细[费用类型]")
    @NotBlank(message = "费用类型编码不能为空", groups = {ContractInsertGroup.class, ContractUpdateGroup.class})
    private String expenseTypeCode;
    @Schema(title = "系统内条款明细[费用类型]")
    @NotBlank(message = "费用类型名称不能为空", groups = {ContractInsertGroup.class, ContractUpdateGroup.class})
    private String expenseTypeName;

    @Schema(title = "销售额是否含税Y、N  字典值：  is_or_not")
    private String salesWotax;
    @Schema(title = "销售额是否含税Y、N  字典值名称")
    private String salesWotaxName;

    @Schema(title = "备注")
    private String remark;
    /**
     * Each range entry carries a name, a code and a material range type. The single
     * salesTargetRangeName below is kept separately from this list.
     */
    @Schema(title = "业绩目标产品 {\"name\":\"\",\"code\":\"\",\"materialRangeType\":\"\"}   materialRangeType字典:material_range_type")
    private List<ContractTermRangeDTO> salesTargetRange;
    @Schema(title = "业绩目标产品组名")
    private String salesTargetRangeName;
    @Schema(title = "计算返利产品组名")
    private String calcRebateRangeName;
    @Schema(title = "计算返利产品范围 {\"name\":\"\",\"code\":\"\",\"materialRangeType\":\"\"}   materialRangeType字典:material_range_type")
    private List<ContractTermRangeDTO> calcRebateRange;
    /**
     * Parallel to paymentMethodName. Nothing here enforces equal length or matching order between
     * the two lists.
     */
    @Schema(title = "支付方式 字典值：payment_method")
    private List<String> paymentMethod;
    @Schema(title = "支付方式 字典值名称")
    private List<String> paymentMethodName;
    @Schema(title = "计算方式 字典 calculation_method（随单/后补）")
    private String onOffInvoice;
    @Schema(title = "计算方式 字典值名称")
    private String onOffInvoiceName;
    @Schema(title = "固定金额/点数  字典值 contract_fix_or_percentage")
    private String calcType;
    @Schema(title = "固定金额/点数  字典值名称")
    private String calcTypeName;
    /**
     * BigDecimal keeps fixed amounts exact, avoiding the binary rounding a double would add.
     */
    @Schema(title = "直供item  固定金额实际值")
    private BigDecimal directSupply;

    @Schema(title = "计算基数 字典值：sellin/sellout/others 字典值:contract_calculate_base")
    private String directCalcSalesBasis;
    @Schema(title = "计算基数 字典值名称")
    private String directCalcSalesBasisName;

    @Schema(title = "扣款频率：月返/季返/年返/不固定  字典值：contract_deduction_frequency")
    private String deductionFrequency;
    @Schema(title = "扣款频率：月返/季返/年返/不固定  字典值名称")
    private String deductionFrequencyName;

    @Schema(title = "计算条件 (与销售目标比/无条件/人工判断) 字典值：calculationCondition")
    private String calculationCondition;
    @Schema(title = "计算条件 (与销售目标比/无条件/人工判断) 字典值名称")
    private String calculationConditionName;

    /**
     * This is a boxed Boolean, so it can be null as well as true or false. Lombok names its getter
     * getIsThreshold rather than isIsThreshold.
     */
    @Schema(title = "坎级规则 （有坎级/无坎级）  布尔值")
    private Boolean isThreshold;
    @Schema(title = "计算规则  （全量/增量 坎级） 字典值：contract_rebate_rules")
    private String salesCalcRules;
    @Schema(title = "计算规则  （全量/增量 坎级） 字典值名称")
    private String salesCalcRulesName;
    @Schema(title = "坎级，[按额/按率] 字典值：amount_or_rate")
    private String amountOrRate;
    @Schema(title = "坎级，[按额/按率] 字典值名称")
    private String amountOrRateName;

    /**
     * Holds the threshold rows (upper bound, lower bound, points). It is read together with
     * isThreshold, salesCalcRules and amountOrRate.
     */
    @Schema(title = "坎级详情   上限，下限，点数")
    private List<ContractThresholdLevelSettingDto> thresholdLevelSettings;
    @Schema(title = "是否追溯，字典值：Y/N  字典值：  is_or_not")
    private String isTrace;
    @Schema(title = "是否追溯，字典值：Y/N  字典值名称")
    private String isTraceName;
    @Schema(title = "追溯详情   目标阈值   ")
    private List<ContractTraceSettingsDto> traceSettings;
    @Schema(title = "是否分层，字典值：Y/N     字典值：  is_or_not")
    private String isLayer;
    @Schema(title = "是否分层，字典值：Y/N     字典值名称")
    private String isLayerName;
    @Schema(title = "分层详情，规则，特殊逻辑  ")
    private ContractLayerSettingsDto layerSettings;
    @Schema(title = "销量达成判定")
    private ContractSalesReachRulesDto salesReachRules;
    @Schema(title = "返利结果计算 ")
    private ContractRabateCalcRulesDto rabateCalcRules;
    @Schema(title = "金额分配")
    private String amountAllocation;
    @Schema(title = "金额分配")
    private String amountAllocationName;
    @Schema(title = "人工确认模型")
    private String manualModel;
    @Schema(title = "人工确认")
    private List<ContractManualConfirmRulesDto> manualConfirm;

    @Schema(title = "间供item")
    private BigDecimal indirectSupply;
    @Schema(title = "有效开始时间")
    @NotNull(message = "开始时间不能为空", groups = {ContractInsertGroup.class, ContractUpdateGroup.class})
    private LocalDate effectiveStartTime;
    @Schema(title = "有效结束时间")
    @NotNull(message = "结束时间不能为空", groups = {ContractInsertGroup.class, ContractUpdateGroup.class})
    private LocalDate effectiveEndTime;

    @Schema(title = "发票类型: 字典值:invoiceType")
    private String invoiceType;
    @Schema(title = "发票类型: 字典值名称")
    private String invoiceTypeName;

    /**
     * The rate is numeric while its display name is a string, so a caller computing tax reads this
     * field, not taxRateName.
     */
    @Schema(title = "税率(字典数据) 字典名称：tax_rate ")
    private BigDecimal taxRate;
    @Schema(title = "税率(字典数据)-字典值名称")
    private String taxRateName;
    @Schema(title = "预估销量")
    private BigDecimal salesTarget;
    @Schema(title = "产品范围类型  material_series 产品系列 material 产成品 废弃")
    private String skuRangeType;
    @Schema(title = "间供计算基础 字典值:contract_calc_rule")
    private String indirectCalcSalesBasis;
    @Schema(title = "间供计算基础 字典值名称")
    private String indirectCalcSalesBasisName;

    @Schema(title = "返利固定费用申请批量录入数据")
    private List<ContractTermsCostDto> termsCostDtoList;

    /**
     * This is a boxed Boolean, so null is possible when the front end omits the value.
     */
    @Schema(title = "是否新增数据，布尔值类型，此值由前端传入，当审批通过后，isNew需置为false")
    private Boolean isNew;

    /**
     * Links this term to the row it supersedes when a new version is saved. It is null on first
     * creation unless set elsewhere.
     */
    @Schema(title = "上一个版本主键id")
    private Long lastVersionId;

    /**
     * Because a constructor is declared explicitly, Lombok generates none. This one lets binders
     * create an empty instance and then fill it through the setters.
     */
    public ContractTermsDto() {

    }
}

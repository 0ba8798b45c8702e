/*
 * Holds one term of a contract as a row of the contract_terms table, which MyBatis-Plus reads and
 * writes. Plain fields map to columns by name. Each structured field is stored in one column, and
 * the JSON type handler named on that field converts it in both directions. These fields are the
 * sold-to list, the two product ranges, payment methods, thresholds, trace, layer, manual
 * confirmation, sales reach and rebate calculation rules. The blank and null checks on expense
 * type and effective dates run only when a validator is called with ContractInsertGroup or
 * ContractUpdateGroup. contractId ties a term to its contract, and lastVersionId points to the row
 * this one replaces.
 */
package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.contract.domain.contract.handler.ContractKASoldToListJsonTypeHandler;
import com.renrelin.sip.contract.domain.contract.handler.ContractLayerSettingsJsonTypeHandler;
import com.renrelin.sip.contract.domain.contract.handler.ContractManualConfirmJsonTypeHandler;
import com.renrelin.sip.contract.domain.contract.handler.ContractRabateCalcRulesJsonTypeHandler;
import com.renrelin.sip.contract.domain.contract.handler.ContractSalesReachRulesJsonTypeHandler;
import com.renrelin.sip.contract.domain.contract.handler.ContractSoldToListJsonTypeHandler;
import com.renrelin.sip.contract.domain.contract.handler.ContractTermRangeListJsonTypeHandler;
import com.renrelin.sip.contract.domain.contract.handler.ContractThresholdLevelListJsonTypeHandler;
import com.renrelin.sip.contract.domain.contract.handler.ContractTraceSettingsJsonTypeHandler;
import com.renrelin.sip.contract.dto.ContractInsertGroup;
import com.renrelin.sip.contract.dto.ContractLayerSettingsDto;
import com.renrelin.sip.contract.dto.ContractManualConfirmRulesDto;
import com.renrelin.sip.contract.dto.ContractRabateCalcRulesDto;
import com.renrelin.sip.contract.dto.ContractSalesReachRulesDto;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.dto.ContractTermRangeDTO;
import com.renrelin.sip.contract.dto.ContractThresholdLevelSettingDto;
import com.renrelin.sip.contract.dto.ContractTraceSettingsDto;
import com.renrelin.sip.contract.dto.ContractUpdateGroup;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "contract_terms", autoResultMap = true)
public class ContractTerms extends BaseEntity {
    /**
     * 合同id
     */
    @Schema(title = "合同id")
    private Long contractId;
    /**
     * 字典值:kac_type
     * [年度合同 ka_contract，经销商返利 dt_rebate]
     */
    @Schema(title = "字典值:kac_type [年度合同 ka_contract，经销商返利 dt_rebate]")
    private String kacType;
    /**
     *  条款编码
     */
    @Schema(title = "条款编码")
    private String termsCode;
    /** 售达方 */
    @Schema(title = "售达方")
    @TableField(value = "sold_to_list", typeHandler = ContractSoldToListJsonTypeHandler.class)
    private List<ContractSoldToListDTO> soldToList;

    /**
     * 系统内条款明细[费用类型]
     */
    @Schema(title = "系统内条款明细[费用类型]")
    @NotBlank(message = "费用类型编码不能为空", groups = {ContractInsertGroup.class, ContractUpdateGroup.class})
    private String expenseTypeCode;
    /**
     * 系统内条款明细[费用类型]名字
     */
    @Schema(title = "系统内条款明细[费用类型]")
    @NotBlank(message = "费用类型名称不能为空", groups = {ContractInsertGroup.class, ContractUpdateGroup.class})
    private String expenseTypeName;
    /**
     * 销售额是否含税Y、N 字典值：  is_or_not
     */
    @Schema(title = "销售额是否含税Y、N 字典值：  is_or_not")
    private String salesWotax;

    /*  备注 */
    @Schema(title = "备注")
    private String remark;


    /**
     * 业绩目标产品
     *
     * materialRangeType字典:material_range_type  全部时，取字典的name和materialRangeType，code为null
     */
    @Schema(title = "业绩目标产品 {\"name\":\"\",\"code\":\"\",\"materialRangeType\":\"\"}   materialRangeType字典:material_range_type  全部时，取字典的name和materialRangeType，code为null")
    @TableField(value = "sales_target_range", typeHandler = ContractTermRangeListJsonTypeHandler.class)
    private List<ContractTermRangeDTO> salesTargetRange;
    /**
     * 业绩目标产品组名
     */
    @Schema(title = "业绩目标产品组名")
    private String salesTargetRangeName;
    /**
     * 计算返利产品组名
     */
    @Schema(title = "计算返利产品组名")
    private String calcRebateRangeName;
    /**
     * 计算返利产品范围
     * materialRangeType 字典:material_range_type
     * 全部时，取字典的name和materialRangeType，
     * code为null
     */
    @Schema(title = "计算返利产品范围 {\"name\":\"\",\"code\":\"\",\"materialRangeType\":\"\"}   materialRangeType字典:material_range_type 全部时，取字典的name和materialRangeType，code为null")
    @TableField(value = "calc_rebate_range", typeHandler = ContractTermRangeListJsonTypeHandler.class)
    private List<ContractTermRangeDTO> calcRebateRange;


    /**
     * 支付方式 字典值：payment_method
     */
    @Schema(title = "支付方式 字典值：payment_method")
    @TableField(value = "payment_method", typeHandler = ContractKASoldToListJsonTypeHandler.class)
    private List<String> paymentMethod;



    /**
     * 计算方式 字典 contract_calculation_method（随单/后补）
     */
    @Schema(title = "计算方式 字典 contract_calculation_method（随单/后补）")
    private String onOffInvoice;
    /**
     * 固定金额/点数  字典值 contract_fix_or_percentage
     */
    @Schema(title = "固定金额/点数  字典值 contract_fix_or_percentage")
    private String calcType;

    /**
     * 直供item  固定金额实际值
     */
    @Schema(title = "直供item  固定金额实际值")
    private BigDecimal directSupply;
    /**
     * 计算基数  字典值  contract_calculate_base：sellin/sellout/others
     */
    @Schema(title = "计算基数  字典值  contract_calculate_base：sellin/sellout/others")
    private String directCalcSalesBasis;
    /**
     * 扣款频率：月返/季返/年返/不固定 字典值：contract_deduction_frequency
     */
    @Schema(title = "扣款频率：月返/季返/年返/不固定 字典值：contract_deduction_frequency ")
    private String deductionFrequency;
    /**
     * 计算条件 (与销售目标比/无条件/人工判断) 字典值：calculationCondition
     */
    @Schema(title = "计算条件 (与销售目标比/无条件/人工判断) 字典值：calculationCondition")
    private String calculationCondition;
    /**
     * 坎级规则 （有坎级/无坎级）布尔值
     */
    @Schema(title = "坎级规则 （有坎级/无坎级）布尔值")
    private Boolean isThreshold;
    /**
     * 计算规则  （全量/增量 坎级）字典值：contract_rebate_rules
     */
    @Schema(title = "计算规则  （全量/增量 坎级）字典值：contract_rebate_rules")
    private String salesCalcRules;
    /**
     * 坎级，[按额/按率] 字典值：amount_or_rate
     */
    @Schema(title = "坎级，[按额/按率] 字典值：amount_or_rate")
    private String amountOrRate;
    /**
     * 坎级详情   上限，下限，点数
     */
    @Schema(title = "坎级详情   上限，下限，点数")
    @TableField(value = "threshold_level_settings", typeHandler = ContractThresholdLevelListJsonTypeHandler.class)
    private List<ContractThresholdLevelSettingDto> thresholdLevelSettings;
    /**
     * 是否追溯，字典值：Y/N   字典值：  is_or_not
     */
    @Schema(title = "是否追溯，字典值：Y/N   字典值：  is_or_not")
    private String isTrace;
    /**
     * 追溯详情   目标阈值
     */
    @Schema(title = "追溯详情   目标阈值   ")
    @TableField(value = "trace_settings", typeHandler = ContractTraceSettingsJsonTypeHandler.class)
    private List<ContractTraceSettingsDto> traceSettings;
    /**
     * 是否分层，字典值：Y/N    字典值：  is_or_not
     */
    @Schema(title = "是否分层，字典值：Y/N    字典值：  is_or_not")
    private String isLayer;
    /**
     * 分层详情，规则，特殊逻辑
     */
    @Schema(title = "分层详情，规则，特殊逻辑  ")
    @TableField(value = "layer_settings", typeHandler = ContractLayerSettingsJsonTypeHandler.class)
    private ContractLayerSettingsDto layerSettings;

    /**
     * 金额分配
     */
    @Schema(title = "金额分配")
    private String amountAllocation;


    // 人工确认
    /**
     * 人工确认模型
     */
    @Schema(title = "人工确认模型")
    private String manualModel;
    /**
     * 人工确认
     */
    @Schema(title = "人工确认")
    @TableField(value = "manual_confirm", typeHandler = ContractManualConfirmJsonTypeHandler.class)
    private List<ContractManualConfirmRulesDto> manualConfirm;

    /**
     * 销量达成判定
     */
    @Schema(title = "销量达成判定")
    @TableField(value = "sales_reach_rules", typeHandler = ContractSalesReachRulesJsonTypeHandler.class)
    private ContractSalesReachRulesDto salesReachRules;
    /**
     * 返利结果计算
     */
    @Schema(title = "返利结果计算 ")
    @TableField(value = "rabate_calc_rules", typeHandler = ContractRabateCalcRulesJsonTypeHandler.class)
    private ContractRabateCalcRulesDto rabateCalcRules;
    /**
     * 间供item
     */
    @Schema(title = "间供item")
    private BigDecimal indirectSupply;

    /**
     * 有效开始时间
     */
    @Schema(title = "有效开始时间")
    @NotNull(message = "开始时间不能为空", groups = {ContractInsertGroup.class, ContractUpdateGroup.class})
    private LocalDate effectiveStartTime;
    /**
     * 有效结束时间
     */
    @Schema(title = "有效结束时间")
    @NotNull(message = "结束时间不能为空", groups = {ContractInsertGroup.class, ContractUpdateGroup.class})
    private LocalDate effectiveEndTime;
    /**
     * 发票类型: 无需发票 1; 普通发票 2; 专用发票 3
     */
    @Schema(title = "发票类型: 无需发票 1; 普通发票 2; 专用发票 3")
    private String invoiceType;
    /**
     * 税率(字典数据) 字典名称：tax_rate
     */
    @Schema(title = "税率(字典数据) 字典名称：tax_rate ")
    private BigDecimal taxRate;

    /**
     * 预估销量
     */
    @Schema(title = "预估销量")
    private BigDecimal salesTarget;
    /**
     * 业绩目标产品范围类型 material_series 产品系列
     * material 产成品，废弃
     */
    @Schema(title = "业绩目标产品范围类型 material_series 产品系列 material 产成品，废弃")
    private String skuRangeType;

    /**
     * 间供计算基础 字典值:contract_calc_rule
     */
    @Schema(title = "间供计算基础 字典值:contract_calc_rule")
    private String indirectCalcSalesBasis;
    /**
     * 是否新增数据，布尔值类型，此值由前端传入，当审批通过后，isNew需置为false
     */
    @Schema(title = "是否新增数据，布尔值类型，此值由前端传入，当审批通过后，isNew需置为false")
    private Boolean isNew;

    /** 上一个版本主键id */
    @Schema(title = "上一个版本主键id")
    private Long lastVersionId;
}

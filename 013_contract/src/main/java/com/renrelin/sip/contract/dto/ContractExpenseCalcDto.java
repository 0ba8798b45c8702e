/*
 * Carries one contract term's settings into expense amount calculation: product ranges, threshold
 * levels, trace tiers, manual confirmation data, sold-to list, effective months and point values.
 * Lombok @Data supplies plain accessors, but several getters are written by hand and return
 * derived values instead of the stored field. Threshold levels and trace settings come back as new
 * sorted lists, point fields come back divided by 100, and the free-goods flags default to true
 * when their rule object is null. getIsSection tests a month against the effective window, and
 * getManualConfirmDimension builds a key for manual confirmation lookups.
 */
package com.renrelin.sip.contract.dto;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @description:用于合同计算明细金额计算规则的入参
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ContractExpenseCalcDto extends BaseBusinessZonePojo {
    @Schema(title = "销售额是否含税Y、N 字典值：  is_or_not")
    private String salesWotax;
    @Schema(title = "业绩目标产品 {\"name\":\"\",\"code\":\"\",\"materialRangeType\":\"\"}   materialRangeType字典:material_range_type  全部时，取字典的name和materialRangeType，code为null")
    private List<ContractTermRangeDTO> salesTargetRange;
    @Schema(title = "业绩目标产品组名")
    private String salesTargetRangeName;
    @Schema(title = "计算返利产品组名")
    private String calcRebateRangeName;
    @Schema(title = "计算返利产品范围 {\"name\":\"\",\"code\":\"\",\"materialRangeType\":\"\"}   materialRangeType字典:material_range_type 全部时，取字典的name和materialRangeType，code为null")
    private List<ContractTermRangeDTO> calcRebateRange;
    @Schema(title = "计算条件 (与销售目标比/无条件/人工判断/其他) 字典值：calculationCondition")
    private String calculationCondition;
    @Schema(title = "坎级，[按额/按率] 字典值：amount_or_rate")
    private String amountOrRate;
    @Schema(title = "是否分层，字典值：Y/N    字典值：  is_or_not")
    private String isLayer;
    @Schema(title = "分层详情，规则，特殊逻辑  ")
    private ContractLayerSettingsDto layerSettings;
    @Schema(title = "人工确认模型")
    private String manualModel;
    /**
     * Starts as FALSE rather than null, so unboxing an unset flag cannot throw
     * NullPointerException.
     */
    @Schema(title = "人工确认计算")
    private Boolean manualCalc = Boolean.FALSE;
    /**
     * Keyed by sold-to code. It starts as an empty map, so callers can read from it or add to it
     * without a null check.
     */
    @Schema(title = "人工确认计算Map<soldTo, 点数/金额>")
    private Map<String, BigDecimal> manualCalcMap = new HashMap<>();
    @Schema(title = "人工确认ID")
    private List<Long> manualIds = new ArrayList<>();
    @Schema(title = "人工确认")
    private List<ContractManualConfirmRulesDto> manualConfirm;
    @Schema(title = "计算设置-销量达成判定")
    private ContractSalesReachRulesDto salesReachRules;
    @Schema(title = "计算设置-返利结果计算 ")
    private ContractRabateCalcRulesDto rabateCalcRules;
    @Schema(title = "是否追溯，字典值：Y/N   字典值：  is_or_not")
    private String isTrace;
    @Schema(title = "追溯详情   目标阈值   ")
    private List<ContractTraceSettingsDto> traceSettings;
    @Schema(title = "条款编码")
    private String termsCode;
    @Schema(title = "合同条款id")
    private Long id;
    @Schema(title = "合同id")
    private Long contractId;
    @Schema(title = "kacCode")
    private String kacCode;
    @Schema(title = "kacName")
    private String kacName;
    @Schema(title = "业务类型(ka_contract, dt_rebate)")
    private String kacType;
    @Schema(title = "客户组id")
    private String customerGroupCode;
    @Schema(title = "客户组名称")
    private String customerGroupName;
    private List<ContractSoldToListDTO> soldToList;
    @Schema(title = "系统内条款明细[费用类型]")
    private String expenseTypeCode;
    @Schema(title = "系统内条款明细[费用类型]")
    private String expenseTypeName;
    @Schema(title = "折扣分类: On Invoice On Invoice; Off Invoice Off Invoice")
    private String onOffInvoice;
    @Schema(title = "扣款频率: 月扣 byMonth; 季扣 byQuarter; 年扣 byYear")
    private String deductionFrequency;

    @Schema(title = "类型：fixed contract_fixed；% contract_percentage")
    private String calcType;

    @Schema(title = "支付方式: 直付 1; 账扣 2; 票扣 3; 电汇 4")
    private String paymentMethod;

    /**
     * Holds the raw percentage. getDirectSupplyPoint returns it divided by 100, so direct field
     * access sees a different scale than that getter.
     */
    @Schema(title = "直供item")
    private BigDecimal directSupply;

    @Schema(title = "金额分配")
    private String amountAllocation;
    @Schema(title = "有效开始时间")
    private LocalDate effectiveStartTime;
    @Schema(title = "有效结束时间")
    private LocalDate effectiveEndTime;

    @Schema(title = "税率(字典数据)")
    private BigDecimal taxRate;

    @Schema(title = "税率(字典数据)-显示名称")
    private String taxRateName;
    private Long tenantId;
    /**
     * These two months are the inclusive bounds checked by getIsSection and must be non-null
     * before it is called.
     */
    private Integer effectiveStartMonth;
    private Integer effectiveEndMonth;
    private Integer lumpSumSplitStartMonth;
    private Integer lumpSumSplitEndMonth;
    private List<Integer> monthRange;
    private Boolean isThreshold = false;
    @Schema(title = "（直供）计算基数")
    private String directCalcSalesBasis;
    @Schema(title = "计算规则  （全量/增量 坎级）字典值：contract_rebate_rules")
    private String salesCalcRules;
    @Schema(title = "是否调整")
    private Boolean isChanged;
    @Schema(title = "是否追溯计算")
    private Boolean isTraceBackCalc;
    @Schema(title = "是否实际预提")
    private Boolean isActual;
    @Schema(title = "是否固定金额费用申请")
    private Boolean isLumpSumApply;
    @Schema(title = "坎级详情")
    private List<ContractThresholdLevelSettingDto> thresholdLevelSettings;
    @Schema(title = "固定金额拆分后金额")
    private BigDecimal lumpSumSplitAmount;
    @Schema(title = "固定金额上传金额(Map<soldTo, 上传金额>)")
    private Map<String, BigDecimal> lumpSumUploadAmountMap;
    @Schema(title = "销量目标产品List")
    private List<String> salesTargetMaterialList;
    @Schema(title = "计算返利产品List")
    private List<String> calcMaterialList;
    /**
     * Holds the raw percentage. The hand-written getCalcPoint returns the fraction, so 12.5 stored
     * is read as 0.1250.
     */
    @Schema(title = "计算点数---战略组,分层,降级, 追溯(待确认)")
    private BigDecimal calcPoint;

    /**
     * Defaults to TRUE, so a threshold calculation is assumed unless a caller clears this flag.
     */
    @Schema(title = "是否还需要计算坎级")
    private Boolean isCalculateThreshold = Boolean.TRUE;
    @Schema(title = "销量目标(按率时需要计算)")
    private BigDecimal totalTargetGs;
    /**
     * Defaults to TRUE, which the schema title defines as complete sales.
     */
    @Schema(title = "战略组客户销量是否完整-->true->完整, false->不完整(只有战略组时才会为false)")
    private Boolean isSalesIncomplete = Boolean.TRUE;

    @Schema(title = "销量达成判定: 包含free goods")
    public boolean getTargetContainFreeGoods() {
        // With no reach rules set, free goods count toward target achievement.
        if (ObjectUtils.isEmpty(salesReachRules)) {
            return true;
        }
        // Only the exact YES code yields true. A null or any other value falls through to false.
        if (StringUtils.equals(salesReachRules.getContainFreeGoods(), YesOrNo.YES.getCode())) {
            return true;
        }
        return false;
    }

    @Schema(title = "计算返利销量: 包含free goods")
    public boolean getCalcContainFreeGoods() {
        // With no rebate calc rules set, free goods count toward rebate sales.
        if (ObjectUtils.isEmpty(rabateCalcRules)) {
            return true;
        }
        if (StringUtils.equals(rabateCalcRules.getContainFreeGoods(), YesOrNo.YES.getCode())) {
            return true;
        }
        return false;
    }

    public List<ContractThresholdLevelSettingDto> getThresholdLevelSettings() {
        // Sorts a copy, so the stored list keeps its order; low amounts 50, 0, 100 come back as 0,
        // 50, 100. A null or empty list gives a new empty list, and a level with a null low
        // threshold amount makes the sort throw NullPointerException.
        return CollUtil.isNotEmpty(thresholdLevelSettings) ? thresholdLevelSettings.stream()
                .sorted(Comparator.comparing(ContractThresholdLevelSettingDto::getLowThresholdAmount))
                .collect(Collectors.toList()) : new ArrayList<>(0);
    }

    public boolean getIsLayerBoo() {
        // A null isLayer compares unequal to the YES code, so it counts as not layered.
        return StringUtils.equals(getIsLayer(), YesOrNo.YES.getCode());
    }

    /**
     * 点数按百分比换算(除以100, 保留4位), 未设置或不大于0时为0
     */
    public BigDecimal getCalcPoint() {
        // Zero, negative and null all give ZERO. Otherwise the value is divided by 100 with
        // HALF_UP at scale 4, so 3.33335 becomes 0.0333.
        if (calcPoint != null && calcPoint.compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal point = new BigDecimal(100);
            return calcPoint.divide(point, 4, RoundingMode.HALF_UP);
        }
        return BigDecimal.ZERO;
    }

    /**
     * 直供点数按百分比换算(除以100, 保留4位), 未设置或不大于0时为0
     */
    public BigDecimal getDirectSupplyPoint() {
        // Same conversion as getCalcPoint, so 7 becomes 0.0700 and values at or below zero give
        // ZERO.
        if (directSupply != null && directSupply.compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal point = new BigDecimal(100);
            return directSupply.divide(point, 4, RoundingMode.HALF_UP);
        }
        return BigDecimal.ZERO;
    }

    public List<ContractTraceSettingsDto> getTraceSettings() {
        // Returns a new list sorted by number, ascending. A null or empty list gives an empty
        // list, and a setting with a null number makes the sort throw.
        return CollUtil.isNotEmpty(traceSettings) ? traceSettings.stream()
                .sorted(Comparator.comparing(ContractTraceSettingsDto::getNumber))
                .collect(Collectors.toList()) : new ArrayList<>(0);
    }

    /**
     * 费用月份是否在有效月份区间内
     */
    @JsonIgnore
    public boolean getIsSection(Integer expenseMonth) {
        // Both bounds are inclusive: with start 3 and end 6, months 3 and 6 pass and 7 fails.
        // Unboxing makes a null argument or a null bound throw NullPointerException.
        return expenseMonth >= effectiveStartMonth
                && expenseMonth <= effectiveEndMonth;
    }

    /**
     * 获取人工确认的维度
     */
    public String getManualConfirmDimension(String soldToCode, Integer yearMonth) {
        // kacCode + 条款编码 + 费用类型编码 + soldToCode + 月度 + 扣款频率, 直接拼接无分隔符
        return kacCode +
                termsCode +
                expenseTypeCode +
                soldToCode +
                yearMonth +
                deductionFrequency;
    }

}

/*
 * Carries one manual rebate confirmation record: customer and store, the rebate term and its
 * indicator rule, threshold levels, attachments, achievement figures, and who confirmed and
 * submitted it. It holds no logic; Lombok generates the accessors, both constructors, and equality
 * that also checks the inherited BaseVO state.
 */
package com.renrelin.sip.contract.dto;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes its parameters in field declaration order, so reordering or
 * adding a field changes that constructor for every caller.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class ContractRebateManualConfirmDTO extends BaseVO {
    @Schema(title = "返利人工确认 id")
    private Long id;
    @Schema(title = "售达方code/客户code")
    private String soldToCode;
    @Schema(title = "售达方名称/客户名称")
    private String soldToName;
    @Schema(title = "门店编码")
    private String storeCode;
    @Schema(title = "门店名称")
    private String storeName;
    @Schema(title = "返利 info code")
    private String rebateCode;
    @Schema(title = "返利 info name")
    private String rabateName;
    @Schema(title = "返利 terms code")
    private String rebateTermsCode;
    @Schema(title = "系统内条款明细[费用类型]")
    private String expenseTypeCode;
    @Schema(title = "系统内条款明细[费用类型]")
    private String expenseTypeName;
    @Schema(title = "扣款频率/返利频率 字典值 contract_deduction_frequency")
    private String deductionFrequency;
    @Schema(title = "年月 ")
    private Integer yearMonth;
    @Schema(title = "计算条件/返利条件 (无条件/销售目标比/人工判断/其他)  字典值：calculationCondition")
    private String calculationCondition;
    @Schema(title = "人工确认规则")
    private String confirmRulesRemark;
    @Schema(title = "人工确认模型")
    private String manualModel;
    @Schema(title = "指标")
    private String indicator;
    @Schema(title = "指标名称")
    private String indicatorName;
    @Schema(title = "指标类型")
    private String rebateIndicatorsType;
    @Schema(title = "指标 判断符号")
    private String judgingSymbol;
    @Schema(title = "指标 判断值 ")
    private String judgingStandard;
    @Schema(title = "指标 条件组合")
    private String conditionalCombo;
    /**
     * Lombok's getter and setter pass this list reference through unchanged, so a caller who edits
     * the list also changes this object.
     */
    @Schema(title = "坎级详情   上限，下限，点数/比例/金额")
    private List<RebateThresholdLevelSettingDto> thresholdLevelSettings;
    @Schema(title = "文件上传版本号")
    private List<String> attachmentFileIds;
    @Schema(title = "返利人工确认状态  字典值is_or_not Y/N")
    private String manualConfirm;
    /**
     * Lombok equality uses BigDecimal.equals, which compares scale, so a reaching rate of 1.0 and
     * one of 1.00 make two otherwise identical DTOs unequal.
     */
    @Schema(title = "达标率")
    private BigDecimal reachingRate;
    @Schema(title = "达成情况")
    private String achieveResults;
    @Schema(title = "有导门店P3M VPO")
    private BigDecimal importVpo;
    @Schema(title = "达标计算金额")
    private BigDecimal achieveAmount;
    @Schema(title = "备注")
    private String remark;
    @Schema(title = "确认人")
    private String comfirmUser;
    /**
     * The confirmation keeps only a day, while the commit time below also keeps the time of day.
     */
    @Schema(title = "确认时间")
    private LocalDate comfirmDate;
    @Schema(title = "提交时间")
    private LocalDateTime commitDate;
    @Schema(title = "提交人")
    private String commitUser;
}

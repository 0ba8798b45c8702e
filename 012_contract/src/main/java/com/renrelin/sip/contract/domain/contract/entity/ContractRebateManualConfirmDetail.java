/*
 * Maps one row of the rebate_manual_confirm_detail table through MyBatis-Plus, holding a single
 * store's line in a manual rebate confirmation, linked to its parent record by manualConfirmId.
 * Each row carries the indicator condition being checked (symbol, standard, value type and and/or
 * combination), the achieved figures, and who submitted and confirmed it and when. Lombok
 * generates the accessors, and equals and hashCode also compare the fields inherited from
 * BaseEntity. Setting autoResultMap on the table mapping makes MyBatis-Plus build a result map for
 * this entity, which lets a custom column type handler run when rows are read back, not only when
 * they are written.
 */
package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.contract.domain.contract.handler.RebateThresholdLevelListJsonTypeHandler;
import com.renrelin.sip.contract.dto.RebateThresholdLevelSettingDto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * (RebateManualConfirmDetail)实体类
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "rebate_manual_confirm_detail",autoResultMap = true)
public class ContractRebateManualConfirmDetail extends BaseEntity {
    /**
     * 主表id
     */
    @Schema(description = "主表id")
    private Long manualConfirmId;
    /**
     * 门店编码
     */
    @Schema(description = "门店编码")
    private String storeCode;
    /**
     * 门店名称
     */
    @Schema(description = "门店名称")
    private String storeName;
    /**
     * 人工确认规则说明
     */
    @Schema(description = "人工确认规则")
    private String confirmRulesRemark;
    /**
     * 指标
     */
    @Schema(description = "指标")
    private String indicator;
    /**
     * 指标名称
     */
    @Schema(description = "指标名称")
    private String indicatorName;
    /**
     * 指标判断符号
     */
    @Schema(description = "指标判断符号")
    private String judgingSymbol;
    /**
     * 指标判断值
     */
    @Schema(description = "指标判断值")
    private String judgingStandard;
    /**
     * 判断值类型
     */
    @Schema(description = "判断值类型")
    private String rebateIndicatorsType;
    /**
     * 指标 条件组合 and or
     */
    @Schema(description = "指标 条件组合 and or")
    private String conditionalCombo;


    /**
     * The threshold levels are kept as a list in the single threshold_level_settings column,
     * converted by RebateThresholdLevelListJsonTypeHandler. The handler declared here converts
     * values when rows are saved. Reading them back into the list depends on autoResultMap staying
     * enabled on the table mapping.
     */
    @Schema(title = "有坎级-坎级详情")
    @TableField(value = "threshold_level_settings",typeHandler = RebateThresholdLevelListJsonTypeHandler.class)
    private List<RebateThresholdLevelSettingDto> thresholdLevelSettings;

    /**
     * 达成情况
     */
    @Schema(description = "达成情况")
    private String achieveResults;
    /**
     * 有导门店P3M VPO
     */
    @Schema(description = "有导门店P3M VPO")
    private BigDecimal importVpo;
    /**
     * 达标计算金额
     */
    @Schema(description = "达标计算金额")
    private BigDecimal achieveAmount;

    /**
     * 字典值is_or_not
     */
    @Schema(description = "字典值is_or_not")
    private String manualConfirm;
    /**
     * 达标率
     */
    @Schema(description = "达标率")
    private BigDecimal reachingRate;
    /**
     * 提交时间
     */
    @Schema(description = "提交时间")
    private LocalDateTime commitDate;
    /**
     * 提交人
     */
    @Schema(description = "提交人")
    private String commitUser;
    /**
     * 备注
     */
    @Schema(description = "备注")
    private String remark;
    /**
     * 确认人
     */
    @Schema(description = "确认人")
    private String comfirmUser;

    /**
     * 确认时间
     */
    @Schema(description = "确认时间")
    private LocalDate comfirmDate;


}

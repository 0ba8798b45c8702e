/*
 * Carries one detail row of a promotion guideline between layers and over the API, with no logic
 * of its own. Its fields hold the row's expense type, control level, calculation type, on/off
 * control switches for product, channel, activity format, store, mechanism and expense, numeric
 * ceilings (discount, cycle days, times, interval days, comprehensive percentage) and code/name
 * lists for the controlled channels, products, series and mechanisms. Lombok generates the
 * accessors, and equals/hashCode also compare the inherited zone fields. The expense type list is
 * a list of lists of code/name pairs. Because expense_type_code is snake_case, its accessors are
 * getExpense_type_code and setExpense_type_code.
 */
package com.renrelin.sip.tpm.guideline.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.tpm.activity.dto.CodeNameDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 活动指导线明细信息
 */
@Data
@Schema(title = "Promotion guideline明细")
@EqualsAndHashCode(callSuper = true)
public class PromotionGuidelineDetailDTO extends BaseBusinessZonePojo {

    /**
     * Identifies this detail row, while guidelineId links it to its parent guideline. Every field
     * here is a reference type, so any field, this one included, can be null.
     */
    @Schema(title = "明细id")
    private Long id;

    /**
     * 活动指导线id
     */
    @Schema(title = "活动指导线id")
    private Long guidelineId;

    /**
     * 行号
     */
    @Schema(title = "行号")
    private String rowNum;

    /**
     * 科目代号
     */
    @Schema(title = "费用科目")
    private String expense_type_code;

    /**
     * 科目名称
     */
    @Schema(title = "费用科目名称")
    private String expenseTypeName;

    /**
     * 管控级别
     */
    @Schema(title = "管控级别")
    private String controlLevel;

    /**
     * 计算方式
     */
    @Schema(title = "计算方式")
    private String calculationType;

    /**
     * 产品是否控制
     */
    @Schema(title = "产品是否控制")
    private Boolean isControlMaterial;

    /**
     * 渠道是否控制
     */
    @Schema(title = "渠道是否控制")
    private Boolean isControlChannel;

    /**
     * 活动形式是否控制
     */
    @Schema(title = "活动形式是否控制")
    private Boolean isControlActivityFormat;

    /**
     * 门店是否控制
     */
    @Schema(title = "门店是否控制")
    private Boolean isControlStore;

    /**
     * 折扣上限
     */
    @Schema(title = "折扣上限")
    private BigDecimal discountCeiling;

    /**
     * 活动机制是否控制
     */
    @Schema(title = "活动机制是否控制")
    private Boolean isControlMechanism;

    /**
     * 科目是否控制
     */
    @Schema(title = "科目是否控制")
    private Boolean isControlExpense;

    /**
     * 连档间隔天数
     */
    @Schema(title = "连档间隔天数")
    private Integer intervalDays;

    /**
     * 周期上限天数
     */
    @Schema(title = "周期上限天数")
    private Integer cycleDaysCeiling;

    /**
     * 次数限制上限
     */
    @Schema(title = "次数限制上限")
    private Integer timesCeiling;

    /**
     * 综合费比
     */
    @Schema(title = "综合费比")
    private BigDecimal comprehensivePercentage;

    /**
     * 渠道列表
     */
    @Schema(title = "渠道列表")
    private List<CodeNameDTO> channelList;

    /**
     * 费用科目列表
     */
    @Schema(title = "费用科目列表")
    private List<List<CodeNameDTO>> expenseTypeList;

    /**
     * 产品列表
     */
    @Schema(title = "产品列表")
    private List<CodeNameDTO> materialList;

    /**
     * 产品系列列表
     */
    @Schema(title = "产品系列列表")
    private List<CodeNameDTO> seriesList;

    /**
     * 产品维度类型
     */
    @Schema(title = "产品维度类型")
    private String materialType;

    /**
     * 活动机制列表
     */
    @Schema(title = "活动机制列表")
    private List<CodeNameDTO> mechanismList;

}

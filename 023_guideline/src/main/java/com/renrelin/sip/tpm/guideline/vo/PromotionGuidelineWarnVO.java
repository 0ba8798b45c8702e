/*
 * Flattened trade policy used when checking activities. It pairs the policy header (id, code,
 * type, control level, dates) with one detail id. With that it carries the organisation level,
 * channel, expense type, mechanism and product scope, and the limits an activity is compared
 * against.
 */
package com.renrelin.sip.tpm.guideline.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;

/**
 * 活动校验用的商贸政策明细(政策主信息 + 明细 + 渠道/费用科目/活动形式/产品)
 */
@Data
@Schema(title = "活动校验用商贸政策明细")
public class PromotionGuidelineWarnVO {

    @Schema(title = "政策id")
    private Long id;

    /**
     * Identifies which detail of policy id these dimension and limit values belong to.
     */
    @Schema(title = "政策明细id")
    private Long detailId;

    @Schema(title = "编码")
    private String guidelineCode;

    @Schema(title = "名称")
    private String guidelineName;

    @Schema(title = "类型")
    private String guidelineType;

    @Schema(title = "管控级别")
    private String controlLevel;

    @Schema(title = "开始日期")
    private LocalDate startDate;

    @Schema(title = "结束日期")
    private LocalDate endDate;

    @Schema(title = "组织层级编码")
    private String hierarchyCode;

    @Schema(title = "计算方式")
    private String calculationType;

    @Schema(title = "渠道编码")
    private String channelCode;

    @Schema(title = "费用科目编码")
    private String expenseTypeCode;

    @Schema(title = "活动形式编码")
    private String mechanismCode;

    /**
     * Together with materialCode it gives the product scope that skuList expands.
     */
    @Schema(title = "产品范围类型")
    private String materialType;

    @Schema(title = "产品范围编码")
    private String materialCode;

    @Schema(title = "品牌编码")
    private String seriesCode;

    /**
     * Limits an activity is checked against: discount, combined cost ratio, interval, cycle length
     * and number of activities. Each stays null when unset.
     */
    @Schema(title = "折扣上限")
    private BigDecimal discountCeiling;

    @Schema(title = "综合费比")
    private BigDecimal comprehensivePercentage;

    @Schema(title = "间隔天数")
    private Integer intervalDays;

    @Schema(title = "活动周期上限天数")
    private Integer cycleDaysCeiling;

    @Schema(title = "活动次数上限")
    private Integer timesCeiling;

    /**
     * These three flags say whether mechanism, product and store are checked at all for this
     * detail.
     */
    @Schema(title = "是否管控活动形式")
    private Boolean isControlActivityFormat;

    @Schema(title = "是否管控产品")
    private Boolean isControlMaterial;

    @Schema(title = "是否管控门店")
    private Boolean isControlStore;

    /**
     * SKU codes that the product scope expands to, so a check can match individual SKUs.
     */
    @Schema(title = "产品范围展开后的sku编码")
    private List<String> skuList;
}

/*
 * Carries one store's row in a display activity: activity and clause IDs, chain, store, province,
 * city and store-subtype code/name pairs, planned months and fee figures. Lombok @Data generates
 * accessors, equals, hashCode and toString, and the @Schema titles label the fields in the
 * generated OpenAPI docs.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * @Description 陈列活动参与门店明细
 */
@Data
@Schema(title = "陈列活动门店明细")
public class DisplayActivityStoreDTO {

    @Schema(title  = "主键ID")
    private Long id;

    @Schema(title  = "活动ID")
    private Long activityId;

    @Schema(title  = "活动条款ID")
    private Long activityItemId;

    @Schema(title  = "连锁编码")
    private String chainCode;

    @Schema(title  = "连锁名称")
    private String chainName;

    @Schema(title  = "门店编码")
    private String storeCode;

    @Schema(title  = "门店名称")
    private String storeName;

    @Schema(title  = "省份编码")
    private String provinceCode;

    @Schema(title  = "省份名称")
    private String provinceName;

    @Schema(title  = "城市编码")
    private String cityCode;

    @Schema(title  = "城市名称")
    private String cityName;

    @Schema(title  = "门店子类型编码")
    private String storeSubTypeCode;

    @Schema(title  = "门店子类型名称")
    private String storeSubTypeName;

    @Schema(title  = "陈列单店code")
    private String displayRuleCode;

    @Schema(title  = "陈列费标准等级")
    private BigDecimal displayFeeLevel;

    /**
     * Start and end months are plain strings, so this class enforces no format or ordering between
     * them.
     */
    @Schema(title  = "计划陈列开始月份")
    private String planDisplayStartMonth;

    @Schema(title  = "计划陈列结束月份")
    private String planDisplayEndMonth;

    /**
     * The fee level and the estimated fee use BigDecimal, which keeps decimal amounts exact rather
     * than binary floating-point.
     */
    @Schema(title  = "预估陈列费（元）")
    private BigDecimal estimateDisplayFee;
}

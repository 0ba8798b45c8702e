/*
 * Holds one imported activity-list row as a flat bean with no logic of its own. Lombok's @Data
 * generates accessors, equals, hashCode and toString, and the two constructor annotations add a
 * no-argument constructor plus one taking every field in declaration order, so reordering or
 * inserting fields changes that constructor's signature for any caller. Each @Schema title
 * supplies the field's label in the generated OpenAPI schema.
 */
package com.renrelin.sip.tpm.activity.domain.activity.entity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 活动列表导入实体类
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ActivityImportData {

    /**
     * A single string that holds either a code or a name, as the title says, so the two are not
     * kept in separate fields.
     */
    @Schema(title = "项目方案编码/名称")
    private String project;

    @Schema(title = "活动名称")
    private String activityName;

    @Schema(title = "活动开始时间")
    private LocalDate activityStartDate;

    @Schema(title = "活动结束时间")
    private LocalDate activityEndDate;

    @Schema(title = "倒签说明")
    private String dateBackReason;

    @Schema(title = "备注")
    private String remark;

    @Schema(title = "方案类型编码/名称")
    private String expenseType;

    @Schema(title = "活动形式编码/名称")
    private String activityMechanism;

    @Schema(title = "系统/EC平台编码/名称")
    private String accountGroup;

    @Schema(title = "经销商编码/名称")
    private String soldTo;

    @Schema(title = "供应商编码/名称")
    private String vendor;

    @Schema(title = "送达方编码/名称")
    private String shipTo;

    @Schema(title = "组织层级")
    private String hierarchy;

    @Schema(title = "成本中心")
    private String costCenter;

    @Schema(title = "产品范围类型")
    private String materialTagType;

    /**
     * Several codes or names arrive together in this one string, separated by commas, so a reader
     * of it has to split them.
     */
    @Schema(title = "范围编码(名称)（多个用,分割）")
    private String materialRange;

    @Schema(title = "渠道名称")
    private String channel;

    @Schema(title = "核销方式")
    private String paymentMethod;

    @Schema(title = "税率")
    private BigDecimal taxRate;

    @Schema(title = "计算方式")
    private String calculationType;

    @Schema(title = "销量基数")
    private String calcSalesBasis;

    /**
     * The title gives this value in percent, while taxRate's title has no percent marker.
     */
    @Schema(title = "点数（%）")
    private BigDecimal ratio;

    @Schema(title = "销量预估")
    private BigDecimal salesForecast;

    @Schema(title = "销量上限（%）")
    private BigDecimal paymentCeiling;

    @Schema(title = "门店编码")
    private String storeCode;

    @Schema(title = "申请金额")
    private BigDecimal amount;

    @Schema(title = "门店数量")
    private Integer storesQty;

    @Schema(title = "门店渠道")
    private String storeChannel;

    @Schema(title = "门店零售属性")
    private String storeRetailAttribute;

    @Schema(title = "门店城市级别")
    private String storeCityLevel;

    @Schema(title = "门店面积等级")
    private String storeAreaLevel;

    @Schema(title = "门店位置属性")
    private String storeLocationAttribute;

    /**
     * Its title matches the one on remark, so the generated schema shows two fields with the same
     * label and only the property name tells them apart.
     */
    @Schema(title = "备注")
    private String itemRemark;

    @Schema(title = "附件名称")
    private String attachment;

}

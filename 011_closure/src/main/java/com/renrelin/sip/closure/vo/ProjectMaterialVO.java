/*
 * Carries one product's master data (codes and local names for the product, its category, series
 * and brand, plus packaging, status, pricing and tags) as a view object. Its accessor methods
 * expose the same two fields, materialCode and materialLocalName, through the search and selector
 * interfaces. The status name is derived from the status enum rather than stored.
 */
package com.renrelin.sip.closure.vo;

import com.renrelin.sip.config.BigDecimalFourJsonSerializer;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseOtherFieldVO;
import com.renrelin.sip.model.SearchVO;
import com.renrelin.sip.model.SelectorVO;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 产品主数据
 */
@Schema(title = "产品VO")
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class ProjectMaterialVO extends BaseOtherFieldVO implements SelectorVO, SearchVO {
    @Schema(title = "产品代码")
    private String materialCode;

    @Schema(title = "产品名称")
    private String materialLocalName;

    @Schema(title = "产品英文名称")
    private String materialEngName;

    @Schema(title = "产品类型")
    private String materialType;

    @Schema(title = "品类代码")
    private String categoryCode;

    @Schema(title = "品类名称")
    private String categoryLocalName;

    @Schema(title = "系列代码")
    private String seriesCode;

    @Schema(title = "系列名称")
    private String seriesLocalName;

    @Schema(title = "品牌代码")
    private String brandCode;

    @Schema(title = "品牌名称")
    private String brandLocalName;

    @Schema(title = "产品组")
    private String materialGroup;

    @Schema(title = "包装类型")
    private String packingType;

    @Schema(title = "包装规格")
    private String packingSize;

    @Schema(title = "口味")
    private String flavour;

    @Schema(title = "是否新品")
    private String newProduct;

    @Schema(title = "状态")
    private BaseStatus status;

    @Schema(title = "状态名称")
    private String statusName;

    /**
     * Replaces the getter Lombok would generate, so the result always comes from status (null when
     * status is null) and any value set through setStatusName is ignored.
     */
    public String getStatusName() {
        return status != null ? status.getName() : null;
    }

    /**
     * Jackson writes and reads this field with the given pattern: date, then 24-hour time to the
     * second.
     */
    @Schema(title = "预计下架时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime unShelveTime;

    @Schema(title = "描述")
    private String desc;

    @Schema(title = "所属公司")
    private String company;

    @Schema(title = "产品标准价格")
    private BigDecimal standardPrice;

    @Schema(title = "税率")
    private BigDecimal taxRate;

    @Schema(title = "unit")
    private String unit;

    @Schema(title = "阶段")
    private String stage;

    @Schema(title = "标签名称")
    private String tagNameAll;

    /**
     * Only this price goes through the custom serializer; standardPrice and taxRate use Jackson's
     * default BigDecimal output.
     */
    @Schema(title = "产品价格主数据价格")
    @JsonSerialize(using = BigDecimalFourJsonSerializer.class)
    private BigDecimal materialPrice;

    /**
     * The search code and name mirror the selector value and label, so both views show the same
     * code/name pair; either is null when its field is unset.
     */
    public String getSearchCode() {
        return this.materialCode;
    }

    public String getSearchName() {
        return this.materialLocalName;
    }

    /**
     * The selector shows the local name and submits the product code.
     */
    public String getLabel() {
        return materialLocalName;
    }

    public String getValue() {
        return materialCode;
    }
}

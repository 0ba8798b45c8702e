/*
 * Response value object for one display unit-price detail row of a trade policy, linked to its
 * main record through guidelineId; Lombok generates its accessors, and equality also compares the
 * inherited BaseVO fields.
 */
package com.renrelin.sip.tpm.guideline.vo;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(description = "商贸政策-陈列单价返回明细VO")
public class PromotionGuidelineDetailDisplayVO extends BaseVO {

    @Schema(title = "商贸政策主表id")
    private Long  guidelineId;

    @Schema(title = "行号")
    private String rowNum;
    /**
     * Each code field here is paired with a readable name field that carries its label.
     */
    @Schema(title = "陈列形式")
    private String displayType;
    @Schema(title = "陈列形式名称")
    private String displayTypeName;
    @Schema(title = "门店面积等级")
    private String areaLevel;
    @Schema(title = "门店面积等级名称")
    private String areaLevelName;
    @Schema(title = "费用城市类型")
    private String cityLevel;
    @Schema(title = "费用城市类型名称")
    private String cityLevelName;
    @Schema(title = "零售属性")
    private String retailAttribute;
    @Schema(title = "零售属性名称")
    private String retailAttributeName;
    /**
     * BigDecimal holds the price without binary floating-point rounding.
     */
    @Schema(title = "单价")
    private BigDecimal unitPrice;
}

/*
 * Describes one rule of a signing template, keyed by display type and material. Each of its three
 * limits (quantity range, suggested unit price, amount range) is paired with a Boolean flag.
 * Lombok @Data supplies accessors, equals/hashCode and toString.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 签约模板
 */
@Data
@Schema(title="签约模板")
public class ProjectAgreementTemplateRuleVO implements Serializable {


    @Schema(title = "序号")
    private Long ruleId;

    private Long templateId;

    @Schema(title = "陈列code")
    private String displayTypeCode;

    @Schema(title = "是否必签项")
    private Boolean isMustSign;

    @Schema(title = "规则名称")
    private String ruleName;

    @Schema(title = "数量范围最小值")
    private Integer minQuantity;

    @Schema(title = "数量范围最大值")
    private Integer maxQuantity;

    /**
     * BigDecimal keeps money values exact, without binary floating-point rounding.
     */
    @Schema(title = "建议单价")
    private BigDecimal srp;

    @Schema(title = "金额范围最小")
    private BigDecimal minAmount;

    @Schema(title = "金额范围最大")
    private BigDecimal maxAmount;

    /**
     * The flags isQuantity, isSrp and isAmount are boxed Booleans and may be null, so callers must
     * tell null apart from false.
     */
    @Schema(title = "数量范围控制")
    private Boolean isQuantity;

    @Schema(title = "建议单价控制")
    private Boolean isSrp;

    @Schema(title = "金额范围控制")
    private Boolean isAmount;

    @Schema(title = "陈列物料")
    private String displayTypeMaterialCode;

    @Schema(title = "单位")
    private String unit;

}

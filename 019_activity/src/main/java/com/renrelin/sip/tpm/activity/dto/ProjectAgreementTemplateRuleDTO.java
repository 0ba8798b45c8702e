/*
 * Carries one rule of a signing template between API callers and the service. Lombok's @Data
 * supplies accessors, equals, hashCode and toString. Once a validator runs, the Jakarta
 * constraints reject a blank display code or a null must-sign flag.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * Quantity range, suggested unit price and amount range each sit beside a Boolean flag of their
 * own; the class itself neither checks min against max nor ties a flag to its values.
 */
@Schema(title = "签约模板")
@Data
public class ProjectAgreementTemplateRuleDTO implements Serializable {
    /**
     * Has no constraint or schema title, so it may be null and appears untitled in the generated
     * API description.
     */
    private  Long templateId;
    /**
     * 陈列code
     */
    @Schema(title = "陈列code")
    @NotBlank(message = "陈列code不能为空")
    private String displayTypeCode;
    /**
     * 是否必签项
     */
    @Schema(title = "是否必签项")
    @NotNull(message = "是否必签项不能为空")
    private Boolean isMustSign;
    /**
     * 规则名称
     */
    @Schema(title = "规则名称")
    private String ruleName;
    /**
     * 数量范围最小值
     */
    @Schema(title = "数量范围最小值")
    private Integer minQuantity;
    /**
     * 数量范围最大值
     */
    @Schema(title = "数量范围最大值")
    private Integer maxQuantity;
    /**
     * 建议单价
     */
    @Schema(title = "建议单价")
    private BigDecimal srp;
    /**
     * 金额范围最小
     */
    @Schema(title = "金额范围最小")
    private BigDecimal minAmount;
    /**
     * 金额范围最大
     */
    @Schema(title = "金额范围最大")
    private BigDecimal maxAmount;
    /**
     * 数量范围控制
     */
    @Schema(title = "数量范围控制")
    private Boolean isQuantity;
    /**
     * 建议单价控制
     */
    @Schema(title = "建议单价控制")
    private Boolean isSrp;
    /**
     * 金额范围控制
     */
    @Schema(title = "金额范围控制")
    private Boolean isAmount;
    /**
     * 陈列物料
     */
    @Schema(title = "陈列物料")
    private String displayTypeMaterialCode;

    /**
     * No constraint applies, so a null or empty unit passes validation.
     */
    @Schema(title = "单位")
    private String unit;
}

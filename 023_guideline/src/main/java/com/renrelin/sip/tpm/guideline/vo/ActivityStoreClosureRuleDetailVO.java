/*
 * Carries one store closure rule detail: a store type, given by code and name, and its annual
 * support ceiling. Lombok @Data generates accessors, equals and toString.
 */
package com.renrelin.sip.tpm.guideline.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * @Description: 活动门店结案规则明细VO<br>
 */
@Schema(title = "活动门店结案规则明细VO")
@Data
public class ActivityStoreClosureRuleDetailVO {

    @Schema(title = "明细id")
    private Long id;

    @Schema(title = "门店类型编码")
    private String storeTypeCode;

    @Schema(title = "门店类型名称")
    private String storeType;

    /**
     * BigDecimal keeps the limit exact for decimal comparisons.
     */
    @Schema(title = "年支持上限")
    private BigDecimal annualSupportLimit;

}

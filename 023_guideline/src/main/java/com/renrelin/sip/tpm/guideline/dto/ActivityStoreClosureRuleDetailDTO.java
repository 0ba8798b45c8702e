/*
 * Carries one detail row of an activity store closure rule: the store type by code and name, plus
 * an annual support limit as an exact BigDecimal. Lombok @Data generates accessors, equals,
 * hashCode and toString.
 */
package com.renrelin.sip.tpm.guideline.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Schema(title = "活动门店结案规则明细DTO")
@Data
public class ActivityStoreClosureRuleDetailDTO {
    @Schema(title = "明细id")
    private Long id;
    @Schema(title = "门店类型编码")
    private String storeTypeCode;
    @Schema(title = "门店类型名称")
    private String storeType;
    @Schema(title = "年支持上限")
    private BigDecimal annualSupportLimit;
}

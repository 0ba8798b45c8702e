/*
 * Pairs an integer year-month key with a decimal amount, and Lombok generates accessors, equals
 * and hashCode over both.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 外采产品费用按月拆分对象
 */
@Data
@Schema(title = "\u5916\u91c7\u4ea7\u54c1\u8d39\u7528\u6309\u6708\u62c6\u5206\u5bf9\u8c61")
public class SplitTsListDTO {

    @Schema(title = "\u5e74\u6708")
    private Integer yearMonth;

    /**
     * Lombok's equals uses BigDecimal.equals, which also compares scale, so 1.0 and 1.00 are
     * unequal.
     */
    @Schema(title = "\u5916\u91c7\u4ea7\u54c1\u8d39\u7528\u6309\u6708\u62c6\u5206\u5bf9\u8c61")
    private BigDecimal splitTs;

}

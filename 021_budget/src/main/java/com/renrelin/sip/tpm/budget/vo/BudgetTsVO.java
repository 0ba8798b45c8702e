/*
 * A Lombok @Data bean that carries available budget ts figures for one dimension id, with each
 * field described for the OpenAPI schema through @Schema titles.
 */
package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * The class only holds values that callers set, so minTs must be filled in by the caller as the
 * smaller of the allocation and control remaining ts. The flag "more" marks that several available
 * ts entries exist.
 */
@Data
public class BudgetTsVO {
    /**
     * 可用ts
     */
    @Schema(title = "可用ts")
    private BigDecimal ts;

    /**
     * 维度id
     */
    @Schema(title = "维度id")
    private Long dimensionId;

    /**
     * 多条可用ts
     */
    @Schema(title = "多条可用ts")
    private Boolean more;

    /**
     * 控制可用ts
     */
    @Schema(title = "控制可用ts")
    private BigDecimal controlTs;

    /**
     * 控制占用ts
     */
    @Schema(title = "控制占用ts")
    private BigDecimal controlOccupyTs;

    /**
     * 分配维度剩余ts与控制维度剩余ts两者最小值
     */
    @Schema(title = "分配维度剩余ts与控制维度剩余ts两者最小值")
    private BigDecimal minTs;
}

/*
 * Describes one product's weighted share, with a numerator/denominator pair that calcTs applies to
 * an amount.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.math.RoundingMode;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SkuSplitWeightVO {

    @Schema(title = "产品code")
    private String materialCode;

    @Schema(title = "产品")
    private String materialName;

    @Schema(title = "产品系列code")
    private String materialSeriesCode;

    @Schema(title = "产品系列code")
    private String materialSeriesName;

    @Schema(title = "权重")
    private BigDecimal weight;

    @Schema(title = "权重分子")
    private BigDecimal weightNumerator;

    @Schema(title = "权重分母")
    private BigDecimal weightDenominator;

    /**
     * Multiplies ts by the numerator, then divides by the denominator and truncates to two
     * decimals, so 100 × 1 / 3 gives 33.33. The weight field is not used here, and a zero
     * denominator throws.
     */
    public BigDecimal calcTs(BigDecimal ts) {
        return ts.multiply(weightNumerator).divide(weightDenominator, 2, RoundingMode.DOWN);
    }
}

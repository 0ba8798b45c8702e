/*
 * Describes one prioritized trace rule: a list of trace conditions, each with a target, a
 * condition symbol and a percent value, plus the trace points for the rule. Both percent values
 * have @JsonIgnore getters that convert them to four-place fractions for comparison and
 * calculation.
 */
package com.renrelin.sip.contract.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 合同追溯设置
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@AllArgsConstructor
@NoArgsConstructor
@Data
public class ContractTraceSettingsDto {

    @Data
    public static class TraceSettings {
        /**
         * 追溯达成条件
         */
        @Schema(title = "追溯达成条件 ")
        public String traceTarget;
        /**
         * 追溯条件符号
         */
        @Schema(title = "追溯条件符号")
        public String tracingConditions;
        /**
         * 追溯条件值
         */
        @Schema(title = "追溯条件值")
        public BigDecimal traceFrequencyTarget;

        /**
         * 小数位条件值用于比较
         */
        @Schema(title = "小数位条件值用于比较")
        @JsonIgnore
        public BigDecimal getCalcTraceFrequencyTarget() {
            // A null or zero value gives zero. Unlike the tier percentage, a negative value is
            // still divided, so -5 gives -0.0500.
            return traceFrequencyTarget != null && traceFrequencyTarget.compareTo(BigDecimal.ZERO) != 0 ?
                    traceFrequencyTarget.divide(new BigDecimal(100), 4, RoundingMode.HALF_UP) : BigDecimal.ZERO;
        }

    }


    /**
     * 优先级
     */
    @Schema(title = "优先级")
    private Integer number;
    /**
     * 追溯条件
     */
    @Schema(title = "追溯条件")
    private List<TraceSettings> traceSettings;
    /**
     * 追溯点数
     */
    @Schema(title = "追溯点数")
    private BigDecimal tracePoints;

    /**
     * 小数位追溯点数用于计算
     */
    @Schema(title = "小数位追溯点数用于计算")
    @JsonIgnore
    public BigDecimal getCalcTracePoints() {
        // Points follow the same rule: 12 gives 0.1200, and a null or zero value gives zero.
        return tracePoints != null && tracePoints.compareTo(BigDecimal.ZERO) != 0 ?
                tracePoints.divide(new BigDecimal(100), 4, RoundingMode.HALF_UP) : BigDecimal.ZERO;
    }

}

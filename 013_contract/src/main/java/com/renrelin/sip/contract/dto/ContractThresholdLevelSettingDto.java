/*
 * Holds one rebate tier of a contract: a lower and an upper sales bound and a rebate percentage.
 * Helper getters turn the percentage into a four-place fraction and turn the bounds, read as
 * percents, into amounts scaled by a given gsTarget. @JsonIgnore keeps these helpers out of JSON,
 * and NON_NULL omits null fields.
 */
package com.renrelin.sip.contract.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 合同档位返利设置
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ContractThresholdLevelSettingDto {

    /**
     * 下限销量金额
     */
    @Schema(title = "下限销量金额")
    private BigDecimal lowThresholdAmount;
    /**
     * 上限销量金额
     */
    @Schema(title = "上限销量金额")
    private BigDecimal topThresholdAmount;
    /**
     * 返利比例
     */
    @Schema(title = "返利比例")
    private BigDecimal percentage;


    /**
     * Compares all three fields with Objects.equals, so fields that are null on both sides match.
     * BigDecimal equality also counts scale, so 5 and 5.00 differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContractThresholdLevelSettingDto contractThresholdLevelSettingDto = (ContractThresholdLevelSettingDto) o;
        return Objects.equals(lowThresholdAmount, contractThresholdLevelSettingDto.lowThresholdAmount) &&
                Objects.equals(topThresholdAmount, contractThresholdLevelSettingDto.topThresholdAmount) &&
                Objects.equals(percentage, contractThresholdLevelSettingDto.percentage);
    }

    @Override
    public int hashCode() {

        // Hashes the same three fields as equals, so the two stay consistent in sets and maps.
        return Objects.hash(lowThresholdAmount, topThresholdAmount, percentage);
    }

    /**
     * 返点点数（用于计算的点数）
     */
    @JsonIgnore
    public BigDecimal getCalcPoint() {
        // A null, zero or negative percentage gives zero; for example, 3.5 gives 0.0350.
        return percentage != null && percentage.compareTo(BigDecimal.ZERO) > 0 ?
                percentage.divide(new BigDecimal(100), 4, RoundingMode.HALF_UP)
                : BigDecimal.ZERO;
    }

    /**
     * 从百分比转为以GS目标为基本值的下限
     */
    @JsonIgnore
    public BigDecimal getLowThresholdAmountByPercentage(BigDecimal gsTarget) {
        // lowThresholdAmount must be non-null here. For example, 80 with gsTarget 1000000 gives
        // 0.8000 × 1000000, rounded to 800000.00.
        return lowThresholdAmount.divide(new BigDecimal(100), 4, RoundingMode.HALF_UP)
                .multiply(gsTarget).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * 从百分比转为以GS目标为基本值的上限
     */
    @JsonIgnore
    public BigDecimal getTopThresholdAmountByPercentage(BigDecimal gsTarget) {
        // A null upper bound is returned as null instead of being converted.
        return topThresholdAmount != null ?
                topThresholdAmount.divide(new BigDecimal(100), 4, RoundingMode.HALF_UP)
                        .multiply(gsTarget).setScale(2, RoundingMode.HALF_UP)
                : null;

    }


}

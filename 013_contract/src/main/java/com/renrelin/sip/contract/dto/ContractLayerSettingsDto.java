/*
 * Carries a contract's tiered rebate configuration: a downgrade threshold, two Y/N flags and a
 * list of tier rules, each with a layer code, sort order and rebate percent. Percent values are
 * stored as whole percents. @JsonIgnore helpers turn them into four-place fractions for
 * calculation and keep those fractions out of JSON output. The layerRules getter returns a sorted
 * copy, while the hand-written equals and hashCode read fields directly and replace the ones
 * Lombok @Data would generate.
 */
package com.renrelin.sip.contract.dto;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * 合同层级 返点配置 dto
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor
@AllArgsConstructor
public class ContractLayerSettingsDto {

    @Schema(title = "降级目标达成阈值")
    private BigDecimal downgradingTarget;

    @Schema(title = "人为确认 Y/N  字典值：  is_or_not")
    private String isManualConfirm;

    @Schema(title = "是否降级 Y/N  字典值：  is_or_not")
    private String isDownGrade;

    @JsonIgnore
    public boolean getIsDownGradeBoo(){
        // StringUtils.equals is null-safe, so a null flag or any value other than the YES code
        // gives false.
        return StringUtils.equals(getIsDownGrade(), YesOrNo.YES.getCode());
    }

    @Schema(title = "人为确认 Y/N")
    public List<LayerRuleDto> layerRules;

    public List<LayerRuleDto> getLayerRules(){
        // Returns a copy sorted by sort ascending, so callers can read tiers low to high without
        // touching the stored list; null or empty gives a new empty list. Rules with a null sort
        // come last.
        return CollUtil.isNotEmpty(this.layerRules) ? this.layerRules.stream().sorted(Comparator.comparing(LayerRuleDto::getSort, Comparator.nullsLast(Comparator.naturalOrder()))).collect(Collectors.toList()) : new ArrayList<>(0);
    }

    /**
     *  获取 封装为百分比点，计算专用
     */
    @JsonIgnore
    public BigDecimal getDowngradingTargetDecimal(){
        // Null, zero and negative thresholds all give zero; otherwise the percent is divided by
        // 100 to four places with HALF_UP, e.g. 12.345 becomes 0.1235.
        if (this.downgradingTarget != null && this.downgradingTarget.compareTo(BigDecimal.ZERO) > 0) {
            return this.downgradingTarget.divide(new BigDecimal(100),4,RoundingMode.HALF_UP);
        }
        return BigDecimal.ZERO;
    }

    @Data
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @NoArgsConstructor
    @AllArgsConstructor
    public static class LayerRuleDto {

        @Schema(title = " 层级，从低向高  字典值 : contract_layer_type")
        private String layer;

        @Schema(title = "  排序，升序排列")
        private Integer sort;

        @Schema(title = "   返点%")
        private BigDecimal rebatePercent;

        /**
         * 封装为百分比点，计算专用
         */
        @JsonIgnore
        public BigDecimal getRebatePercentPoint(){
            // Same conversion as the threshold: 3.5 becomes 0.0350, and a null, zero or negative
            // percent gives zero.
            return this.rebatePercent != null && this.rebatePercent.compareTo(BigDecimal.ZERO) > 0 ? this.rebatePercent.divide(new BigDecimal(100),4,RoundingMode.HALF_UP) : BigDecimal.ZERO;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            LayerRuleDto layerRuleDto = (LayerRuleDto) o;
            // BigDecimal equality also compares scale, so rules with rebatePercent 5 and 5.0 are
            // not equal.
            return Objects.equals(layer, layerRuleDto.layer) && Objects.equals(sort, layerRuleDto.sort) && Objects.equals(rebatePercent, layerRuleDto.rebatePercent);
        }

        @Override
        public int hashCode() {
            return Objects.hash(layer, sort, rebatePercent);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContractLayerSettingsDto rebatePercent = (ContractLayerSettingsDto) o;
        // layerRules is compared as stored, not through the sorting getter, so the same rules in a
        // different order make two settings unequal.
        return Objects.equals(downgradingTarget, rebatePercent.downgradingTarget) && Objects.equals(isManualConfirm, rebatePercent.isManualConfirm) && Objects.equals(isDownGrade, rebatePercent.isDownGrade) && Objects.equals(layerRules, rebatePercent.layerRules);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four fields equals compares, keeping the two consistent.
        return Objects.hash(downgradingTarget, isManualConfirm, isDownGrade, layerRules);
    }
}

/*
 * Holds one allocation dimension's per-period ts entries and derives a total and maps keyed by
 * fiscal month from tsList. Each of these getters needs tsList to be non-null. Setting the extra
 * JSON also copies its commitment item into the inherited field.
 */
package com.renrelin.sip.tpm.budget.vo;

import com.renrelin.sip.tpm.budget.dto.BudgetAllocationDimensionDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionsAllocationExtraJsonDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 可用预算
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BudgetAvailableVO extends BudgetAllocationDimensionDTO {
    /**
     * 行号
     */
    private Integer rowIndex;
    /**
     * json扩展
     */
    @JsonIgnore
    @Schema(hidden = true)
    private BudgetDimensionsAllocationExtraJsonDTO dimensionsExtraJson;
    /**
     * 各期间ts
     */
    private List<BudgetDimensionsTsVO> tsList;

    /**
     * 分配维度ID列表
     */
    private String allocationDimensionIdList;

    /**
     * The inherited commitment item is overwritten here, and set to null when the JSON is null, so
     * it always follows the JSON.
     */
    public void setDimensionsExtraJson(BudgetDimensionsAllocationExtraJsonDTO dimensionsExtraJson) {
        this.dimensionsExtraJson = dimensionsExtraJson;
        super.setCommitmentItem(Objects.isNull(dimensionsExtraJson) ? null : dimensionsExtraJson.getCommitmentItem());
    }

    /**
     * Adds every period's ts starting from zero, so an empty list gives 0.
     */
    public BigDecimal getTotalTS() {
        return tsList.stream().map(BudgetDimensionsTsVO::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * If two entries share a fiscal month, their ts values are added, for example 10 and 5 give
     * 15.
     */
    public Map<String, BigDecimal> getTsMap(){
        return tsList.stream().collect(Collectors.toMap(BudgetDimensionsTsVO::getFiscalMonth,
                                                        BudgetDimensionsTsVO::getTs,
                                                        BigDecimal::add
                                                       ));
    }

    /**
     * Entries without a ratio are left out, and for a repeated month the first ratio is kept.
     */
    public Map<String, BigDecimal> getRatioMap(){
        return tsList.stream().filter(item -> Objects.nonNull(item.getRatio()))
                     .collect(Collectors.toMap(BudgetDimensionsTsVO::getFiscalMonth,
                                               BudgetDimensionsTsVO::getRatio,
                                               (o1, o2) -> o1
                                              ));
    }

    /**
     * 比例按两位小数格式化并加上百分号
     */
    public Map<String, String> getRatioStrMap(){
        // Rounds to two decimals with HALF_DOWN, so 12.345 becomes "12.34%" and 12.346 becomes
        // "12.35%". A repeated month keeps its first entry.
        return tsList.stream().filter(item -> Objects.nonNull(item.getRatio()))
                     .collect(Collectors.toMap(BudgetDimensionsTsVO::getFiscalMonth,
                                               item ->  Objects.isNull(item.getRatio())
                                                        ? ""
                                                        : item.getRatio().divide(BigDecimal.ONE, 2, RoundingMode.HALF_DOWN).toPlainString() + "%",
                                               (o1, o2) -> o1
                                              ));
    }
}

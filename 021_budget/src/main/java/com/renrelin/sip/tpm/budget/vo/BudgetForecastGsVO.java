/*
 * Describes one rolling sales row with gs as its value, keyed by organisation code, allocation
 * channel, allocation series and allocation time. The three display names are the Excel export
 * columns at indexes 0 to 2. Equality and hashing use only the four key fields, so rows group
 * together in sets and maps whatever their names or gs.
 */
package com.renrelin.sip.tpm.budget.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 导出
 * 月度预测表
 */
@Schema(title = "滚动销量")
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
public class BudgetForecastGsVO {
    @ExcelProperty(index = 0,value = "组织")
    @Schema(title = "组织")
    private String hierarchyName;
    @ExcelProperty(index = 1,value = "渠道")
    @Schema(title = "渠道")
    private String channelName;
    @ExcelProperty(index = 2,value = "产品系列")
    @Schema(title = "产品系列")
    private String materialSeriesName;
    private String allocationChannel;
    private String allocationSeries;
    private String hierarchyCode;

    @Schema(title = "时间")
    private String allocationTime;
    @Schema(title = "gs")
    private BigDecimal gs;

    /**
     * Fills names and codes only, leaving allocationTime and gs null, so such rows compare by
     * channel, series and code alone until a time is set.
     */
    public BudgetForecastGsVO(String hierarchyName, String channelName, String materialSeriesName, String allocationChannel, String allocationSeries, String hierarchyCode) {
        this.hierarchyName = hierarchyName;
        this.channelName = channelName;
        this.materialSeriesName = materialSeriesName;
        this.allocationChannel = allocationChannel;
        this.allocationSeries = allocationSeries;
        this.hierarchyCode = hierarchyCode;
    }

    /**
     * Display names and gs are ignored, so two rows with the same key and time but different gs
     * are equal; instanceof also accepts subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BudgetForecastGsVO)) return false;
        BudgetForecastGsVO that = (BudgetForecastGsVO) o;
        return Objects.equals(getAllocationChannel(), that.getAllocationChannel())
                && Objects.equals(getAllocationSeries(), that.getAllocationSeries())
                && Objects.equals(getHierarchyCode(), that.getHierarchyCode())
                && Objects.equals(getAllocationTime(), that.getAllocationTime());
    }

    /**
     * Hashes the same four fields that equals compares, so equal rows get equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getAllocationChannel(), getAllocationSeries(), getHierarchyCode(), getAllocationTime());
    }

}

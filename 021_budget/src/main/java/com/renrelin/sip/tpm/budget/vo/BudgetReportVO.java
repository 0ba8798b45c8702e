/*
 * Extends the allocation dimension DTO with per-time amounts: imported allocations and occupied
 * amounts. The balance list is computed on every getTsList call rather than read from its field.
 * Both amount lists are grouped by allocation time through the map getters.
 */
package com.renrelin.sip.tpm.budget.vo;

import com.renrelin.sip.tpm.budget.dto.BudgetAllocationDimensionDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @Classname BudgetReportVO
 * @Description 预算报表对象
 */
@Schema(title = "预算报表")
@EqualsAndHashCode(callSuper = true)
@Data
public class BudgetReportVO extends BudgetAllocationDimensionDTO{

    private String controlIds;

    @Schema(title = "版本")
    private String version;

    @Schema(title = "预算分配余额")
    private List<BudgetReportTsVO> importTsList = new ArrayList<>();

    @Schema(title = "占用")
    private List<BudgetReportTsVO> occupyTsList = new ArrayList<>();

    @Schema(title = "结余")
    private List<BudgetReportTsVO> tsList;

    public BudgetReportVO() {

    }

    /**
     * Drops entries whose time is empty or whose amount is null, and sums duplicate times; two
     * entries for time T with 100 and 50 become T mapped to 150.
     */
    public Map<String,BigDecimal> getImportTsMap(){
        return getImportTsList().stream()
                .filter(e -> StringUtils.isNotEmpty(e.getAllocationTime()) && ObjectUtils.isNotEmpty(e.getTs()))
                .collect(Collectors.toMap(BudgetReportTsVO::getAllocationTime, BudgetReportTsVO::getTs, BigDecimal::add));
    }

    public Map<String,BigDecimal> getOccupyTsMap(){
        return getOccupyTsList().stream()
                .filter(e -> StringUtils.isNotEmpty(e.getAllocationTime()) && ObjectUtils.isNotEmpty(e.getTs()))
                .collect(Collectors.toMap(BudgetReportTsVO::getAllocationTime, BudgetReportTsVO::getTs, BigDecimal::add));
    }

    /**
     * Ignores the tsList field and builds one row per import entry. Import 100 at T with
     * occupations 30 and 20 at T gives 50. A null import amount counts as 0. An occupied time with
     * no import entry yields no row. Duplicate import entries for T each subtract the full
     * occupied sum.
     */
    public List<BudgetReportTsVO> getTsList(){
        List<BudgetReportTsVO> list=new ArrayList<>();
        Map<String,BigDecimal> occupyTsMap = getOccupyTsMap();
        for (BudgetReportTsVO importTsVO : getImportTsList()) {
            list.add(new BudgetReportTsVO(importTsVO.getAllocationTime(),
                    Optional.ofNullable(importTsVO.getTs()).orElse(BigDecimal.ZERO)
                            .subtract(Optional.ofNullable(occupyTsMap.get(importTsVO.getAllocationTime())).orElse(BigDecimal.ZERO))
            ));
        }
        return list;
    }

    /**
     * A null or empty version is reported as the fixed label meaning latest version.
     */
    public String getVersion(){
        return StringUtils.isEmpty(this.version) ? "最新版本" : this.version;
    }

}

/*
 * Converts BudgetFullData aggregates to and from available, import, modified and occupy
 * time-series entities, and merges BudgetFullData rows that share chosen dimension values. Several
 * conversions copy same-named properties with Hutool BeanUtil and then set by hand the fields that
 * copy cannot fill. Grouping builds a string key per row and folds rows with equal keys through
 * BudgetFullData.sum. The component keeps no fields.
 */
package com.renrelin.sip.tpm.budget.domain.available.transition;

import cn.hutool.core.bean.BeanUtil;

import com.renrelin.sip.tpm.budget.domain.available.aggregate.BudgetFullData;
import com.renrelin.sip.tpm.budget.domain.available.entity.BudgetAvailableTs;
import com.renrelin.sip.tpm.budget.domain.importTs.entity.BudgetImportAllocationTs;
import com.renrelin.sip.tpm.budget.domain.modifiedTs.entity.BudgetModifiedTs;
import com.renrelin.sip.tpm.budget.domain.occupy.entity.BudgetOccupyTs;
import com.renrelin.sip.tpm.budget.dto.DimensionDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * 预算全量数据转换
 */
@Component
public class BudgetFullDataTransition {


    /**
     * Each row is passed to every function as a DimensionDTO, and the outputs are joined with
     * "::". For example, functions returning "D1" and "2024" give the key "D1::2024". Rows with
     * the same key are combined pairwise by BudgetFullData::sum, which replaces the duplicate-key
     * exception that toMap would otherwise throw. The order of the returned list comes from the
     * map's values, not from the input order.
     */
    public List<BudgetFullData> groupBySomeDimension(List<BudgetFullData> sourceData, Function<DimensionDTO, String>... functionList) {

        Map<String, BudgetFullData> groupMap = sourceData.stream()
                .collect(
                        Collectors.toMap(             //根据function链，获得数据key
                                item -> Arrays.stream(functionList)
                                        .map(function -> function.apply(item))
                                        .collect(Collectors.joining("::")),
                                Function.identity(),  //原样数据
                                BudgetFullData::sum));      //相同数据合并

        return new ArrayList<>(groupMap.values());
    }

    public BudgetAvailableTs fullData2AvailableTs(BudgetFullData dto) {
        BudgetAvailableTs budgetAvailableTs = new BudgetAvailableTs();
        BeanUtil.copyProperties(dto, budgetAvailableTs);
        // Set explicitly because the source holds the value in time while the target stores it in
        // allocationTime, so the name-based copy does not carry it over.
        budgetAvailableTs.setAllocationTime(dto.getTime());
        // Every row built here starts unfrozen, whatever the source holds.
        budgetAvailableTs.setFreeze(false);
        return budgetAvailableTs;
    }

    public BudgetFullData availableTs2fullData(BudgetAvailableTs dto) {
        BudgetFullData budgetFullData = new BudgetFullData();
        BeanUtil.copyProperties(dto, budgetFullData);
        return budgetFullData;
    }

    public BudgetFullData importTs2FullData(BudgetImportAllocationTs ts) {
        // All field mapping is done by the BudgetFullData constructor that takes a
        // BudgetImportAllocationTs.
        return new BudgetFullData(ts);
    }

    public BudgetFullData modifiedTs2FullData(BudgetModifiedTs dto, String type) {
        BudgetFullData budgetFullData = new BudgetFullData();
        return budgetFullData;
    }

    public BudgetOccupyTs fullData2OccupyTs(BudgetFullData dto) {
        BudgetOccupyTs budgetOccupyTs = new BudgetOccupyTs();
        BeanUtil.copyProperties(dto, budgetOccupyTs);
        return budgetOccupyTs;
    }

    /**
     * Only the control dimension id and one occupy amount are set; all other fields keep their
     * defaults. param is passed to getOccupyTs to pick which amount is copied into occupyTs.
     */
    public BudgetFullData   occupyTs2FullData(BudgetOccupyTs dto, String param) {
        BudgetFullData budgetFullData = new BudgetFullData();
        budgetFullData.setControlDimensionId(dto.getControlDimensionId());
        budgetFullData.setOccupyTs(dto.getOccupyTs(param));
        return budgetFullData;
    }
}

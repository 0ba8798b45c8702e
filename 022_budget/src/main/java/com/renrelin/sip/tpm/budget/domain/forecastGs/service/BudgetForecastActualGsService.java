/*
 * Replaces the plan-GS rows that come from a budget allocation import. Each imported GS line
 * becomes a plan-sourced row stamped with the operator. Every existing plan row for the allocation
 * dimensions touched by the import is then deleted, and the new rows are inserted in chunks. The
 * delete and the inserts are separate mapper calls made in that order.
 */
package com.renrelin.sip.tpm.budget.domain.forecastGs.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.budget.domain.forecastGs.entity.BudgetForecastActualGs;
import com.renrelin.sip.tpm.budget.domain.forecastGs.repository.BudgetForecastActualGsMapper;
import com.renrelin.sip.tpm.budget.domain.importTs.entity.BudgetImportAllocationGs;

import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * 预估/实际GS 服务
 */
@Slf4j
@Service
public class BudgetForecastActualGsService extends MyBaseService<BudgetForecastActualGsMapper, BudgetForecastActualGs> {

    /**
     * 数据来源: 预算分配导入的计划GS(实际GS为3)
     */
    public static final Integer SOURCE_TYPE_PLAN = 1;

    /**
     * 保存导入的计划GS, 同一分配维度(含时间)的计划GS以本次导入为准
     *
     * @param gsList    导入的GS
     * @param tokenUser 操作人
     */
    public void savePlanGs(List<BudgetImportAllocationGs> gsList, TokenUser tokenUser) {
        // Empty or null input returns before the delete, so an empty import never removes existing
        // plan rows.
        if (CollUtil.isEmpty(gsList)) {
            return;
        }
        List<BudgetForecastActualGs> list = gsList.stream().map(item -> {
            // The time must parse as an int; a null or non-numeric time throws
            // NumberFormatException here, before any row is deleted.
            BudgetForecastActualGs gs = new BudgetForecastActualGs(SOURCE_TYPE_PLAN, item.getAllocationDimensionId(), Integer.parseInt(item.getTime()), item.getPlanGs());
            gs.setBusinessZoneBitmap(item.getBusinessZoneBitmap());
            gs.setOperationUser(tokenUser, true);
            return gs;
        }).collect(Collectors.toList());
        // The delete is scoped by dimension only, not by time, so months missing from this import
        // are removed as well: an import covering three months of dimension 7 deletes all of
        // dimension 7's plan rows, for every month.
        List<Long> allocationDimensionIds = list.stream().map(BudgetForecastActualGs::getAllocationDimensionId).distinct().collect(Collectors.toList());
        baseMapper.delete(Wrappers.<BudgetForecastActualGs>lambdaQuery()
                .eq(BudgetForecastActualGs::getSourceType, SOURCE_TYPE_PLAN)
                .in(BudgetForecastActualGs::getAllocationDimensionId, allocationDimensionIds));
        // Inserts in chunks of 2000 to keep each batch statement bounded, e.g. 4500 rows go in as
        // 2000, 2000 and 500.
        ListUtil.split(list, 2000).forEach(baseMapper::batchSave);
    }
}

/*
 * Domain service for append forms and their detail rows. Saving writes the header, then replaces
 * all detail rows. On approval, pass adds each dimension's summed amount to existing
 * available-budget rows, creates available rows for dimensions that have none, and pushes the
 * per-dimension totals upward. availableReleaseGapTs gives back only negative totals. Both amount
 * paths group detail rows by dimension id through groupByDimensionId, so they sum the same way.
 */
package com.renrelin.sip.tpm.budget.domain.appendTs.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.toolkit.SqlHelper;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.budget.domain.allBusiness.entity.BudgetAllBusiness;
import com.renrelin.sip.tpm.budget.domain.allBusiness.repository.BudgetAllBusinessMapper;
import com.renrelin.sip.tpm.budget.domain.appendTs.entity.BudgetAppendTs;
import com.renrelin.sip.tpm.budget.domain.appendTs.repository.BudgetAppendTsMapper;
import com.renrelin.sip.tpm.budget.domain.available.entity.BudgetAvailableTs;
import com.renrelin.sip.tpm.budget.domain.available.service.BudgetAvailableTsService;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsAllocation;
import com.renrelin.sip.tpm.budget.domain.dimension.repository.BudgetDimensionsAllocationMapper;
import com.renrelin.sip.tpm.budget.domain.dimension.service.BudgetDimensionService;
import com.renrelin.sip.tpm.budget.dto.BudgetAppendSaveDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetBusinessCodeEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetPageEnums;
import com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BusinessCodeGenerator;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 预算外增补明细
 */
@Slf4j
@Service
public class BudgetAppendTsService extends MyBaseService<BudgetAppendTsMapper, BudgetAppendTs> {

    /**
     * 各业务预算单据 Mapper(详见:BudgetAllBusinessMapper)
     */
    @Resource
    private BudgetAllBusinessMapper budgetAllBusinessMapper;

    /**
     * 可用预算 服务(详见:BudgetAvailableTsService)
     */
    @Resource
    private BudgetAvailableTsService budgetAvailableTsService;

    /**
     * 预算维度 服务(详见:BudgetDimensionService)
     */
    @Resource
    private BudgetDimensionService budgetDimensionService;

    /**
     * Used by pass to read the time of dimensions that have no available row yet.
     */
    @Resource
    private BudgetDimensionsAllocationMapper budgetDimensionsAllocationMapper;

    /**
     * 保存新建/修改增补单
     *
     * @param dto 增补单页面表单dto
     * @return 保存后的预算单据
     */
    @Transactional(rollbackFor = Exception.class)
    public BudgetAllBusiness saveBudgetAllBusiness(BudgetAppendSaveDTO dto) {
        // A new header starts empty. For an existing id it is replaced by the stored record, so
        // properties the dto type lacks keep their stored values, while dto properties that are
        // null still overwrite.
        BudgetAllBusiness budgetAllBusiness = new BudgetAllBusiness();
        if (dto.getId() != null) {
            budgetAllBusiness = budgetAllBusinessMapper.selectById(dto.getId());
            Asserts.fail(budgetAllBusiness == null, "单据不存在或已删除");
            // Editing is allowed only while the form is open, revoked or rejected.
            List<String> status = List.of(BudgetStatusEnum.OPEN.getCode(), BudgetStatusEnum.REVOKE.getCode(), BudgetStatusEnum.REJECTED.getCode());
            Asserts.fail(!status.contains(budgetAllBusiness.getStatus()), "预算状态错误, 请刷新页面后进行操作");
            BeanUtils.copyProperties(dto, budgetAllBusiness);
        } else {
            // The applicant is recorded only on creation. The business code, OPEN status and
            // append type are set after copying, so the dto cannot supply them.
            dto.setApplyUser(getTokenUser());
            BeanUtils.copyProperties(dto, budgetAllBusiness);
            budgetAllBusiness.setBusinessCode(BusinessCodeGenerator.generateCode(BudgetBusinessCodeEnum.BUDGET_APPEND));
            budgetAllBusiness.setStatus(BudgetStatusEnum.OPEN.getCode());
            budgetAllBusiness.setBusinessType(BudgetPageEnums.BUDGET_APPEND.getCode());
        }
        // The operator is stamped on both the create and the edit path.
        budgetAllBusiness.setOperationUser(getTokenUser());
        budgetAllBusinessMapper.saveOrUpdate(budgetAllBusiness);
        return budgetAllBusiness;
    }

    /**
     * 保存增补单明细TS(先删后存)
     *
     * @param businessId 增补单ID
     * @param tsList     明细TS
     * @return 保存后的明细
     */
    public List<BudgetAppendTs> saveBudgetAppendTs(Long businessId, List<BudgetAppendTs> tsList) {
        // Every earlier row of this form is deleted before the new list is inserted, so passing an
        // empty list leaves the form with no rows.
        baseMapper.delete(Wrappers.<BudgetAppendTs>lambdaQuery().eq(BudgetAppendTs::getBudgetAppendId, businessId));
        this.saveBatch(tsList);
        return tsList;
    }

    /**
     * 根据增补单查询明细
     *
     * @param budgetAppendId 增补单ID
     * @return 增补单明细
     */
    public List<BudgetAppendTs> selectListByBudgetAppendId(Long budgetAppendId) {
        // Rows come back in ascending rowIndex order, matching the order of the form lines.
        return baseMapper.selectList(Wrappers.<BudgetAppendTs>lambdaQuery()
                .eq(BudgetAppendTs::getBudgetAppendId, budgetAppendId)
                .orderByAsc(BudgetAppendTs::getRowIndex));
    }

    /**
     * 释放预算(只有减少预算的数据才有额度占用)
     *
     * @param id 增补单ID
     * @return true false
     */
    public Boolean availableReleaseGapTs(Long id) {
        // Sums each dimension's rows, and only a negative total is given back. For example, rows
        // -30 and +10 total -20, so appendTs and availableTs each rise by 20, while a total of +15
        // changes nothing.
        Map<Long, List<BudgetAppendTs>> budgetAppendTsMap = groupByDimensionId(id);
        List<BudgetAvailableTs> budgetAvailableTsList = budgetAvailableTsService.queryByAllocationDimensionIds(new ArrayList<>(budgetAppendTsMap.keySet()), false);
        List<BudgetAvailableTs> updateList = new ArrayList<>();
        for (BudgetAvailableTs budgetAvailableTs : budgetAvailableTsList) {
            List<BudgetAppendTs> budgetAppendTsList = budgetAppendTsMap.get(budgetAvailableTs.getAllocationDimensionId());
            if (CollUtil.isNotEmpty(budgetAppendTsList)) {
                BigDecimal reduce = budgetAppendTsList.stream().map(BudgetAppendTs::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                if (reduce.compareTo(BigDecimal.ZERO) < 0) {
                    budgetAvailableTs.setAppendTs(Objects.isNull(budgetAvailableTs.getAppendTs()) ? reduce.abs() : budgetAvailableTs.getAppendTs().add(reduce.abs()));
                    budgetAvailableTs.setAvailableTs(budgetAvailableTs.getAvailableTs().add(reduce.abs()));
                    updateList.add(budgetAvailableTs);
                }
            }
        }
        // An empty update list counts as success without touching the database.
        return CollUtil.isEmpty(updateList) || budgetAvailableTsService.updateBatchById(updateList);
    }

    /**
     * 通过: 增补金额计入维度的可用预算, 新建的维度生成可用预算
     *
     * @param id 增补单ID
     * @return true false
     */
    public Boolean pass(Long id) {
        BudgetAllBusiness budgetAllBusiness = budgetAllBusinessMapper.selectById(id);
        getTokenUserWithBuId(budgetAllBusiness.getBusinessZoneId());
        Map<Long, List<BudgetAppendTs>> budgetAppendTsMap = groupByDimensionId(id);
        List<BudgetAvailableTs> budgetAvailableTsList = budgetAvailableTsService.queryByAllocationDimensionIds(new ArrayList<>(budgetAppendTsMap.keySet()), false);
        // Holds each dimension's total once. It marks dimensions already credited and later feeds
        // the upward transfer.
        Map<Long, BigDecimal> budgetAvailableTsMap = new HashMap<>();
        for (BudgetAvailableTs budgetAvailableTs : budgetAvailableTsList) {
            List<BudgetAppendTs> budgetAppendTsList = budgetAppendTsMap.get(budgetAvailableTs.getAllocationDimensionId());
            // The containsKey guard credits only the first available row returned for a dimension.
            // Further rows for that dimension are left unchanged but are still written back in the
            // batch below.
            if (CollUtil.isNotEmpty(budgetAppendTsList) && !budgetAvailableTsMap.containsKey(budgetAvailableTs.getAllocationDimensionId())) {
                // Example: rows +50 and -20 total 30, so appendTs and availableTs each grow by 30,
                // starting at 30 where they were null.
                BigDecimal reduce = budgetAppendTsList.stream().map(BudgetAppendTs::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                budgetAvailableTsMap.put(budgetAvailableTs.getAllocationDimensionId(), reduce);
                budgetAvailableTs.setAppendTs(Objects.isNull(budgetAvailableTs.getAppendTs()) ? reduce : budgetAvailableTs.getAppendTs().add(reduce));
                budgetAvailableTs.setAvailableTs(Objects.isNull(budgetAvailableTs.getAvailableTs()) ? reduce : budgetAvailableTs.getAvailableTs().add(reduce));
            }
        }
        if (CollUtil.isNotEmpty(budgetAvailableTsList)) {
            // The whole fetched list is written back, including rows this loop did not change.
            budgetAvailableTsService.updateBatchById(budgetAvailableTsList);
        }
        // 增补时新建的维度还没有可用预算, 按其控制维度生成
        List<Long> newDimensionIds = budgetAppendTsMap.keySet().stream().filter(item -> !budgetAvailableTsMap.containsKey(item)).collect(Collectors.toList());
        if (CollUtil.isNotEmpty(newDimensionIds)) {
            // Control dimension ids are looked up in one batch. A dimension missing from the
            // result leaves controlDimensionId null, because Map.get returns null.
            Map<Long, Long> controlDimensionIdMap = budgetDimensionService.allocationDimensionsFindControl(newDimensionIds);
            // If ids repeat, the first entity is kept, so toMap does not throw on duplicates.
            Map<Long, BudgetDimensionsAllocation> allocationMap = budgetDimensionsAllocationMapper.selectBatchIds(newDimensionIds).stream()
                    .collect(Collectors.toMap(BudgetDimensionsAllocation::getId, item -> item, (v1, v2) -> v1));
            List<BudgetAvailableTs> newAvailableTsList = new ArrayList<>();
            for (Long dimensionId : newDimensionIds) {
                BudgetDimensionsAllocation allocation = allocationMap.get(dimensionId);
                // An allocation id with no stored dimension aborts the approval.
                Asserts.fail(allocation == null, "预算维度不存在");
                BigDecimal reduce = budgetAppendTsMap.get(dimensionId).stream().map(BudgetAppendTs::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                BudgetAvailableTs availableTs = new BudgetAvailableTs();
                availableTs.setAllocationDimensionId(dimensionId);
                availableTs.setControlDimensionId(controlDimensionIdMap.get(dimensionId));
                availableTs.setAllocationTime(allocation.getTime());
                availableTs.setAppendTs(reduce);
                availableTs.setAvailableTs(reduce);
                // New rows start unfrozen, take the allocation's time and the form's business zone
                // bitmap, and hold the summed amount as both appended and available budget.
                availableTs.setFreeze(false);
                availableTs.setBusinessZoneBitmap(budgetAllBusiness.getBusinessZoneBitmap());
                newAvailableTsList.add(availableTs);
                // Recording the total here makes the upward step cover new dimensions as well.
                budgetAvailableTsMap.put(dimensionId, reduce);
            }
            budgetAvailableTsService.mySaveBatch(newAvailableTsList);
        }
        // 向上划拨
        budgetAvailableTsService.changeParentBudgetAvailableTs(budgetAvailableTsMap, budgetAllBusiness.getBudgetYear(), "append");
        // The result does not depend on the outcomes of the batch update or batch save above.
        return true;
    }

    /**
     * Detail rows and the form are deleted in one transaction.
     */
    @Transactional(rollbackFor = Exception.class)
    public Boolean deleteRelated(Long id) {
        // Detail rows are deleted first, then the header. retBool is true only when at least one
        // header row was deleted, so an unknown id returns false.
        baseMapper.delete(Wrappers.<BudgetAppendTs>lambdaQuery().eq(BudgetAppendTs::getBudgetAppendId, id));
        return SqlHelper.retBool(budgetAllBusinessMapper.deleteById(id));
    }

    /**
     * Collectors.groupingBy rejects null keys, so every detail row needs a dimension id. A form
     * with no rows gives an empty map.
     */
    private Map<Long, List<BudgetAppendTs>> groupByDimensionId(Long id) {
        return baseMapper.selectList(Wrappers.<BudgetAppendTs>lambdaQuery().eq(BudgetAppendTs::getBudgetAppendId, id))
                .stream().collect(Collectors.groupingBy(BudgetAppendTs::getDimensionId));
    }
}

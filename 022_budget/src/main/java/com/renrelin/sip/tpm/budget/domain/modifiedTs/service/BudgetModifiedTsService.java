/*
 * Manages budget adjustment documents, each made of a BudgetAllBusiness header and its
 * BudgetModifiedTs detail rows, and applies their amounts to available budgets. Saving writes the
 * header first and then replaces the whole detail set. Each budget step regroups the detail rows
 * by dimension id and sums them per allocation dimension. availableGapTs validates decreases
 * through checkTs on a copy and then deducts them. availableReleaseGapTs adds those decreases
 * back. pass applies increases and sends every dimension's net change on to
 * changeParentBudgetAvailableTs.
 */
package com.renrelin.sip.tpm.budget.domain.modifiedTs.service;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.toolkit.SqlHelper;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.tpm.budget.domain.allBusiness.entity.BudgetAllBusiness;
import com.renrelin.sip.tpm.budget.domain.allBusiness.repository.BudgetAllBusinessMapper;
import com.renrelin.sip.tpm.budget.domain.available.aggregate.BudgetFullData;
import com.renrelin.sip.tpm.budget.domain.available.entity.BudgetAvailableTs;
import com.renrelin.sip.tpm.budget.domain.available.service.BudgetAvailableTsService;
import com.renrelin.sip.tpm.budget.domain.modifiedTs.entity.BudgetModifiedTs;
import com.renrelin.sip.tpm.budget.domain.modifiedTs.repository.BudgetModifiedTsMapper;
import com.renrelin.sip.tpm.budget.domain.occupy.entity.BudgetOccupyTs;
import com.renrelin.sip.tpm.budget.domain.occupy.service.BudgetOccupyService;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingControlRules;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingControlRulesServiceImpl;
import com.renrelin.sip.tpm.budget.dto.BudgetModifiedSaveDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetBusinessCodeEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetPageEnums;
import com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum;
import com.renrelin.sip.tpm.budget.enums.ControlRulesParam;
import com.renrelin.sip.tpm.budget.utils.BigDecimalUtil;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BusinessCodeGenerator;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 预算调整单行数据
 */
@Slf4j
@Service
public class BudgetModifiedTsService extends MyBaseService<BudgetModifiedTsMapper, BudgetModifiedTs> {

    /**
     * 可用预算 服务(详见:BudgetAvailableTsService)
     */
    @Resource
    private BudgetAvailableTsService budgetAvailableTsService;

    /**
     * 各业务预算单据 Mapper(详见:BudgetAllBusinessMapper)
     */
    @Resource
    private BudgetAllBusinessMapper budgetAllBusinessMapper;

    /**
     * 预算占用 服务(详见:BudgetOccupyService)
     */
    @Resource
    private BudgetOccupyService budgetOccupyService;

    /**
     * 预算控制规则 服务(详见:BudgetSettingControlRulesServiceImpl)
     */
    @Resource
    private BudgetSettingControlRulesServiceImpl budgetSettingControlRulesService;

    /**
     * 保存新建/修改调整单
     *
     * @param dto 预算调整单页面表单dto
     * @return 保存后的预算单据
     */
    public BudgetAllBusiness saveBudgetAllBusiness(BudgetModifiedSaveDTO dto) {
        // A fresh header is used only for creation; the edit branch replaces it with the stored
        // row.
        BudgetAllBusiness budgetAllBusiness = new BudgetAllBusiness();
        if (dto.getId() != null) {
            budgetAllBusiness = budgetAllBusinessMapper.selectById(dto.getId());
            Asserts.fail(budgetAllBusiness == null, "单据不存在或已删除");
            // Edits are allowed only while the document is OPEN, REVOKE or REJECTED; any other
            // status is rejected with a refresh message.
            List<String> status = List.of(BudgetStatusEnum.OPEN.getCode(), BudgetStatusEnum.REVOKE.getCode(), BudgetStatusEnum.REJECTED.getCode());
            Asserts.fail(!status.contains(budgetAllBusiness.getStatus()), "预算状态错误, 请刷新页面后进行操作");
            // Spring BeanUtils copies every matching dto property onto the stored row, null values
            // included, so the form's values overwrite what was loaded.
            BeanUtils.copyProperties(dto, budgetAllBusiness);
        } else {
            // The applicant is set on the dto before copying so it reaches the header through
            // copyProperties; it is only set on creation.
            dto.setApplyUser(getTokenUser());
            BeanUtils.copyProperties(dto, budgetAllBusiness);
            // Code, OPEN status and adjustment business type are set after the copy so dto values
            // cannot override them.
            budgetAllBusiness.setBusinessCode(BusinessCodeGenerator.generateCode(BudgetBusinessCodeEnum.BUDGET_MODIFIED));
            budgetAllBusiness.setStatus(BudgetStatusEnum.OPEN.getCode());
            budgetAllBusiness.setBusinessType(BudgetPageEnums.BUDGET_MODIFIED.getCode());
        }
        // The operation user is refreshed on every save, create or edit.
        budgetAllBusiness.setOperationUser(getTokenUser());
        budgetAllBusinessMapper.saveOrUpdate(budgetAllBusiness);
        return budgetAllBusiness;
    }

    /**
     * 保存调整单明细TS
     *
     * @param businessId 调整单ID
     * @param tsList     明细TS
     * @return 保存后的明细
     */
    public List<BudgetModifiedTs> saveBudgetModifiedTs(Long businessId, List<BudgetModifiedTs> tsList) {
        // Delete-then-insert replaces the whole detail set; rows in tsList are saved as given, so
        // they must already carry their budgetModifiedId.
        baseMapper.delete(Wrappers.<BudgetModifiedTs>lambdaQuery().eq(BudgetModifiedTs::getBudgetModifiedId, businessId));
        this.saveBatch(tsList);

        return tsList;
    }

    /**
     * 根据调整单查询明细
     *
     * @param budgetModifiedId 调整单ID
     * @return 调整单明细
     */
    public List<BudgetModifiedTs> selectListByModifiedId(Long budgetModifiedId) {
        // Sorting by row index returns rows in the same order as entered on the form.
        return baseMapper.selectList(Wrappers.<BudgetModifiedTs>lambdaQuery()
                .eq(BudgetModifiedTs::getBudgetModifiedId, budgetModifiedId)
                .orderByAsc(BudgetModifiedTs::getRowIndex)
        );
    }

    /**
     * 占用预算
     *
     * @param id 调整单ID
     * @return true false
     */
    public Boolean availableGapTs(Long id) {
        BudgetAllBusiness budgetAllBusiness = budgetAllBusinessMapper.selectById(id);
        List<BudgetModifiedTs> budgetModifiedTsList = baseMapper.selectList(Wrappers.<BudgetModifiedTs>lambdaQuery()
                .eq(BudgetModifiedTs::getBudgetModifiedId, id)
        );
        // The map key is the row's dimension id, which is matched against each available budget's
        // allocationDimensionId below.
        Map<Long, List<BudgetModifiedTs>> budgetModifiedTsMap = budgetModifiedTsList.stream().collect(Collectors.groupingBy(BudgetModifiedTs::getDimensionId));
        // 可用预算数据
        List<BudgetAvailableTs> budgetAvailableTsList = budgetAvailableTsService.queryByAllocationDimensionIds(new ArrayList<>(budgetModifiedTsMap.keySet()), false);
        // 可用预算数据副本，用于精确检查
        List<BudgetAvailableTs> checkList = JSON.parseArray(JSON.toJSONString(budgetAvailableTsList), BudgetAvailableTs.class);
        // The check runs before any change; if it fails, nothing below is written.
        checkTs(budgetAllBusiness.getBudgetYear(), budgetModifiedTsMap, checkList);
        for (BudgetAvailableTs budgetAvailableTs : budgetAvailableTsList) {
            // 修改后的可用预算
            List<BudgetModifiedTs> budgetModifiedTes = budgetModifiedTsMap.get(budgetAvailableTs.getAllocationDimensionId());
            if (CollUtil.isNotEmpty(budgetModifiedTes)) {
                // Net per dimension, e.g. rows -300 and +100 sum to -200; with modifiedTs 50 and
                // availableTs 1000 this gives modifiedTs -150 and availableTs 800. A net increase
                // is skipped here and is applied in pass.
                BigDecimal reduce = budgetModifiedTes.stream().map(BudgetModifiedTs::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                // 只有减少预算的数据才需要进行额度占用
                if (reduce.compareTo(BigDecimal.ZERO) < 0) {
                    budgetAvailableTs.setModifiedTs(Objects.isNull(budgetAvailableTs.getModifiedTs()) ? BigDecimal.ZERO.add(reduce) : budgetAvailableTs.getModifiedTs().add(reduce));
                    budgetAvailableTs.setAvailableTs(budgetAvailableTs.getAvailableTs().add(reduce));
                    if (budgetAvailableTs.getImportGs() != null && budgetAvailableTs.getImportGs().compareTo(BigDecimal.ZERO) > 0) {
                        // Ratio is (importTs + transferTs + modifiedTs) * 100 / importGs to 2
                        // decimals, HALF_DOWN, e.g. (1000 + 0 - 200) * 100 / 1600 = 50.00; the
                        // importGs > 0 guard avoids dividing by zero.
                        budgetAvailableTs.setRatio(BigDecimalUtil.add(budgetAvailableTs.getImportTs(), budgetAvailableTs.getTransferTs(), budgetAvailableTs.getModifiedTs()).multiply(BigDecimal.valueOf(100)).divide(budgetAvailableTs.getImportGs(), 2, RoundingMode.HALF_DOWN));
                    }
                }
            }
        }
        // Every fetched row is written back, including ones left unchanged.
        return budgetAvailableTsService.updateBatchById(budgetAvailableTsList);
    }

    /**
     * 提交前的检查操作
     * 可用小于0
     * 管控后小于0（控制强、控制弱、无）
     *
     * @param budgetYear            预算年度
     * @param budgetModifiedTsMap   按维度id分组的调整明细
     * @param budgetAvailableTsList 可用预算数据
     */
    public void checkTs(String budgetYear, Map<Long, List<BudgetModifiedTs>> budgetModifiedTsMap, List<BudgetAvailableTs> budgetAvailableTsList) {
        // Errors are gathered so that all shortfalls are reported together in one failure.
        List<String> errorList = new ArrayList<>();
        List<BudgetAvailableTs> needCheckList = new ArrayList<>();
        for (BudgetAvailableTs budgetAvailableTs : budgetAvailableTsList) {
            // Any frozen budget in the list aborts the check, even one whose rows do not decrease
            // it.
            Asserts.fail(budgetAvailableTs.getFreeze(), "可用预算已冻结，不可提交");
            // 修改后的可用预算
            List<BudgetModifiedTs> budgetModifiedTes = budgetModifiedTsMap.get(budgetAvailableTs.getAllocationDimensionId());
            // 只有减少预算的数据才需要进行额度精确检查
            if (CollUtil.isNotEmpty(budgetModifiedTes)) {
                BigDecimal reduce = budgetModifiedTes.stream().map(BudgetModifiedTs::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                if (reduce.compareTo(BigDecimal.ZERO) < 0) {
                    // These mutations change the list passed in, which is why availableGapTs
                    // passes a JSON copy: without the copy, the decrease would be applied twice to
                    // the rows it saves.
                    budgetAvailableTs.setModifiedTs(Objects.isNull(budgetAvailableTs.getModifiedTs()) ? BigDecimal.ZERO.add(reduce) : budgetAvailableTs.getModifiedTs().add(reduce));
                    budgetAvailableTs.setAvailableTs(budgetAvailableTs.getAvailableTs().add(reduce));
                    BigDecimal appendTs = Objects.isNull(budgetAvailableTs.getAppendTs()) ? BigDecimal.ZERO : budgetAvailableTs.getAppendTs();
                    // 修改后的可用预算扣除追加额度后不能小于0
                    if (budgetAvailableTs.getAvailableTs().subtract(appendTs).compareTo(BigDecimal.ZERO) < 0) {
                        errorList.add(MessageFormat.format(I18nUtil.getMessage("行号:{0},可用预算金额不足"), budgetModifiedTes.stream().map(item -> item.getRowIndex() + "").collect(Collectors.joining(","))));
                    }
                    // The row is kept for the control-dimension check even if it already produced
                    // a shortfall error.
                    needCheckList.add(budgetAvailableTs);
                }
            }
        }

        // With no net decrease nothing is checked and no error can have been recorded, so the
        // method returns quietly.
        if (CollUtil.isNotEmpty(needCheckList)) {
            // 当管控规则为n，弱，不进行后续的校验
            BudgetSettingControlRules param1 = budgetSettingControlRulesService.getRulesBySettingYearAndCode(budgetYear, ControlRulesParam.CODE_1.getParamCode());
            // With rule value "n" or "weak" the control check is skipped, but shortfall errors
            // already gathered above are still raised.
            if (Arrays.asList("n", "weak").contains(param1.getValue())) {
                // Raising here still reports the shortfall errors from the loop before skipping
                // the control check.
                Asserts.fail(CollUtil.isNotEmpty(errorList), CollUtil.join(errorList, ";"));
                return;
            }
            // 超支比例
            BudgetSettingControlRules param2 = budgetSettingControlRulesService.getRulesBySettingYearAndCode(budgetYear, ControlRulesParam.CODE_2.getParamCode());
            // The rule value "110%" becomes 1.1, and "110" gives the same result; exact division
            // by 100 always terminates, so no scale is needed.
            BigDecimal ratio = new BigDecimal(param2.getValue().replace("%", "")).divide(BigDecimal.valueOf(100));
            // 下面准备对比控制维度的预算数据
            List<Long> allocationDimensionIds = needCheckList.stream().map(BudgetAvailableTs::getAllocationDimensionId).distinct().collect(Collectors.toList());
            List<Long> controlDimensionIds = budgetAvailableTsList.stream().map(BudgetAvailableTs::getControlDimensionId).distinct().collect(Collectors.toList());
            // 查询控制维度数据
            List<BudgetAvailableTs> otherBudgetAvailableTsListForControl = budgetAvailableTsService.queryByControlDimensionIdsAndFilterAllocationDimensionIds(controlDimensionIds, allocationDimensionIds);
            // 查询占用数据
            List<BudgetOccupyTs> budgetOccupyTsList = budgetOccupyService.getListByControlDimensionIds(controlDimensionIds);
            // needCheckList now holds the adjusted rows with their reduced amounts plus the other
            // rows fetched for the same control dimensions.
            needCheckList.addAll(otherBudgetAvailableTsListForControl);
            // 转换为控制维度数据
            List<BudgetFullData> budgetFullDataFromAvailableTs = budgetAvailableTsService.availableTsToBudgetFullData(needCheckList, null);
            // Occupation records are turned into the same BudgetFullData shape so they can be
            // summed with the available rows.
            List<BudgetFullData> budgetFullDataFromOccupyTsTs = budgetOccupyService.occupyTsToFullData(budgetOccupyTsList);
            // 合并转换后的数据
            budgetFullDataFromAvailableTs.addAll(budgetFullDataFromOccupyTsTs);
            // 汇总数据
            Map<Long, BudgetFullData> budgetFullDataMap = budgetFullDataFromAvailableTs.stream().collect(Collectors.toMap(BudgetFullData::getControlDimensionId, Function.identity(), BudgetFullData::sum));
            for (Map.Entry<Long, BudgetFullData> entry : budgetFullDataMap.entrySet()) {
                BudgetFullData budgetFullData = entry.getValue();
                // Fails when available times the overspend ratio is below the occupied amount,
                // e.g. 1000 * 1.1 = 1100 against 1200 occupied.
                if (budgetFullData.getAvailableTs().multiply(ratio).compareTo(budgetFullData.getOccupyTs()) < 0) {
                    errorList.add(MessageFormat.format(I18nUtil.getMessage("控制维度:{0},调整后金额小于已占用金额"), budgetFullData.getControlKeyName()));
                }
            }
            // All gathered errors, shortfalls and control failures alike, are raised together,
            // joined by ";".
            Asserts.fail(CollUtil.isNotEmpty(errorList), CollUtil.join(errorList, ";"));
        }
    }

    /**
     * 释放预算
     *
     * @param id 调整单ID
     * @return true false
     */
    public Boolean availableReleaseGapTs(Long id) {
        // This mirrors availableGapTs in reverse and does not run checkTs or look at the freeze
        // flag.
        List<BudgetModifiedTs> budgetModifiedTsList = baseMapper.selectList(Wrappers.<BudgetModifiedTs>lambdaQuery()
                .eq(BudgetModifiedTs::getBudgetModifiedId, id)
        );
        Map<Long, List<BudgetModifiedTs>> budgetModifiedTsMap = budgetModifiedTsList.stream().collect(Collectors.groupingBy(BudgetModifiedTs::getDimensionId));
        // 可用预算
        List<BudgetAvailableTs> budgetAvailableTsList = budgetAvailableTsService.queryByAllocationDimensionIds(new ArrayList<>(budgetModifiedTsMap.keySet()), false);
        for (BudgetAvailableTs budgetAvailableTs : budgetAvailableTsList) {
            // 修改后的可用预算
            List<BudgetModifiedTs> budgetModifiedTes = budgetModifiedTsMap.get(budgetAvailableTs.getAllocationDimensionId());
            if (CollUtil.isNotEmpty(budgetModifiedTes)) {
                BigDecimal reduce = budgetModifiedTes.stream().map(BudgetModifiedTs::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                // 只有减少预算的数据才需要释放占用的额度
                if (reduce.compareTo(BigDecimal.ZERO) < 0) {
                    // The absolute value undoes the held decrease, e.g. a net -200 adds 200 back
                    // to both modifiedTs and availableTs, and the ratio is then recomputed the
                    // same way.
                    budgetAvailableTs.setModifiedTs(Objects.isNull(budgetAvailableTs.getModifiedTs()) ? BigDecimal.ZERO.add(reduce.abs()) : budgetAvailableTs.getModifiedTs().add(reduce.abs()));
                    budgetAvailableTs.setAvailableTs(budgetAvailableTs.getAvailableTs().add(reduce.abs()));
                    if (budgetAvailableTs.getImportGs() != null && budgetAvailableTs.getImportGs().compareTo(BigDecimal.ZERO) > 0) {
                        budgetAvailableTs.setRatio(
                                BigDecimalUtil.add(budgetAvailableTs.getImportTs(),
                                                budgetAvailableTs.getTransferTs(),
                                                budgetAvailableTs.getModifiedTs()
                                        )
                                        .multiply(BigDecimal.valueOf(100))
                                        .divide(budgetAvailableTs.getImportGs(), 2, RoundingMode.HALF_DOWN)
                        );
                    }
                }
            }
        }
        // As in availableGapTs, every fetched row is written back.
        return budgetAvailableTsService.updateBatchById(budgetAvailableTsList);
    }


    /**
     * 通过
     *
     * @param id 调整单ID
     * @return true false
     */
    public Boolean pass(Long id) {
        BudgetAllBusiness budgetAllBusiness = budgetAllBusinessMapper.selectById(id);
        getTokenUserWithBuId(budgetAllBusiness.getBusinessZoneId());
        // 获取调整单对应的TS
        List<BudgetModifiedTs> budgetModifiedTsList = baseMapper.selectList(Wrappers.<BudgetModifiedTs>lambdaQuery()
                .eq(BudgetModifiedTs::getBudgetModifiedId, id)
        );
        // 按维度id分组
        Map<Long, List<BudgetModifiedTs>> budgetModifiedTsMap = budgetModifiedTsList.stream().collect(Collectors.groupingBy(BudgetModifiedTs::getDimensionId));
        // 获取对应的可用预算数据
        List<BudgetAvailableTs> budgetAvailableTsList = budgetAvailableTsService.queryByAllocationDimensionIds(new ArrayList<>(budgetModifiedTsMap.keySet()), false);
        // Holds each allocation dimension's net change for the parent-level update at the end.
        Map<Long, BigDecimal> budgetAvailableTsMap = new HashMap<>();
        for (BudgetAvailableTs budgetAvailableTs : budgetAvailableTsList) {
            // 修改后的可用预算
            List<BudgetModifiedTs> budgetModifiedTes = budgetModifiedTsMap.get(budgetAvailableTs.getAllocationDimensionId());
            if (CollUtil.isNotEmpty(budgetModifiedTes)) {
                BigDecimal reduce = budgetModifiedTes.stream().map(BudgetModifiedTs::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                // The net is recorded before the sign test, so decreases as well as increases
                // reach the parent update, even though only increases change the rows here.
                budgetAvailableTsMap.put(budgetAvailableTs.getAllocationDimensionId(), reduce);
                // 通过预算调整，增加的预算改如下
                if (reduce.compareTo(BigDecimal.ZERO) > 0) {
                    // Only net increases are applied at approval, because decreases were already
                    // deducted by availableGapTs.
                    budgetAvailableTs.setModifiedTs(Objects.isNull(budgetAvailableTs.getModifiedTs()) ? BigDecimal.ZERO.add(reduce) : budgetAvailableTs.getModifiedTs().add(reduce));
                    budgetAvailableTs.setAvailableTs(budgetAvailableTs.getAvailableTs().add(reduce));
                    if (budgetAvailableTs.getImportGs() != null && budgetAvailableTs.getImportGs().compareTo(BigDecimal.ZERO) > 0) {
                        budgetAvailableTs.setRatio(
                                BigDecimalUtil.add(
                                                budgetAvailableTs.getImportTs(),
                                                budgetAvailableTs.getTransferTs(),
                                                budgetAvailableTs.getModifiedTs()
                                        )
                                        .multiply(BigDecimal.valueOf(100))
                                        .divide(budgetAvailableTs.getImportGs(), 2, RoundingMode.HALF_DOWN));
                    }
                }
            }
        }
        // Local rows are saved before the parent update below.
        budgetAvailableTsService.updateBatchById(budgetAvailableTsList);
        // 向上划拨
        budgetAvailableTsService.changeParentBudgetAvailableTs(budgetAvailableTsMap, budgetAllBusiness.getBudgetYear(), "modified");
        // The method returns true once both updates finish; a failure shows only as an exception.
        return true;
    }

    /**
     * Detail rows and the header are deleted in one transaction, so an exception rolls back both
     * deletes.
     */
    @Transactional(rollbackFor = Exception.class)
    public Boolean deleteRelated(Long id) {
        baseMapper.delete(Wrappers.<BudgetModifiedTs>lambdaQuery().eq(BudgetModifiedTs::getBudgetModifiedId, id));
        // Returns true when the header delete affected at least one row.
        return SqlHelper.retBool(budgetAllBusinessMapper.deleteById(id));
    }

    /**
     * Passes straight through to the mapper query.
     */
    public List<Long> getPendingAllocationDimensionIds() {
        return baseMapper.getPendingAllocationDimensionIds();
    }

    /**
     * Passes the id list straight through to the mapper's count query.
     */
    public Integer countPendingByDimensionIds(List<Long> dimensionIds) {
        return baseMapper.countPendingByDimensionIds(dimensionIds);
    }
}

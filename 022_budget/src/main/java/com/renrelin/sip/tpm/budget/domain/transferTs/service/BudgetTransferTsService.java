/*
 * Manages budget transfer documents, each a header in the all-business table plus detail rows that
 * move an amount from an outgoing allocation dimension to an incoming one. Saving creates or
 * updates the header, and the detail rows for a header are replaced as a whole. availableGapTs
 * validates through checkTs and then deducts outgoing totals from the available budget, while
 * availableReleaseGapTs adds those totals back. pass adds incoming totals to the available budget
 * and passes the net change for each dimension on to the parent-budget adjustment. Each of these
 * three methods recomputes the ratio of a row it changes, and only when importGs is positive.
 */
package com.renrelin.sip.tpm.budget.domain.transferTs.service;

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
import com.renrelin.sip.tpm.budget.domain.occupy.entity.BudgetOccupyTs;
import com.renrelin.sip.tpm.budget.domain.occupy.service.BudgetOccupyService;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingControlRules;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingControlRulesServiceImpl;
import com.renrelin.sip.tpm.budget.domain.transferTs.entity.BudgetTransferTs;
import com.renrelin.sip.tpm.budget.domain.transferTs.repository.BudgetTransferTsMapper;
import com.renrelin.sip.tpm.budget.dto.BudgetTransferSaveDTO;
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
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
public class BudgetTransferTsService extends MyBaseService<BudgetTransferTsMapper, BudgetTransferTs> {

    @Resource
    private BudgetAllBusinessMapper budgetAllBusinessMapper;
    @Resource
    private BudgetAvailableTsService budgetAvailableTsService;
    @Resource
    private BudgetOccupyService budgetOccupyService;
    /**
     * Supplies the year-specific control rules CODE_1 and CODE_2, which checkTs reads to decide
     * whether, and how strictly, control dimensions are checked.
     */
    @Resource
    private BudgetSettingControlRulesServiceImpl budgetSettingControlRulesService;
    /**
     * With an id, the stored header is loaded and the DTO's properties are copied onto it, but
     * only while its status is OPEN, REVOKE or REJECTED; without an id, a new header is built. The
     * business code, OPEN status and BUDGET_ALLOT type are set only on creation. Any exception
     * rolls the whole save back.
     */
    @Transactional(rollbackFor = Exception.class)
    public BudgetAllBusiness saveBudgetAllBusiness(BudgetTransferSaveDTO budgetTransferSaveDTO) {
        BudgetAllBusiness budgetAllBusiness = new BudgetAllBusiness();
        if(budgetTransferSaveDTO.getId()!=null){
            budgetAllBusiness = budgetAllBusinessMapper.selectById(budgetTransferSaveDTO.getId());
            Asserts.fail(budgetAllBusiness == null, "单据不存在或已删除");
            List<String> status = List.of(BudgetStatusEnum.OPEN.getCode(), BudgetStatusEnum.REVOKE.getCode(), BudgetStatusEnum.REJECTED.getCode());
            Asserts.fail(!status.contains(budgetAllBusiness.getStatus()),"预算状态错误, 请刷新页面后进行操作");
            BeanUtils.copyProperties(budgetTransferSaveDTO,budgetAllBusiness);
        }else{
            // The apply user is set on the DTO before the copy so that the copy carries it into
            // the entity; on update the apply user comes from the DTO as received.
            budgetTransferSaveDTO.setApplyUser(getTokenUser());
            BeanUtils.copyProperties(budgetTransferSaveDTO,budgetAllBusiness);
            budgetAllBusiness.setBusinessCode(BusinessCodeGenerator.generateCode(BudgetBusinessCodeEnum.BUDGET_TRANSFER));
            budgetAllBusiness.setStatus(BudgetStatusEnum.OPEN.getCode());
            budgetAllBusiness.setBusinessType(BudgetPageEnums.BUDGET_ALLOT.getCode());
        }
        // Set after either copy, so a value in the DTO can never override the current operator.
        budgetAllBusiness.setOperationUser(getTokenUser());
        budgetAllBusinessMapper.saveOrUpdate(budgetAllBusiness);
        return budgetAllBusiness;
    }

    public List<BudgetTransferTs> saveBudgetTransferTs(Long businessId, List<BudgetTransferTs> budgetControlAllotTsList) {
        //删除id重新保存
        baseMapper.delete(Wrappers.<BudgetTransferTs>lambdaQuery().eq(BudgetTransferTs::getBudgetTransferId, businessId));
        //保存
        this.saveBatch(budgetControlAllotTsList);
        return budgetControlAllotTsList;
    }

    /**
     * Rows come back sorted by rowIndex ascending, so they keep the order in which they were
     * entered.
     */
    public List<BudgetTransferTs> selectListByTransferId(Long budgetTransferId) {
        return baseMapper.selectList(Wrappers.<BudgetTransferTs>lambdaQuery()
                .eq(BudgetTransferTs::getBudgetTransferId, budgetTransferId)
                .orderByAsc(BudgetTransferTs::getRowIndex));
    }

    public Boolean availableGapTs(Long id) {
        //查询预算转让单
        BudgetAllBusiness budgetAllBusiness = budgetAllBusinessMapper.selectById(id);

        //查询预算转让单dt
        List<BudgetTransferTs> budgetTransferTs = baseMapper.selectList(Wrappers.<BudgetTransferTs>lambdaQuery().eq(BudgetTransferTs::getBudgetTransferId, id));
        //按调出维度分类
        Map<Long, List<BudgetTransferTs>> budgetTransferTsMap = budgetTransferTs.stream().collect(Collectors.groupingBy(BudgetTransferTs::getOutDimensionId));
        //查询可用预算
        List<BudgetAvailableTs> budgetAvailableTsList = budgetAvailableTsService.queryByAllocationDimensionIds(new ArrayList<>(budgetTransferTsMap.keySet()),false);

        // The JSON round trip builds a deep copy, because checkTs subtracts the transfer from the
        // rows it is given. If the same objects were passed, the deduction below would be applied
        // a second time before the update.
        List<BudgetAvailableTs> checkList = JSON.parseArray(JSON.toJSONString(budgetAvailableTsList), BudgetAvailableTs.class);
        // Any failed check throws before any row is changed, so nothing is written when validation
        // fails.
        checkTs(budgetAllBusiness.getBudgetYear(), budgetTransferTsMap, checkList);

        //循环新增调整
        for (BudgetAvailableTs budgetAvailableTs : budgetAvailableTsList) {
            // Each outgoing dimension may have several detail rows, and their amounts are summed
            // and deducted once. For example, available 1000, transferTs null and rows of 200 and
            // 300 give transferTs -500 and available 500.
            List<BudgetTransferTs> budgetTransferTsList = budgetTransferTsMap.get(budgetAvailableTs.getAllocationDimensionId());
            if (CollUtil.isNotEmpty(budgetTransferTsList)) {
                BigDecimal reduce = budgetTransferTsList.stream().map(BudgetTransferTs::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                budgetAvailableTs.setTransferTs(budgetAvailableTs.getTransferTs() == null ? BigDecimal.ZERO.subtract(reduce) : budgetAvailableTs.getTransferTs().subtract(reduce));
                budgetAvailableTs.setAvailableTs(budgetAvailableTs.getAvailableTs().subtract(reduce));
                // The guard keeps a zero or missing importGs out of the divisor. The ratio is
                // (importTs + transferTs + modifiedTs) × 100 / importGs at 2 decimals, HALF_DOWN;
                // importTs 800, transferTs -500, modifiedTs 0 and importGs 1000 give 30.00.
                if(budgetAvailableTs.getImportGs()!=null && budgetAvailableTs.getImportGs().compareTo(BigDecimal.ZERO)>0){
                    budgetAvailableTs.setRatio(BigDecimalUtil.add(budgetAvailableTs.getImportTs(), budgetAvailableTs.getTransferTs(),budgetAvailableTs.getModifiedTs()).multiply(BigDecimal.valueOf(100)).divide(budgetAvailableTs.getImportGs(), 2, RoundingMode.HALF_DOWN));
                }
            }
        }
        // The result is the batch update's result; rows whose dimension had no detail rows are
        // written back unchanged.
        return budgetAvailableTsService.updateBatchById(budgetAvailableTsList);
    }

    /**
     * Mutates the rows it is given by applying the outgoing deductions, and collects every error
     * so that they are all raised together. Frozen available rows fail immediately, before any
     * other check.
     */
    public void checkTs(String budgetYear, Map<Long, List<BudgetTransferTs>> budgetTransferTsMap, List<BudgetAvailableTs> budgetAvailableTsList) {
        List<String> errorList = new ArrayList<>();
        List<BudgetAvailableTs> needCheckList = new ArrayList<>();
        for (BudgetAvailableTs budgetAvailableTs : budgetAvailableTsList) {
            Asserts.fail(budgetAvailableTs.getFreeze(), "可用预算已冻结，不可提交");
            List<BudgetTransferTs> budgetTransferTsList = budgetTransferTsMap.get(budgetAvailableTs.getAllocationDimensionId());
            if (CollUtil.isNotEmpty(budgetTransferTsList)) {
                //校验金额
                BigDecimal reduce = budgetTransferTsList.stream().map(BudgetTransferTs::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                // The deduction matches availableGapTs, so the checks see the budget as it would
                // be after submission.
                budgetAvailableTs.setTransferTs(budgetAvailableTs.getTransferTs() == null?BigDecimal.ZERO.subtract(reduce):budgetAvailableTs.getTransferTs().subtract(reduce));
                budgetAvailableTs.setAvailableTs(budgetAvailableTs.getAvailableTs().subtract(reduce));
                BigDecimal appendTs = budgetAvailableTs.getAppendTs()==null?BigDecimal.ZERO:budgetAvailableTs.getAppendTs();
                // The appended amount is held back from availability. For example, available 500
                // after deduction and appendTs 600 give -100, and an error naming the row numbers
                // of that dimension, such as "1,3".
                if(budgetAvailableTs.getAvailableTs().subtract(appendTs).compareTo(BigDecimal.ZERO)<0){
                    errorList.add(MessageFormat.format(I18nUtil.getMessage("行号:{0},可用预算金额不足"), budgetTransferTsList.stream().map(item -> item.getRowIndex() + "").collect(Collectors.joining(","))));
                }

                // Only rows touched by the transfer are checked further, so errors here come only
                // from those rows.
                needCheckList.add(budgetAvailableTs);
            }
        }

        // When no row is touched, errorList is also empty, and the method returns without reading
        // any rule.
        if (CollUtil.isNotEmpty(needCheckList)) {
            List<String> availableTsRuleValue = Arrays.asList("n", "weak");
            BudgetSettingControlRules code1Rule = budgetSettingControlRulesService.getRulesBySettingYearAndCode(budgetYear, ControlRulesParam.CODE_1.getParamCode());
            // When the first control rule is "n" or "weak", the control check is skipped, but the
            // shortfall errors collected in the first loop are still raised.
            if (availableTsRuleValue.contains(code1Rule.getValue())) {
                //不校验
                Asserts.fail(CollUtil.isNotEmpty(errorList), CollUtil.join(errorList, ";"));
                // Returning here skips the control-dimension comparison entirely.
                return;
            }
            // CODE_2 holds a percentage string; removing "%" and dividing by 100 turns "80%" into
            // 0.8, and dividing a finite decimal by 100 is always exact.
            BudgetSettingControlRules code2Rule = budgetSettingControlRulesService.getRulesBySettingYearAndCode(budgetYear, ControlRulesParam.CODE_2.getParamCode());
            //需要校验,获取同控制维度的可用预算
            BigDecimal ratio = new BigDecimal(code2Rule.getValue().replace("%", "")).divide(BigDecimal.valueOf(100));
            // The allocation dimensions come from every given row, so the query returns only the
            // rows outside this transfer and the adjusted copies are not counted twice.
            List<Long> allocationDimensionIds = budgetAvailableTsList.stream().map(BudgetAvailableTs::getAllocationDimensionId).distinct().collect(Collectors.toList());
            List<Long> controlDimensionIds = budgetAvailableTsList.stream().map(BudgetAvailableTs::getControlDimensionId).distinct().collect(Collectors.toList());
            List<BudgetAvailableTs> otherBudgetAvailableTsListForControl = budgetAvailableTsService.queryByControlDimensionIdsAndFilterAllocationDimensionIds(controlDimensionIds, allocationDimensionIds);
            // Occupations are read for the same control dimensions so that they can be set against
            // the adjusted availability.
            List<BudgetOccupyTs> budgetOccupyTsList = budgetOccupyService.getListByControlDimensionIds(controlDimensionIds);
            //调整完的可用预算
            needCheckList.addAll(otherBudgetAvailableTsListForControl);
            // Available and occupied amounts are both turned into BudgetFullData and combined into
            // one list before grouping.
            List<BudgetFullData> budgetFullDataFromAvailableTs = budgetAvailableTsService.availableTsToBudgetFullData(needCheckList, null);
            List<BudgetFullData> budgetFullDataFromOccupyTsTs = budgetOccupyService.occupyTsToFullData(budgetOccupyTsList);
            budgetFullDataFromAvailableTs.addAll(budgetFullDataFromOccupyTsTs);

            // Rows that share a control dimension are merged through BudgetFullData::sum, giving
            // one total for each control dimension.
            Map<Long, BudgetFullData> budgetFullDataMap = budgetFullDataFromAvailableTs.stream().collect(Collectors.toMap(BudgetFullData::getControlDimensionId, Function.identity(), BudgetFullData::sum));
            for (Map.Entry<Long, BudgetFullData> entry : budgetFullDataMap.entrySet()) {
                BudgetFullData budgetFullData = entry.getValue();
                // For example, available 1000 at ratio 0.8 allows 800, so an occupied amount of
                // 900 records an error for that control key.
                if (budgetFullData.getAvailableTs().multiply(ratio).compareTo(budgetFullData.getOccupyTs()) < 0) {
                    errorList.add(MessageFormat.format(I18nUtil.getMessage("控制维度:{0},调整后金额小于已占用金额"), budgetFullData.getControlKeyName()));
                }
            }

            // Shortfall errors from the first loop and control errors are joined with ";" into a
            // single failure.
            Asserts.fail(CollUtil.isNotEmpty(errorList), CollUtil.join(errorList, ";"));
        }
    }

    //Gap释放
    public Boolean availableReleaseGapTs(Long id) {
        //查询预算转让单dt
        List<BudgetTransferTs> budgetTransferTs = baseMapper.selectList(Wrappers.<BudgetTransferTs>lambdaQuery().eq(BudgetTransferTs::getBudgetTransferId, id));
        //按调出维度分类
        Map<Long, List<BudgetTransferTs>> budgetTransferTsMap = budgetTransferTs.stream().collect(Collectors.groupingBy(BudgetTransferTs::getOutDimensionId));
        //查询可用预算
        List<BudgetAvailableTs> budgetAvailableTsList = budgetAvailableTsService.queryByAllocationDimensionIds(new ArrayList<>(budgetTransferTsMap.keySet()),false);
        //循环新增调整
        for (BudgetAvailableTs budgetAvailableTs : budgetAvailableTsList) {
            List<BudgetTransferTs> budgetTransferTsList = budgetTransferTsMap.get(budgetAvailableTs.getAllocationDimensionId());
            if (CollUtil.isNotEmpty(budgetTransferTsList)) {
                //释放调出金额
                BigDecimal reduce = budgetTransferTsList.stream().map(BudgetTransferTs::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                budgetAvailableTs.setTransferTs(budgetAvailableTs.getTransferTs() == null?BigDecimal.ZERO.add(reduce):budgetAvailableTs.getTransferTs().add(reduce));
                budgetAvailableTs.setAvailableTs(budgetAvailableTs.getAvailableTs().add(reduce));

                if(budgetAvailableTs.getImportGs()!=null && budgetAvailableTs.getImportGs().compareTo(BigDecimal.ZERO)>0){
                    budgetAvailableTs.setRatio(BigDecimalUtil.add(budgetAvailableTs.getImportTs(), budgetAvailableTs.getTransferTs(),budgetAvailableTs.getModifiedTs()).multiply(BigDecimal.valueOf(100)).divide(budgetAvailableTs.getImportGs(), 2, RoundingMode.HALF_DOWN));
                }
            }
        }
        return budgetAvailableTsService.updateBatchById(budgetAvailableTsList);
    }

    /**
     * Only the available rows of incoming dimensions are changed here. Outgoing dimensions enter
     * only the map of net changes passed to the parent adjustment. The method returns true
     * whenever no exception is thrown.
     */
    public Boolean pass(Long id) {
        //查询预算转让单
        BudgetAllBusiness budgetAllBusiness = budgetAllBusinessMapper.selectById(id);
        // Its return value is not used.
        getTokenUserWithBuId(budgetAllBusiness.getBusinessZoneId());

        //查询预算转让单dt
        List<BudgetTransferTs> budgetTransferTs = baseMapper.selectList(Wrappers.<BudgetTransferTs>lambdaQuery().eq(BudgetTransferTs::getBudgetTransferId, id));
        //按调入维度分类
        Map<Long, List<BudgetTransferTs>> budgetTransferTsMapByInDimensionId = budgetTransferTs.stream().collect(Collectors.groupingBy(BudgetTransferTs::getInDimensionId));
        //按调出维度分类
        Map<Long, List<BudgetTransferTs>> budgetTransferTsMapByOutDimensionId = budgetTransferTs.stream().collect(Collectors.groupingBy(BudgetTransferTs::getOutDimensionId));
        //查询可用预算
        List<BudgetAvailableTs> budgetAvailableTsList = budgetAvailableTsService.queryByAllocationDimensionIds(new ArrayList<>(budgetTransferTsMapByInDimensionId.keySet()),false);

        //dimensionId,ts
        Map<Long, BigDecimal> budgetAvailableTsMap = new HashMap<>();
        //循环新增调整
        for (BudgetAvailableTs budgetAvailableTs : budgetAvailableTsList) {
            List<BudgetTransferTs> budgetTransferTsList = budgetTransferTsMapByInDimensionId.get(budgetAvailableTs.getAllocationDimensionId());
            if (CollUtil.isNotEmpty(budgetTransferTsList)) {
                //调入金额
                BigDecimal reduce = budgetTransferTsList.stream().map(BudgetTransferTs::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                // Records the incoming total for each dimension, which the outgoing loop below
                // then nets against.
                budgetAvailableTsMap.put(budgetAvailableTs.getAllocationDimensionId(), reduce);
                budgetAvailableTs.setTransferTs(budgetAvailableTs.getTransferTs() == null?BigDecimal.ZERO.add(reduce):budgetAvailableTs.getTransferTs().add(reduce));
                budgetAvailableTs.setAvailableTs(budgetAvailableTs.getAvailableTs().add(reduce));
                if(budgetAvailableTs.getImportGs()!=null && budgetAvailableTs.getImportGs().compareTo(BigDecimal.ZERO)>0){
                    budgetAvailableTs.setRatio(BigDecimalUtil.add(budgetAvailableTs.getImportTs(), budgetAvailableTs.getTransferTs(),budgetAvailableTs.getModifiedTs()).multiply(BigDecimal.valueOf(100)).divide(budgetAvailableTs.getImportGs(), 2, RoundingMode.HALF_DOWN));
                }
            }
        }

        //调出金额记为负数
        for (Map.Entry<Long, List<BudgetTransferTs>> entry : budgetTransferTsMapByOutDimensionId.entrySet()) {
            // For example, dimension A receiving 300 and sending 100 ends at 200, and a dimension
            // B that only sends 500 ends at -500.
            BigDecimal reduce = entry.getValue().stream().map(BudgetTransferTs::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
            // If a dimension is both a source and a target, the negated outgoing total is added to
            // the incoming amount stored earlier, leaving the net change for that key.
            budgetAvailableTsMap.merge(entry.getKey(), reduce.negate(), BigDecimal::add);
        }


        // The rows are written before the parent adjustment, and the update's result is ignored.
        budgetAvailableTsService.updateBatchById(budgetAvailableTsList);
        // Passes the net change for each dimension, the header's budget year and the type
        // "transfer" on to the parent-budget adjustment.
        budgetAvailableTsService.changeParentBudgetAvailableTs(budgetAvailableTsMap, budgetAllBusiness.getBudgetYear(), "transfer");
        return true;
    }

    /**
     * Deletes the detail rows first and then the header, in one transaction, so a failure leaves
     * both in place. It returns true only when the header delete affected at least one row.
     */
    @Transactional(rollbackFor = Exception.class)
    public Boolean deleteRelated(Long id) {
        //删除预算转让单dt
        baseMapper.delete(Wrappers.<BudgetTransferTs>lambdaQuery().eq(BudgetTransferTs::getBudgetTransferId, id));
        //删除预算转让单
        return SqlHelper.retBool(budgetAllBusinessMapper.deleteById(id));
    }

    /**
     * Delegates directly to the mapper's own query, with no further filtering here.
     */
    public List<Long> getPendingAllocationDimensionIds() {
        return baseMapper.getPendingAllocationDimensionIds();
    }
}

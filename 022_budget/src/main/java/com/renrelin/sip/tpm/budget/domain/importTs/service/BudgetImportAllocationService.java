/*
 * Turns imported budget allocation bills into available-amount rows, and also validates, freezes,
 * deletes, reads and exports them. Each bill is a BudgetAllBusiness record whose TS and GS detail
 * rows are keyed by the bill id. pass approves a bill: it merges the imported TS with the
 * historical available rows of the same allocation dimensions, rebalances the parent bill's output
 * rows, may open waiting child bills, computes TS-to-GS ratios and saves the result. checkTs runs
 * before submission: prepareCheckContext loads one CheckTsContext, then fixed-order steps read and
 * change its lists and add messages to its error list instead of throwing. Hierarchy lookups in
 * both paths go through slash-separated code chains handled by getHierarchyChild and
 * getHierarchyParent.
 */
package com.renrelin.sip.tpm.budget.domain.importTs.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.vo.CalendarVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.dto.SysBusinessToDoListDto;
import com.renrelin.sip.sys.enums.SysBusinessToDoListOperationEnum;
import com.renrelin.sip.sys.enums.SysBusinessToDoListTypeEnum;
import com.renrelin.sip.sys.vo.SysUserVO;
import com.renrelin.sip.tpm.budget.domain.allBusiness.entity.BudgetAllBusiness;
import com.renrelin.sip.tpm.budget.domain.allBusiness.repository.BudgetAllBusinessMapper;
import com.renrelin.sip.tpm.budget.domain.allBusiness.service.BudgetAllBusinessService;
import com.renrelin.sip.tpm.budget.domain.available.aggregate.BudgetFullData;
import com.renrelin.sip.tpm.budget.domain.available.entity.BudgetAvailableTs;
import com.renrelin.sip.tpm.budget.domain.available.service.BudgetAvailableTsService;
import com.renrelin.sip.tpm.budget.domain.available.transition.BudgetFullDataTransition;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsAllocation;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsControl;
import com.renrelin.sip.tpm.budget.domain.dimension.handler.DimensionHandlerStrategy;
import com.renrelin.sip.tpm.budget.domain.dimension.repository.BudgetDimensionsAllocationMapper;
import com.renrelin.sip.tpm.budget.domain.dimension.repository.BudgetDimensionsControlMapper;
import com.renrelin.sip.tpm.budget.domain.dimension.service.BudgetDimensionService;
import com.renrelin.sip.tpm.budget.domain.importTs.entity.BudgetImportAllocationGs;
import com.renrelin.sip.tpm.budget.domain.importTs.entity.BudgetImportAllocationTs;
import com.renrelin.sip.tpm.budget.domain.importTs.importData.BudgetImportData;
import com.renrelin.sip.tpm.budget.domain.importTs.repository.BudgetImportAllocationGsMapper;
import com.renrelin.sip.tpm.budget.domain.importTs.repository.BudgetImportAllocationTsMapper;
import com.renrelin.sip.tpm.budget.domain.occupy.entity.BudgetOccupyTs;
import com.renrelin.sip.tpm.budget.domain.occupy.service.BudgetOccupyService;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingControlRules;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingHierarchy;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingControlRulesServiceImpl;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingHierarchyServiceImpl;
import com.renrelin.sip.tpm.budget.dto.AllocationImportDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionListDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionsDataDTO;
import com.renrelin.sip.tpm.budget.dto.query.BudgetImportDataQueryDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetBusinessCodeEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetPageEnums;
import com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.tpm.budget.utils.BigDecimalUtil;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableVO;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionsTsVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSelectorVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingHierarchyVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import static com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum.OPEN;
import static com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum.REJECTED;
import static com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum.REVOKE;
import static com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum.WAITING;
import static com.renrelin.sip.tpm.budget.enums.ControlRulesParam.CODE_1;
import static com.renrelin.sip.tpm.budget.enums.ControlRulesParam.CODE_2;
import static com.renrelin.sip.tpm.budget.enums.ControlRulesParam.CODE_6;
import static com.renrelin.sip.tpm.budget.enums.ControlRulesParam.CODE_8;
import static java.math.BigDecimal.ZERO;

/**
 * Implements TokenService, whose getTokenUser supplies the operation user stamped on the available
 * rows saved in pass and on the child bills created by generateToBeAllocation.
 */
@Slf4j
@Service
public class BudgetImportAllocationService implements TokenService {

    @Resource
    private BudgetImportAllocationGsMapper budgetImportAllocationGsMapper;
    @Resource
    private BudgetImportAllocationTsMapper budgetImportAllocationTsMapper;
    @Resource
    private BudgetAvailableTsService budgetAvailableTsService;
    /**
     * Control rules are fetched by budget year and a ControlRulesParam code; this class reads
     * their string value, comparing it with "Y", "N", "n" or "weak", or parsing it as a
     * percentage.
     */
    @Resource
    private BudgetSettingControlRulesServiceImpl budgetSettingControlRulesService;
    @Resource
    private BudgetFullDataTransition budgetFullDataTransition;
    @Resource
    private BudgetAllBusinessMapper budgetAllBusinessMapper;
    @Resource
    private BudgetAllBusinessService budgetAllBusinessService;
    @Resource
    private BudgetDimensionService budgetDimensionService;
    @Resource
    private BudgetDimensionsAllocationMapper budgetDimensionsAllocationMapper;
    @Resource
    private BudgetDimensionsControlMapper budgetDimensionsControlMapper;
    @Resource
    private SettingRelatedClient settingRelatedClient;
    @Resource
    private BudgetSettingHierarchyServiceImpl budgetSettingHierarchyService;
    @Resource
    private BudgetOccupyService budgetOccupyService;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private DimensionHandlerStrategy dimensionHandlerStrategy;
    @Resource
    private SysClient sysClient;


    /**
     * Approves bill id in one transaction that rolls back on any exception, so the parent output
     * update, the removal of earlier waiting bills, the new child bills and the saved available
     * rows are committed together or not at all. The steps run in a fixed order: set the business
     * zone, load detail and history, capture adjustment and transfer amounts before frozen rows
     * are reset, convert and merge, filter past months, handle full cover, rebalance the parent,
     * compute ratios, then freeze and save.
     */
    @Transactional(rollbackFor = Exception.class)
    public void pass(Long id) {
        BudgetAllBusiness budgetAllBusiness = budgetAllBusinessMapper.selectById(id);
        // A missing bill only logs and returns, so nothing is written and the caller sees a normal
        // return.
        if (budgetAllBusiness == null) {
            log.error("id={} 的预算业务数据不存在", id);
            return;
        }
        LocalDate applyDate = budgetAllBusiness.getApplyTime().toLocalDate();
        // The bill's own business zone becomes both the read zone and the write zone, and the
        // ignore flag is removed. This happens before any detail query, so every later read of
        // these context keys sees this bill's zone.
        ServiceContext.getContext().set("readBusinessZoneIds", budgetAllBusiness.getBusinessZoneId());
        ServiceContext.getContext().set("writeBusinessZoneId", budgetAllBusiness.getBusinessZoneId());
        ServiceContext.getContext().remove("ignoreBusinessZone");
        // 是否全量覆盖
        Boolean isAllCover = budgetAllBusiness.getIsAllCover();
        //根据id查询明细数据
        List<BudgetImportAllocationTs> tsAllocationList = budgetImportAllocationTsMapper.queryListByAllocationId(id);
        List<BudgetImportAllocationGs> gsAllocationList = budgetImportAllocationGsMapper.queryListByAllocationId(id);
        // Plan GS per GS row id, keeping the first value when an id repeats. Each TS row later
        // takes its planGs through its gsId, and a TS row whose gsId has no entry gets null.
        Map<Long, BigDecimal> gsIdToPlanGsMap = gsAllocationList.stream().collect(Collectors.toMap(BudgetImportAllocationGs::getId, BudgetImportAllocationGs::getPlanGs, (v1, v2) -> v1));
        //查询上次审批通过的数据
        BudgetAllBusiness lastApprovedBudgetBusiness = budgetAllBusinessMapper.getLastApprovalData(budgetAllBusiness);
        /**
         * 查询出当前提交数据和上次通过数据本次投放涉及的业务对象
         */
        List<Long> currentAllocationDimensionIds = tsAllocationList.stream().map(BudgetImportAllocationTs::getAllocationDimensionId).distinct().collect(Collectors.toList());
        // 上次审批通过的数据 预期需要包含
        if (lastApprovedBudgetBusiness != null && isAllCover) {
            // In a full cover, the dimensions of the last approved bill are added so that their
            // historical available rows are also loaded and folded into the result, even when this
            // import leaves them out. The list may now hold repeats, which the HashSet used for
            // the dimension lookup drops.
            currentAllocationDimensionIds.addAll(budgetImportAllocationTsMapper.queryAllocationDimensionIds(Collections.singletonList(lastApprovedBudgetBusiness.getId())));
        }
        //查询可用额度数据
        List<BudgetAvailableTs> historicalAvailableTsList = budgetAvailableTsService.queryByAllocationDimensionIds(currentAllocationDimensionIds, false);
        // 历史冻结数据, 自动调整自动调拨数据占用
        BudgetSettingControlRules adjustTransferCoverRule = budgetSettingControlRulesService.getRulesBySettingYearAndCode(budgetAllBusiness.getBudgetYear(), CODE_6.getParamCode());
        // This map stays empty unless the CODE_6 rule value is "Y". In that case each historical
        // dimension id maps to its modified TS plus transfer TS, summed from zero through
        // BigDecimalUtil.add; for example modified 30 and transfer 20 give 50. The map is filled
        // before the frozen rows are reset below, so it keeps the pre-reset amounts that the
        // parent rebalance later adds back.
        Map<Long, BigDecimal> dimensionIdToAdjustTransferMap = new HashMap<>();
        if ("Y".equals(adjustTransferCoverRule.getValue())) {
            dimensionIdToAdjustTransferMap = historicalAvailableTsList.stream().collect(Collectors.toMap(BudgetAvailableTs::getAllocationDimensionId, item -> BigDecimalUtil.add(ZERO, item.getModifiedTs(), item.getTransferTs())));
        }
        // Only frozen historical rows are reset, and the CODE_6 rule is passed so resetAvaliableTs
        // can apply it; unfrozen rows keep their amounts.
        historicalAvailableTsList.forEach(item -> {
            // 历史Freeze的,在本次调整补充后效后可用额度需要扣除对应调整补充额度及调拨额度
            if (item.getFreeze()) {
                item.resetAvaliableTs(adjustTransferCoverRule);
            }
        });
        // GS dimension ids are appended only after the available-row query, so they take part in
        // the dimension lookup below but bring in no historical rows.
        currentAllocationDimensionIds.addAll(gsAllocationList.stream().map(BudgetImportAllocationGs::getAllocationDimensionId).distinct().collect(Collectors.toList()));
        //查询维度信息
        List<BudgetDimensionsAllocation> dimensionAllocations = budgetDimensionsAllocationMapper.selectBatchIds(new HashSet<>(currentAllocationDimensionIds));
        // Shared id-to-dimension lookup. It attaches dimensions to GS, TS and historical rows,
        // matches dimension keys in the full-cover gap sum, and decides which saved rows are
        // frozen.
        Map<Long, BudgetDimensionsAllocation> dimensionAllocationMap = dimensionAllocations.stream().collect(Collectors.toMap(BudgetDimensionsAllocation::getId, Function.identity(), (v1, v2) -> v1));

        /**
         * 给Gs设置维度
         */
        gsAllocationList.forEach(item -> item.setBudgetDimensionsAllocation(dimensionAllocationMap.get(item.getAllocationDimensionId())));
        /**
         * 将导入Ts数据设置为budgetDimensionsAllocation和PlanGs对应的字段
         */
        tsAllocationList.forEach(item -> {
            // Both fields must be set before conversion, because importTsToBudgetFullData builds
            // full data from the TS rows as they stand.
            item.setPlanGs(gsIdToPlanGsMap.get(item.getGsId()));
            item.setBudgetDimensionsAllocation(dimensionAllocationMap.get(item.getAllocationDimensionId()));
        });
        // Import rows become full data whose control dimensions are resolved or created for the
        // bill's year, template and version type.
        List<BudgetFullData> budgetFullDataList = importTsToBudgetFullData(tsAllocationList, budgetAllBusiness.getBudgetYear(),
                budgetAllBusiness.getBudgetTemplate(), budgetAllBusiness.getBudgetOwner(), budgetAllBusiness.getVersionType());
        // Historical rows are converted with the same dimension map and appended, so the merge
        // below adds the imported amounts to what each dimension already held.
        if (CollUtil.isNotEmpty(historicalAvailableTsList)) {
            List<BudgetFullData> historicalFullDataList = budgetAvailableTsService.availableTsToBudgetFullData(historicalAvailableTsList, dimensionAllocationMap);
            budgetFullDataList.addAll(historicalFullDataList);
        }
        // 是否可以逆向调整
        BudgetSettingControlRules budgetSettingControlRules = budgetSettingControlRulesService.getRulesBySettingYearAndCode(budgetAllBusiness.getBudgetYear(), CODE_8.getParamCode());
        // When the CODE_8 rule value is "N" and the budget year equals the year of the apply date,
        // rows whose allocation time lies before the apply date's fiscal month are dropped. The
        // historical rows appended above are filtered too.
        if ("N".equals(budgetSettingControlRules.getValue()) && StringUtils.equals(budgetAllBusiness.getBudgetYear(), Integer.toString(applyDate.getYear()))) {
            CalendarVO calendarByLocalDate = FeignUtil.data(settingRelatedClient.getCalendarByLocalDate(applyDate));
            int year = applyDate.getYear();
            // The fiscal month code from the calendar service is used when present; otherwise the
            // calendar month of the apply date is used.
            int month = (calendarByLocalDate == null || StringUtils.isEmpty(calendarByLocalDate.getFiscalMonthCode())) ?
                    applyDate.getMonthValue() : Integer.parseInt(calendarByLocalDate.getFiscalMonthCode());
            // Year and month combined as a number: 2024 with fiscal month 3 gives 202403, so a row
            // with allocation time "202402" is removed and "202403" is kept. Allocation times must
            // parse as integers here.
            int currentMonth = year * 100 + month;
            budgetFullDataList = budgetFullDataList.stream().filter(item -> {
                int fiscalMonth = Integer.parseInt(item.getAllocationTime());
                return fiscalMonth >= currentMonth;
            }).collect(Collectors.toList());
        }
        // This return happens before any write, so a bill whose rows were all filtered out changes
        // no parent rows, deletes no waiting bills and saves nothing. Otherwise the rows are next
        // merged by allocation dimension id through BudgetFullData::sum, so an imported row and
        // the historical row of the same dimension become one.
        if (CollUtil.isEmpty(budgetFullDataList)) {
            log.error("id={} 的导入TS数据不存在或已被过滤", id);
            return;
        }
        // 明细数据未合并,先按分配维度对FullData进行合并
        Collection<BudgetFullData> mergedBudgetFullData = budgetFullDataList.stream().collect(
                        Collectors.toMap(BudgetFullData::getAllocationDimensionId, Function.identity(), BudgetFullData::sum))
                .values();

        // Hierarchy codes that receive a new waiting child bill in a full cover. The available
        // rows saved for dimensions in those hierarchies are frozen at the end.
        List<String> todoHierarchyCodes = new ArrayList<>();
        // A full cover deletes the unfinished bills under the last approved bill, then opens new
        // waiting child bills for hierarchies whose setting asks for downward allocation.
        if (isAllCover) {
            // 全量, 则需要删除对应待提交数据
            deleteLastWaitingBusiness(lastApprovedBudgetBusiness);
            todoHierarchyCodes.addAll(generateToBeAllocation(tsAllocationList, gsAllocationList, budgetAllBusiness));
        }
        // 基于投放TS数据修改上级可用额度
        if (StringUtils.isNotBlank(budgetAllBusiness.getParentBusinessCode())) {
            // A bill with a parent business code is a child allocation. The parent bill is found
            // by that code, and only the dimensions the parent assigned to this bill's hierarchy
            // code are loaded.
            BudgetAllBusiness parentBusiness = budgetAllBusinessMapper.selectOne(Wrappers.<BudgetAllBusiness>lambdaQuery().eq(BudgetAllBusiness::getBusinessCode, budgetAllBusiness.getParentBusinessCode()));
            List<Long> parentOutputDimensionIds = budgetImportAllocationTsMapper.queryAllocationDimensionIdsByAllocationIdAndHierarchyCodes(Collections.singletonList(parentBusiness.getId()), Collections.singletonList(budgetAllBusiness.getHierarchyCode()));
            // 查询父级出账数据及可用数据
            List<BudgetAvailableTs> parentAvailableTsList = budgetAvailableTsService.queryByAllocationDimensionIds(parentOutputDimensionIds, false);
            // Parent rows get their dimensions attached before the loop compares their allocation
            // key without hierarchy code against the import rows.
            List<BudgetDimensionsAllocation> parentDimensionAllocations = budgetDimensionsAllocationMapper.selectBatchIds(parentAvailableTsList.stream().map(BudgetAvailableTs::getAllocationDimensionId).collect(Collectors.toList()));
            Map<Long, BudgetDimensionsAllocation> parentDimensionAllocationMap = parentDimensionAllocations.stream().collect(Collectors.toMap(BudgetDimensionsAllocation::getId, Function.identity(), (v1, v2) -> v1));
            // Each parent output row is rebalanced. Available becomes available + totalOutputTs +
            // adjustTransferGap − current plan TS, and output becomes output + plan TS −
            // totalOutputTs. For example, available 100, a previous output of 80, a gap of 0 and a
            // new plan of 120 give available 60 and output 120, so only the increase of 40 is
            // taken from the parent.
            for (BudgetAvailableTs parentAvailableTs : parentAvailableTsList) {
                parentAvailableTs.setBudgetDimensionsAllocation(parentDimensionAllocationMap.get(parentAvailableTs.getAllocationDimensionId()));
                BigDecimal totalOutputTs;
                BigDecimal adjustTransferGap;
                // Without full cover, only this import's matching dimensions are replaced, so the
                // amount given back is the import TS those dimensions held before. Parent rows
                // that no import row matches are skipped and keep their values.
                if (!isAllCover) {
                    List<Long> currentDimensionIds = tsAllocationList.stream().filter(item -> item.getAllocationKeyWithOutHierarchyCode().equals(parentAvailableTs.getAllocationKeyWithOutHierarchyCode())).map(BudgetImportAllocationTs::getAllocationDimensionId).collect(Collectors.toList());
                    if (CollUtil.isEmpty(currentDimensionIds)) continue;
                    // 实际本次出账金额 非全量时 是本次投放明细对应的历史出账
                    totalOutputTs = historicalAvailableTsList.stream().filter(item -> currentDimensionIds.contains(item.getAllocationDimensionId())).map(BudgetAvailableTs::getImportTs).reduce(ZERO, BigDecimal::add);
                    // The captured adjustment and transfer amounts are summed only for those same
                    // dimensions. When the CODE_6 rule is not "Y" the map is empty and the gap is
                    // zero.
                    adjustTransferGap = dimensionIdToAdjustTransferMap.entrySet().stream().filter(item -> currentDimensionIds.contains(item.getKey())).map(Map.Entry::getValue).reduce(ZERO, BigDecimal::add);
                } else {
                    // 如果是全量, 则出账数据是父级的所有下级出账
                    totalOutputTs = parentAvailableTs.getOutputTs() == null ? ZERO : parentAvailableTs.getOutputTs();
                    // In a full cover the captured adjustment and transfer amounts are added back
                    // for every dimension that matches this parent line without its hierarchy.
                    adjustTransferGap = dimensionIdToAdjustTransferMap.entrySet().stream().filter(item -> dimensionAllocationMap.get(item.getKey()).getAllocationKeyWithOutHierarchyCode().equals(parentAvailableTs.getAllocationKeyWithOutHierarchyCode())).map(Map.Entry::getValue).reduce(ZERO, BigDecimal::add);
                }

                // 本次投火量的Ts, 即本次计划数
                BigDecimal currentPlanTsSum = tsAllocationList.stream().filter(item -> item.getAllocationKeyWithOutHierarchyCode().equals(parentAvailableTs.getAllocationKeyWithOutHierarchyCode())).map(BudgetImportAllocationTs::getPlanTs).reduce(ZERO, BigDecimal::add);
                // 当前的可用数据 = 可用 + 实际本次出账 + 调整补充调拨额度 - 本次出账
                parentAvailableTs.setAvailableTs(parentAvailableTs.getAvailableTs().add(totalOutputTs).add(adjustTransferGap).subtract(currentPlanTsSum));
                // 新的出账数据 = 出账 + 本次计划数 - 实际出账数
                parentAvailableTs.setOutputTs(BigDecimalUtil.add(parentAvailableTs.getOutputTs(), currentPlanTsSum.subtract(totalOutputTs)));
                // Every parent row that reaches this point is unfrozen. The whole list, skipped
                // rows included, is then written back in one batch update.
                parentAvailableTs.setFreeze(false);
            }
            // 修改父级对应的出账数据
            budgetAvailableTsService.updateBatchById(parentAvailableTsList);
            // unFreezeOther is then called with this bill's year, template and hierarchy code.
            budgetAvailableTsService.unFreezeOther(budgetAllBusiness.getBudgetYear(), budgetAllBusiness.getBudgetTemplate(), budgetAllBusiness.getHierarchyCode());
        }
        // Ratios are computed on the merged rows, so each ratio reflects imported plus historical
        // GS and TS.
        List<BudgetFullData> finalBudgetFullDataList = computeRatio(new ArrayList<>(mergedBudgetFullData));
        List<BudgetAvailableTs> availableTsList = budgetFullDataToAvailableTsList(finalBudgetFullDataList);
        // Each row is stamped with the token user. Rows whose dimension hierarchy just received a
        // waiting child bill are frozen; when no child bill was opened, nothing is frozen here.
        for (BudgetAvailableTs availableTs : availableTsList) {
            availableTs.setOperationUser(getTokenUser());
            BudgetDimensionsAllocation dimensionAllocation = dimensionAllocationMap.get(availableTs.getAllocationDimensionId());
            if (CollUtil.isNotEmpty(todoHierarchyCodes) && dimensionAllocation != null &&
                    todoHierarchyCodes.contains(dimensionAllocation.getHierarchyCode())) {
                availableTs.setFreeze(true);
            }
        }
        budgetAvailableTsService.mySaveBatch(availableTsList);
    }

    /**
     * Sets each row's ratio to TS over GS as a percentage. The row's own import amounts are pooled
     * with those of rows that share its allocation key without hierarchy code and sit in a
     * hierarchy returned by getHierarchyChild for the row's allocation hierarchy. The full
     * hierarchy list is fetched once and reused for every row.
     */
    private List<BudgetFullData> computeRatio(List<BudgetFullData> budgetFullDataList) {
        List<HierarchyVO> hierarchyVOList = FeignUtil.data(customerRelatedClient.getHierarchyAll());
        for (BudgetFullData budgetFullData : budgetFullDataList) {
            List<String> hierarchyChild = getHierarchyChild(Collections.singletonList(budgetFullData.getAllocationHierarchyCode()), hierarchyVOList);
            // Null import GS values are skipped in the pooled sum; the row's own GS is added next,
            // with null read as zero.
            BigDecimal gs = budgetFullDataList.stream()
                    .filter(item -> hierarchyChild.contains(item.getAllocationHierarchyCode()) && item.getAllocationKeyWithoutHierarchyCode().equals(budgetFullData.getAllocationKeyWithoutHierarchyCode()))
                    .map(BudgetFullData::getImportGs)
                    .filter(Objects::nonNull)
                    .reduce(ZERO, BigDecimal::add);
            BigDecimal ts = budgetFullDataList.stream().filter(item -> hierarchyChild.contains(item.getAllocationHierarchyCode()) && item.getAllocationKeyWithoutHierarchyCode().equals(budgetFullData.getAllocationKeyWithoutHierarchyCode())).map(BudgetFullData::getImportTs).filter(Objects::nonNull).reduce(ZERO, BigDecimal::add);
            gs = gs.add(budgetFullData.getImportGs() == null ? ZERO : budgetFullData.getImportGs());
            ts = ts.add(budgetFullData.getImportTs());
            // 没有火量时不计算TS转化率
            if (gs.compareTo(ZERO) != 0) {
                // Rounds to four decimals with HALF_DOWN before scaling by 100. Own GS 200 and TS
                // 50 plus a pooled GS 300 and TS 100 give 150 / 500 = 0.3000, stored as 30.0000.
                // When the pooled GS is zero the ratio is left as it was, which avoids dividing by
                // zero.
                budgetFullData.setRatio(ts.divide(gs, 4, RoundingMode.HALF_DOWN).multiply(new BigDecimal(100)));
            }
        }
        return budgetFullDataList;
    }

    /**
     * Maps each full-data row one to one to an available row through the transition, keeping the
     * order.
     */
    public List<BudgetAvailableTs> budgetFullDataToAvailableTsList(List<BudgetFullData> budgetFullDataList) {
        return budgetFullDataList.stream()
                .map(item -> budgetFullDataTransition.fullData2AvailableTs(item))
                .collect(Collectors.toList());
    }

    /**
     * 将提交数据转换成前期服务需求数据
     */
    public List<BudgetFullData> importTsToBudgetFullData(List<BudgetImportAllocationTs> budgetImportAllocationTs, String budgetYear, String budgetTemplate, String budgetOwnerCode, String versionType) {
        // Converts each TS row to full data, then settles control dimensions in two passes. Rows
        // that already carry a control dimension id have that control record loaded by id. Rows
        // without one are grouped by BO code and handed to initDimensionData with the year,
        // template and version type. setControlDimensionId then runs over all rows with the loaded
        // map, after that initialisation.
        List<BudgetFullData> budgetFullDataList = budgetImportAllocationTs.stream().map(budgetFullDataTransition::importTs2FullData).collect(Collectors.toList());
        List<Long> controlDimensionIds = budgetFullDataList.stream()
                .map(BudgetFullData::getControlDimensionId).
                filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        Map<Long, BudgetDimensionsControl> budgetDimensionsControlMap = new HashMap<>();
        if (CollUtil.isNotEmpty(controlDimensionIds)) {
            // The ids were made distinct above, so this toMap, which has no merge function, gets
            // one record per id from the batch select.
            budgetDimensionsControlMap.putAll(budgetDimensionsControlMapper.selectBatchIds(controlDimensionIds).stream().collect(Collectors.toMap(BudgetDimensionsControl::getId, Function.identity())));
        }
        budgetFullDataList.stream().filter(item -> item.getControlDimensionId() == null).collect(Collectors.groupingBy(BudgetFullData::getBoCode)).forEach((k, v) ->
                budgetDimensionService.initDimensionData(v, budgetYear, budgetTemplate, k, versionType)
        );
        budgetDimensionService.setControlDimensionId(budgetFullDataList, budgetDimensionsControlMap);
        return budgetFullDataList;
    }

    /**
     * Opens one waiting child bill for each hierarchy code in the TS rows, other than this bill's
     * own, whose year setting asks for downward allocation. Each child copies this bill's year,
     * template, owner, version type and zone, and gets a new business code, this bill's code as
     * its parent, and the summed plan TS and GS of that hierarchy. To-do entries are sent for the
     * users the system client returns for the hierarchy, then the bills are saved. The returned
     * list holds the child hierarchy codes, or is empty when no hierarchy qualified.
     */
    private List<String> generateToBeAllocation(List<BudgetImportAllocationTs> budgetImportAllocationTsList, List<BudgetImportAllocationGs> budgetImportAllocationGs, BudgetAllBusiness budgetAllBusiness) {
        // The method reference from BudgetDimensionsAllocation compiles only because
        // BudgetImportAllocationTs is a subtype of it, so import rows expose the dimension's
        // hierarchy code directly.
        List<String> hierarchyCodes = budgetImportAllocationTsList.stream()
                .map(BudgetDimensionsAllocation::getHierarchyCode).filter(item -> !budgetAllBusiness.getHierarchyCode().equals(item)).distinct().collect(Collectors.toList());
        List<BudgetSettingHierarchyVO> budgetSettingHierarchyVOS = budgetSettingHierarchyService.budgetSettingHierarchyList(budgetAllBusiness.getBudgetYear(), hierarchyCodes);
        // Settings are keyed by hierarchy code, keeping the first one when a code repeats. A code
        // with no setting, or with downward allocation off, gets no child bill.
        Map<String, BudgetSettingHierarchyVO> budgetSettingHierarchyMap = budgetSettingHierarchyVOS.stream().collect(Collectors.toMap(BudgetSettingHierarchyVO::getHierarchyCode, Function.identity(), (v1, v2) -> v1));
        List<BudgetAllBusiness> list = new ArrayList<>();
        List<SysBusinessToDoListDto> toDoList = new ArrayList<>();
        // 生成待办
        Map<String, List<SysUserVO>> needTodoUsers = new HashMap<>();
        for (String hierarchyCode : hierarchyCodes) {
            BudgetSettingHierarchyVO budgetSettingHierarchyVO = budgetSettingHierarchyMap.get(hierarchyCode);
            if (budgetSettingHierarchyVO != null && budgetSettingHierarchyVO.getNeedDownwardAllocation()) {
                // For example, two TS rows in hierarchy H with plans of 40 and 60 give the child a
                // total TS of 100; GS is summed the same way over the GS rows of H.
                BigDecimal ts = budgetImportAllocationTsList.stream()
                        .filter(item -> item.getHierarchyCode().equals(hierarchyCode))
                        .map(BudgetImportAllocationTs::getPlanTs)
                        .reduce(ZERO, BigDecimal::add);
                BigDecimal gs = budgetImportAllocationGs.stream()
                        .filter(item -> item.getHierarchyCode().equals(hierarchyCode))
                        .map(BudgetImportAllocationGs::getPlanGs)
                        .reduce(ZERO, BigDecimal::add);
                BudgetAllBusiness saveBudgetAllBusiness = new BudgetAllBusiness();
                saveBudgetAllBusiness.setParentBusinessCode(budgetAllBusiness.getBusinessCode());
                saveBudgetAllBusiness.setTotalTs(ts);
                saveBudgetAllBusiness.setTotalGs(gs);
                saveBudgetAllBusiness.setBusinessCode(BusinessCodeGenerator.generateCode(BudgetBusinessCodeEnum.BUDGET_IMPORT_LE));
                saveBudgetAllBusiness.setBusinessType(BudgetPageEnums.BUDGET_IMPORT_LE.getCode());
                saveBudgetAllBusiness.setVersionType(budgetAllBusiness.getVersionType());
                saveBudgetAllBusiness.setBudgetOwner(budgetAllBusiness.getBudgetOwner());
                saveBudgetAllBusiness.setBudgetTemplate(budgetAllBusiness.getBudgetTemplate());
                saveBudgetAllBusiness.setBudgetYear(budgetAllBusiness.getBudgetYear());
                saveBudgetAllBusiness.setHierarchyCode(hierarchyCode);
                saveBudgetAllBusiness.setStatus(BudgetStatusEnum.WAITING.getCode());
                saveBudgetAllBusiness.setBusinessZoneId(budgetAllBusiness.getBusinessZoneId());
                saveBudgetAllBusiness.setOperationUser(getTokenUser(), true);
                list.add(saveBudgetAllBusiness);
                // 查询待办用户列表
                needTodoUsers.put(hierarchyCode, FeignUtil.data(sysClient.getUserByFunctionCodeAndDeptCode("30101", hierarchyCode)));
            }
        }
        if (CollUtil.isNotEmpty(list)) {
            // Template names are resolved once through the budgetTemplate dimension strategy. Each
            // to-do takes the name of this bill's template, which every child copies.
            List<String> templateList = list.stream().map(BudgetAllBusiness::getBudgetTemplate).filter(StringUtils::isNotBlank).collect(Collectors.toList());
            // 预算模板编码与名称
            Map<String, String> templateMap = dimensionHandlerStrategy.getStrategy("budgetTemplate").getDataByCode(templateList)
                    .stream().distinct().collect(Collectors.toMap(BudgetDimensionListDTO::getCode, BudgetDimensionListDTO::getName, (v1, v2) -> v1));
            // One to-do is built per non-null user per child bill, carrying the child's id, code
            // and hierarchy plus this bill's zone and applicant.
            for (BudgetAllBusiness allBusiness : list) {
                List<SysUserVO> sysUserVOS = needTodoUsers.get(allBusiness.getHierarchyCode());
                sysUserVOS.stream().filter(Objects::nonNull).forEach(item -> {
                    SysBusinessToDoListDto sysBusinessToDoListDto = new SysBusinessToDoListDto();
                    sysBusinessToDoListDto.setBusinessId(allBusiness.getId());
                    sysBusinessToDoListDto.setBusinessCode(allBusiness.getBusinessCode());
                    sysBusinessToDoListDto.setBusinessName(templateMap.get(budgetAllBusiness.getBudgetTemplate()));
                    sysBusinessToDoListDto.setBusinessType(SysBusinessToDoListTypeEnum.TYPE_BUDGET.getCode());
                    sysBusinessToDoListDto.setStatus(SysBusinessToDoListOperationEnum.TODO.getCode());
                    sysBusinessToDoListDto.setHierarchyCode(allBusiness.getHierarchyCode());
                    sysBusinessToDoListDto.setBusinessZoneId(budgetAllBusiness.getBusinessZoneId());
                    sysBusinessToDoListDto.setApplyUserId(budgetAllBusiness.getApplyUserId());
                    sysBusinessToDoListDto.setApplyUserName(budgetAllBusiness.getApplyUserName());
                    sysBusinessToDoListDto.setTodoUserId(item.getId());
                    sysBusinessToDoListDto.setTodoUserName(item.getName());
                    toDoList.add(sysBusinessToDoListDto);
                });
            }
            // The to-dos are sent in one batch through the system client before the child bills
            // are batch-saved.
            sysClient.batchInsert(toDoList);
            budgetAllBusinessMapper.batchSave(list);
            return list.stream().map(BudgetAllBusiness::getHierarchyCode).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * State loaded once by prepareCheckContext and passed through every checkTs step. The steps
     * change it as they go: validateDownwardAllocation appends balance rows to the import list,
     * processLastApprovalData rewrites the last available rows, and several steps add messages to
     * errorList.
     */
    private static class CheckTsContext {
        BudgetAllBusiness budgetAllBusiness;
        List<BudgetImportAllocationTs> budgetImportAllocationTsList;
        Boolean isAllCover;
        List<Long> tsAllocationDimensionIds;
        List<String> errorList;
        Map<Long, BudgetDimensionsAllocation> allocationDimensionMap;
        /**
         * CODE_6 rule for the bill's year. Its "Y" value selects a different formula in
         * validateDownwardAllocation and processLastApprovalData.
         */
        BudgetSettingControlRules coverModifiedTsAndTransferTs;
        List<HierarchyVO> hierarchyVOList;
        HierarchyVO currentHierarchy;
        Map<String, String> hierarchyCodeNameMap;
        /**
         * Available rows found for the bill's hierarchy chain, template and year.
         * lastBudgetFullDataList is built from them before processLastApprovalData changes them.
         */
        List<BudgetAvailableTs> lastBudgetAvailableTsList;
        List<BudgetFullData> lastBudgetFullDataList;
    }

    private CheckTsContext prepareCheckContext(Long id) {
        // The bill is loaded by id and used straight away, with no null check.
        CheckTsContext context = new CheckTsContext();
        context.budgetAllBusiness = budgetAllBusinessMapper.selectById(id);
        context.budgetImportAllocationTsList = budgetImportAllocationTsMapper.queryListByAllocationId(id);
        context.isAllCover = context.budgetAllBusiness.getIsAllCover();
        context.tsAllocationDimensionIds = new ArrayList<>();
        // Only an explicit false counts as a partial import here; a null flag is treated like full
        // cover.
        if (Boolean.FALSE.equals(context.isAllCover)) {
            context.tsAllocationDimensionIds.addAll(context.budgetImportAllocationTsList.stream().map(BudgetImportAllocationTs::getAllocationDimensionId).collect(Collectors.toList()));
        }
        context.errorList = new ArrayList<>();
        //查询维度信息
        List<Long> allocationDimensionIds = context.budgetImportAllocationTsList.stream().map(BudgetImportAllocationTs::getAllocationDimensionId).distinct().collect(Collectors.toList());
        // Dimensions are attached to every import row so that later steps can read keys and
        // hierarchy codes from the rows themselves.
        List<BudgetDimensionsAllocation> budgetDimensionsAllocations = budgetDimensionsAllocationMapper.selectBatchIds(new HashSet<>(allocationDimensionIds));
        context.allocationDimensionMap = budgetDimensionsAllocations.stream().collect(Collectors.toMap(BudgetDimensionsAllocation::getId, Function.identity(), (v1, v2) -> v1));
        // 设置维度对象
        context.budgetImportAllocationTsList.forEach(item -> item.setBudgetDimensionsAllocation(context.allocationDimensionMap.get(item.getAllocationDimensionId())));
        context.coverModifiedTsAndTransferTs = budgetSettingControlRulesService.getRulesBySettingYearAndCode(context.budgetAllBusiness.getBudgetYear(), CODE_6.getParamCode());
        // 查询所有组织层级
        context.hierarchyVOList = FeignUtil.data(
                customerRelatedClient.getHierarchyVOChildListByStatus(List.of(context.budgetAllBusiness.getHierarchyCode()), null, null));
        // The bill's own hierarchy is picked from its child list. The last available rows are then
        // queried by its code chain, so the bill's hierarchy must appear in that list.
        context.currentHierarchy = context.hierarchyVOList.stream().filter(item -> context.budgetAllBusiness.getHierarchyCode().equals(item.getHierarchyCode())).findFirst().orElse(null);
        // 对应组织编码 名称
        context.hierarchyCodeNameMap = context.hierarchyVOList.stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, HierarchyVO::getHierarchyName, (v1, v2) -> v1));
        // Rows are queried by the bill hierarchy's code chain, the template, the year and the
        // import rows.
        context.lastBudgetAvailableTsList = budgetAvailableTsService.queryAvailableTsList(List.of(context.currentHierarchy.getHierarchyCodeChain()), context.budgetAllBusiness.getBudgetTemplate(), context.budgetAllBusiness.getBudgetYear(), context.budgetImportAllocationTsList);
        // The rows are converted with no dimension map.
        context.lastBudgetFullDataList = budgetAvailableTsService.availableTsToBudgetFullData(context.lastBudgetAvailableTsList, null);
        return context;
    }

    /**
     * Runs only for a child bill. For each row the parent bill assigned to this bill's hierarchy,
     * it checks that the planned TS of the matching import rows fits within what that row can
     * still give. It also appends balance rows for assigned dimensions that the import leaves out.
     */
    private void validateDownwardAllocation(CheckTsContext context) {
        BudgetAllBusiness parentBusiness = budgetAllBusinessMapper.selectOne(Wrappers.<BudgetAllBusiness>lambdaQuery().eq(BudgetAllBusiness::getBusinessCode, context.budgetAllBusiness.getParentBusinessCode()));
        // 存在父任务说明为下发任务, 需要校验父级任务可以使用额度是否大于所有分解出对应额度的和
        // 获取向下分配的金额
        List<Long> outputTsDimensionIds = budgetImportAllocationTsMapper.queryAllocationDimensionIdsByAllocationIdAndHierarchyCodes(Collections.singletonList(parentBusiness.getId()), Collections.singletonList(context.budgetAllBusiness.getHierarchyCode()));
        List<BudgetAvailableTs> outputBudgetAvailableTsList = budgetAvailableTsService.queryByAllocationDimensionIds(outputTsDimensionIds, false);
        List<BudgetDimensionsAllocation> outputDimensionAllocations = budgetDimensionsAllocationMapper.selectBatchIds(outputBudgetAvailableTsList.stream().map(BudgetAvailableTs::getAllocationDimensionId).collect(Collectors.toList()));
        Map<Long, BudgetDimensionsAllocation> outputDimensionMap = outputDimensionAllocations.stream().collect(Collectors.toMap(BudgetDimensionsAllocation::getId, Function.identity(), (v1, v2) -> v1));
        for (BudgetAvailableTs outputBudgetAvailableTs : outputBudgetAvailableTsList) {
            outputBudgetAvailableTs.setBudgetDimensionsAllocation(outputDimensionMap.get(outputBudgetAvailableTs.getAllocationDimensionId()));
            // Plan TS of the import rows that share this output row's key without hierarchy code.
            // A zero sum skips the row, so it is neither checked nor balanced.
            BigDecimal planTsSum = context.budgetImportAllocationTsList.stream().filter(item -> item.getAllocationKeyWithOutHierarchyCode().equals(outputBudgetAvailableTs.getAllocationKeyWithOutHierarchyCode())).map(BudgetImportAllocationTs::getPlanTs).reduce(ZERO, BigDecimal::add);
            if (planTsSum.compareTo(ZERO) == 0) continue;
            BigDecimal totalOutputTs;
            // A partial import counts back only the import TS previously held by the dimensions
            // being replaced; a full cover counts back the row's whole output.
            if (!context.isAllCover) {
                List<Long> currentDimensionIds = context.budgetImportAllocationTsList.stream().filter(item -> item.getAllocationKeyWithOutHierarchyCode().equals(outputBudgetAvailableTs.getAllocationKeyWithOutHierarchyCode())).map(BudgetImportAllocationTs::getAllocationDimensionId).collect(Collectors.toList());
                // 实际本次出账金额 非全量时 是本次投放明细对应的历史出账
                totalOutputTs = context.lastBudgetAvailableTsList.stream().filter(item -> currentDimensionIds.contains(item.getAllocationDimensionId())).map(BudgetAvailableTs::getImportTs).reduce(ZERO, BigDecimal::add);
            } else {
                // 如果是全量, 则出账数据是父级的所有下级出账
                totalOutputTs = outputBudgetAvailableTs.getOutputTs() == null ? ZERO : outputBudgetAvailableTs.getOutputTs();
            }
            // 调整差额: 按各项额度推算的可用额度与实际可用额度之差
            BigDecimal adjustAmount = BigDecimalUtil.add(
                    outputBudgetAvailableTs.getImportTs(),
                    outputBudgetAvailableTs.getTransferTs(),
                    outputBudgetAvailableTs.getModifiedTs(),
                    outputBudgetAvailableTs.getTrueUpTs(),
                    outputBudgetAvailableTs.getOutputTs() == null ? ZERO : outputBudgetAvailableTs.getOutputTs().negate(),
                    outputBudgetAvailableTs.getAppendTs() == null ? ZERO : outputBudgetAvailableTs.getAppendTs().negate());
            // adjustDiff is how far the derived figure import + transfer + modified + true-up −
            // output − append exceeds the stored available amount. For example, 100 + 10 + 5 + 0 −
            // 30 − 0 = 85 against an available amount of 80 gives 5.
            BigDecimal adjustDiff = adjustAmount.subtract(outputBudgetAvailableTs.getAvailableTs());
            if ("Y".equals(context.coverModifiedTsAndTransferTs.getValue())) {
                // With CODE_6 "Y", the capacity is available + adjustDiff + totalOutputTs −
                // append. With the numbers above, a totalOutputTs of 30 and an append of 0, the
                // capacity is 115; a plan above 115 adds an error and skips the balance row.
                if (outputBudgetAvailableTs.getAvailableTs().add(adjustDiff).add(totalOutputTs).subtract(outputBudgetAvailableTs.getAppendTs() == null ? ZERO : outputBudgetAvailableTs.getAppendTs()).compareTo(planTsSum) < 0) {
                    context.errorList.add(MessageFormat.format(I18nUtil.getMessage("分配维度:{0},向下分配金额超出自身被分配金额"), outputBudgetAvailableTs.getBudgetDimensionsAllocation().getAllocationKeyName()));
                    continue;
                }
                // An assigned dimension that no import row uses exactly gets a balance row, which
                // copies its dimension fields and ratio and takes its plan TS from the append
                // amount. The row joins the import list, so later iterations and later steps see
                // it.
                if (context.budgetImportAllocationTsList.stream().noneMatch(item -> item.getAllocationDimensionId().equals(outputBudgetAvailableTs.getAllocationDimensionId()))) {
                    BudgetImportAllocationTs balanceImportAllocationTs = new BudgetImportAllocationTs();
                    BeanUtils.copyProperties(outputBudgetAvailableTs.getBudgetDimensionsAllocation(), balanceImportAllocationTs);
                    balanceImportAllocationTs.setBudgetDimensionsAllocation(outputBudgetAvailableTs.getBudgetDimensionsAllocation());
                    balanceImportAllocationTs.setAllocationDimensionId(outputBudgetAvailableTs.getAllocationDimensionId());
                    balanceImportAllocationTs.setRatio(outputBudgetAvailableTs.getRatio());
                    balanceImportAllocationTs.setPlanTs(BigDecimalUtil.add(ZERO, outputBudgetAvailableTs.getAppendTs()));
                    context.budgetImportAllocationTsList.add(balanceImportAllocationTs);
                }
            } else {
                // Without "Y", the capacity ignores the stored available amount and is import −
                // output + totalOutputTs; for example 100 − 30 + 30 = 100 must cover the plan.
                if (outputBudgetAvailableTs.getImportTs()
                        .subtract(outputBudgetAvailableTs.getOutputTs() == null ? ZERO : outputBudgetAvailableTs.getOutputTs())
                        .add(totalOutputTs).compareTo(planTsSum) < 0) {
                    context.errorList.add(MessageFormat.format(I18nUtil.getMessage("分配维度:{0},向下分配金额超出自身被分配金额"), outputBudgetAvailableTs.getBudgetDimensionsAllocation().getAllocationKeyName()));
                    continue;
                }
                if (context.budgetImportAllocationTsList.stream().noneMatch(item -> item.getAllocationDimensionId().equals(outputBudgetAvailableTs.getAllocationDimensionId()))) {
                    BudgetImportAllocationTs balanceImportAllocationTs = new BudgetImportAllocationTs();
                    BeanUtils.copyProperties(outputBudgetAvailableTs.getBudgetDimensionsAllocation(), balanceImportAllocationTs);
                    balanceImportAllocationTs.setBudgetDimensionsAllocation(outputBudgetAvailableTs.getBudgetDimensionsAllocation());
                    balanceImportAllocationTs.setAllocationDimensionId(outputBudgetAvailableTs.getAllocationDimensionId());
                    balanceImportAllocationTs.setRatio(outputBudgetAvailableTs.getRatio());
                    // Here the balance row's plan TS keeps the adjustments: append + modified +
                    // transfer − adjustDiff, e.g. 0 + 5 + 10 − 5 = 10.
                    balanceImportAllocationTs.setPlanTs(BigDecimalUtil.add(outputBudgetAvailableTs.getAppendTs(), outputBudgetAvailableTs.getModifiedTs(), outputBudgetAvailableTs.getTransferTs(), adjustDiff.negate()));
                    context.budgetImportAllocationTsList.add(balanceImportAllocationTs);
                }
            }
        }
    }

    /**
     * Resets, in memory, the last available rows that are frozen, or all of them when the last
     * approved bill has the same parent code as this bill. No previous approval means a different
     * parent. A reset keeps only what adjustments and transfers contributed and zeroes the import,
     * GS, true-up, ratio, output and append amounts; nothing is written to the database here.
     */
    private void processLastApprovalData(CheckTsContext context) {
        BudgetAllBusiness lastApprovalBusiness = budgetAllBusinessMapper.getLastApprovalData(context.budgetAllBusiness);
        // checkTs runs this after validateDownwardAllocation, which reads the import TS of these
        // rows before it is zeroed here.
        if (CollUtil.isNotEmpty(context.lastBudgetAvailableTsList)) {
            // When no previous approved business exists, the earlier available rows are treated
            // as coming from a different parent.
            boolean isSameParent = lastApprovalBusiness != null && StringUtils.equals(context.budgetAllBusiness.getParentBusinessCode(), lastApprovalBusiness.getParentBusinessCode());
            context.lastBudgetAvailableTsList.forEach(item -> {
                if (item.getFreeze() || isSameParent) {
                    // With CODE_6 "Y", adjustments and transfers are dropped and the available
                    // amount equals the append amount, which is read before it is zeroed below.
                    if ("Y".equals(context.coverModifiedTsAndTransferTs.getValue())) {
                        item.setModifiedTs(BigDecimal.ZERO);
                        item.setTransferTs(BigDecimal.ZERO);
                        item.setAvailableTs(item.getAppendTs());
                    } else {
                        //如果调整、调拨不覆盖，则维护原来的调整调拨值
                        //调整、调拨之前占用
                        BigDecimal adjustTotal = BigDecimalUtil.add(
                                item.getImportTs(),
                                item.getTransferTs(),
                                item.getModifiedTs(),
                                item.getTrueUpTs(),
                                item.getOutputTs() == null ? ZERO : item.getOutputTs().negate(),
                                item.getAppendTs() == null ? ZERO : item.getAppendTs().negate());
                        // Otherwise, the gap between the derived and the stored available amount
                        // is taken out of modified TS, or out of transfer TS when modified is
                        // null. For example, import 100, modified 20 and append 10 with nothing
                        // else give 110; with available 105 the diff is 5, modified becomes 15 and
                        // available becomes 10 + 15 + 0 = 25.
                        BigDecimal adjustDiff = adjustTotal.subtract(item.getAvailableTs());
                        if (adjustDiff.compareTo(BigDecimal.ZERO) != 0) {
                            if (item.getModifiedTs() != null) {
                                item.setModifiedTs(item.getModifiedTs().subtract(adjustDiff));
                            } else if (item.getTransferTs() != null) {
                                item.setTransferTs(item.getTransferTs().subtract(adjustDiff));
                            }
                        }
                        item.setAvailableTs(BigDecimalUtil.add(item.getAppendTs(), item.getModifiedTs(), item.getTransferTs()));
                    }
                    // Zeroing comes after the available amount is set, because both branches read
                    // the append amount.
                    item.setImportTs(ZERO);
                    item.setImportGs(ZERO);
                    item.setTrueUpTs(ZERO);
                    item.setRatio(ZERO);
                    item.setOutputTs(ZERO);
                    item.setAppendTs(ZERO);
                }
            });
        }
    }

    /**
     * Converts the import rows, including any balance rows appended earlier, into full data. With
     * CODE_8 "N" and a budget year equal to the current calendar year, rows before the current
     * fiscal month are dropped. Unlike pass, the cutoff comes from today's date and the fiscal
     * month service rather than from the bill's apply date.
     */
    private List<BudgetFullData> transformAndFilterData(CheckTsContext context) {
        List<BudgetFullData> currentBudgetFullDataList = importTsToBudgetFullData(context.budgetImportAllocationTsList, context.budgetAllBusiness.getBudgetYear(),
                context.budgetAllBusiness.getBudgetTemplate(), context.budgetAllBusiness.getBudgetOwner(), context.budgetAllBusiness.getVersionType());

        // 当前禁止逆行调整
        BudgetSettingControlRules coverPastTimeRule = budgetSettingControlRulesService.getRulesBySettingYearAndCode(context.budgetAllBusiness.getBudgetYear(), CODE_8.getParamCode());
        if ("N".equals(coverPastTimeRule.getValue())) {
            // 过滤掉当前财务月之前的数据
            LocalDate now = LocalDate.now();
            if (StringUtils.equals(context.budgetAllBusiness.getBudgetYear(), Integer.toString(now.getYear()))) {
                Integer currentFiscalMonth = FeignUtil.data(settingRelatedClient.getFiscalYearMonth());
                int currentYear = now.getYear();
                // For example, current year 2024 and fiscal month 7 give 202407.
                Integer currentMonth = currentYear * 100 + currentFiscalMonth;
                currentBudgetFullDataList = currentBudgetFullDataList.stream()
                        .filter(item -> Integer.parseInt(item.getAllocationTime()) >= currentMonth)
                        .collect(Collectors.toList());
            }
        }
        return currentBudgetFullDataList;
    }

    /**
     * Checks each last available row against this import and returns the current rows plus
     * relabelled copies of last rows. A last row whose key without hierarchy code matches current
     * rows is moved up to a current level when its own hierarchy or an ancestor appears among
     * those rows. If no such level appears, its available amount must not be negative. A last row
     * with no match must not be negative either.
     */
    private List<BudgetFullData> validateAdjustmentTransferAmount(CheckTsContext context, List<BudgetFullData> currentBudgetFullDataList) {
        // 验证调整金额(可用)是否大于下发金额
        List<BudgetFullData> childToParentBudgetFullDataList = new ArrayList<>(currentBudgetFullDataList);
        for (BudgetFullData item : context.lastBudgetFullDataList) {
            // 本次存在相关明细
            List<String> hierarchyCodes = currentBudgetFullDataList.stream()
                    .filter(obj -> Objects.equals(item.getAllocationKeyWithoutHierarchyCode(), obj.getAllocationKeyWithoutHierarchyCode()))
                    .map(BudgetFullData::getHierarchyCode).distinct().collect(Collectors.toList());
            if (CollUtil.isNotEmpty(hierarchyCodes)) {
                // 校验本次是否是父级明细
                List<String> parentHierarchyCodes = new ArrayList<>();
                parentHierarchyCodes.add(item.getAllocationHierarchyCode());
                // getHierarchyParent returns ancestors in chain order from the root down, and they
                // come after the row's own hierarchy code. The copy therefore lands on its own
                // level when that level appears, and otherwise on the highest matching ancestor.
                parentHierarchyCodes.addAll(getHierarchyParent(item.getAllocationHierarchyCode(), new ArrayList<>(), context.hierarchyVOList));

                // 父层级需要将本次占比对应存在的维度组织变成对应层级来获取
                if (CollUtil.containsAny(parentHierarchyCodes, hierarchyCodes)) {
                    // 出账
                    for (String hierarchyCode : parentHierarchyCodes) {
                        if (hierarchyCodes.contains(hierarchyCode)) {
                            BudgetFullData budgetFullData = new BudgetFullData();
                            // The copy keeps the last row's amounts and takes only the matching
                            // level's hierarchy code and name, so validateAllocationAmount weighs
                            // it together with the current rows; the break stops at the first
                            // match.
                            BeanUtils.copyProperties(item, budgetFullData);
                            budgetFullData.setHierarchyCode(hierarchyCode);
                            budgetFullData.setAllocationHierarchyCode(hierarchyCode);
                            budgetFullData.setAllocationHierarchyName(context.hierarchyCodeNameMap.get(hierarchyCode));
                            budgetFullData.setHierarchyName(context.hierarchyCodeNameMap.get(hierarchyCode));
                            childToParentBudgetFullDataList.add(budgetFullData);
                            break;
                        }
                    }
                } else {
                    // 入账
                    //本次下发可用金额是否小于调整的可用额度,小于则限制
                    if (item.getAvailableTs().compareTo(BigDecimal.ZERO) < 0) {
                        context.errorList.add(MessageFormat.format(I18nUtil.getMessage("分配维度:{0},分配金额小于调整，调拨金额"), item.getAllocationKeyName()));
                    }

                }
            } else {
                // 入账
                // 上一次金额扣减为负数,则本次不允许导入
                if (item.getAvailableTs().compareTo(BigDecimal.ZERO) < 0) {
                    context.errorList.add(MessageFormat.format(I18nUtil.getMessage("分配维度:{0},分配金额小于调整，调拨金额"), item.getAllocationKeyName()));
                }

            }
        }
        return childToParentBudgetFullDataList;
    }

    /**
     * Sums the given rows by allocation key and reports each key whose total available amount is
     * negative. For example, rows under one key with 50 and −80 give −30 and an error.
     */
    private void validateAllocationAmount(CheckTsContext context, List<BudgetFullData> childToParentBudgetFullDataList) {
        // 验证分配金额是否大于 当前可用额度
        Map<String, BudgetFullData> allocationKeyBudgetMap = childToParentBudgetFullDataList.stream().collect(Collectors.toMap(BudgetFullData::getAllocationKey, Function.identity(), BudgetFullData::sum));
        for (BudgetFullData budgetFullData : allocationKeyBudgetMap.values()) {
            if (budgetFullData.getAvailableTs().compareTo(BigDecimal.ZERO) < 0) {
                context.errorList.add(MessageFormat.format(I18nUtil.getMessage("分配维度:{0},分配金额小于调整，调拨金额"), budgetFullData.getAllocationKeyName()));
            }
        }
    }

    /**
     * Compares occupied TS with available TS per control dimension, scaled by the usage ratio,
     * unless the CODE_1 rule is "n" or "weak". Pass one checks each current control dimension
     * against the other, last and current available amounts on it. Pass two lifts each occupy row
     * to the level it is funded from and checks it against the available amounts of that level and
     * its descendants, skipping control keys already reported.
     */
    private void validateOccupyAmount(CheckTsContext context, List<BudgetFullData> currentBudgetFullDataList) {
        // 获取当前年份参数 闸口 & 阈值
        BudgetSettingControlRules controlParam = budgetSettingControlRulesService.getRulesBySettingYearAndCode(context.budgetAllBusiness.getBudgetYear(), CODE_1.getParamCode());
        // 闸口开启 则需要校验下预占
        if (Arrays.asList("n", "weak").contains(controlParam.getValue())) {
            return;
        }
        BudgetSettingControlRules usageRatioParam = budgetSettingControlRulesService.getRulesBySettingYearAndCode(context.budgetAllBusiness.getBudgetYear(), CODE_2.getParamCode());
        // The CODE_2 value is a percentage string; for example "90%" becomes 0.9.
        BigDecimal usageRatio = new BigDecimal(usageRatioParam.getValue().replace("%", "")).divide(BigDecimal.valueOf(100));
        Set<Long> currentControlDimensionIds = currentBudgetFullDataList.stream().map(BudgetFullData::getControlDimensionId).collect(Collectors.toSet());
        Set<Long> currentAllocationDimensionIds = currentBudgetFullDataList.stream().map(BudgetFullData::getAllocationDimensionId).collect(Collectors.toSet());

        Set<Long> lastControlDimensionIds = context.lastBudgetFullDataList.stream().map(BudgetFullData::getControlDimensionId).collect(Collectors.toSet());
        Set<Long> lastAllocationDimensionIds = context.lastBudgetFullDataList.stream().map(BudgetFullData::getAllocationDimensionId).collect(Collectors.toSet());
        currentControlDimensionIds.addAll(lastControlDimensionIds);
        currentAllocationDimensionIds.addAll(lastAllocationDimensionIds);
        // Other available rows share the control dimensions but not the allocation dimensions of
        // this or the last data, so amounts outside this import still count toward capacity.
        List<BudgetAvailableTs> otherAvailableTsList = budgetAvailableTsService.queryByControlDimensionIdsAndFilterAllocationDimensionIds(new ArrayList<>(currentControlDimensionIds), new ArrayList<>(currentAllocationDimensionIds));
        List<BudgetOccupyTs> occupyTsList = budgetOccupyService.getListByControlDimensionIds(new ArrayList<>(currentControlDimensionIds));
        // Only occupy rows with a positive TS with tax are kept.
        List<BudgetOccupyTs> validOccupyTsList = occupyTsList.stream().filter(item-> item.getTsWithTax()!=null && item.getTsWithTax().compareTo(BigDecimal.ZERO)>0).collect(Collectors.toList());
        List<BudgetFullData> occupyFullDataList = budgetOccupyService.occupyTsToFullData(validOccupyTsList);
        List<BudgetFullData> otherAvailableFullDataList = budgetAvailableTsService.availableTsToBudgetFullData(otherAvailableTsList, null);

        Map<Long, BudgetFullData> currentControlBudgetMap = currentBudgetFullDataList.stream().collect(Collectors.toMap(BudgetFullData::getControlDimensionId, Function.identity(), BudgetFullData::sum));
        Map<Long, BudgetFullData> lastControlBudgetMap = context.lastBudgetFullDataList.stream().collect(Collectors.toMap(BudgetFullData::getControlDimensionId, Function.identity(), BudgetFullData::sum));
        Map<Long, BudgetFullData> otherAvailableControlBudgetMap = otherAvailableFullDataList.stream().collect(Collectors.toMap(BudgetFullData::getControlDimensionId, Function.identity(), BudgetFullData::sum));
        List<String> errorControlKeys = new ArrayList<>();
        for (BudgetFullData currentBudgetData : currentControlBudgetMap.values()) {
            BigDecimal totalOccupyAmount = occupyFullDataList.stream().filter(occupy -> occupy.getControlDimensionId().equals(currentBudgetData.getControlDimensionId())).map(BudgetFullData::getOccupyTs).reduce(BigDecimal.ZERO, BigDecimal::add);
            BudgetFullData lastBudgetData = lastControlBudgetMap.get(currentBudgetData.getControlDimensionId());
            BudgetFullData otherAvailableBudgetData = otherAvailableControlBudgetMap.get(currentBudgetData.getControlDimensionId());
            BigDecimal totalAvailableAmount = BigDecimalUtil.add(otherAvailableBudgetData == null ? ZERO : otherAvailableBudgetData.getAvailableTs(),
                    lastBudgetData == null ? ZERO : lastBudgetData.getAvailableTs(),
                    currentBudgetData.getAvailableTs());
            // For example, an occupancy of 95 on a control dimension with 100 available in total
            // and a ratio of 0.9 exceeds 90, so the key is reported and remembered so that pass
            // two skips it.
            if (totalOccupyAmount.compareTo(totalAvailableAmount.multiply(usageRatio)) > 0) {
                errorControlKeys.add(currentBudgetData.getControlKey());
                context.errorList.add(MessageFormat.format(I18nUtil.getMessage("控制维度:{0},分配金额小于已占用金额"), currentBudgetData.getControlKeyName()));
            }
        }
        List<BudgetFullData> checkOccupyDataList = new ArrayList<>();
        // 下发有向下分配配置的
        List<String> downwardAllocationHierarchies = budgetSettingHierarchyService.queryNeedDownwardAllocation(context.budgetAllBusiness.getBudgetYear());
        // Hierarchies set for downward allocation in this year, minus the bill's own; an occupy
        // row's ancestors count only if they are in this list.
        downwardAllocationHierarchies.remove(context.budgetAllBusiness.getHierarchyCode());
        // Each occupy row falls into one of three cases. With no current level and no positive
        // last level for its key, it gives an error. With current levels only, it needs its own
        // level or a downward-allocating ancestor among the current levels. Otherwise it is
        // checked as it stands.
        for (BudgetFullData occupyData : occupyFullDataList) {
            // 本次存在对应维度
            List<String> currentControlHierarchyCodes = currentControlBudgetMap.values().stream()
                    .filter(item -> item.getControlKeyWithoutHierarchyCode().equals(occupyData.getControlKeyWithoutHierarchyCode()))
                    .map(BudgetFullData::getControlHierarchyCode).distinct().collect(Collectors.toList());
            // 之前存在对应维度
            List<String> lastControlHierarchyCodes = lastControlBudgetMap.values().stream()
                    .filter(item -> item.getControlKey().equals(occupyData.getControlKey()) && item.getAvailableTs().compareTo(BigDecimal.ZERO) > 0)
                    .map(BudgetFullData::getControlHierarchyCode).distinct().collect(Collectors.toList());
            // 本次存在和之前都不存在
            if (CollUtil.isEmpty(currentControlHierarchyCodes) && CollUtil.isEmpty(lastControlHierarchyCodes)) {
                context.errorList.add(MessageFormat.format(I18nUtil.getMessage("控制维度:{0},分配金额小于已占用金额"), occupyData.getControlKeyName()));
                continue;
            }
            // 本次存在之前不存在
            if (CollUtil.isNotEmpty(currentControlHierarchyCodes) && CollUtil.isEmpty(lastControlHierarchyCodes)) {
                // 当前无明细, 本次存在
                List<String> parentHierarchyCodes = getHierarchyParent(occupyData.getControlHierarchyCode(), new ArrayList<>(), context.hierarchyVOList);
                // 只选择有效配置
                parentHierarchyCodes = parentHierarchyCodes.stream().filter(downwardAllocationHierarchies::contains).collect(Collectors.toList());
                // 获取对应占用的父层级与本次层级的交集
                if (!CollUtil.containsAny(parentHierarchyCodes, currentControlHierarchyCodes) && !currentControlHierarchyCodes.contains(occupyData.getControlHierarchyCode())) {
                    context.errorList.add(MessageFormat.format(I18nUtil.getMessage("控制维度:{0},分配金额小于已占用金额"), occupyData.getControlKeyName()));
                } else {
                    // 有交集
                    // 向上遍历
                    if (CollUtil.containsAny(parentHierarchyCodes, currentControlHierarchyCodes)) {
                        for (String hierarchyCode : parentHierarchyCodes) {
                            if (currentControlHierarchyCodes.contains(hierarchyCode)) {
                                // The occupy row itself is relabelled to the first such ancestor
                                // in root-down order, so the grouping below sees it at that level.
                                occupyData.setControlHierarchyCode(hierarchyCode);
                                occupyData.setControlHierarchyName(context.hierarchyCodeNameMap.get(hierarchyCode));
                                checkOccupyDataList.add(occupyData);
                                break;
                            }
                        }
                    } else {
                        // 本层
                        if (currentControlHierarchyCodes.contains(occupyData.getControlHierarchyCode())) {
                            checkOccupyDataList.add(occupyData);
                        }
                    }
                }
            } else {
                checkOccupyDataList.add(occupyData);
            }
        }
        if (CollUtil.isNotEmpty(checkOccupyDataList)) {
            Map<String, List<BudgetFullData>> occupyDataMapByControlKey = checkOccupyDataList.stream().collect(Collectors.groupingBy(BudgetFullData::getControlKey));
            for (Map.Entry<String, List<BudgetFullData>> entry : occupyDataMapByControlKey.entrySet()) {
                String controlKey = entry.getKey();
                List<BudgetFullData> occupyDataList = entry.getValue();
                if (errorControlKeys.contains(controlKey)) {
                    continue;
                }
                // The level of the first row in the group stands for the whole group. That level's
                // descendants from getHierarchyChild, plus the level itself, bound the available
                // amounts summed from the current, last and other rows.
                String controlHierarchyCode = occupyDataList.get(0).getControlHierarchyCode();
                List<String> childHierarchyCodes = getHierarchyChild(Collections.singletonList(controlHierarchyCode), context.hierarchyVOList);
                childHierarchyCodes.add(controlHierarchyCode);
                // 本次可用额度
                BigDecimal currentAvailableAmount = currentControlBudgetMap.values().stream()
                        .filter(item -> item.getControlKeyWithoutHierarchyCode().equals(occupyDataList.get(0).getControlKeyWithoutHierarchyCode())
                                && childHierarchyCodes.contains(item.getControlHierarchyCode()))
                        .map(BudgetFullData::getAvailableTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal totalOccupyAmount = occupyDataList.stream().map(BudgetFullData::getOccupyTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal lastAvailableAmount = context.lastBudgetFullDataList.stream()
                        .filter(item -> item.getControlKeyWithoutHierarchyCode().equals(occupyDataList.get(0).getControlKeyWithoutHierarchyCode())
                                && childHierarchyCodes.contains(item.getControlHierarchyCode()))
                        .map(BudgetFullData::getAvailableTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal otherAvailableAmount = otherAvailableFullDataList.stream()
                        .filter(item -> item.getControlKeyWithoutHierarchyCode().equals(occupyDataList.get(0).getControlKeyWithoutHierarchyCode())
                                && childHierarchyCodes.contains(item.getControlHierarchyCode()))
                        .map(BudgetFullData::getAvailableTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal totalAvailableAmount = BigDecimalUtil.add(currentAvailableAmount, lastAvailableAmount, otherAvailableAmount);
                if (totalOccupyAmount.compareTo(totalAvailableAmount.multiply(usageRatio)) > 0) {
                    context.errorList.add(MessageFormat.format(I18nUtil.getMessage("控制维度:{0},分配金额小于自身以及下级已占用金额"), occupyDataList.get(0).getControlKeyName()));
                }
            }
        }

    }

    /**
     * 导入Ts时校验
     *
     * @param id 提交数据ID
     */
    public List<String> checkTs(Long id) {
        // The steps share the context, so their order matters. The downward check appends balance
        // rows and reads the last import TS before processLastApprovalData zeroes it. The filtered
        // full data feeds both amount checks, and the cross-level check sees the appended rows.
        CheckTsContext context = prepareCheckContext(id);
        // checkApply receives the full-cover flag, with null counted as full cover.
        budgetAllBusinessService.checkApply(context.budgetAllBusiness, context.budgetImportAllocationTsList, !Boolean.FALSE.equals(context.budgetAllBusiness.getIsAllCover()));
        if (StringUtils.isNotBlank(context.budgetAllBusiness.getParentBusinessCode())) {
            validateDownwardAllocation(context);
        }
        processLastApprovalData(context);
        List<BudgetFullData> currentBudgetFullDataList = transformAndFilterData(context);
        // When filtering leaves nothing, an empty list is returned, and messages gathered by the
        // downward check are not passed back.
        if (CollUtil.isEmpty(currentBudgetFullDataList)) {
            return Collections.emptyList();
        }
        List<BudgetFullData> childToParentBudgetFullDataList = validateAdjustmentTransferAmount(context, currentBudgetFullDataList);
        validateAllocationAmount(context, childToParentBudgetFullDataList);
        validateOccupyAmount(context, currentBudgetFullDataList);
        validateCrossLevelAllocation(context, id);

        return context.errorList;
    }

    /**
     * Collects the allocation dimensions of the import TS rows, balance rows included, and of the
     * bill's GS rows. It then runs the cross-level check for the bill's year and hierarchy.
     */
    private void validateCrossLevelAllocation(CheckTsContext context, Long id) {
        List<BudgetDimensionsAllocation> allAllocationDimensions = new ArrayList<>();

        List<Long> allocationDimensionIds = context.budgetImportAllocationTsList.stream()
                .map(BudgetImportAllocationTs::getAllocationDimensionId).distinct().collect(Collectors.toList());

        if (CollUtil.isNotEmpty(allocationDimensionIds)) {
            allAllocationDimensions.addAll(budgetDimensionsAllocationMapper.selectBatchIds(new HashSet<>(allocationDimensionIds)));
        }
        List<BudgetImportAllocationGs> importAllocationGsList = budgetImportAllocationGsMapper.queryListByAllocationId(id);
        if (CollUtil.isNotEmpty(importAllocationGsList)) {
            List<Long> gsDimensionIds = importAllocationGsList.stream().map(BudgetImportAllocationGs::getAllocationDimensionId).collect(Collectors.toList());
            allAllocationDimensions.addAll(budgetDimensionsAllocationMapper.selectBatchIds(new HashSet<>(gsDimensionIds)));
        }
        if (CollUtil.isNotEmpty(allAllocationDimensions)) {
            context.errorList.addAll(checkCrossLevelAllocation(allAllocationDimensions, context.budgetAllBusiness.getBudgetYear(), context.budgetAllBusiness.getHierarchyCode()));
        }
    }

    /**
     * 校验当前是否存在跨级分配
     */
    public List<String> checkCrossLevelAllocation(List<BudgetDimensionsAllocation> budgetDimensionsAllocations, String budgetYear, String hierarchyCode) {
        // Reports each hierarchy below the bill's own that is set for downward allocation and has
        // a descendant among the hierarchies used by the given dimensions. Hierarchy data is
        // fetched only for the used codes and the bill's own code, so descendants are searched
        // only within that set.
        List<String> errorList = new ArrayList<>();
        List<String> applyHierarchyCodes = budgetDimensionsAllocations.stream().map(BudgetDimensionsAllocation::getHierarchyCode).distinct().collect(Collectors.toList());
        List<HierarchyVO> hierarchyVOList = customerRelatedClient.getHierarchyByCodes(new ArrayList<>(CollUtil.addAll(applyHierarchyCodes, hierarchyCode))).getData();
        List<BudgetSettingHierarchy> needDownwardAllocationSettingList = budgetSettingHierarchyService.queryNeedDownwardAllocationData(budgetYear, null);
        HierarchyVO hierarchyVO = hierarchyVOList.stream().filter(item -> item.getHierarchyCode().equals(hierarchyCode)).findFirst().orElse(new HierarchyVO());
        needDownwardAllocationSettingList = needDownwardAllocationSettingList.stream()
                .filter(item -> {
                    // "Below" means the setting's chain starts with the bill's chain and its code
                    // differs from the bill's code.
                    if (item.getHierarchyChainCode().startsWith(hierarchyVO.getHierarchyCodeChain()) && !StringUtils.equals(item.getHierarchyCode(), hierarchyCode)) {
                        return true;
                    }
                    return false;
                })
                .collect(Collectors.toList());
        needDownwardAllocationSettingList.forEach(setting -> {
            List<String> childCode = getHierarchyChild(Collections.singletonList(setting.getHierarchyCode()), hierarchyVOList);
            if (applyHierarchyCodes.stream().anyMatch(childCode::contains)) {
                errorList.add(MessageFormat.format(I18nUtil.getMessage("分配维度组织:{0}允许向下分解,不允许跨级分配"), setting.getHierarchyName()));
            }
        });
        return errorList;
    }

    /**
     * 获取组织下所有的子级编码
     *
     * @param parentCodes  当前组织编码
     * @param hierarchyLct 所有组织层级信息
     * @return 子编码列表
     */
    private List<String> getHierarchyChild(List<String> parentCodes, List<HierarchyVO> hierarchyLct) {
        //过滤出当前部门的子集
        List<String> hierarchyCodeChains = hierarchyLct.stream()
                .filter(item -> parentCodes.contains(item.getParentCode()))
                .map(HierarchyVO::getHierarchyCodeChain)
                .collect(Collectors.toList());
        // Example: with chains "/A", "/A/B" and "/A/B/C", where B's parent is A, the parents [A]
        // yield the child chain "/A/B". The result holds the codes whose chain starts with "/A/B"
        // without equalling it, here only C. With no child in the list, a new empty list is
        // returned.
        if (CollUtil.isNotEmpty(hierarchyCodeChains)) {
            return hierarchyLct.stream()
                    .filter(item -> {
                        for (String hierarchyCodeChain : hierarchyCodeChains) {
                            if (item.getHierarchyCodeChain().startsWith(hierarchyCodeChain) && !StringUtils.equals(item.getHierarchyCodeChain(), hierarchyCodeChain)) {
                                return true;
                            }
                        }
                        return false;
                    })
                    .map(HierarchyVO::getHierarchyCode)
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * 根据子组织编码, 获取其父层级
     */
    private List<String> getHierarchyParent(String childCode, List<String> parentCodes, List<HierarchyVO> hierarchyList) {
        // Takes the first hierarchy with this code, splits its code chain on "/", and keeps every
        // non-empty part other than the code itself; "/A/B/C" for C gives [A, B]. When the code is
        // not found, the list passed in is returned as it came.
        List<String> collect = hierarchyList.stream().filter(item -> item.getHierarchyCode().equals(childCode))
                .map(HierarchyVO::getHierarchyCodeChain)
                .collect(Collectors.toList());
        if (CollUtil.isNotEmpty(collect)) {
            String[] split = collect.get(0).split("/");
            parentCodes = Arrays.stream(split).filter(item -> !"".equals(item) && !childCode.equals(item)).collect(Collectors.toList());
        }
        return parentCodes;
    }

    /**
     * Deletes the bill and its GS and TS rows in one transaction, but only while its status is
     * OPEN, WAITING, REJECTED or REVOKE; the guard runs before any delete.
     */
    @Transactional(rollbackFor = Exception.class)
    public Boolean delete(Long id) {
        BudgetAllBusiness budgetAllBusiness = budgetAllBusinessMapper.selectById(id);
        Asserts.fail(!Arrays.asList(OPEN.getCode(), WAITING.getCode(), REJECTED.getCode(), REVOKE.getCode())
                .contains(budgetAllBusiness.getStatus()), "单据状态不允许删除");
        budgetAllBusinessMapper.deleteById(id);
        deleteGsByAllocationId(id);
        deleteTsByAllocationId(id);
        return true;
    }

    public List<HierarchyVO> getDept(Long versionId) {
        return null;
    }

    /**
     * Freezes or unfreezes available rows of this bill's hierarchy and records the bill id on
     * each. Freezing takes rows not yet frozen, from the cutoff month on when a cutoff applies.
     * Unfreezing takes only rows frozen by this same bill. Dimension ids go to freezeData in
     * batches of 500.
     */
    public Boolean freeze(Long id, Boolean isFreeze, LocalDate date) {
        date = date == null ? LocalDate.now() : date;
        BudgetAllBusiness budgetAllBusiness = budgetAllBusinessMapper.selectById(id);
        Integer currentFiscalMonth = null;
        // A cutoff exists only when freezing, with CODE_8 "N" and the date's year equal to the
        // budget year. It is the date's fiscal month as yyyymm, e.g. 202405.
        if (Boolean.TRUE.equals(isFreeze)) {
            BudgetSettingControlRules coverPastTime = budgetSettingControlRulesService.getRulesBySettingYearAndCode(budgetAllBusiness.getBudgetYear(), CODE_8.getParamCode());
            if ("N".equals(coverPastTime.getValue())) {
                // 不允许逆向调整
                if (date.getYear() == Integer.parseInt(budgetAllBusiness.getBudgetYear())) {
                    CalendarVO calendarByLocalDate = FeignUtil.data(settingRelatedClient.getCalendarByLocalDate(date));
                    int month = (calendarByLocalDate == null || StringUtils.isBlank(calendarByLocalDate.getFiscalMonthCode())) ?
                            date.getMonthValue() : Integer.parseInt(calendarByLocalDate.getFiscalMonthCode());
                    int year = date.getYear();
                    currentFiscalMonth = year * 100 + month;
                }
            }
        }
        // Effectively final copy of the cutoff, for use inside the lambdas.
        Integer finalCurrentFiscalMonth = currentFiscalMonth;
        // A partial import affects only the last rows that match its import TS rows.
        if (Boolean.FALSE.equals(budgetAllBusiness.getIsAllCover())) {
            List<BudgetImportAllocationTs> budgetImportAllocationTs = budgetImportAllocationTsMapper.queryListByAllocationId(id);
            List<HierarchyVO> hierarchyVOList = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(List.of(budgetAllBusiness.getHierarchyCode())));
            List<BudgetAvailableTs> lastBudgetAvailableTsList = budgetAvailableTsService.queryAvailableTsList(List.of(hierarchyVOList.get(0).getHierarchyCodeChain()), budgetAllBusiness.getBudgetTemplate(), budgetAllBusiness.getBudgetYear(), budgetImportAllocationTs);
            List<Long> needFreezeDimensionIds = lastBudgetAvailableTsList.stream()
                    .filter(item -> {
                        if (isFreeze) {
                            // 冻结
                            if (finalCurrentFiscalMonth == null) {
                                return !item.getFreeze();
                            }
                            // Allocation times compare as strings, which orders equal-length
                            // yyyymm values correctly: against a cutoff of "202405", "202406" is
                            // kept and "202404" is not.
                            return !item.getFreeze() && item.getAllocationTime().compareTo(String.valueOf(finalCurrentFiscalMonth)) >= 0;
                        } else {
                            // 解冻, 解冻保存单据对应数据
                            return item.getFreeze() && item.getFreezeBusinessId() != null && item.getFreezeBusinessId().equals(id);
                        }
                    }).map(BudgetAvailableTs::getAllocationDimensionId).collect(Collectors.toList());
            ListUtil.split(needFreezeDimensionIds, 500).forEach(dimensionIds -> budgetAvailableTsService.freezeData(dimensionIds, isFreeze, id));
            return true;
        }
        // 全量
        BudgetAllBusiness lastApprovalBudgetAllBusiness = budgetAllBusinessMapper.getLastApprovalData(budgetAllBusiness);
        // A full cover acts only when a last approved bill exists and shares this bill's parent
        // code; otherwise it returns true without freezing anything. The rows are then all
        // available rows of the hierarchy chain, queried with no import list.
        if (lastApprovalBudgetAllBusiness != null) {
            // 存在历史审批
            if (!StringUtils.equals(budgetAllBusiness.getParentBusinessCode(), lastApprovalBudgetAllBusiness.getParentBusinessCode())) {
                // 不同父级数据冻结对其他数据无影响
                return true;
            }
            List<HierarchyVO> hierarchyVOList = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(List.of(budgetAllBusiness.getHierarchyCode())));
            List<BudgetAvailableTs> lastBudgetAvailableTsList = budgetAvailableTsService.queryAvailableTsList(List.of(hierarchyVOList.get(0).getHierarchyCodeChain()), budgetAllBusiness.getBudgetTemplate(), budgetAllBusiness.getBudgetYear(), null);
            if (CollUtil.isNotEmpty(lastBudgetAvailableTsList)) {
                List<Long> needFreezeDimensionIds = lastBudgetAvailableTsList.stream()
                        .filter(item -> {
                            if (isFreeze) {
                                // 冻结
                                if (finalCurrentFiscalMonth == null) {
                                    return !item.getFreeze();
                                }
                                return !item.getFreeze() && item.getAllocationTime().compareTo(String.valueOf(finalCurrentFiscalMonth)) >= 0;
                            } else {
                                // 解冻, 解冻保存单据对应数据
                                return item.getFreeze() && item.getFreezeBusinessId() != null && item.getFreezeBusinessId().equals(id);
                            }
                        }).map(BudgetAvailableTs::getAllocationDimensionId).collect(Collectors.toList());
                ListUtil.split(needFreezeDimensionIds, 500).forEach(dimensionIds -> budgetAvailableTsService.freezeData(dimensionIds, isFreeze, id));
            }
        }
        return true;
    }

    /**
     * 全量下发时,删除上一次Waiting的数据
     */
    public Boolean deleteLastWaitingBusiness(BudgetAllBusiness lastApprovalBudgetAllBusiness) {
        // Deletes the bills in the subtree of the last approved bill's code that share its
        // business type and are still WAITING, OPEN, REJECTED or REVOKE; bills in any other status
        // stay. A null argument deletes nothing, and the result is true in every case.
        if (lastApprovalBudgetAllBusiness != null) {
            List<String> childBusinessCodes = budgetAllBusinessMapper.getMySubTree(Collections.singletonList(lastApprovalBudgetAllBusiness.getBusinessCode()));
            if (CollUtil.isNotEmpty(childBusinessCodes)) {
                budgetAllBusinessMapper.delete(Wrappers.<BudgetAllBusiness>lambdaQuery().eq(BudgetAllBusiness::getBusinessType, lastApprovalBudgetAllBusiness.getBusinessType())
                        .in(BudgetAllBusiness::getBusinessCode, childBusinessCodes)
                        .in(BudgetAllBusiness::getStatus, Arrays.asList(WAITING.getCode(), OPEN.getCode(), REJECTED.getCode(), REVOKE.getCode())));
            }
        }
        return true;
    }

    /**
     * Inserts in chunks of at most 10000 rows per batchInsert call, and the TS variant below does
     * the same.
     */
    public void batchSaveGs(List<BudgetImportAllocationGs> list) {
        ListUtil.split(list, 10000).forEach(budgetImportAllocationGsMapper::batchInsert);
    }

    public void batchSaveTs(List<BudgetImportAllocationTs> list) {
        ListUtil.split(list, 10000).stream().forEach(budgetImportAllocationTsMapper::batchInsert);
    }

    public void deleteTsByAllocationId(Long allocationId) {
        budgetImportAllocationTsMapper.deleteByAllocationId(allocationId);
    }

    public void deleteGsByAllocationId(Long allocationId) {
        budgetImportAllocationGsMapper.deleteByAllocationId(allocationId);
    }

    /**
     * Reads import view data from the TS or GS mapper and divides every monthly amount by the
     * year's amount unit.
     */
    public List<BudgetImportData> selectImportData(AllocationImportDTO dto, Boolean isTs, Boolean ifParent) {
        List<BudgetAvailableVO> list;
        if (Boolean.TRUE.equals(isTs)) {
            list = budgetImportAllocationTsMapper.selectImportData(dto, ifParent);
        } else {
            list = budgetImportAllocationGsMapper.selectImportData(dto, ifParent);
        }
        return toImportData(list, budgetSettingControlRulesService.getAmountUnit(dto.getYear()));
    }

    /**
     * Pages in memory: all matching rows are loaded and converted, then sliced from pageSize ×
     * current; for example, a page size of 10 and current 2 give rows 20 to 29. A page size of −1
     * takes the list up to its end. With no rows, an empty page is returned.
     */
    public IPage<BudgetImportData> selectImportData(BudgetImportDataQueryDTO queryDTO) {
        Asserts.fail(StringUtils.isBlank(queryDTO.getBusinessCode()), I18nUtil.getMessage("业务编码不能空"));
        Page<BudgetImportData> budgetImportDataPage = new Page<>();
        List<BudgetAvailableVO> list;
        if (Boolean.TRUE.equals(queryDTO.getIsTs())) {
            list = budgetImportAllocationTsMapper.selectImportDataView(queryDTO);
        } else {
            list = budgetImportAllocationGsMapper.selectImportDataView(queryDTO);
        }
        if (CollUtil.isNotEmpty(list)) {
            BigDecimal amountUnit = budgetSettingControlRulesService.getAmountUnit(queryDTO.getBudgetYear());
            List<BudgetImportData> importData = toImportData(list, amountUnit);
            budgetImportDataPage.setCurrent(queryDTO.getCurrent().intValue());
            budgetImportDataPage.setPages(queryDTO.getPageSize().intValue());
            budgetImportDataPage.setTotal(importData.size());
            int startSize = queryDTO.getPageSize().intValue() * queryDTO.getCurrent().intValue();
            int endSize = startSize + queryDTO.getPageSize().intValue();
            budgetImportDataPage.setRecords(CollUtil.sub(importData, startSize, queryDTO.getPageSize().intValue() == -1 ? importData.size() : endSize));
        }
        return budgetImportDataPage;
    }

    /**
     * Exports every matching row: dto.nonPagination() is called before the paged read is reused,
     * and each record becomes a row matching the 23 headers.
     */
    public void exportSelectImportData(BudgetImportDataQueryDTO dto, HttpServletResponse response) {
        String exportFileName = "预算分配明细";
        String[] exportHeaders = {
                "预算部门",
                "品牌",
                "项目预算",
                "承诺项目",
                "财务预算项目",
                "渠道",
                "预估可用总额（万元）",
                "1月",
                "2月",
                "3月",
                "4月",
                "5月",
                "6月",
                "7月",
                "8月",
                "9月",
                "10月",
                "11月",
                "12月",
                "Q1",
                "Q2",
                "Q3",
                "Q4"
        };
        // Twelve month columns, with zero filling any month that has no amount.
        int exportMonthCount = 12;
        BigDecimal exportZeroAmount = BigDecimal.ZERO;

        dto.nonPagination();
        List<List<Object>> rows = selectImportData(dto).getRecords().stream()
                .map(item -> buildSelectImportExportRow(item, exportHeaders.length, exportMonthCount, exportZeroAmount))
                .collect(Collectors.toList());

        EasyExcelExportUtils.export(exportFileName, exportHeaders, rows, response);
    }

    /**
     * Builds a row in header order: six descriptive fields, the TS total with null as zero, twelve
     * months and four quarter sums. Each amount is written as a plain string, so no exponent form
     * appears. For example, months one to three holding 1, 2 and 3 give a Q1 of 6.
     */
    static List<Object> buildSelectImportExportRow(BudgetImportData item, int exportHeaderCount, int exportMonthCount, BigDecimal exportZeroAmount) {
        BigDecimal[] monthlyAmounts = resolveExportMonthlyAmounts(item.getMonthlyAmountMap(), exportMonthCount, exportZeroAmount);
        BigDecimal firstQuarter = sumExportAmount(monthlyAmounts, 0, 3, exportZeroAmount);
        BigDecimal secondQuarter = sumExportAmount(monthlyAmounts, 3, 6, exportZeroAmount);
        BigDecimal thirdQuarter = sumExportAmount(monthlyAmounts, 6, 9, exportZeroAmount);
        BigDecimal fourthQuarter = sumExportAmount(monthlyAmounts, 9, 12, exportZeroAmount);

        List<Object> row = new ArrayList<>(exportHeaderCount);
        row.add(item.getBudgetOwner());
        row.add(item.getMaterialSeries());
        row.add(item.getBudgetType());
        row.add(item.getCommitmentItem());
        row.add(item.getExpenseType());
        row.add(item.getChannel());
        row.add(Optional.ofNullable(item.getTsTotal()).orElse(exportZeroAmount).toPlainString());
        for (BigDecimal monthlyAmount : monthlyAmounts) {
            row.add(monthlyAmount.toPlainString());
        }
        row.add(firstQuarter.toPlainString());
        row.add(secondQuarter.toPlainString());
        row.add(thirdQuarter.toPlainString());
        row.add(fourthQuarter.toPlainString());
        return row;
    }

    /**
     * Starts from an all-zero array and places each map amount by the month parsed from its key. A
     * null amount stays zero, and keys that do not parse to 1–12 are ignored. When two keys share
     * a month, e.g. from different years, whichever the map iterates last wins.
     */
    static BigDecimal[] resolveExportMonthlyAmounts(Map<String, BigDecimal> monthlyAmountMap, int exportMonthCount,
                                                    BigDecimal exportZeroAmount) {
        BigDecimal[] monthlyAmounts = new BigDecimal[exportMonthCount];
        Arrays.fill(monthlyAmounts, exportZeroAmount);
        if (monthlyAmountMap == null || monthlyAmountMap.isEmpty()) {
            return monthlyAmounts;
        }
        monthlyAmountMap.forEach((yearMonth, amount) -> {
            Integer month = parseExportMonth(yearMonth, exportMonthCount);
            if (month != null) {
                monthlyAmounts[month - 1] = Optional.ofNullable(amount).orElse(exportZeroAmount);
            }
        });
        return monthlyAmounts;
    }

    /**
     * Sums the half-open range, so (0, 3) covers months one to three.
     */
    static BigDecimal sumExportAmount(BigDecimal[] monthlyAmounts, int startInclusive, int endExclusive,
                                      BigDecimal exportZeroAmount) {
        BigDecimal total = exportZeroAmount;
        for (int i = startInclusive; i < endExclusive; i++) {
            total = total.add(monthlyAmounts[i]);
        }
        return total;
    }

    /**
     * Reads the month from the last two characters: "202403" gives 3, "202413" gives null because
     * 13 is above 12, and a non-numeric tail or a key shorter than two characters gives null.
     */
    private static Integer parseExportMonth(String yearMonth, int exportMonthCount) {
        if (StringUtils.isBlank(yearMonth) || yearMonth.length() < 2) {
            return null;
        }
        try {
            int month = Integer.parseInt(yearMonth.substring(yearMonth.length() - 2));
            return month >= 1 && month <= exportMonthCount ? month : null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Totals monthly amounts over all matching rows: every TS entry is divided by the year's
     * amount unit, and entries with the same fiscal month are added. For example, two entries for
     * 202401 of 10000 and 20000 with a unit of 10000 give 3. Only the month map is set, and with
     * no rows an empty object is returned.
     */
    public BudgetImportData selectImportSum(BudgetImportDataQueryDTO queryDTO) {
        Asserts.fail(StringUtils.isBlank(queryDTO.getBusinessCode()), I18nUtil.getMessage("业务编码不能空"));
        BudgetImportData budgetImportData = new BudgetImportData();
        List<BudgetAvailableVO> list;
        if (Boolean.TRUE.equals(queryDTO.getIsTs())) {
            list = budgetImportAllocationTsMapper.selectImportDataView(queryDTO);
        } else {
            list = budgetImportAllocationGsMapper.selectImportDataView(queryDTO);
        }
        if (CollUtil.isNotEmpty(list)) {
            BigDecimal amountUnit = budgetSettingControlRulesService.getAmountUnit(queryDTO.getBudgetYear());
            Map<String, BigDecimal> monthlyAmountMap = list.stream()
                    .flatMap(e -> e.getTsList().stream())
                    .collect(Collectors.toMap(
                            BudgetDimensionsTsVO::getFiscalMonth,
                            e -> e.getTs().divide(amountUnit),
                            BigDecimal::add
                    ));
            budgetImportData.setMonthlyAmountMap(monthlyAmountMap);
            return budgetImportData;
        }
        return budgetImportData;
    }

    /**
     * This option lookup and the ones below require a query with a non-blank business code before
     * they read the TS mapper.
     */
    public List<BudgetSelectorVO> selectBudgetOwnerOptions(BudgetImportDataQueryDTO queryDTO) {
        Asserts.fail(queryDTO == null || StringUtils.isBlank(queryDTO.getBusinessCode()), I18nUtil.getMessage("业务编码不能空"));
        return budgetImportAllocationTsMapper.selectBudgetOwnerOptions(queryDTO);
    }

    public List<BudgetSelectorVO> selectSeriesOptions(BudgetImportDataQueryDTO queryDTO) {
        Asserts.fail(queryDTO == null || StringUtils.isBlank(queryDTO.getBusinessCode()), I18nUtil.getMessage("业务编码不能空"));
        return budgetImportAllocationTsMapper.selectSeriesOptions(queryDTO);
    }

    public List<BudgetSelectorVO> selectChannelOptions(BudgetImportDataQueryDTO queryDTO) {
        Asserts.fail(queryDTO == null || StringUtils.isBlank(queryDTO.getBusinessCode()), I18nUtil.getMessage("业务编码不能空"));
        return budgetImportAllocationTsMapper.selectChannelOptions(queryDTO);
    }

    public List<BudgetSelectorVO> selectExpenseTypeOptions(BudgetImportDataQueryDTO queryDTO) {
        Asserts.fail(queryDTO == null || StringUtils.isBlank(queryDTO.getBusinessCode()), I18nUtil.getMessage("业务编码不能空"));
        return budgetImportAllocationTsMapper.selectExpenseTypeOptions(queryDTO);
    }

    /**
     * Divides the TS values in place on the view objects before wrapping each in BudgetImportData.
     * The plain divide needs an exact decimal quotient, which a power-of-ten unit such as 10000
     * gives, e.g. 12345 / 10000 = 1.2345.
     */
    private List<BudgetImportData> toImportData(List<BudgetAvailableVO> list, BigDecimal amountUnit) {
        list.forEach(item -> item.getTsList().forEach(tsVO -> tsVO.setTs(tsVO.getTs().divide(amountUnit))));
        return list.stream().map(BudgetImportData::new).collect(Collectors.toList());
    }

    public List<Long> queryAllocationDimensionIds(List<Long> budgetAllBusinessIds) {
        return budgetImportAllocationTsMapper.queryAllocationDimensionIds(budgetAllBusinessIds);
    }

    /**
     * 维度明细选择器
     */
    public List<BudgetSelectorVO> dataVerificationSelector(BudgetDimensionsDataDTO dto) {
        // A blank business code yields an empty list. Otherwise the most recently modified bill
        // with that code supplies TS or GS dimension ids, which become the selector's filter; with
        // no ids the result is empty.
        if (StringUtils.isNotBlank(dto.getBusinessCode())) {
            BudgetTemplateEnum dimensionType = BudgetTemplateEnum.getByDimensionCode(dto.getDimensionType());
            // 该业务编码最近修改的单据
            BudgetAllBusiness budgetAllBusiness = budgetAllBusinessMapper.selectOne(Wrappers.<BudgetAllBusiness>lambdaQuery()
                    .eq(BudgetAllBusiness::getBusinessCode, dto.getBusinessCode())
                    .orderByDesc(BaseEntity::getLastModifiedTime)
                    .last("limit 1"));
            dto.setDimensionIds(Boolean.TRUE.equals(dto.getIsTs())
                    ? queryAllocationDimensionIds(List.of(budgetAllBusiness.getId()))
                    : budgetImportAllocationGsMapper.queryAllocationDimensionIds(List.of(budgetAllBusiness.getId())));
            if (CollUtil.isNotEmpty(dto.getDimensionIds())) {
                return budgetDimensionService.getAllocationDimensionList(dto, dimensionType);
            }
        }
        return List.of();
    }

    // 校验是否存在进行中的业务,进行中的数据不允许执行分配
    public void checkBusinessStatus(AllocationImportDTO dto) {
        // Each non-blank DTO field adds an equality filter, and the status must be PENDING. Blank
        // fields do not narrow the search, so a DTO with only a year set blocks allocation while
        // any pending bill of that year exists.
        List<BudgetAllBusiness> budgetAllBusinesses = budgetAllBusinessMapper.selectList(new LambdaQueryWrapper<BudgetAllBusiness>()
                .eq(StringUtils.isNotBlank(dto.getBusinessCode()), BudgetAllBusiness::getBusinessCode, dto.getBusinessCode())
                .eq(StringUtils.isNotBlank(dto.getYear()), BudgetAllBusiness::getBudgetYear, dto.getYear())
                .eq(StringUtils.isNotBlank(dto.getHierarchyCode()), BudgetAllBusiness::getHierarchyCode, dto.getHierarchyCode())
                .eq(StringUtils.isNotBlank(dto.getVersionType()), BudgetAllBusiness::getVersionType, dto.getVersionType())
                .eq(StringUtils.isNotBlank(dto.getBudgetTemplate()), BudgetAllBusiness::getBudgetTemplate, dto.getBudgetTemplate())
                .eq(BudgetAllBusiness::getStatus, BudgetStatusEnum.PENDING.getCode())
                .orderByDesc(BudgetAllBusiness::getLastModifiedTime)
        );
        Asserts.fail(CollUtil.isNotEmpty(budgetAllBusinesses), "当前维度下存在单据正在审批中,无法执行分配操作");
    }

}

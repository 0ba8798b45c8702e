/*
 * Implements budget occupation. occupy and occupyPayment each run in one transaction: they delete
 * the earlier occupation of every submitted activity, project or payment document, then insert
 * fresh rows built by toOccupyTsList. getAvailableTs checks a planned occupation before it is
 * saved. It sums the request per control dimension, scales the available budget by the year's
 * control-strength rule, and subtracts occupation held by other documents, using isReplacedBy to
 * exclude rows the submission will overwrite. It can also raise -202 or -201 errors. The
 * ProjectBudgetIsHaveTax parameter chooses with-tax or without-tax amounts, both here and in
 * occupyTsToFullData.
 */
package com.renrelin.sip.tpm.budget.domain.occupy.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.budget.domain.available.aggregate.BudgetFullData;
import com.renrelin.sip.tpm.budget.domain.available.entity.BudgetAvailableTs;
import com.renrelin.sip.tpm.budget.domain.available.repository.BudgetAvailableTsMapper;
import com.renrelin.sip.tpm.budget.domain.available.transition.BudgetFullDataTransition;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsControl;
import com.renrelin.sip.tpm.budget.domain.dimension.repository.BudgetDimensionsControlMapper;
import com.renrelin.sip.tpm.budget.domain.occupy.entity.BudgetOccupyTs;
import com.renrelin.sip.tpm.budget.domain.occupy.repository.BudgetOccupyTsMapper;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingControlRules;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingControlRulesServiceImpl;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetOccupySourceEnum;
import com.renrelin.sip.tpm.budget.enums.ControlRulesParam;
import com.renrelin.sip.tpm.budget.vo.ActivityBudgetAndClosureVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsControlVerifyVO;
import com.renrelin.sip.tpm.budget.vo.BudgetShipmentInfoVO;
import com.renrelin.sip.tpm.budget.vo.ProjectBudgetUsageBatchVO;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 预算占用 服务实现
 */
@Slf4j
@Service
public class BudgetOccupyServiceImpl extends MyBaseService<BudgetOccupyTsMapper, BudgetOccupyTs> implements BudgetOccupyService {

    @Resource
    private BudgetAvailableTsMapper budgetAvailableTsMapper;
    @Resource
    private BudgetDimensionsControlMapper budgetDimensionsControlMapper;
    @Resource
    private BudgetSettingControlRulesServiceImpl budgetSettingControlRulesService;
    @Resource
    private BudgetFullDataTransition budgetFullDataTransition;
    /**
     * Supplies the ProjectBudgetIsHaveTax parameter, which is read once per availability check and
     * once per full-data conversion.
     */
    @Resource
    private SysClient sysClient;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean occupy(List<BudgetOccupyTsDTO> budgetOccupyTsDTOS) {
        TokenUser tokenUser = getTokenUser();
        List<BudgetOccupyTs> saveList = new ArrayList<>();
        for (BudgetOccupyTsDTO dto : budgetOccupyTsDTOS) {
            // A blank source defaults to activity. The same source scopes the delete and stamps
            // the new rows, so rows of other sources under the same code are kept.
            String occupySource = StringUtils.isBlank(dto.getOccupySource()) ? BudgetOccupySourceEnum.ACTIVITY.getCode() : dto.getOccupySource();
            // 活动的占用按活动覆盖, 项目(无活动)的占用按项目覆盖
            if (StringUtils.isNotBlank(dto.getActivityCode())) {
                // Each DTO's delete runs inside the loop, but every insert waits until the end.
                // Two DTOs with the same activity code therefore both keep their rows, because the
                // second delete runs before anything has been inserted.
                baseMapper.deleteByCodes(Collections.singletonList(dto.getActivityCode()), null, occupySource);
            } else if (StringUtils.isNotBlank(dto.getProjectCode())) {
                baseMapper.deleteByCodes(null, Collections.singletonList(dto.getProjectCode()), occupySource);
            }
            // A DTO with neither an activity nor a project code deletes nothing, so its rows are
            // added on top of any existing occupation.
            saveList.addAll(toOccupyTsList(dto, occupySource, tokenUser));
        }
        // Inserts in batches of 2000 inside the transaction, so a failing batch also rolls back
        // the deletes above.
        ListUtil.split(saveList, 2000).forEach(baseMapper::batchSave);
        // Failures surface as exceptions, which is why the result is always true.
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean occupyPayment(List<BudgetOccupyTsDTO> budgetOccupyTsDTOS) {
        TokenUser tokenUser = getTokenUser();
        // The source is forced to payment whatever each DTO carries.
        String occupySource = BudgetOccupySourceEnum.PAYMENT.getCode();
        // 同一核销单的占用整体覆盖
        List<String> paymentCodes = budgetOccupyTsDTOS.stream().map(BudgetOccupyTsDTO::getPaymentCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
        // Blank payment codes are dropped, so a DTO without a payment code only adds rows. The
        // single delete runs before any row is built, so several DTOs sharing one payment code all
        // end up inserted.
        if (CollUtil.isNotEmpty(paymentCodes)) {
            baseMapper.deleteByPaymentCodes(paymentCodes, occupySource);
        }
        List<BudgetOccupyTs> saveList = new ArrayList<>();
        for (BudgetOccupyTsDTO dto : budgetOccupyTsDTOS) {
            saveList.addAll(toOccupyTsList(dto, occupySource, tokenUser));
        }
        ListUtil.split(saveList, 2000).forEach(baseMapper::batchSave);
        return true;
    }

    private List<BudgetOccupyTs> toOccupyTsList(BudgetOccupyTsDTO dto, String occupySource, TokenUser tokenUser) {
        // A DTO without details contributes no rows, but its document's earlier occupation was
        // already deleted by the caller, so submitting it clears that occupation.
        if (CollUtil.isEmpty(dto.getDetailedList())) {
            return Collections.emptyList();
        }
        return dto.getDetailedList().stream().map(item -> {
            // Header fields and status come from the DTO and are repeated on every detail row;
            // isEnable is always set to true.
            BudgetOccupyTs occupyTs = new BudgetOccupyTs();
            occupyTs.setProjectCode(dto.getProjectCode());
            occupyTs.setActivityCode(dto.getActivityCode());
            occupyTs.setActivityItemCode(item.getActivityItemCode());
            occupyTs.setOccupySource(occupySource);
            occupyTs.setPaymentCode(dto.getPaymentCode());
            occupyTs.setProjectBudgetIndex(item.getProjectBudgetIndex());
            occupyTs.setControlDimensionId(item.getControlDimensionId());
            occupyTs.setAllocationDimensionId(item.getAllocationDimensionId());
            occupyTs.setAllocationTime(item.getAllocationTime());
            occupyTs.setTsWithTax(item.getTsWithTax());
            occupyTs.setTsWithoutTax(item.getTsWithoutTax());
            occupyTs.setTaxRate(item.getTaxRate());
            occupyTs.setStatus(dto.getStatus());
            occupyTs.setIsEnable(Boolean.TRUE);
            occupyTs.setOperationUser(tokenUser, true);
            return occupyTs;
        }).collect(Collectors.toList());
    }

    /**
     * 按控制维度校验: 可用预算 x 管控力度(CODE_2) - 其他单据的占用 < 本次占用 时 isUsable 为 true(余额不足)。
     * 调用方要求提示(showMessage 不为空)时, 强管控不足直接报错(-202), 弱管控不足且 showMessage 为 true 时报错(-201)。
     */
    @Override
    public List<BudgetAvailableTsControlVerifyVO> getAvailableTs(List<BudgetOccupyTsDTO> budgetOccupyTsDTOS) {
        // A parameter value of "0" selects without-tax amounts; any other value, including null,
        // compares with-tax amounts.
        String taxMode = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
        // 控制维度 -> 本次占用, 控制维度 -> 年度
        Map<Long, BigDecimal> currentTsMap = new LinkedHashMap<>();
        // Kept in request order so the results follow the order in which dimensions first appear.
        Map<Long, String> yearMap = new HashMap<>();
        for (BudgetOccupyTsDTO dto : budgetOccupyTsDTOS) {
            if (CollUtil.isEmpty(dto.getDetailedList())) {
                continue;
            }
            for (BudgetOccupyTsDTO.Detailed item : dto.getDetailedList()) {
                // Details without a control dimension are left out of the check entirely.
                if (item.getControlDimensionId() == null) {
                    continue;
                }
                // A null amount counts as zero: two details on dimension 5 with 300 and null sum
                // to 300.
                BigDecimal ts = "0".equals(taxMode) ? item.getTsWithoutTax() : item.getTsWithTax();
                currentTsMap.merge(item.getControlDimensionId(), ts == null ? BigDecimal.ZERO : ts, BigDecimal::add);
                // The DTO's budget year takes priority. Otherwise the first four characters of the
                // allocation time are used, and a time shorter than four characters gives no year.
                String year = StringUtils.isNotBlank(dto.getBudgetYear()) ? dto.getBudgetYear()
                        : (StringUtils.length(item.getAllocationTime()) >= 4 ? item.getAllocationTime().substring(0, 4) : null);
                if (year != null) {
                    // Only the first year seen is kept for a dimension; later details of that
                    // dimension with another year do not change it.
                    yearMap.putIfAbsent(item.getControlDimensionId(), year);
                }
            }
        }
        // Nothing to check means no lookups, and no error even if a showMessage flag was set.
        if (currentTsMap.isEmpty()) {
            return Collections.emptyList();
        }
        List<Long> controlDimensionIds = new ArrayList<>(currentTsMap.keySet());
        // Three batch lookups feed the loop below. The first is control-dimension metadata for the
        // message key, where duplicates keep the first. The second is available TS summed over all
        // of a dimension's rows, with null amounts dropped. The third is other documents'
        // occupation summed per dimension: rows with isEnable false, and rows that this submission
        // will replace, are excluded, while rows with a null isEnable still count.
        Map<Long, BudgetDimensionsControl> controlMap = budgetDimensionsControlMapper.selectBatchIds(controlDimensionIds).stream()
                .collect(Collectors.toMap(BudgetDimensionsControl::getId, Function.identity(), (v1, v2) -> v1));
        // 可用预算
        Map<Long, BigDecimal> availableMap = budgetAvailableTsMapper.queryByControlDimensionIdsAndFilterAllocationDimensionIds(controlDimensionIds, null).stream()
                .filter(item -> item.getAvailableTs() != null)
                .collect(Collectors.toMap(BudgetAvailableTs::getControlDimensionId, BudgetAvailableTs::getAvailableTs, BigDecimal::add));
        // 其他单据的占用(本次提交的活动/项目/核销单的原占用会被覆盖, 不计入); 逐行判断, 所以取未汇总的占用行
        Map<Long, BigDecimal> occupyMap = getRawListByControlDimensionIds(controlDimensionIds).stream()
                .filter(item -> !Boolean.FALSE.equals(item.getIsEnable()))
                .filter(item -> budgetOccupyTsDTOS.stream().noneMatch(dto -> isReplacedBy(item, dto)))
                .collect(Collectors.toMap(BudgetOccupyTs::getControlDimensionId, item -> Objects.requireNonNullElse(item.getOccupyTs(taxMode), BigDecimal.ZERO), BigDecimal::add));

        // Rules are cached per year, so each year queries its two rules once. A dimension without
        // a year uses the null key, and the rules lookup then receives a null year.
        Map<String, BudgetSettingControlRules[]> ruleMap = new HashMap<>();
        List<BudgetAvailableTsControlVerifyVO> result = new ArrayList<>();
        for (Map.Entry<Long, BigDecimal> entry : currentTsMap.entrySet()) {
            Long controlDimensionId = entry.getKey();
            BudgetSettingControlRules[] rules = ruleMap.computeIfAbsent(yearMap.get(controlDimensionId), year -> new BudgetSettingControlRules[]{
                    budgetSettingControlRulesService.getRulesBySettingYearAndCode(year, ControlRulesParam.CODE_1.getParamCode()),
                    budgetSettingControlRulesService.getRulesBySettingYearAndCode(year, ControlRulesParam.CODE_2.getParamCode())});
            // controlType is the raw CODE_1 value, and buildMessage matches only "strong" and
            // "weak", so any other value never raises an error.
            String controlType = rules[0] == null ? null : rules[0].getValue();
            // A missing or blank CODE_2 value means 100%. Otherwise a "%" sign is stripped and the
            // number is divided by 100, e.g. "80%" gives 0.8; a non-numeric value throws
            // NumberFormatException.
            BigDecimal ratio = rules[1] == null || StringUtils.isBlank(rules[1].getValue()) ? BigDecimal.ONE
                    : new BigDecimal(rules[1].getValue().replace("%", "")).divide(BigDecimal.valueOf(100));
            // Worked example: available 1000 at ratio 0.8, minus 500 held by other documents,
            // leaves 300. A request of 350 is then flagged as insufficient, while a request of 300
            // or less is not.
            BigDecimal availableTs = availableMap.getOrDefault(controlDimensionId, BigDecimal.ZERO).multiply(ratio)
                    .subtract(occupyMap.getOrDefault(controlDimensionId, BigDecimal.ZERO));
            BudgetDimensionsControl control = controlMap.get(controlDimensionId);
            // Remaining equal to the request counts as enough; only a strictly smaller remainder
            // sets the flag.
            result.add(new BudgetAvailableTsControlVerifyVO(availableTs.compareTo(entry.getValue()) < 0, availableTs, entry.getValue(), controlDimensionId, controlType,
                    control == null ? null : control.getControlNameKey(), control == null ? null : control.getKey()));
        }

        // 调用方要求提示时, 余额不足直接报错
        boolean showMessage = budgetOccupyTsDTOS.stream().anyMatch(item -> item.getShowMessage() != null);
        // showMessage is set by any non-null flag. Weak shortages need an explicit true, so a
        // false flag raises only strong shortages.
        boolean showWeakMessage = budgetOccupyTsDTOS.stream().anyMatch(item -> Boolean.TRUE.equals(item.getShowMessage()));
        if (showMessage) {
            // Strong shortages are checked first, so when both kinds exist only -202 is thrown,
            // listing every strong dimension.
            String strongMessage = buildMessage(result, "strong");
            if (StringUtils.isNotEmpty(strongMessage)) {
                throw new BusinessException("-202", strongMessage);
            }
            String weakMessage = buildMessage(result, "weak");
            if (showWeakMessage && StringUtils.isNotEmpty(weakMessage)) {
                throw new BusinessException("-201", weakMessage);
            }
        }
        // Without any showMessage flag, shortages are reported only through the returned flags.
        return result;
    }

    /**
     * Joins one localized line per insufficient dimension of the given control type, separated by
     * <br/>. The amount shown is the remainder after ratio and other occupation, which can be
     * negative. An empty string means no shortage of that type.
     */
    private String buildMessage(List<BudgetAvailableTsControlVerifyVO> result, String controlType) {
        return result.stream().filter(item -> item.getIsUsable() && controlType.equals(item.getControlType()))
                .map(item -> MessageFormat.format(I18nUtil.getMessage("{0}预算余额不足,剩余:{1}"), item.getControlKey(), item.getAvailableTs()))
                .collect(Collectors.joining("<br/>"));
    }

    /**
     * 占用是否属于本次提交的单据(提交后会被覆盖)
     */
    private boolean isReplacedBy(BudgetOccupyTs occupyTs, BudgetOccupyTsDTO dto) {
        // For a payment DTO, only payment-source rows with the same non-blank payment code are
        // treated as replaced.
        if (BudgetOccupySourceEnum.PAYMENT.getCode().equals(dto.getOccupySource())) {
            return StringUtils.isNotBlank(dto.getPaymentCode()) && dto.getPaymentCode().equals(occupyTs.getPaymentCode())
                    && BudgetOccupySourceEnum.PAYMENT.getCode().equals(occupyTs.getOccupySource());
        }
        // A stored row with a blank source counts as activity, matching the blank-source default
        // that occupy applies.
        boolean activitySource = StringUtils.isBlank(occupyTs.getOccupySource()) || BudgetOccupySourceEnum.ACTIVITY.getCode().equals(occupyTs.getOccupySource());
        if (StringUtils.isNotBlank(dto.getActivityCode())) {
            // An activity DTO replaces the activity-source rows of that activity code, whatever
            // their project.
            return activitySource && dto.getActivityCode().equals(occupyTs.getActivityCode());
        }
        // A project-only DTO replaces only rows of that project that have no activity code, so
        // activity rows under the project still count as other occupation. A DTO with neither code
        // replaces nothing.
        return activitySource && StringUtils.isNotBlank(dto.getProjectCode()) && dto.getProjectCode().equals(occupyTs.getProjectCode())
                && StringUtils.isBlank(occupyTs.getActivityCode());
    }

    @Override
    public List<BudgetShipmentInfoVO> getActualGs(List<String> soldToCodes, String startDate, String endDate) {
        return baseMapper.getActualGs(soldToCodes, startDate, endDate);
    }

    @Override
    public List<ProjectBudgetUsageBatchVO> selectProjectApplyTs(List<String> hierarchyCodes) {
        return baseMapper.selectProjectApplyTs(hierarchyCodes);
    }

    /**
     * 活动明细所在控制维度的预算金额, 及同一控制维度下的全部活动明细
     */
    @Override
    public List<ActivityBudgetAndClosureVO> queryBudgetByActivityItemCodeList(List<String> activityItemCodeList) {
        if (CollUtil.isEmpty(activityItemCodeList)) {
            return Collections.emptyList();
        }
        // The occupation rows of the requested items identify their control dimensions; rows
        // without a dimension are ignored.
        List<BudgetOccupyTs> occupyTsList = baseMapper.queryBudgetByActivityItemCodeList(activityItemCodeList);
        List<Long> controlDimensionIds = occupyTsList.stream().map(BudgetOccupyTs::getControlDimensionId).filter(Objects::nonNull).distinct().collect(Collectors.toList());
        if (CollUtil.isEmpty(controlDimensionIds)) {
            return Collections.emptyList();
        }
        // For each dimension, the distinct non-blank activity item codes occupying it, kept in
        // first-seen order.
        Map<Long, List<String>> itemCodeMap = baseMapper.queryActivityItemCodesByControlDimensionIds(controlDimensionIds).stream()
                .filter(item -> StringUtils.isNotBlank(item.getActivityItemCode()))
                .collect(Collectors.groupingBy(BudgetOccupyTs::getControlDimensionId,
                        Collectors.mapping(BudgetOccupyTs::getActivityItemCode, Collectors.collectingAndThen(Collectors.toList(), list -> list.stream().distinct().collect(Collectors.toList())))));
        // The budget figure is the summed available TS and is not reduced by any occupation.
        Map<Long, BigDecimal> budgetMap = budgetAvailableTsMapper.queryByControlDimensionIdsAndFilterAllocationDimensionIds(controlDimensionIds, null).stream()
                .filter(item -> item.getAvailableTs() != null)
                .collect(Collectors.toMap(BudgetAvailableTs::getControlDimensionId, BudgetAvailableTs::getAvailableTs, BigDecimal::add));
        // Each distinct pair of item code and control dimension becomes one result, so item A on
        // dimensions 3 and 4 yields two entries.
        return occupyTsList.stream().filter(item -> item.getControlDimensionId() != null)
                .map(item -> item.getActivityItemCode() + "::" + item.getControlDimensionId()).distinct()
                .map(key -> {
                    String[] split = key.split("::");
                    Long controlDimensionId = Long.valueOf(split[1]);
                    return new ActivityBudgetAndClosureVO(split[0], budgetMap.getOrDefault(controlDimensionId, BigDecimal.ZERO), null,
                            itemCodeMap.getOrDefault(controlDimensionId, Collections.emptyList()));
                }).collect(Collectors.toList());
    }

    @Override
    public List<BudgetOccupyTs> getListByControlDimensionIds(List<Long> controlDimensionIds) {
        // The empty guard keeps an empty IN list from reaching the database.
        if (CollUtil.isEmpty(controlDimensionIds)) {
            return Collections.emptyList();
        }
        // This is the mapper's statistical query. getAvailableTs uses the raw variant instead,
        // because it has to exclude single rows per document.
        return baseMapper.getListByControlDimensionIds(controlDimensionIds);
    }

    @Override
    public List<BudgetOccupyTs> getRawListByControlDimensionIds(List<Long> controlDimensionIds) {
        if (CollUtil.isEmpty(controlDimensionIds)) {
            return Collections.emptyList();
        }
        // The query adds only the control-dimension condition; getAvailableTs drops rows whose
        // isEnable is false by itself.
        return baseMapper.selectList(Wrappers.<BudgetOccupyTs>lambdaQuery().in(BudgetOccupyTs::getControlDimensionId, controlDimensionIds));
    }

    @Override
    public List<BudgetOccupyTs> getOccupyTsByControlDimensionIdListAndTimeList(List<Long> controlDimensionIdList, List<String> timeList) {
        // Only the dimension list is guarded; a null or empty timeList goes to the mapper
        // unchanged.
        if (CollUtil.isEmpty(controlDimensionIdList)) {
            return Collections.emptyList();
        }
        return baseMapper.getOccupyTsByControlDimensionIdListAndTimeList(controlDimensionIdList, timeList);
    }

    @Override
    public List<BudgetFullData> occupyTsToFullData(List<BudgetOccupyTs> budgetOccupyTsList) {
        // Empty input returns a new mutable list and skips the parameter lookup.
        if (CollUtil.isEmpty(budgetOccupyTsList)) {
            return new ArrayList<>();
        }
        // The tax mode is read once per call and applied to every row.
        String taxMode = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
        return budgetOccupyTsList.stream().map(item -> budgetFullDataTransition.occupyTs2FullData(item, taxMode)).collect(Collectors.toList());
    }
}

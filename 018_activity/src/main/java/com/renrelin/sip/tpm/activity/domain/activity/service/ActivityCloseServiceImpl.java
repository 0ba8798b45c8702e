/*
 * Closes activity items and, once no item of the activity stays open, the activity itself, then
 * records the reversal of their accruals and budget use. closeActivity loads the activity and its
 * items and runs checkCloseAble, which blocks rows the close-log mapper reports as not closable
 * and rows that still have a closure document in progress. It then builds one ActivityCloseDTO per
 * item, stamped with the current user, and calls closeItem. closeItem logs the close and flags the
 * items closed. For each accrual split it subtracts paid and pending-closure amounts per item and
 * month, then stores the negated remainder both as a release accrual and as budget occupation
 * before budget is re-applied per activity.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.enums.ClosureStatusEnum;
import com.renrelin.sip.closure.feign.ActivityClosureClient;
import com.renrelin.sip.closure.vo.ActivityClosureListVO;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.SysUserSimpleVO;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialAccrual;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.repository.ActivityFinancialAccrualSplitMapper;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.service.ActivityFinancialPeriodSettingService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityBudgetOccupyTs;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityCloseLog;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityCloseLogMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemMapper;
import com.renrelin.sip.tpm.activity.dto.ActivityCloseDTO;
import com.renrelin.sip.tpm.activity.enums.AccrualOperationTypeEnum;
import com.renrelin.sip.tpm.activity.enums.AccrualTypeEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityBudgetOccupyTsEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.payment.feign.api.PaymentClientApi;
import com.renrelin.sip.tpm.payment.vo.ActivityClosedVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ActivityCloseServiceImpl extends MyBaseService<ActivityCloseLogMapper, ActivityCloseLog> implements ActivityCloseService {
    @Resource
    private ActivityService activityService;
    @Resource
    private ActivityItemMapper activityItemMapper;
    @Resource
    private ActivityFinancialAccrualSplitMapper activityFinancialAccrualSplitMapper;
    @Resource
    private ActivityBudgetOccupyService activityBudgetOccupyService;
    @Resource
    private SysClient sysClient;
    @Resource
    private PaymentClientApi paymentClientApi;
    @Resource
    private ActivityInfoMapper activityInfoMapper;
    @Resource
    private ActivityClosureClient activityClosureClient;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private ActivityFinancialPeriodSettingService activityFinancialPeriodSettingService;

    /**
     * Two checks run in order. First, every row the mapper returns as a (row number, reason) pair
     * goes into one combined message, each entry the row plus its localized reason, joined by
     * ";\n", and the call fails with it. Then the call fails on the first closure log whose status
     * equals the in-progress code; logs in any other status pass.
     */
    @Override
    public void checkCloseAble(String activityCode, List<String> activityRowNums) {
        //验证基本关闭条件
        List<ImmutablePair<String, String>> cannotCloseActivity = baseMapper.getCannotCloseActivity(activityRowNums);
        if (CollUtil.isNotEmpty(cannotCloseActivity)) {
            String errMsg = cannotCloseActivity.stream()
                    .map(item -> item.getLeft() + I18nUtil.getMessage("不可关闭，原因：") + I18nUtil.getMessage(item.getRight()))
                    .collect(Collectors.joining(";\n"));
            Asserts.fail(errMsg);
        }
        //验证费用是否还在结案中 不可关闭
        List<ActivityClosureListVO> activityClosureListVOS = FeignUtil.data(activityClosureClient.getActivityClosureLog(activityCode, activityRowNums));
        if (CollUtil.isNotEmpty(activityClosureListVOS)) {
            for (ActivityClosureListVO activityClosureListVO : activityClosureListVOS) {
                // The message names the item code of the offending closure log, filled into the
                // localized template.
                Asserts.fail(ClosureStatusEnum.CLOSURING.getCode().equals(activityClosureListVO.getStatus()),
                MessageFormat.format(I18nUtil.getMessage("活动条款:{0},有结案中的单据，不可关闭"),activityClosureListVO.getActivityItemCode()));
            }
        }
    }

    /**
     * activityItemIds narrows the close to those item ids, and an empty list takes every item of
     * the activity. Each query filter is applied only when its argument is present. Runs as one
     * transaction rolled back on any exception, so the log, item and accrual writes made in
     * closeItem succeed or fail together.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean closeActivity(Long activityId, List<Long> activityItemIds) {
        TokenUser tokenUser = this.getTokenUser();
        // 校验活动状态是否允许关闭
        ActivityInfo activityInfo = activityInfoMapper.selectById(activityId);
        if (activityInfo != null) {
            // Only APPROVED or CONCLUDED activities may be closed; any other status aborts with a
            // refresh hint before anything is read or written.
            Asserts.fail(!Arrays.asList(ActivityStatusEnum.APPROVED.getCode(), ActivityStatusEnum.CONCLUDED.getCode()).contains(activityInfo.getStatus()), I18nUtil.getMessage("活动状态错误, 请刷新页面后进行操作"));
            // Puts the activity's business zone into the ServiceContext under readBusinessZoneIds
            // before the item query and the later lookups run.
            ServiceContext.getContext().set("readBusinessZoneIds", activityInfo.getBusinessZoneId());
        }
        List<ActivityItem> itemList = activityItemMapper.selectList(Wrappers.<ActivityItem>lambdaQuery()
                        .eq(ObjectUtil.isNotEmpty(activityId),ActivityItem::getActivityId, activityId)
                        .in(CollUtil.isNotEmpty(activityItemIds), EntityImpl::getId, activityItemIds));
        // Item codes serve as the row numbers that both closability checks look up.
        List<String> itemRowNums = itemList.stream().map(ActivityItem::getActivityItemCode).collect(Collectors.toList());
        // With no activity found the closure check runs by item row numbers alone.
        checkCloseAble(activityInfo != null ? activityInfo.getActivityCode() : null, itemRowNums);
        // The DTOs carry activity id, item id, item code and the current user, but no remark or
        // login number.
        List<ActivityCloseDTO> dtoList = itemList.stream()
                .map(item -> {
                    ActivityCloseDTO activityCloseDTO = new ActivityCloseDTO();
                    activityCloseDTO.setActivityId(item.getActivityId());
                    activityCloseDTO.setItemRowNum(item.getActivityItemCode());
                    activityCloseDTO.setItemId(item.getId());
                    activityCloseDTO.setUserId(tokenUser.getUserId());
                    activityCloseDTO.setUserName(tokenUser.getUserName());
                    return activityCloseDTO;
                }).collect(Collectors.toList());
        // With no activity id given, the first selected item's activity is used, since closeItem
        // counts open items and writes logs against a single activity.
        if (activityId == null) {
            activityId = dtoList.get(0).getActivityId();
        }
        return closeItem(activityId, joiningRemark(dtoList), dtoList, itemList);
    }

    /**
     * Returns the item row numbers of the DTOs in input order, dropping nulls.
     */
    @Override
    public List<String> checkCloseData(List<ActivityCloseDTO> list) {
        List<String> itemRowNums = list.stream()
                .map(ActivityCloseDTO::getItemRowNum)
                .filter(ObjectUtil::isNotNull)
                .collect(Collectors.toList());
        return itemRowNums;
    }

    /**
     * Resolves all non-blank login numbers in one SysClient call and writes the matching user's id
     * and name into each DTO. A login number with no match falls back to the current token user.
     * DTOs with a blank login number keep their existing user fields.
     */
    @Override
    public void editCloseData(List<ActivityCloseDTO> list) {
        List<String> loginNoList = list.stream()
                .map(ActivityCloseDTO::getLoginNo)
                .filter(StringUtils::isNoneBlank)
                .collect(Collectors.toList());
        // map<登陆号, 用户信息>
        Map<String, SysUserSimpleVO> loginNosMap = FeignUtil.data(sysClient.getListByLoginNos(loginNoList));
        TokenUser tokenUser = this.getTokenUser();
        list.forEach(activityCloseDTO -> {
            String loginNo = activityCloseDTO.getLoginNo();
            if (StringUtils.isNoneBlank(loginNo)) {
                SysUserSimpleVO sysUserSimpleVO = loginNosMap.get(loginNo);
                if (sysUserSimpleVO != null) {
                    activityCloseDTO.setUserId(sysUserSimpleVO.getId());
                    activityCloseDTO.setUserName(sysUserSimpleVO.getName());
                }else {
                    activityCloseDTO.setUserId(tokenUser.getUserId());
                    activityCloseDTO.setUserName(tokenUser.getUserName());
                }
            }
        });
    }

    /**
     * Expects activityId to name the activity whose open items are counted, closeDTOList to carry
     * item ids and row numbers, and activityItems to hold the matching item entities, which supply
     * budget fields and activity ids for the budget step.
     */
    @Override
    public Boolean closeItem(Long activityId,String remark, List<ActivityCloseDTO> closeDTOList,List<ActivityItem> activityItems) {
        TokenUser tokenUser = getTokenUser();
        ActivityInfo activityInfo = activityInfoMapper.selectById(activityId);
        // One close log per DTO, carrying the activity code of activityId, the DTO's remark and
        // applicant, and the current token user as operator.
        List<ActivityCloseLog> closeLogList = closeDTOList.stream()
                .map(item -> {
                    ActivityCloseLog activityCloseLog = new ActivityCloseLog();
                    activityCloseLog.setActivityCode(activityInfo.getActivityCode());
                    activityCloseLog.setActivityItemCode(item.getItemRowNum());
                    activityCloseLog.setRemarkOfClose(item.getRemark());
                    activityCloseLog.setApplyUserId(item.getUserId());
                    activityCloseLog.setApplyUserName(item.getUserName());
                    activityCloseLog.setOperationUser(tokenUser, true);
                    return activityCloseLog;
                }).collect(Collectors.toList());
        baseMapper.insertCloseLogList(closeLogList);
        List<Long> activityItemIds = closeDTOList.stream()
                .map(ActivityCloseDTO::getItemId)
                .collect(Collectors.toList());
        // Items are flagged closed before the open-item count below, so the count already reflects
        // this call.
        activityItemMapper.updateItemCloseStatus(activityItemIds);

        // Counts items of the activity still marked not closed. Zero means this call closed the
        // last open item, so the whole activity is closed through activityService.close.
        Long closeCount = activityItemMapper.selectCount(
                Wrappers.<ActivityItem>lambdaQuery()
                        .eq(ActivityItem::getActivityId, activityId)
                        .eq(ActivityItem::getIsClose, Boolean.FALSE));

        // 如果条款全部关闭
        if (closeCount == 0) {
            // 活动关闭
            activityService.close(activityId, null);
        }

        // 获取结案待推送付款单的数据
        List<String> activityRowNums = closeDTOList.stream()
                .map(ActivityCloseDTO::getItemRowNum)
                .collect(Collectors.toList());
        // Pending-closure amounts come from the closure service, and closed payment amounts per
        // item and month from the payment service. Both feed the deduction map below.
        List<ActivityClosureListVO> activityClosureListVOS = FeignUtil.data(activityClosureClient.getExpensePoolClosure(activityRowNums));
        List<ActivityClosedVO> activityClosedVOS = paymentClientApi.closeActivity(activityRowNums);

        //封装结案待推单账单的数据
        if (CollUtil.isNotEmpty(activityClosureListVOS)) {
            // Each split of a pending closure becomes one extra ActivityClosedVO for its item and
            // expense year-month, so amounts waiting to be pushed are deducted just like paid
            // ones.
            for (ActivityClosureListVO activityClosureListVO : activityClosureListVOS) {
                List<ActivityClosureListVO.SplitVO> splitList = activityClosureListVO.getSplitList();
                for (ActivityClosureListVO.SplitVO splitVO : splitList) {
                    ActivityClosedVO activityClosedVO = new ActivityClosedVO();
                    activityClosedVO.setActivityItemCode(activityClosureListVO.getActivityItemCode());
                    activityClosedVO.setExpenseYearMonth(splitVO.getExpenseYearMonth().toString());
                    activityClosedVO.setPaymentTaxAmount(splitVO.getClosureWithTaxAmount());
                    activityClosedVO.setPaymentWithoutTaxAmount(splitVO.getClosureWithoutTaxAmount());
                    // The fiscal year-month is set to the split's expense year-month as well.
                    activityClosedVO.setFiscalYearMonth(splitVO.getExpenseYearMonth().toString());
                    activityClosedVOS.add(activityClosedVO);
                }
            }
        }

        // Loads the accrual split rows of the closed item codes, passing null for the expense
        // year-month argument.
        List<ActivityFinancialAccrual> activityFinancialAccruals = activityFinancialAccrualSplitMapper.selectListByActivityItemCodeAndExpenseYearMonth(activityRowNums, null);
        // 付款单和结案待推单组成map，key=条款编码--费用年月，用于从计提值中减去已付款金额
        Map<String, ActivityClosedVO> activityClosedVOMap = activityClosedVOS.stream()
                .collect(Collectors.toMap(item -> item.getActivityItemCode() + "--" + item.getExpenseYearMonth(), Function.identity(), (a, b) -> {
                    // Entries with the same item--month key are summed into the first one. For
                    // example, a payment of 300 and a pending closure of 200 for the same item and
                    // month yield one entry of 500 with tax.
                    a.setPaymentTaxAmount(a.getPaymentTaxAmount().add(b.getPaymentTaxAmount()));
                    a.setPaymentWithoutTaxAmount(a.getPaymentWithoutTaxAmount().add(b.getPaymentWithoutTaxAmount()));
                    return a;
                }));

        // Worked example: a planned accrual of 1000 with tax and a matching entry of 500 leaves
        // 500, which is then negated to -500. Rows with no matching entry are negated in full.
        for (ActivityFinancialAccrual activityFinancialAccrual : activityFinancialAccruals) {
            ActivityClosedVO activityClosedVO = activityClosedVOMap.get(activityFinancialAccrual.getActivityItemCode() + "--" + activityFinancialAccrual.getExpenseYearMonth());
            if (activityClosedVO != null) {
                activityFinancialAccrual.setPlanTsWithTax(activityFinancialAccrual.getPlanTsWithTax().subtract(activityClosedVO.getPaymentTaxAmount()));
                activityFinancialAccrual.setPlanTsWithoutTax(activityFinancialAccrual.getPlanTsWithoutTax().subtract(activityClosedVO.getPaymentWithoutTaxAmount()));
            }
            // Negation turns the remaining planned amount into a release; these negated amounts
            // are also the budget amounts used below.
            activityFinancialAccrual.setPlanTsWithoutTax(activityFinancialAccrual.getPlanTsWithoutTax().negate());
            activityFinancialAccrual.setPlanTsWithTax(activityFinancialAccrual.getPlanTsWithTax().negate());
            // 关闭的时候按照预算的计提值去写计提，实际计提的值设置为null
            activityFinancialAccrual.setActualTsWithoutTax(null);
            activityFinancialAccrual.setActualTsWithTax(null);
            activityFinancialAccrual.setOperationUser(tokenUser,true);
            // Marks each row as a CLOSE operation of type RELEASE so it is kept apart from regular
            // accruals.
            activityFinancialAccrual.setOperationType(AccrualOperationTypeEnum.CLOSE.getCode());
            activityFinancialAccrual.setAccrualType(AccrualTypeEnum.RELEASE.getCode());
        }
        // Writes the adjusted accrual rows through insertBatch; this list is reused for the budget
        // records below.
        activityFinancialAccrualSplitMapper.insertBatch(activityFinancialAccruals);

        // 关闭之后算回预算
        List<Long> activityIds = activityItems.stream().map(ActivityItem::getActivityId).distinct().collect(Collectors.toList());
        // Activities of the passed items, loaded in one batch and keyed by id, supply project and
        // activity codes and drive the final budget re-application.
        Map<Long, ActivityInfo> activityInfoMap = activityInfoMapper.selectBatchIds(activityIds)
                .stream()
                .collect(Collectors.toMap(ActivityInfo::getId, Function.identity()));

        // 获取费用类型对应的预算类型
        List<String> expenseTypeCodeList = activityItems.stream().map(ActivityItem::getExpenseTypeCode).distinct().collect(Collectors.toList());
        // Expense type code to ExpenseVO, filled from one remote lookup when the items carry any
        // expense type codes; it yields each record's budget type.
        Map<String, ExpenseVO> expenseVOMap = new HashMap<>();
        if (CollUtil.isNotEmpty(expenseTypeCodeList)) {
            List<ExpenseVO> expenseVOList = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(expenseTypeCodeList));
            // key=费用类型code
            expenseVOMap.putAll(expenseVOList.stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, item -> item)));
        }
        // Item codes must be unique within activityItems, or Collectors.toMap throws
        // IllegalStateException.
        Map<String, ActivityItem> activityItemMap = activityItems.stream().collect(Collectors.toMap(ActivityItem::getActivityItemCode, Function.identity()));

        //当前活动期别
        Integer activityFiscalPeriod = activityFinancialPeriodSettingService.getActivityFinancialPeriod();

        // One budget occupation record per accrual row. Matching properties are copied from the
        // accrual first, then item and activity fields, amounts and status are set on top.
        List<ActivityBudgetOccupyTs> activityBudgetOccupyTsList = activityFinancialAccruals.stream()
                .map(item -> {
                    ActivityBudgetOccupyTs activityBudgetOccupyTs = new ActivityBudgetOccupyTs();
                    BeanUtils.copyProperties(item,activityBudgetOccupyTs);
                    ActivityItem activityItem = activityItemMap.get(item.getActivityItemCode());
                    ActivityInfo info = activityInfoMap.get(activityItem.getActivityId());
                    activityBudgetOccupyTs.setHierarchyCode(activityItem.getHierarchyCode());
                    activityBudgetOccupyTs.setChannelCode(activityItem.getChannelCode());
                    activityBudgetOccupyTs.setPaymentMethod(activityItem.getPaymentMethod());
                    activityBudgetOccupyTs.setExpenseStartDate(activityItem.getExpenseStartDate());
                    activityBudgetOccupyTs.setExpenseEndDate(activityItem.getExpenseEndDate());
                    activityBudgetOccupyTs.setProjectCode(info.getProjectCode());
                    activityBudgetOccupyTs.setActivityCode(info.getActivityCode());
                    // The finance month is the larger of the expense month and the current
                    // activity period. For example, 10 against a period of 12 gives 12, and 14
                    // gives 14.
                    activityBudgetOccupyTs.setFinanceYearMonth(activityBudgetOccupyTs.getExpenseYearMonth() > activityFiscalPeriod ? activityBudgetOccupyTs.getExpenseYearMonth() : activityFiscalPeriod);
                    // These are the negated remaining amounts computed in the accrual loop above.
                    activityBudgetOccupyTs.setAmountWithTax(item.getPlanTsWithTax());
                    activityBudgetOccupyTs.setAmountWithoutTax(item.getPlanTsWithoutTax());
                    activityBudgetOccupyTs.setTaxRate(activityItem.getTaxRate());
                    // The budget type is set only when the expense type was found in the lookup;
                    // otherwise it stays unset.
                    if (expenseVOMap.containsKey(item.getExpenseTypeCode())) {
                        activityBudgetOccupyTs.setBudgetTypeCode(expenseVOMap.get(activityItem.getExpenseTypeCode()).getBudgetTypeCode());
                    }
                    // Records are saved with the CLOSURE status; the loop below then calls
                    // occupyTs with the APPROVED code for each activity.
                    activityBudgetOccupyTs.setStatus(ActivityBudgetOccupyTsEnum.CLOSURE.getCode());
                    activityBudgetOccupyTs.setOperationUser(getTokenUser());
                    return activityBudgetOccupyTs;
                }).collect(Collectors.toList());
        activityBudgetOccupyService.batchSave(activityBudgetOccupyTsList);
        // 关闭后，生效预算
        for (ActivityInfo info : activityInfoMap.values()) {
            // Runs once per distinct activity of the closed items.
            activityBudgetOccupyService.occupyTs(info, null, ActivityBudgetOccupyTsEnum.APPROVED.getCode());
        }
        return true;
    }

    /**
     * Builds the remark from the Chinese template, with row numbers joined by commas in input
     * order and distinct remarks joined by commas. For example, rows A1 and A2 with remarks x and
     * x give rows "A1,A2" and remark "x".
     */
    @Override
    public String joiningRemark(List<ActivityCloseDTO> closeDTOList) {
        String rowNums = closeDTOList.stream()
                .map(ActivityCloseDTO::getItemRowNum)
                .collect(Collectors.joining(","));
        String remark = closeDTOList.stream()
                .map(ActivityCloseDTO::getRemark)
                .distinct()
                .collect(Collectors.joining(","));
        return MessageFormat.format("关闭条款：{0}。\n备注：{1}",rowNums,remark);
    }
}

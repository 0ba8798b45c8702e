package com.renrelin.sip.tpm.activity.domain.activity.service;
import cn.hutool.core.collection.CollUtil;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.feign.ActivityClosureClient;
import com.renrelin.sip.closure.vo.ClosureActivityRuleSettingVO;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.onlinecontract.client.OnlineContractClient;
import com.renrelin.sip.onlinecontract.vo.ElectronicContractsHtmlVO;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.dto.EmailDTO;
import com.renrelin.sip.sys.vo.SysUserEmailVO;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialAccrual;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.repository.ActivityFinancialAccrualSplitMapper;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.service.ActivityFinancialPeriodSettingService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityBudgetOccupyTs;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemMapper;
import com.renrelin.sip.tpm.activity.enums.AccrualOperationTypeEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityBudgetOccupyTsEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityEmailEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ClosureStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityRepeatedlyListVO;
import com.renrelin.sip.utils.FeignUtil;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

@Service
@Slf4j
public class ActivityServiceImpl extends MyBaseService<ActivityInfoMapper, ActivityInfo> implements ActivityService {
    @Resource
    private ActivityItemMapper activityItemMapper;
    @Resource
    private ActivityFinancialAccrualSplitMapper activityFinancialAccrualSplitMapper;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private SysClient sysClient;
    @Resource
    private ActivityBudgetOccupyService activityBudgetOccupyService;
    @Resource
    private ActivityClosureClient activityClosureClient;
    @Resource
    private ActivityFinancialPeriodSettingService activityFinancialPeriodSettingService;
    @Resource
    private TemplateEngine templateEngine;
    @Resource
    private OnlineContractClient onlineContractClient;
    @Value("${tpm.login.url}")
    private String TPMURL;

    private void updateOccupyByActivityFinancialAccrual(List<ActivityFinancialAccrual> activityFinancialAccruals, Map<String, ActivityItem> activityItemMap, Boolean isApproval) {
        if (CollUtil.isNotEmpty(activityFinancialAccruals)) {
            List<Long> activityIds = activityItemMap.values().stream().map(ActivityItem::getActivityId).distinct().collect(Collectors.toList());
            // If ids are duplicated, the first row is kept.
            Map<Long, ActivityInfo> activityInfoMap = baseMapper.selectBatchIds(activityIds).stream().collect(Collectors.toMap(ActivityInfo::getId, Function.identity(), (v1, v2) -> v1));
            List<String> expenseTypeCodeList = activityItemMap.values().stream().map(ActivityItem::getExpenseTypeCode).distinct().collect(Collectors.toList());
            Map<String, ExpenseVO> expenseVOMap = new HashMap<>();
            if (CollUtil.isNotEmpty(expenseTypeCodeList)){
                List<ExpenseVO> expenseVOList = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(expenseTypeCodeList));
                expenseVOMap.putAll(expenseVOList.stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, item -> item, (v1, v2) -> v1)));
            }

            Integer activityFiscalPeriod = activityFinancialPeriodSettingService.getActivityFinancialPeriod();
            List<ActivityBudgetOccupyTs> activityBudgetOccupyTsList = activityFinancialAccruals.stream().map(item -> {
                ActivityBudgetOccupyTs activityBudgetOccupyTs = new ActivityBudgetOccupyTs();
                // Properties are copied first, so the explicit setters below override any
                // same-named fields from the accrual.
                BeanUtils.copyProperties(item, activityBudgetOccupyTs);
                ActivityItem activityItem = activityItemMap.get(item.getActivityItemCode());
                // Every accrual's activityItemCode must be a key in activityItemMap, and its
                // activity must come back from selectBatchIds, otherwise this throws a
                // NullPointerException.
                ActivityInfo activityInfo = activityInfoMap.get(activityItem.getActivityId());

                activityBudgetOccupyTs.setHierarchyCode(activityItem.getHierarchyCode());
                activityBudgetOccupyTs.setChannelCode(activityItem.getChannelCode());
                activityBudgetOccupyTs.setPaymentMethod(activityItem.getPaymentMethod());
                activityBudgetOccupyTs.setExpenseStartDate(activityItem.getExpenseStartDate());
                activityBudgetOccupyTs.setExpenseEndDate(activityItem.getExpenseEndDate());
                activityBudgetOccupyTs.setProjectCode(activityInfo.getProjectCode());
                activityBudgetOccupyTs.setActivityCode(activityInfo.getActivityCode());
                // The finance month is the later of the expense month and the current open fiscal
                // period, so a cost is never booked into a closed period. For example, expense
                // month 3 with open period 5 gives 5, and expense month 7 with open period 5 gives
                // 7.
                activityBudgetOccupyTs.setFinanceYearMonth(activityBudgetOccupyTs.getExpenseYearMonth() > activityFiscalPeriod ? activityBudgetOccupyTs.getExpenseYearMonth():activityFiscalPeriod);
                activityBudgetOccupyTs.setAmountWithTax(item.getPlanTsWithTax());
                activityBudgetOccupyTs.setAmountWithoutTax(item.getPlanTsWithoutTax());
                activityBudgetOccupyTs.setTaxRate(activityItem.getTaxRate());
                // When no expense record was found, the budget type code stays as copied from the
                // accrual, or unset.
                if (expenseVOMap.containsKey(item.getExpenseTypeCode())){
                    activityBudgetOccupyTs.setBudgetTypeCode(expenseVOMap.get(activityItem.getExpenseTypeCode()).getBudgetTypeCode());
                }
                // Rows are saved with the closure status; the approved status is passed separately
                // to occupyTs below.
                activityBudgetOccupyTs.setStatus(ActivityBudgetOccupyTsEnum.CLOSURE.getCode());
                activityBudgetOccupyTs.setOperationUser(getTokenUser());
                return activityBudgetOccupyTs;
            }).collect(Collectors.toList());
            activityBudgetOccupyService.batchSave(activityBudgetOccupyTsList);
            // The concluded status is written onto the same ActivityInfo instance before occupyTs
            // receives it. The occupy call runs for every activity, whether or not this is an
            // approval.
            for (ActivityInfo activityInfo : activityInfoMap.values()) {
                // on approval, mark the activity concluded once every item is fully closed
                if(isApproval){
                    List<ActivityItem> activityItemList = activityItemMapper.selectByActivityId(activityInfo.getId());
                    Boolean isAllClosure = true;
                    for (ActivityItem activityItem : activityItemList) {
                        // Comparing from the enum side keeps a null conclusion status from
                        // throwing; null counts as not closed.
                        if (!ClosureStatusEnum.ALL.getCode().equals(activityItem.getConclusionStatus())) {
                            isAllClosure = false;
                        }
                    }
                    if (isAllClosure) {
                        activityInfo.setStatus(ActivityStatusEnum.CONCLUDED.getCode());
                        baseMapper.updateById(activityInfo);
                    }
                }
                activityBudgetOccupyService.occupyTs(activityInfo, null, ActivityBudgetOccupyTsEnum.APPROVED.getCode());
            }
        }
    }

    @Override
    public Boolean updateClosureStatus(Boolean isFinal, List<String> activityItemCodes) {
        if (CollUtil.isNotEmpty(activityItemCodes)) {
            List<ActivityItem> activityItemList = activityItemMapper.selectListByItemCodes(activityItemCodes);
            // Only the item code column is selected, because it is used purely for the membership
            // check below.
            List<ActivityFinancialAccrual> activityFinancialAccruals = activityFinancialAccrualSplitMapper.selectList(
                    Wrappers.<ActivityFinancialAccrual>lambdaQuery()
                            .in(ActivityFinancialAccrual::getActivityItemCode, activityItemCodes)
                            .eq(ActivityFinancialAccrual::getOperationType, AccrualOperationTypeEnum.CLOSURE.getCode())
                            .select(ActivityFinancialAccrual::getActivityItemCode));
            List<String> collect = activityFinancialAccruals.stream().map(ActivityFinancialAccrual::getActivityItemCode).distinct().collect(Collectors.toList());
            for (ActivityItem activityItem : activityItemList) {
                // A null isFinal is treated as false. Non-final items become ANY when at least one
                // closure accrual exists for them, and NONE otherwise.
                activityItem.setConclusionStatus(Boolean.TRUE.equals(isFinal) ? ClosureStatusEnum.FINAL_PENDING.getCode() :
                        (collect.contains(activityItem.getActivityItemCode()) ? ClosureStatusEnum.ANY.getCode() : ClosureStatusEnum.NONE.getCode()));
                // Guarantees the stored status is never blank, even if an enum code is empty.
                if(StringUtils.isBlank(activityItem.getConclusionStatus())){
                    activityItem.setConclusionStatus(ClosureStatusEnum.NONE.getCode());
                }
                activityItemMapper.updateById(activityItem);
            }
        }
        return true;
    }

    @Override
    public Boolean remindClosure() {

        List<ActivityItem> activityItemList = activityItemMapper.selectNeedClosureItemList(LocalDate.now());
        List<Long> businessZoneIdList = activityItemList.stream().map(ActivityItem::getBusinessZoneId).distinct().collect(Collectors.toList());;
        if (CollectionUtils.isEmpty(businessZoneIdList)) {
            return Boolean.TRUE;
        }

        if (CollectionUtils.isEmpty(activityItemList)) {
            return Boolean.TRUE;
        }
        // Rule keys take the form "expenseTypeCode&&channelCode". The business zone is appended
        // per zone below, giving "expense&&channel&&zone", which must match the lookup key built
        // for each item.
        List<String> expenseAndChannelCodes = activityItemList.stream().map(x -> x.getExpenseTypeCode() + "&&" + x.getChannelCode()).distinct().collect(Collectors.toList());

        Map<String, ClosureActivityRuleSettingVO> closureActivityRuleSettingBuMap = new HashMap<>(8);
        for (Long businessZoneId : businessZoneIdList) {
            // The closure client reads the business zone from the service context, so each query
            // returns only that zone's rules. The context keeps the last zone's values after the
            // loop.
            ServiceContext.getContext().set("readBusinessZoneIds", businessZoneId);
            ServiceContext.getContext().set("writeBusinessZoneId", businessZoneId);
            Map<String, ClosureActivityRuleSettingVO> closureActivityRuleSettingVOMap = FeignUtil.data(activityClosureClient.queryClosureRuleSettingByExpenseAndChannelCodes(expenseAndChannelCodes));
            // Zones with no rules add nothing, and their items later find no setting and are
            // skipped with a warning.
            if (closureActivityRuleSettingVOMap.isEmpty()) {
                continue;
            }

            log.info("remindClosure closureActivityRuleSettingVOMap buId:{}, size:{}", businessZoneId, closureActivityRuleSettingVOMap.size());
            Map<String, ClosureActivityRuleSettingVO> newMap = closureActivityRuleSettingVOMap.entrySet()
                    .stream()
                    .collect(Collectors.toMap(
                            entry -> entry.getKey() + "&&" + businessZoneId,
                            Map.Entry::getValue
                    ));
            closureActivityRuleSettingBuMap.putAll(newMap);
        }
        List<ActivityItem> sendEmailList = new ArrayList<>();
        for (ActivityItem activityItem : activityItemList) {
            ClosureActivityRuleSettingVO closureActivityRuleSettingVO = closureActivityRuleSettingBuMap.get(activityItem.getExpenseTypeCode() + "&&" + activityItem.getChannelCode() + "&&" + activityItem.getBusinessZoneId());

            List<ActivityItem> sendEmailSplitList = remindActivityItemClosure(activityItem, closureActivityRuleSettingVO);
            if (CollectionUtils.isNotEmpty(sendEmailSplitList)) {
                sendEmailList.addAll(sendEmailSplitList);
            }
        }
        // Items are grouped by the applying user so that each user gets one email.
        // Collectors.groupingBy throws on a null applyUserId.
        Map<Long, List<ActivityItem>> collect = sendEmailList.stream().collect(Collectors.groupingBy(ActivityItem::getApplyUserId));
        for (Map.Entry<Long, List<ActivityItem>> entry : collect.entrySet()) {
            sendEmail(entry);
        }
        return true;
    }

    // Falls back from an exact match to the "default" channel and/or expense type
    public ClosureActivityRuleSettingVO matchClosureRuleSetting(List<ClosureActivityRuleSettingVO> closureActivityRuleSettingList, ActivityItem activityItem) {
        ClosureActivityRuleSettingVO closureActivityRuleSetting = closureActivityRuleSettingList.stream()
                .filter(x -> x.getBusinessZoneId().equals(activityItem.getBusinessZoneId()) && x.getExpenseTypeCode().equals(activityItem.getExpenseTypeCode()) && x.getChannelCode().equals(activityItem.getChannelCode()))
                .collect(Collectors.toList()).stream().findFirst().orElse(null);
        if (null != closureActivityRuleSetting) return closureActivityRuleSetting;

        closureActivityRuleSetting = closureActivityRuleSettingList.stream()
                .filter(x -> x.getBusinessZoneId().equals(activityItem.getBusinessZoneId()) && x.getExpenseTypeCode().equals(activityItem.getExpenseTypeCode()) && x.getChannelCode().equals("default"))
                .collect(Collectors.toList()).stream().findFirst().orElse(null);
        if (null != closureActivityRuleSetting) return closureActivityRuleSetting;

        closureActivityRuleSetting = closureActivityRuleSettingList.stream()
                .filter(x -> x.getBusinessZoneId().equals(activityItem.getBusinessZoneId()) && x.getExpenseTypeCode().equals("default") && x.getChannelCode().equals(activityItem.getChannelCode()))
                .collect(Collectors.toList()).stream().findFirst().orElse(null);
        if (null != closureActivityRuleSetting) return closureActivityRuleSetting;

        return closureActivityRuleSettingList.stream()
                .filter(x -> x.getBusinessZoneId().equals(activityItem.getBusinessZoneId()) && x.getExpenseTypeCode().equals("default") && x.getChannelCode().equals("default"))
                .collect(Collectors.toList()).stream().findFirst().orElse(null);
    }

    public List<ActivityItem> remindActivityItemClosure(ActivityItem activityItem,ClosureActivityRuleSettingVO closureActivityRuleSettingVO){
        if(null==closureActivityRuleSettingVO||StringUtils.isBlank(closureActivityRuleSettingVO.getWarnDays())){
            log.warn("activityItemCode: {}, expenseTypeCode:{} \u6ca1\u6709\u914d\u7f6e\u7ed3\u6848\u8bbe\u7f6e...",activityItem.getActivityItemCode(),activityItem.getExpenseTypeCode());
            return Lists.newArrayList();
        }
        return remindSplitWarnDays(closureActivityRuleSettingVO.getWarnDays(),activityItem,closureActivityRuleSettingVO);
    }

    public List<ActivityItem> remindSplitWarnDays(String warnDays,ActivityItem activityItem,ClosureActivityRuleSettingVO closureActivityRuleSettingVO){
        List<ActivityItem> sendEmailList = new ArrayList<>();
        // warnDays is a comma-separated list of day offsets from the expense end date.
        // Integer.valueOf throws on any entry that is blank, contains spaces or is not numeric.
        for (String day : warnDays.split(",")) {
            Integer dayInt = Integer.valueOf(day);
            LocalDate warnDate = activityItem.getExpenseEndDate().plusDays(dayInt);
            // A missing buffer is stored as 0 on the shared rule object, so later items using the
            // same rule see 0 as well.
            if(closureActivityRuleSettingVO.getBufferDays() == null){
                closureActivityRuleSettingVO.setBufferDays(0);
            }
            LocalDate noWarnDate =  activityItem.getExpenseEndDate().plusDays(closureActivityRuleSettingVO.getBufferDays());
            // remind between the warn date and the end of the buffer period
            if (!warnDate.isAfter(LocalDate.now()) && !LocalDate.now().isAfter(noWarnDate)) {
                if(closureActivityRuleSettingVO.getBufferDays() == null){
                    activityItem.setConclusionDeadlineDate(activityItem.getExpenseEndDate());
                }else {
                    activityItem.setConclusionDeadlineDate(activityItem.getExpenseEndDate().plusDays(closureActivityRuleSettingVO.getBufferDays()));
                }
                // The same item can be added once per matching warn day; these repeats collapse
                // per activity code in sendEmail.
                sendEmailList.add(activityItem);
            }
        }
        return sendEmailList;
    }

    private void sendEmail(Map.Entry<Long, List<ActivityItem>> entry) {
        List<EmailDTO> emailDTOList = new ArrayList<>();
        // One lookup per user supplies the recipient address.
        SysUserEmailVO sysUserEmailVO = FeignUtil.data(sysClient.isPromptly(entry.getKey()));
        Map<String, Object> map = new HashMap<>();
        List<ActivityItem> activityItemList = entry.getValue();

        // one item per activity, keeping the earliest conclusion deadline
        Map<String, ActivityItem> result = activityItemList.stream()
                .collect(Collectors.toMap(
                        ActivityItem::getActivityCode,
                        item -> item,
                        (existing, replacement) ->
                                existing.getConclusionDeadlineDate().isBefore(replacement.getConclusionDeadlineDate()) ? existing : replacement
                ));
        // HashMap iteration order is unspecified, so which activities appear as the first and
        // second in the email is arbitrary.
        List<ActivityItem> data = new ArrayList<>(result.values());

        // The map always receives at least one entry here, because a user only appears in the
        // grouping when they have items.
        if (CollUtil.isNotEmpty(result)) {
            map.put("list", data);
            map.put("url", TPMURL);
            map.put("activityCount", data.size());
            map.put("activityName1", data.get(0).getActivityName());
            map.put("activityCode1", data.get(0).getActivityCode());
            if(data.size() > 1){
                map.put("activityName2", data.get(1).getActivityName());
                map.put("activityCode2", data.get(1).getActivityCode());
            }else {
                // Explicit nulls keep both keys present for the template when only one activity
                // exists.
                map.put("activityName2", null);
                map.put("activityCode2", null);
            }
            map.put("sendTime", LocalDate.now());
        }
        Context context = new Context();
        context.setVariable("data", map);
        // The template body is fetched per recipient and rendered with the variables under "data".
        ElectronicContractsHtmlVO htmlVO = FeignUtil.data(onlineContractClient.getEmailHtmlTemplate(ActivityEmailEnum.REMIND_CLOSURE_EMAILS.getCode()));
        String html = htmlVO.getHtmlShowCode();
        String content = templateEngine.process(html, context);
        EmailDTO emailDTO = new EmailDTO();
        emailDTO.setSubject("\u60a8\u6709\u4e00\u6761\u65b0\u7684\u7ed3\u6848\u63d0\u9192\uff0c\u8bf7\u53ca\u65f6\u67e5\u770b!");
        emailDTO.setText(content);
        emailDTO.setEmail(sysUserEmailVO.getEmail());
        emailDTOList.add(emailDTO);
        // The list always holds exactly one email at this point.
        if (CollUtil.isNotEmpty(emailDTOList)) {
            sysClient.sendEmail(emailDTOList);
        }
    }

    @Override
    public List<ActivityRepeatedlyListVO> selectRepeatActivityInfoList(String vendorCode, String accountGroupCode, String soldToCode, LocalDate activityStartDate
            , LocalDate activityEndDate, String calculationTypeCode, List<String> expenseTypeCodes) {
        return getBaseMapper().selectRepeatActivityInfoList(vendorCode, accountGroupCode, soldToCode, activityStartDate, activityEndDate, calculationTypeCode, expenseTypeCodes);
    }

    @Override
    public List<String> selectActivityNumber(LocalDate activityStartDate, LocalDate activityEndDate, String expenseTypeCode) {
        return getBaseMapper().selectActivityNumber(activityStartDate,activityEndDate,expenseTypeCode);
    }
}

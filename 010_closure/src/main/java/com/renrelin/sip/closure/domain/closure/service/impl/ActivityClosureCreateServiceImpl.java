/*
 * Creates or replaces an activity closure document and its per-item rows. createOrUpdate sends a
 * request without an id to createActivityClosure and one with an id to updateActivityClosure. Both
 * fetch the requested activity items from the remote activity service, load the non-voided
 * historical closure items for the same item codes, run the setting and amount checks, store the
 * header and then call saveClosureItem. The checks write derived values back onto the incoming
 * item DTOs (overdue flag, system-calculated amount, ceiling id, settle flag), and the header and
 * saveClosureItem read them later, so the checks must run before anything is saved.
 * saveClosureItem builds items, vouchers, execution rows and splits in memory and writes them in
 * batches.
 */
package com.renrelin.sip.closure.domain.closure.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.util.NumberUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityExecResult;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityItem;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityMaterialsData;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityRuleSetting;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivitySplit;
import com.renrelin.sip.closure.domain.closure.entity.ClosureInfo;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivityExecResultMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivityItemMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivityMaterialsDataMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivityRuleSettingMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivitySplitMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureInfoMapper;
import com.renrelin.sip.closure.domain.closure.service.ActivityClosureCreateService;
import com.renrelin.sip.closure.domain.closure.service.ActivityClosureService;
import com.renrelin.sip.closure.domain.closure.service.ClosureActivityCeilSettingService;
import com.renrelin.sip.closure.domain.closure.service.ClosureActivityExecResultService;
import com.renrelin.sip.closure.domain.closure.service.ClosureActivityItemService;
import com.renrelin.sip.closure.domain.closure.service.ClosureActivityMaterialsDataService;
import com.renrelin.sip.closure.domain.closure.service.ClosureActivitySplitService;
import com.renrelin.sip.closure.dto.ActivityClosureItemSaveDTO;
import com.renrelin.sip.closure.dto.ActivityClosureMaterialsDataSaveDTO;
import com.renrelin.sip.closure.dto.ActivityClosureSaveDTO;
import com.renrelin.sip.closure.dto.ActivityClosureSaveResp;
import com.renrelin.sip.closure.dto.ActivityClosureSplitSaveDTO;
import com.renrelin.sip.closure.dto.ActivityExecuteImageSaveDTO;
import com.renrelin.sip.closure.dto.ActivityExecuteSaveDTO;
import com.renrelin.sip.closure.dto.query.ActivityClosureItemListQuery;
import com.renrelin.sip.closure.dto.query.ActivityClosureSplitQuery;
import com.renrelin.sip.closure.dto.query.ClosureActivityCeilSettingQuery;
import com.renrelin.sip.closure.enums.ActivityClosureSplitTypeEnum;
import com.renrelin.sip.closure.enums.ClosureBusinessCodeEnum;
import com.renrelin.sip.closure.enums.ClosureCeilEnum;
import com.renrelin.sip.closure.enums.ClosureMethodEnum;
import com.renrelin.sip.closure.enums.ClosureStatusEnum;
import com.renrelin.sip.closure.enums.ClosureTypeEnum;
import com.renrelin.sip.closure.enums.YesOrNoEnum;
import com.renrelin.sip.closure.vo.ActivityClosureItemListVO;
import com.renrelin.sip.closure.vo.ActivityClosureSplitApplyVO;
import com.renrelin.sip.closure.vo.ClosureActivityCeilSettingVO;
import com.renrelin.sip.closure.vo.MaterialSelectVO;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.BaseVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.DimensionWithoutTimeDTO;
import com.renrelin.sip.tpm.activity.dto.ExecResultSfaSaveDTO;
import com.renrelin.sip.tpm.activity.dto.query.NeedClosureActivityItemQuery;
import com.renrelin.sip.tpm.activity.enums.ExecResultSourceEnum;
import com.renrelin.sip.tpm.activity.feign.api.ActivityClientApi;
import com.renrelin.sip.tpm.activity.feign.client.ActivityClient;
import com.renrelin.sip.tpm.activity.vo.ExecResultSfaVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureDetailVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service; getTokenUser, used to get the operating user throughout, is inherited from
 * TokenService.
 */
@Slf4j
@Service
public class ActivityClosureCreateServiceImpl implements ActivityClosureCreateService, TokenService {

    /**
     * Mappers used for direct reads, the header insert and update, and the physical deletes that
     * come before child rows are rewritten.
     */
    @Resource
    private ClosureInfoMapper closureInfoMapper;
    @Resource
    private ClosureActivityItemMapper closureActivityItemMapper;
    @Resource
    private ClosureActivitySplitMapper closureActivitySplitMapper;
    @Resource
    private ClosureActivityExecResultMapper closureActivityExecResultMapper;
    @Resource
    private ClosureActivityRuleSettingMapper closureActivityRuleSettingMapper;
    @Resource
    private ClosureActivityMaterialsDataMapper closureActivityMaterialsDataMapper;

    /**
     * Services used for batch inserts of child rows, default month splits and ceiling-setting
     * lookups.
     */
    @Resource
    private ActivityClosureService activityClosureService;
    @Resource
    private ClosureActivityItemService closureActivityItemService;
    @Resource
    private ClosureActivitySplitService closureActivitySplitService;
    @Resource
    private ClosureActivityMaterialsDataService closureActivityMaterialsDataService;
    @Resource
    private ClosureActivityExecResultService closureActivityExecResultService;
    @Resource
    private ClosureActivityCeilSettingService closureActivityCeilSettingService;

    /**
     * Remote clients for activity data and execution image records, for the system parameter that
     * decides the tax mode, and for expense-type attributes.
     */
    @Resource
    private ActivityClient activityClient;
    @Resource
    private ActivityClientApi activityClientApi;
    @Resource
    private SysClient sysClient;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;

    /**
     * Single transactional entry point: a missing id means a new document, otherwise the existing
     * one is replaced. Any exception rolls back the header, the deleted child rows and the new
     * rows together.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ActivityClosureSaveResp createOrUpdate(ActivityClosureSaveDTO saveDTO) {
        log.info("活动结案 createOrUpdate: {}", JSON.toJSON(saveDTO));
        if (null == saveDTO.getId()) {
            return createActivityClosure(saveDTO);
        }
        return updateActivityClosure(saveDTO);
    }

    /**
     * Builds a new document. Order matters: checkItemStatus runs before anything indexes the
     * detail map, checkActivityItemSetting sets each item's overdue flag before isSpecialApproval
     * reads it, and the header is stored before saveClosureItem so child rows can take its id and
     * code.
     */
    public ActivityClosureSaveResp createActivityClosure(ActivityClosureSaveDTO saveDTO) {
        // Stays null unless the closure is made by activity; here it only feeds the activity
        // snapshot JSON on the header.
        ActivityClosureDetailVO activityDetailVO = null;
        // 按照活动结案 需要根据活动编码查询活动信息
        if (ClosureMethodEnum.BY_ACTIVITY.getCode().equals(saveDTO.getClosureMethod())) {
            // 根据活动code查询活动信息
            activityDetailVO = FeignUtil.data(activityClient.getActivityClosureDetail(saveDTO.getActivityCode()));
            Asserts.fail(Objects.isNull(activityDetailVO), "ERROR-活动不存在!");
        }
        // Duplicates are removed only for the remote query and the history lookup; the request's
        // item list itself may still repeat a code.
        List<String> activityItemCodeList = saveDTO.getClosureItemList().stream().map(ActivityClosureItemSaveDTO::getActivityItemCode).distinct().collect(Collectors.toList());

        // 获取结案的全部明细的活动信息
        NeedClosureActivityItemQuery needClosureActivityItemQuery = NeedClosureActivityItemQuery.builder().activityItemCodeList(activityItemCodeList)
                .materialSelect(true).queryClosureAmount(false).build();
        // Requests the whole result without paging, because getDatas is read once below and
        // treated as the complete set of requested items.
        needClosureActivityItemQuery.nonPagination();
        PageResult<ActivityClosureItemDetailVO> activityItemDetailVOPage = FeignUtil.data(activityClient.queryNeedClosureActivityItemPage(needClosureActivityItemQuery));
        List<ActivityClosureItemDetailVO> activityItemDetailVOList = activityItemDetailVOPage.getDatas();

        // map<code,detail>
        Map<String, ActivityClosureItemDetailVO> itemDetailVOMap = activityItemDetailVOList.stream().collect(Collectors.toMap(ActivityClosureItemDetailVO::getActivityItemCode, d -> d, (e, v) -> e));
        // Rejects the whole request, listing every row whose item code the remote service did not
        // return. Later steps call get on detail maps without null checks and rely on this.
        checkItemStatus(saveDTO.getClosureItemList(), itemDetailVOMap);

        // 判断是否存在历史结案 未作废的
        ActivityClosureItemListQuery closureItemListQuery = ActivityClosureItemListQuery.builder().activityItemCodeList(activityItemCodeList)
                .closureStatusList(Arrays.asList(ClosureStatusEnum.CLOSURING.getCode(), ClosureStatusEnum.CLOSURED.getCode())).build();
        // History means every closure item for the same activity items in CLOSURING or CLOSURED
        // status, whatever document holds it. A new document has no rows yet, so nothing needs
        // excluding here.
        List<ActivityClosureItemListVO> hisClosureItemList = closureActivityItemMapper.queryList(closureItemListQuery);
        Map<String, List<ActivityClosureItemListVO>> hisClosureItemMap = hisClosureItemList.stream().collect(Collectors.groupingBy(ActivityClosureItemListVO::getActivityItemCode));

        // Execution rows of the historical closure items, keyed by closure item id. The map stays
        // empty when there is no history, so the IN query is never built with an empty list.
        Map<Long, List<ClosureActivityExecResult>> execResultMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(hisClosureItemList)) {
            List<Long> closureItemIdList = hisClosureItemList.stream().map(BaseVO::getId).collect(Collectors.toList());
            List<ClosureActivityExecResult> hisClosureActivityExecResults = closureActivityExecResultMapper.selectList(new LambdaQueryWrapper<ClosureActivityExecResult>()
                    .in(ClosureActivityExecResult::getClosureItemId, closureItemIdList));
            execResultMap = hisClosureActivityExecResults.stream().collect(Collectors.groupingBy(ClosureActivityExecResult::getClosureItemId));
        }

        // 校验结案明细内
        checkActivityItemSetting(saveDTO, activityItemDetailVOList, hisClosureItemMap);
        // 校验结案是否超过活动金额
        checkClosureItemAmount(saveDTO, activityItemDetailVOList, hisClosureItemMap, execResultMap);

        // Taken once and used for initClosureInfo and the header insert.
        TokenUser tokenUser = getTokenUser();

        ClosureInfo closureInfo = new ClosureInfo();
        // 判断是否逾期结案
        closureInfo.setIsSpecialApproval(isSpecialApproval(saveDTO.getClosureItemList()) ? 1 : 0);
        // 1.保存结案单据信息
        initClosureInfo(closureInfo, saveDTO, activityDetailVO, tokenUser, activityItemDetailVOList);
        // 生成单据编码
        closureInfo.setClosureCode(BusinessCodeGenerator.generateCode(ClosureBusinessCodeEnum.CLOSURE));
        // The header must be stored before saveClosureItem, which copies its id and uses its code
        // as the prefix of every closure row number.
        closureInfoMapper.insert(closureInfo, tokenUser);

        // 2.保存结案明细信息
        saveClosureItem(closureInfo, saveDTO, null, activityItemDetailVOList, hisClosureItemMap);
        // Returns the id and generated code of the stored header.
        return new ActivityClosureSaveResp(closureInfo.getId(), closureInfo.getClosureCode());
    }

    /**
     * Validates each requested item against its activity data and the expense-type rule settings,
     * and as a side effect sets every item's overdue flag. Only the first rule setting per expense
     * type is consulted. The method fails on the first offending item.
     */
    public void checkActivityItemSetting(ActivityClosureSaveDTO saveDTO, List<ActivityClosureItemDetailVO> activityItemDetailVOList,
            Map<String, List<ActivityClosureItemListVO>> hisClosureItemMap) {
        Map<String, ActivityClosureItemDetailVO> itemDetailVOMap = activityItemDetailVOList.stream()
                .collect(Collectors.toMap(ActivityClosureItemDetailVO::getActivityItemCode, d -> d, (e, v) -> e));
        // Codes may repeat; they serve only as the IN filter of the rule-setting query.
        List<String> expenseTypeCodeList = activityItemDetailVOList.stream().map(ActivityClosureItemDetailVO::getExpenseTypeCode).collect(Collectors.toList());

        List<ClosureActivityRuleSetting> ruleSettingList = closureActivityRuleSettingMapper.selectList(new QueryWrapper<ClosureActivityRuleSetting>().lambda()
                .in(ClosureActivityRuleSetting::getExpenseTypeCode, expenseTypeCodeList));
        // Both the deadline calculation and the one-time closure check read only the first setting
        // in each expense-type group.
        Map<String, List<ClosureActivityRuleSetting>> settingMap = ruleSettingList.stream().collect(Collectors.groupingBy(ClosureActivityRuleSetting::getExpenseTypeCode));

        for (ActivityClosureItemSaveDTO itemSaveDTO : saveDTO.getClosureItemList()) {
            // Guards the map lookup below; checkItemStatus normally rejects such codes earlier
            // with a fuller message.
            Asserts.fail(!itemDetailVOMap.containsKey(itemSaveDTO.getActivityItemCode()), "ERROR-结案的活动明细不存在!");

            ActivityClosureItemDetailVO closureItemDetailVO = itemDetailVOMap.get(itemSaveDTO.getActivityItemCode());

            // 判断逾期结案
            LocalDateTime conclusionDeadlineDate = conclusionDeadlineDate(closureItemDetailVO, settingMap);
            // The item counts as overdue once the deadline, which is always the end of a day, has
            // passed. For example, a deadline at the end of the 5th is overdue from the start of
            // the 6th.
            itemSaveDTO.setOverdue(conclusionDeadlineDate.isBefore(LocalDateTimeUtil.now()));

            // 方案设置为一次性结案时，本次必须为最终结案
            if (settingMap.containsKey(closureItemDetailVO.getExpenseTypeCode()) && settingMap.get(closureItemDetailVO.getExpenseTypeCode()).get(0).getDisposableClosure()
                    .equals(1) && !itemSaveDTO.getIsFinal()) {
                // Reached when the expense type's first setting marks one-time closure (value 1)
                // and this item is not flagged final.
                Asserts.fail(MessageFormat.format(I18nUtil.getMessage("ERROR-方案类型{0}只允许一次性结案!"), closureItemDetailVO.getExpenseTypeName()));
            }

            // 检查活动明细是否结案过 && 历史结案明细是否标记过最终结案
            List<ActivityClosureItemListVO> hisClosureItemList = hisClosureItemMap.get(itemSaveDTO.getActivityItemCode());
            // Any earlier non-voided closure of the same activity item that is flagged final
            // blocks further closures, whichever document holds it.
            if (CollectionUtils.isNotEmpty(hisClosureItemList) && hisClosureItemList.stream().anyMatch(ActivityClosureItemListVO::getIsFinal)) {
                Asserts.fail(MessageFormat.format(I18nUtil.getMessage("ERROR-结案明细行号：{0}该活动明细已经最终结案!"), itemSaveDTO.getActivityItemRowNum()));
            }
        }
    }

    /**
     * 计算出截止结案日期
     */
    private LocalDateTime conclusionDeadlineDate(ActivityClosureItemDetailVO closureItemDetailVO, Map<String, List<ClosureActivityRuleSetting>> settingMap) {
        // The deadline is the end of a day. With a monthly day configured, it is that day in the
        // month after the expense end date; otherwise it is the expense end date itself.
        LocalDateTime conclusionDeadlineDate = null;
        // 如果有配置规则，根据规则配置计算
        if (settingMap.containsKey(closureItemDetailVO.getExpenseTypeCode()) && settingMap.get(closureItemDetailVO.getExpenseTypeCode()).get(0).getMonthlyDate() != null) {
            Integer monthlyDate = settingMap.get(closureItemDetailVO.getExpenseTypeCode()).get(0).getMonthlyDate();
            // Moves the expense end date one month forward at midnight. Per LocalDateTime.plus, a
            // day beyond the target month's length is clamped to that month's last day.
            LocalDateTime nextMonth = LocalDateTimeUtil.offset(closureItemDetailVO.getExpenseEndDate().atStartOfDay(), 1, ChronoUnit.MONTHS);
            // Shifts by monthlyDate minus the current day of month to land on the configured day.
            // Example: end date on the 20th and monthlyDate 5 give next month's 20th minus 15
            // days, the 5th, then end of day. A monthlyDate larger than that month's length spills
            // into the following month, because this is a day offset.
            conclusionDeadlineDate = LocalDateTimeUtil.endOfDay(LocalDateTimeUtil.offset(nextMonth, monthlyDate - nextMonth.getDayOfMonth(), ChronoUnit.DAYS));
        } else {
            // Without a rule or without a monthly day, closing is allowed until the end of the
            // expense end date.
            conclusionDeadlineDate = LocalDateTimeUtil.endOfDay(closureItemDetailVO.getExpenseEndDate().atStartOfDay());
        }
        return conclusionDeadlineDate;
    }

    /**
     * Turns each requested item into a ClosureActivityItem plus its vouchers, execution rows and
     * month and product splits, collecting everything in lists. On update it then physically
     * deletes all four child tables for the document before the batch inserts. hisClosureItemMap
     * supplies the already-closed totals stored on each item.
     */
    public void saveClosureItem(ClosureInfo closureInfo, ActivityClosureSaveDTO saveDTO, ActivityClosureDetailVO activityDetailVO, List<ActivityClosureItemDetailVO> activityItemDetailVOList,
            Map<String, List<ActivityClosureItemListVO>> hisClosureItemMap) {
        // Items without month splits receive defaults from closureItemMonthSplit just below. This
        // runs after checkClosureItemAmount, so those generated splits are never compared with the
        // closure amount.
        TokenUser tokenUser = getTokenUser();
        // 查询系统设置的是否含税
        String isHaveTax = FeignUtil.data(sysClient.getParamValueByCode("setAmountIncludesTax"));
        // 处理结案拆分款项值为空
        closureItemMonthSplit(saveDTO);

        Map<String, ActivityClosureItemDetailVO> itemDetailVOMap = activityItemDetailVOList.stream().collect(
                Collectors.toMap(ActivityClosureItemDetailVO::getActivityItemCode, d -> d, (e, v) -> e));
        List<ActivityClosureItemSaveDTO> closureItemList = saveDTO.getClosureItemList();
        // Rows are only collected here and written after the loop, so nothing reaches the tables
        // until every item has been converted without failure.
        List<ClosureActivityItem> itemList = new ArrayList<>();
        List<ClosureActivityMaterialsData> materialsDataList = new ArrayList<>();
        List<ClosureActivityExecResult> execResultList = new ArrayList<>();
        List<ClosureActivitySplit> splitList = new ArrayList<>();
        // An indexed loop because the position gives each item its closure row number, in request
        // order.
        for (int i = 0; i < closureItemList.size(); i++) {
            ActivityClosureItemSaveDTO itemSaveDTO = closureItemList.get(i);
            Asserts.fail(!itemDetailVOMap.containsKey(itemSaveDTO.getActivityItemCode()), "ERROR-结案的活动明细不存在!");
            ActivityClosureItemDetailVO activityItemDetailVO = itemDetailVOMap.get(itemSaveDTO.getActivityItemCode());

            ClosureActivityItem closureActivityItem = new ClosureActivityItem();
            closureActivityItem.setClosureId(closureInfo.getId());
            // String concatenation: the parenthesized i + 1 is appended to the document code,
            // giving the code followed by 1, 2, 3 and so on.
            closureActivityItem.setClosureRowNum(closureInfo.getClosureCode() + (i + 1));
            closureActivityItem.setActivityItemCode(activityItemDetailVO.getActivityItemCode());
            closureActivityItem.setActivityItemRowNum(activityItemDetailVO.getActivityItemRowNum());

            // Stores, as JSON, the activity item properties that MaterialSelectVO shares. The item
            // JSON written further down excludes the material fields.
            MaterialSelectVO materialSelectVO = BeanUtil.copyProperties(activityItemDetailVO, MaterialSelectVO.class);
            closureActivityItem.setActivityItemMaterialJson(JSON.toJSONString(materialSelectVO));
            closureActivityItem.setSoldToName(activityItemDetailVO.getSoldToName());
            closureActivityItem.setSoldToCode(activityItemDetailVO.getSoldToCode());
            closureActivityItem.setAccountGroupCode(activityItemDetailVO.getAccountGroupCode());
            closureActivityItem.setAccountGroupName(activityItemDetailVO.getAccountGroupName());
            closureActivityItem.setVendorCode(activityItemDetailVO.getVendorCode());
            closureActivityItem.setVendorName(activityItemDetailVO.getVendorName());
            closureActivityItem.setExpenseTypeCode(activityItemDetailVO.getExpenseTypeCode());
            closureActivityItem.setExpenseTypeName(activityItemDetailVO.getExpenseTypeName());
            closureActivityItem.setCostCenterCode(activityItemDetailVO.getCostCenterCode());
            closureActivityItem.setCostCenterName(activityItemDetailVO.getCostCenterName());
            closureActivityItem.setHierarchyCode(activityItemDetailVO.getHierarchyCode());

            closureActivityItem.setPaymentMethod(itemSaveDTO.getPaymentMethod());
            // 根据是否含税得出预估销售额
            ImmutablePair<BigDecimal, BigDecimal> taxAmountImmutablePair = taxAmountImmutablePairTwo(itemSaveDTO.getTotalSalesWithTax(),
                    itemSaveDTO.getTotalSalesWithoutTax(), itemSaveDTO.getTaxRate(), isHaveTax);
            // The sales amount follows the system tax mode: the with-tax figure when the parameter
            // equals YES, otherwise the without-tax figure. Both figures are stored as well.
            closureActivityItem.setSalesAmount(YesOrNoEnum.YES.getCode().equals(isHaveTax) ? taxAmountImmutablePair.left : taxAmountImmutablePair.right);
            closureActivityItem.setTotalSalesWithoutTax(taxAmountImmutablePair.right);
            closureActivityItem.setTotalSalesWithTax(taxAmountImmutablePair.left);

            closureActivityItem.setClosureWithTaxAmount(itemSaveDTO.getClosureWithTaxAmount());
            // Holds the value that checkClosureItemAmount computed: the with-tax calculation under
            // YES and the without-tax one otherwise.
            closureActivityItem.setSystemCalculateAmount(itemSaveDTO.getSystemCulClosureWithTaxAmount());
            // The ceiling setting id chosen during the checks; it is null when no configured
            // setting matched and the default was used.
            closureActivityItem.setClosureCeilId(itemSaveDTO.getClosureCeilId());
            closureActivityItem.setIsHaveTax(isHaveTax);
            // Always derived from the with-tax closure amount and rounded to 2 places, half up.
            // For example, 113 at rate 0.13 gives 100.00. taxAmountImmutablePairTwo, called above,
            // has already rejected a null tax rate.
            BigDecimal withoutTaxAmount = NumberUtil.div(itemSaveDTO.getClosureWithTaxAmount(), (itemSaveDTO.getTaxRate().add(new BigDecimal(1))), 2, RoundingMode.HALF_UP);
            closureActivityItem.setClosureWithoutTaxAmount(withoutTaxAmount);
            closureActivityItem.setTaxRate(itemSaveDTO.getTaxRate());
            // Already-closed totals start at zero and are replaced by the sums over this item's
            // history when there is any. On update, this document's own earlier rows were removed
            // from the history beforehand.
            closureActivityItem.setDoneClosureWithTaxAmount(BigDecimal.ZERO);
            closureActivityItem.setDoneClosureWithoutTaxAmount(BigDecimal.ZERO);
            List<ActivityClosureItemListVO> hisClosureItemList = hisClosureItemMap.get(itemSaveDTO.getActivityItemCode());
            if (CollectionUtils.isNotEmpty(hisClosureItemList)) {
                closureActivityItem.setDoneClosureWithTaxAmount(
                        hisClosureItemList.stream().map(ActivityClosureItemListVO::getClosureWithTaxAmount).reduce(BigDecimal.ZERO, BigDecimal::add));
                closureActivityItem.setDoneClosureWithoutTaxAmount(
                        hisClosureItemList.stream().map(ActivityClosureItemListVO::getClosureWithoutTaxAmount).reduce(BigDecimal.ZERO, BigDecimal::add));
            }
            // The weight is the closure amount as a share of with-tax sales, computed only when
            // sales are positive. For example, 50 closed on 1000 of sales gives 0.05. Otherwise
            // the weight is null, which avoids dividing by zero.
            closureActivityItem
                    .setWeight(null != itemSaveDTO.getTotalSalesWithTax() && itemSaveDTO.getTotalSalesWithTax().compareTo(BigDecimal.ZERO) > 0 ?
                            NumberUtil.div(itemSaveDTO.getClosureWithTaxAmount(), itemSaveDTO.getTotalSalesWithTax()) :
                            null);
            closureActivityItem.setIsFinal(itemSaveDTO.getIsFinal());
            // isSettle may have been forced to true by checkClosureItemAmountCeil when the
            // cumulative amount reached the ceiling; otherwise it is the caller's value.
            closureActivityItem.setIsSettle(itemSaveDTO.getIsSettle());
            closureActivityItem.setRemark(itemSaveDTO.getRemark());
            // 活动明细
            SimplePropertyPreFilter filter = new SimplePropertyPreFilter(ActivityClosureItemDetailVO.class);
            // Keeps material lists and material ranges out of the stored activity item snapshot.
            filter.getExcludes().addAll(Arrays.asList(
                    "materialList", "paymentMethod","materialTagType", "materialSeriesRange", "materialSeriesRangeList", "materialTag", "materialRange",
                    "materialSeriesRangeObjList", "materialObjList", "materialTagObjList"
            ));
            closureActivityItem.setActivityItemJson(JSON.toJSONString(activityItemDetailVO, filter));
            closureActivityItem.setOperationUser(tokenUser);
            itemList.add(closureActivityItem);

            // 保存结案凭证
            materialsDataList.addAll(saveClosureMaterial(closureInfo, closureActivityItem, itemSaveDTO.getMaterialsDataList(), tokenUser));
            // 保存TPM执行明细
            execResultList.addAll(saveActivityExec(closureInfo, closureActivityItem, activityDetailVO, activityItemDetailVO, itemSaveDTO.getActivityExecuteList(), isHaveTax, tokenUser));

            // 保存活动明细月份结案拆分信息
            List<ClosureActivitySplit> splitList1 = closureActivitySplitService.batchSaveActivityClosureSplit(ActivityClosureSplitTypeEnum.MONTH.getType(), closureInfo,
                    closureActivityItem, activityItemDetailVO, itemSaveDTO, isHaveTax);
            // Month splits are built before product splits. Both come from the same service and
            // are inserted together after the loop.
            splitList.addAll(splitList1);
            // 保存活动明细产品结案拆分信息
            List<ClosureActivitySplit> splitList2 = closureActivitySplitService.batchSaveActivityClosureSplit(ActivityClosureSplitTypeEnum.MATERIAL.getType(), closureInfo,
                    closureActivityItem, activityItemDetailVO, itemSaveDTO, isHaveTax);
            splitList.addAll(splitList2);
        }

        // 批量保存结案
        // 修改的话,先删除对应的数据，再进行新增
        if (saveDTO.getId()!=null){
            // 删除单据下活动明细
            closureActivityItemMapper.realDelete("closure_activity_item",
                    new QueryWrapper<ClosureActivityItem>().lambda().eq(ClosureActivityItem::getClosureId, closureInfo.getId()));
            // 删除单据下资质
            closureActivityMaterialsDataMapper.realDelete("closure_activity_materials_data",
                    new QueryWrapper<ClosureActivityMaterialsData>().lambda().eq(ClosureActivityMaterialsData::getClosureId, closureInfo.getId()));
            // 删除活动明细下 TPM执行明细
            closureActivityExecResultMapper.realDelete("closure_activity_exec_result",
                    new QueryWrapper<ClosureActivityExecResult>().lambda().eq(ClosureActivityExecResult::getClosureId, closureInfo.getId()));
            // 删除活动拆分下月份or产品明细的拆分信息
            closureActivitySplitMapper.realDelete("closure_activity_split",
                    new QueryWrapper<ClosureActivitySplit>().lambda().eq(ClosureActivitySplit::getClosureId, closureInfo.getId()));
        }
        // The deletes above are physical and cover every child row of the document, so an update
        // replaces the old rows rather than merging with them. If these inserts fail, the
        // surrounding transaction from createOrUpdate also undoes the deletes.
        closureActivityItemService.saveBatch(itemList);
        closureActivityMaterialsDataService.saveBatch(materialsDataList);
        closureActivityExecResultService.saveBatch(execResultList);
        closureActivitySplitService.saveBatch(splitList);
    }

    /**
     * 如果活动按照月份拆分为空，则通过sip查询下默认按照月度拆分规则设置
     */
    private void closureItemMonthSplit(ActivityClosureSaveDTO saveDTO) {
        // Only items without month splits are changed. Their default split comes from
        // ActivityClosureService, based on the activity code, the item code and both closure
        // amounts. Splits the caller sent are left as they are.
        for (ActivityClosureItemSaveDTO itemSaveDTO : saveDTO.getClosureItemList()) {
            if (CollectionUtils.isEmpty(itemSaveDTO.getMonthSplitLists())) {
                ActivityClosureSplitQuery splitQuery = ActivityClosureSplitQuery.builder().activityCode(saveDTO.getActivityCode()).activityItemCode(itemSaveDTO.getActivityItemCode())
                        .closureWithTaxAmount(itemSaveDTO.getClosureWithTaxAmount()).closureWithoutTaxAmount(itemSaveDTO.getClosureWithoutTaxAmount()).build();
                // 查询月度日期范围
                List<ActivityClosureSplitApplyVO> monthSplitList = activityClosureService.getMonthSplitListByActivityItemCode(splitQuery);
                List<ActivityClosureSplitSaveDTO> splitSaveDTOList = monthSplitList.stream().map(x -> {
                    ActivityClosureSplitSaveDTO splitSaveDTO = new ActivityClosureSplitSaveDTO();
                    // The year-month arrives as a string and is parsed to an integer; a
                    // non-numeric value throws NumberFormatException.
                    splitSaveDTO.setExpenseYearMonth(Integer.valueOf(x.getExpenseYearMonth()));
                    splitSaveDTO.setSplitType(ActivityClosureSplitTypeEnum.MONTH.getType());
                    splitSaveDTO.setClosureAmountWithTax(x.getClosureAmountWithTax());
                    splitSaveDTO.setClosureAmountWithoutTax(x.getClosureAmountWithoutTax());
                    return splitSaveDTO;
                }).collect(Collectors.toList());
                itemSaveDTO.setMonthSplitLists(splitSaveDTOList);
            }
        }
    }

    /**
     * Maps each voucher entry to a row for this document and item, copying the item's expense
     * type. A null or empty list yields no rows.
     */
    public List<ClosureActivityMaterialsData> saveClosureMaterial(ClosureInfo closureInfo, ClosureActivityItem closureActivityItem,
            List<ActivityClosureMaterialsDataSaveDTO> materialsDataList, TokenUser tokenUser) {
        List<ClosureActivityMaterialsData> list = new ArrayList<>();
        if (CollectionUtils.isEmpty(materialsDataList)) {
            return list;
        }
        for (ActivityClosureMaterialsDataSaveDTO materials : materialsDataList) {
            ClosureActivityMaterialsData materialsData = new ClosureActivityMaterialsData();
            materialsData.setClosureId(closureInfo.getId());
            materialsData.setClosureItemId(closureActivityItem.getId());
            materialsData.setFileType(materials.getFileTypeCode());
            materialsData.setExpenseTypeCode(closureActivityItem.getExpenseTypeCode());
            materialsData.setExpenseTypeName(closureActivityItem.getExpenseTypeName());
            // File ids are stored as a JSON array, or null when the entry has none.
            materialsData.setFileIds(CollectionUtils.isEmpty(materials.getFileIds()) ? null : JSON.toJSONString(materials.getFileIds()));
            materialsData.setOperationUser(tokenUser);
            list.add(materialsData);
        }
        return list;
    }

    /**
     * Builds the execution rows of one closure item from the caller's execution entries. It
     * normalises each entry's closure amounts to the system tax mode and links the entry's
     * execution image records. Empty input yields an empty list.
     */
    public List<ClosureActivityExecResult> saveActivityExec(ClosureInfo closureInfo, ClosureActivityItem closureActivityItem, ActivityClosureDetailVO activityDetailVO, ActivityClosureItemDetailVO activityItemDetailVO,
            List<ActivityExecuteSaveDTO> activityExecuteList, String isHaveTax, TokenUser tokenUser) {
        List<ClosureActivityExecResult> list = new ArrayList<>();
        if (CollectionUtils.isEmpty(activityExecuteList)) {
            return list;
        }
        // 保存到sip执行明细
        for (ActivityExecuteSaveDTO executeSaveDTO : activityExecuteList) {
            ClosureActivityExecResult execResult = new ClosureActivityExecResult();
            execResult.setClosureId(closureInfo.getId());
            execResult.setClosureItemId(closureActivityItem.getId());
            execResult.setExpenseTypeCode(closureActivityItem.getExpenseTypeCode());
            execResult.setExpenseTypeName(closureActivityItem.getExpenseTypeName());
            execResult.setAccountGroupCode(closureActivityItem.getAccountGroupCode());
            execResult.setAccountGroupName(closureActivityItem.getAccountGroupName());
            execResult.setExpenseYearMonth(executeSaveDTO.getExpenseYearMonth());
            execResult.setStoreCode(executeSaveDTO.getStoreCode());
            execResult.setStoreName(executeSaveDTO.getStoreName());
            execResult.setStoreQty(executeSaveDTO.getStoreQty());
            execResult.setAmountWithTax(executeSaveDTO.getAmountWithTax());
            execResult.setAmountWithoutTax(executeSaveDTO.getAmountWithoutTax());
            // Derives the missing side of the closure amount from the item's tax rate. It rejects
            // the entry, and with it the whole save, when the amount that the tax mode requires is
            // missing or not positive.
            ImmutablePair<BigDecimal, BigDecimal> closureAmountImmutablePair = taxAmountImmutablePair(executeSaveDTO.getClosureAmountWithTax(), executeSaveDTO.getClosureAmountWithoutTax(),
                    closureActivityItem.getTaxRate(), isHaveTax);
            execResult.setClosureAmountWithTax(closureAmountImmutablePair.left);
            execResult.setClosureAmountWithoutTax(closureAmountImmutablePair.right);
            execResult.setRemark(executeSaveDTO.getRemark());

            // Saves new images remotely and returns the linked record ids. The result is null when
            // the entry has no images; null or an empty list leaves the JSON column null.
            List<Long> execResultSfaIds = saveExecuteImageList(activityDetailVO, activityItemDetailVO, executeSaveDTO);

            execResult.setExecResultIds(CollectionUtils.isEmpty(execResultSfaIds) ? null : JSON.toJSONString(execResultSfaIds));
            execResult.setOperationUser(tokenUser);
            list.add(execResult);
        }
        return list;
    }

    /**
     * Returns the execution image record ids for one execution entry. Ids of newly saved TPM
     * images that the remote save flagged come first, then ids of images that already had an id
     * and are flagged. Images without a true flag are left out, and null is returned when the
     * entry has no images at all.
     */
    public List<Long> saveExecuteImageList(ActivityClosureDetailVO activityDetailVO, ActivityClosureItemDetailVO activityItemDetailVO, ActivityExecuteSaveDTO executeSaveDTO) {
        if (CollectionUtils.isEmpty(executeSaveDTO.getExecuteImageList())) {
            return null;
        }

        TokenUser tokenUser = getTokenUser();
        // 保存执行明细
        List<ExecResultSfaSaveDTO> sfaSaveDTOS = executeSaveDTO.getExecuteImageList().stream().filter(m -> ExecResultSourceEnum.TPM.getDesc().equals(m.getDataSource()) && null == m.getId())
                .map(i -> {
                    // Only images whose source equals the TPM description and that have no id yet
                    // reach this mapping. Each one carries the project, activity, month, store,
                    // image URL and the current user as executor.
                    ExecResultSfaSaveDTO sfaSaveDTO = new ExecResultSfaSaveDTO();
                    sfaSaveDTO.setProjectCode(activityItemDetailVO.getProjectCode());
                    sfaSaveDTO.setActivityCode(activityItemDetailVO.getActivityCode());
                    sfaSaveDTO.setActivityItemRowNum(activityItemDetailVO.getActivityItemCode());
                    sfaSaveDTO.setExpenseTypeCode(activityItemDetailVO.getExpenseTypeCode());
                    //月份
                    sfaSaveDTO.setBusinessMonth(executeSaveDTO.getExpenseYearMonth());
                    //门店编码
                    sfaSaveDTO.setStoreCode(executeSaveDTO.getStoreCode());
                    //执行图片地址
                    sfaSaveDTO.setDisplayImageUrl(i.getDisplayImageUrl());
                    // The stored source is the TPM code, while the filter above compared against
                    // the TPM description.
                    sfaSaveDTO.setDataSource(ExecResultSourceEnum.TPM.getCode());
                    sfaSaveDTO.setExecUserId(String.valueOf(tokenUser.getUserId()));
                    sfaSaveDTO.setExecUserName(tokenUser.getUserName());
                    // The image time is the moment of saving.
                    sfaSaveDTO.setImageTime(new Date());
                    // The caller's flag is passed through, and only returned records whose flag is
                    // true are linked below.
                    sfaSaveDTO.setFlag(i.getFlag());
                    return sfaSaveDTO;
                }).collect(Collectors.toList());

        List<Long> idList = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(sfaSaveDTOS)) {
            // 保存到sfa执行明细
            List<ExecResultSfaVO> saveSfaResultList = FeignUtil.data(activityClient.batchSaveExecResultSfa(sfaSaveDTOS));
            // A null flag on a returned record counts as false.
            List<Long> saveIdList = saveSfaResultList.stream().filter(execResultSfaVO -> null != execResultSfaVO.getFlag() && execResultSfaVO.getFlag()).map(ExecResultSfaVO::getId)
                    .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(saveIdList)) {
                idList.addAll(saveIdList);
            }
        }
        // 已有id的执行图片直接关联
        List<Long> sfaIdList = executeSaveDTO.getExecuteImageList().stream().filter(m -> null != m.getId() && null != m.getFlag() && m.getFlag()).map(ActivityExecuteImageSaveDTO::getId)
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(sfaIdList)) {
            idList.addAll(sfaIdList);
        }
        return idList;
    }

    /**
     * Replaces an existing document. It follows the same sequence as creation, except that the
     * header must already exist and the history excludes this document's own items and execution
     * rows, so the amounts being replaced are not counted twice against the limits.
     */
    public ActivityClosureSaveResp updateActivityClosure(ActivityClosureSaveDTO saveDTO) {
        ActivityClosureDetailVO activityDetailVO = null;
        // 按照活动结案 需要根据活动编码查询活动信息
        if (ClosureMethodEnum.BY_ACTIVITY.getCode().equals(saveDTO.getClosureMethod())) {
            // 根据活动code查询活动信息
            activityDetailVO = FeignUtil.data(activityClient.getActivityClosureDetail(saveDTO.getActivityCode()));
            Asserts.fail(Objects.isNull(activityDetailVO), "ERROR-活动不存在!");
        }
        // 判断结案单是否存在
        ClosureInfo closureInfo = closureInfoMapper.selectById(saveDTO.getId());
        // Fails when no header has the given id.
        Asserts.fail(Objects.isNull(closureInfo), "ERROR-结案不存在");

        List<String> activityItemCodeList = saveDTO.getClosureItemList().stream().map(ActivityClosureItemSaveDTO::getActivityItemCode).distinct()
                .collect(Collectors.toList());
        // 获取结案的全部明细的活动信息
        NeedClosureActivityItemQuery needClosureActivityItemQuery = NeedClosureActivityItemQuery.builder().activityItemCodeList(activityItemCodeList)
                .materialSelect(true).queryClosureAmount(false).build();
        needClosureActivityItemQuery.nonPagination();
        PageResult<ActivityClosureItemDetailVO> activityItemDetailVOPage = FeignUtil.data(activityClient.queryNeedClosureActivityItemPage(needClosureActivityItemQuery));
        List<ActivityClosureItemDetailVO> activityItemDetailVOList = activityItemDetailVOPage.getDatas();

        // map<code,detail> activityItemCode:activityItemDetailVO 方便获取活动明细
        Map<String, ActivityClosureItemDetailVO> itemDetailVOMap = activityItemDetailVOList.stream()
                .collect(Collectors.toMap(ActivityClosureItemDetailVO::getActivityItemCode, d -> d, (e, v) -> e));
        checkItemStatus(saveDTO.getClosureItemList(), itemDetailVOMap);

        // 判断是否存在历史结案 未作废的
        ActivityClosureItemListQuery closureItemListQuery = ActivityClosureItemListQuery.builder().activityItemCodeList(activityItemCodeList)
                .closureStatusList(Arrays.asList(ClosureStatusEnum.CLOSURING.getCode(), ClosureStatusEnum.CLOSURED.getCode())).build();
        List<ActivityClosureItemListVO> hisClosureItemList = closureActivityItemMapper.queryList(closureItemListQuery);

        // 排除修改的单据
        if (null != saveDTO.getId()) {
            // Drops this document's own earlier items from the history. For example, if it closed
            // 300 before and now closes 400, only 400 counts against the limits, not 700.
            hisClosureItemList = hisClosureItemList.stream().filter(v -> !v.getClosureId().equals(saveDTO.getId())).collect(Collectors.toList());
        }

        Map<String, List<ActivityClosureItemListVO>> hisClosureItemMap = hisClosureItemList.stream().collect(Collectors.groupingBy(ActivityClosureItemListVO::getActivityItemCode));

        Map<Long, List<ClosureActivityExecResult>> execResultMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(hisClosureItemList)) {
            List<Long> closureItemIdList = hisClosureItemList.stream().map(BaseVO::getId).collect(Collectors.toList());
            List<ClosureActivityExecResult> hisClosureActivityExecResults = closureActivityExecResultMapper.selectList(new LambdaQueryWrapper<ClosureActivityExecResult>()
                    .in(ClosureActivityExecResult::getClosureItemId, closureItemIdList));
            // Also drops execution rows that belong to this document.
            if (null != saveDTO.getId()) {
                hisClosureActivityExecResults = hisClosureActivityExecResults.stream().filter(v -> !v.getClosureId().equals(saveDTO.getId()))
                        .collect(Collectors.toList());
            }
            execResultMap = hisClosureActivityExecResults.stream().collect(Collectors.groupingBy(item -> item.getClosureItemId()));
        }

        // 校验结案明细内
        checkActivityItemSetting(saveDTO, activityItemDetailVOList, hisClosureItemMap);
        // 校验结案是否超过活动金额
        checkClosureItemAmount(saveDTO, activityItemDetailVOList, hisClosureItemMap, execResultMap);
        // 判断是否逾期特批
        closureInfo.setIsSpecialApproval(isSpecialApproval(saveDTO.getClosureItemList()) ? 1 : 0);
        // 1.保存结案单据信息
        TokenUser tokenUser = getTokenUser();
        // Overwrites the loaded header from the request before updating it. This resets the status
        // to OPEN and sets the applicant to the current user.
        initClosureInfo(closureInfo, saveDTO, activityDetailVO, tokenUser, activityItemDetailVOList);
        closureInfoMapper.updateById(closureInfo, tokenUser);

        // 2.保存结案明细信息
        saveClosureItem(closureInfo, saveDTO, activityDetailVO, activityItemDetailVOList, hisClosureItemMap);
        return new ActivityClosureSaveResp(closureInfo.getId(), closureInfo.getClosureCode());
    }

    /**
     * Fills the header from the request and from derived values. BeanUtil copies every same-named
     * request property first, so the explicit setters below take precedence.
     */
    public void initClosureInfo(ClosureInfo closureInfo, ActivityClosureSaveDTO saveDTO, ActivityClosureDetailVO activityDetailVO, TokenUser tokenUser,
            List<ActivityClosureItemDetailVO> activityItemDetailVOList) {
        BeanUtil.copyProperties(saveDTO, closureInfo);
        closureInfo.setClosureType(ClosureTypeEnum.ACTIVITY.getCode());
        // Codes and names of all distinct activities among the items are joined with commas; for
        // example, activities A and B give A,B.
        closureInfo.setOriginalBusinessCode(activityItemDetailVOList.stream().map(ActivityClosureItemDetailVO::getActivityCode).distinct().collect(Collectors.joining(",")));
        closureInfo.setOriginalBusinessName(activityItemDetailVOList.stream().map(ActivityClosureItemDetailVO::getActivityName).distinct().collect(Collectors.joining(",")));
        closureInfo.setFileIds(saveDTO.getFileIds());
        closureInfo.setStatus(BaseStatus.ENABLED.getCode());
        closureInfo.setBusinessInfoJson(null != activityDetailVO ? JSON.toJSONString(activityDetailVO) : null);
        // The status is set twice, and this later OPEN value is the one stored.
        closureInfo.setStatus(ClosureStatusEnum.OPEN.getCode());
        closureInfo.setRemark(saveDTO.getRemark());
        closureInfo.setApplyUserId(tokenUser.getUserId());
        closureInfo.setApplyUserName(tokenUser.getUserName());
        // The business zone id is the first position decoded from the user's bitmap; a user with
        // no zone bits fails at get(0).
        closureInfo.setBusinessZoneId(BitmapUtils.toPositions(tokenUser.getBusinessZoneBitmap()).get(0));
        closureInfo.setBusinessZoneBitmap(tokenUser.getBusinessZoneBitmap());
        closureInfo.setDeleted(0);

    }

    /**
     * Collects one message per request row whose item code the remote service did not return, with
     * row numbers starting at 1. The messages are joined with <br/> and the request fails once, so
     * the caller sees every bad row together; for example, rows 2 and 5 missing give two lines.
     */
    private void checkItemStatus(List<ActivityClosureItemSaveDTO> closureItemSaveDTOList, Map<String, ActivityClosureItemDetailVO> itemDetailVOMap) {
        StringBuilder error = new StringBuilder();
        for (int i = 0; i < closureItemSaveDTOList.size(); i++) {
            ActivityClosureItemSaveDTO closureItemSaveDTO = closureItemSaveDTOList.get(i);
            //判断活动明细是否在
            if (!itemDetailVOMap.containsKey(closureItemSaveDTO.getActivityItemCode())) {
                int row = i + 1;
                String warnInfo = MessageFormat.format(I18nUtil.getMessage("ERROR-结案行{0},PP明细行编码{1},活动未开始或者已失效!"), row, closureItemSaveDTO.getActivityItemCode()) + "<br/>";
                error.append(warnInfo);
            }
        }

        if (error.length() > 0) {
            Asserts.fail(error.toString());
        }
    }

    /**
     * Runs all amount checks and fills derived amounts into each item DTO. The checks cover
     * per-store execution totals, split totals, the system-calculated amount, the per-item ceiling
     * and finally the per-expense-type total against the applied amount. The method relies on
     * checkItemStatus having ensured that every item code is in the detail list.
     */
    private void checkClosureItemAmount(ActivityClosureSaveDTO saveDTO, List<ActivityClosureItemDetailVO> activityItemDetailList,
            Map<String, List<ActivityClosureItemListVO>> hisClosureItemMap, Map<Long, List<ClosureActivityExecResult>> execResultMap) {
        Map<String, ActivityClosureItemDetailVO> activityItemMap = activityItemDetailList.stream()
                .collect(Collectors.toMap(ActivityClosureItemDetailVO::getActivityItemCode, v -> v, (e1, e2) -> e1));
        // One expense type per request item; the list is used to fetch ceiling settings and
        // expense attributes.
        List<String> expenseTypeCodeList = saveDTO.getClosureItemList().stream().map((d) -> activityItemMap.get(d.getActivityItemCode()).getExpenseTypeCode())
                .collect(Collectors.toList());

        // 默认查询系统设置的是否含税:数据字典
        String isHaveTax = FeignUtil.data(sysClient.getParamValueByCode("setAmountIncludesTax"));
        log.info("checkClosureItemAmount isHaveTax:{}", isHaveTax);
        // 查询结案上限设置
        String boCode = activityItemDetailList.get(0).getBoCode();
        // 有项目编码时按项目编码取预算归属
        if (StringUtils.isNotBlank(activityItemDetailList.get(0).getProjectCode())) {
            // With a project code, the budget owner comes from the first dimension returned for
            // that project instead of the item's own boCode. Only the first activity item decides
            // the budget owner for all items.
            List<DimensionWithoutTimeDTO> dimensionWithoutTimeDTOList = activityClientApi.getBoByprojectCode(activityItemDetailList.get(0).getProjectCode());
            boCode = dimensionWithoutTimeDTOList.get(0).getBoCode();
        }
        // Looks up only enabled, non-history ceiling settings for that budget owner and the
        // requested expense types. When several settings share a type, the first one is used.
        List<ClosureActivityCeilSettingVO> ceilSettingList = closureActivityCeilSettingService.queryList(
                ClosureActivityCeilSettingQuery.builder().budgetOwnerCode(boCode).expenseTypeCodeList(expenseTypeCodeList).status(BaseStatus.ENABLED.getCode()).isHistory(0).build());

        // Expense attributes keyed by expense code; checkActivityExecuteAmount reads the SFA
        // execution flag from them.
        List<ExpenseVO> expenseVOList = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(expenseTypeCodeList));
        Map<String, ExpenseVO> expenseVOMap = expenseVOList.stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, item -> item));

        Map<String, ClosureActivityCeilSettingVO> ceilSettingMap = ceilSettingList.stream().collect(Collectors.toMap(ClosureActivityCeilSettingVO::getExpenseTypeCode, c -> c, (v1, v2) -> v1));
        // 判断门店结案金额是否超过申请金额
        checkActivityExecuteAmount(saveDTO, isHaveTax, activityItemMap, hisClosureItemMap, execResultMap, expenseVOMap);

        // Per item: the with-tax amount must be positive whatever the tax mode, the splits must
        // add up, and then the system amount is computed before the ceiling check, because
        // getItemMaxClosureAmount reads it.
        for (ActivityClosureItemSaveDTO itemSaveDTO : saveDTO.getClosureItemList()) {
            // 校验结案金额不能为空&大于0
            Asserts.fail(itemSaveDTO.getClosureWithTaxAmount() == null || itemSaveDTO.getClosureWithTaxAmount().compareTo(BigDecimal.ZERO) <= 0,
                    MessageFormat.format(I18nUtil.getMessage("ERROR-结案明细行号：{0}，结案金额不能为空且不能为零!"), itemSaveDTO.getActivityItemRowNum()));

            // Month splits must add up exactly to the item's closure amount in the system tax
            // mode. compareTo is used, so 100 and 100.00 count as equal.
            if (CollectionUtils.isNotEmpty(itemSaveDTO.getMonthSplitLists())) {
                // 校验结案明细下的拆分 == 结案金额
                if (YesOrNoEnum.YES.getCode().equals(isHaveTax)) {
                    BigDecimal monthSplitAmount = itemSaveDTO.getMonthSplitLists().stream().map(ActivityClosureSplitSaveDTO::getClosureAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                    if (monthSplitAmount.compareTo(itemSaveDTO.getClosureWithTaxAmount()) != 0) {
                        Asserts.fail(MessageFormat.format(I18nUtil.getMessage("ERROR-活动编码：{0}，活动明细行号：{1}，该结案明细中的结案金额与按月拆分结案金额总计不一致!"),
                                itemSaveDTO.getActivityCode(), itemSaveDTO.getActivityItemRowNum()));
                    }
                } else {
                    BigDecimal monthSplitAmount = itemSaveDTO.getMonthSplitLists().stream().map(ActivityClosureSplitSaveDTO::getClosureAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                    if (monthSplitAmount.compareTo(itemSaveDTO.getClosureWithoutTaxAmount()) != 0) {
                        Asserts.fail(MessageFormat.format(I18nUtil.getMessage("ERROR-活动编码：{0}，活动明细行号：{1}，该结案明细中的结案金额与按月拆分结案金额总计不一致!"),
                                itemSaveDTO.getActivityCode(), itemSaveDTO.getActivityItemRowNum()));
                    }
                }
            }

            // With both month and product splits, the product splits of each month must add up to
            // that month's split; for example, a month split of 300 with product splits of 100 and
            // 200 passes. Product splits in months missing from the month list are not checked.
            if (CollectionUtils.isNotEmpty(itemSaveDTO.getMonthSplitLists()) && CollectionUtils.isNotEmpty(itemSaveDTO.getMaterialSplitList())) {
                // 校验按照月份拆分金额要与月度拆分金额对应情况
                for (ActivityClosureSplitSaveDTO monthSplitDTO : itemSaveDTO.getMonthSplitLists()) {
                    // 校验结案明细下的拆分 == 结案金额
                    if (YesOrNoEnum.YES.getCode().equals(isHaveTax)) {
                        BigDecimal materialMonthSplitAmount = itemSaveDTO.getMaterialSplitList().stream()
                                .filter(x -> x.getExpenseYearMonth().equals(monthSplitDTO.getExpenseYearMonth()))
                                .map(ActivityClosureSplitSaveDTO::getClosureAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                        if (materialMonthSplitAmount.compareTo(monthSplitDTO.getClosureAmountWithTax()) != 0) {
                            Asserts.fail(MessageFormat.format(I18nUtil.getMessage("ERROR-活动编码：{0}，结案明细行号：{1}，月份{2}，按产品拆分结案金额与按月拆分结案金额总计不一致!"),
                                    itemSaveDTO.getActivityCode(), itemSaveDTO.getActivityItemRowNum(), monthSplitDTO.getExpenseYearMonth()));
                        }
                    } else {
                        BigDecimal materialMonthSplitAmount = itemSaveDTO.getMaterialSplitList().stream()
                                .filter(x -> x.getExpenseYearMonth().equals(monthSplitDTO.getExpenseYearMonth()))
                                .map(ActivityClosureSplitSaveDTO::getClosureAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                        if (materialMonthSplitAmount.compareTo(monthSplitDTO.getClosureAmountWithoutTax()) != 0) {
                            Asserts.fail(MessageFormat.format(I18nUtil.getMessage("ERROR-活动编码：{0}，结案明细行号：{1}，月份{2}，按产品拆分结案金额与按月拆分结案金额总计不一致!"),
                                    itemSaveDTO.getActivityCode(), itemSaveDTO.getActivityItemRowNum(), monthSplitDTO.getExpenseYearMonth()));
                        }
                    }
                }
            } else if (CollectionUtils.isNotEmpty(itemSaveDTO.getMaterialSplitList())) {
                // 校验结案明细下的拆分 == 结案金额
                if (YesOrNoEnum.YES.getCode().equals(isHaveTax)) {
                    // Product splits only: their total must equal the item's closure amount.
                    BigDecimal materialMonthSplitAmount = itemSaveDTO.getMaterialSplitList().stream().map(ActivityClosureSplitSaveDTO::getClosureAmountWithTax)
                            .reduce(BigDecimal.ZERO, BigDecimal::add);
                    if (materialMonthSplitAmount.compareTo(itemSaveDTO.getClosureWithTaxAmount()) != 0) {
                        Asserts.fail(MessageFormat.format(I18nUtil.getMessage("ERROR-活动编码：{0}，结案明细行号：{1}，该结案明细中的结案金额与按产品拆分结案金额总计不一致!"),
                                itemSaveDTO.getActivityCode(), itemSaveDTO.getActivityItemRowNum()));
                    }
                } else {
                    BigDecimal materialMonthSplitAmount = itemSaveDTO.getMaterialSplitList().stream().map(ActivityClosureSplitSaveDTO::getClosureAmountWithoutTax)
                            .reduce(BigDecimal.ZERO, BigDecimal::add);
                    if (materialMonthSplitAmount.compareTo(itemSaveDTO.getClosureWithoutTaxAmount()) != 0) {
                        Asserts.fail(MessageFormat.format(I18nUtil.getMessage("ERROR-活动编码：{0}，结案明细行号：{1}，该结案明细中的结案金额与按产品拆分结案金额总计不一致!"),
                                itemSaveDTO.getActivityCode(), itemSaveDTO.getActivityItemRowNum()));
                    }
                }
            }

            // 计算系统结案金额
            itemSaveDTO.setSystemCulClosureWithTaxAmount(getSystemCulClosureWithTaxAmount(itemSaveDTO, activityItemMap.get(itemSaveDTO.getActivityItemCode()), isHaveTax));
            // 校验结案上限
            checkClosureItemAmountCeil(itemSaveDTO, activityItemMap, ceilSettingMap, hisClosureItemMap, isHaveTax);
        }

        // 累计计算结案金额
        checkClosureAmountCeil(saveDTO.getClosureItemList(), activityItemDetailList, hisClosureItemMap, isHaveTax);
    }

    /**
     * 校验 TPM执行填写的明细，门店结案金额不能超过申请金额
     */
    private void checkActivityExecuteAmount(ActivityClosureSaveDTO saveDTO, String isHaveTax, Map<String, ActivityClosureItemDetailVO> activityItemMap,
            Map<String, List<ActivityClosureItemListVO>> hisClosureItemMap, Map<Long, List<ClosureActivityExecResult>> execResultMap,
            Map<String, ExpenseVO> expenseVOMap) {
        // The store checks apply only to expense types flagged for SFA execution and to items that
        // carry execution entries.
        for (ActivityClosureItemSaveDTO itemSaveDTO : saveDTO.getClosureItemList()) {
            ExpenseVO expenseVO = expenseVOMap.get(activityItemMap.get(itemSaveDTO.getActivityItemCode()).getExpenseTypeCode());
            // The execution entries' closure amounts, with null counted as zero, must equal the
            // item's closure amount in the tax mode.
            if (expenseVO.getSfaPerform() && CollectionUtils.isNotEmpty(itemSaveDTO.getActivityExecuteList())) {
                if (YesOrNoEnum.YES.getCode().equals(isHaveTax)) {
                    BigDecimal materialMonthSplitAmount = itemSaveDTO.getActivityExecuteList().stream()
                            .map(x -> null != x.getClosureAmountWithTax() ? x.getClosureAmountWithTax() : BigDecimal.ZERO).reduce(BigDecimal.ZERO, BigDecimal::add);
                    if (materialMonthSplitAmount.compareTo(itemSaveDTO.getClosureWithTaxAmount()) != 0) {
                        Asserts.fail(MessageFormat.format(I18nUtil.getMessage("ERROR-活动编码：{0}，结案明细行号：{1}，该结案明细中的结案金额与终端执行明细费用总计不一致!"),
                                itemSaveDTO.getActivityCode(), itemSaveDTO.getActivityItemRowNum()));
                    }
                } else {
                    BigDecimal materialMonthSplitAmount = itemSaveDTO.getActivityExecuteList().stream()
                            .map(x -> null != x.getClosureAmountWithoutTax() ? x.getClosureAmountWithoutTax() : BigDecimal.ZERO).reduce(BigDecimal.ZERO, BigDecimal::add);
                    if (materialMonthSplitAmount.compareTo(itemSaveDTO.getClosureWithoutTaxAmount()) != 0) {
                        Asserts.fail(MessageFormat.format(I18nUtil.getMessage("ERROR-活动编码：{0}，结案明细行号：{1}，该结案明细中的结案金额与终端执行明细费用总计不一致!"),
                                itemSaveDTO.getActivityCode(), itemSaveDTO.getActivityItemRowNum()));
                    }
                }

                // The per-store limit applies only when the item has history; a first closure
                // checks only the total above.
                List<ActivityClosureItemListVO> hisActivityClosureItemList = hisClosureItemMap.get(itemSaveDTO.getActivityItemCode());
                if (CollectionUtils.isNotEmpty(hisActivityClosureItemList)) {
                    List<Long> closureItemIdList = hisActivityClosureItemList.stream().map(BaseVO::getId).distinct().collect(Collectors.toList());
                    // Gathers the execution rows of every historical closure item of this activity
                    // item. Their without-tax closure amounts are then summed per store.
                    List<ClosureActivityExecResult> activityItemExecResultList = closureItemIdList.stream().filter(execResultMap::containsKey).flatMap(key -> execResultMap.get(key).stream())
                            .collect(Collectors.toList());
                    // 历史结案 门店 结案金额
                    Map<String, BigDecimal> itemStoreClosureHisAmountMap = activityItemExecResultList.stream()
                            .collect(Collectors.toMap(ClosureActivityExecResult::getStoreCode, ClosureActivityExecResult::getClosureAmountWithoutTax, BigDecimal::add));

                    // 当前参与结案的活动门店信息（按照门店维度）
                    Map<String, List<ActivityExecuteSaveDTO>> itemExecuteByStoreMap = itemSaveDTO.getActivityExecuteList().stream()
                            .collect(Collectors.groupingBy(ActivityExecuteSaveDTO::getStoreCode));

                    // For each store, history plus this request's without-tax amounts may not
                    // exceed the store's applied without-tax amount, taken from its first entry.
                    // For example, applied 1000, history 600 and 500 now give 1100, which fails.
                    // The comparison uses without-tax amounts in both tax modes.
                    for (Map.Entry<String, List<ActivityExecuteSaveDTO>> entry : itemExecuteByStoreMap.entrySet()) {
                        List<ActivityExecuteSaveDTO> storeExecuteList = entry.getValue();
                        BigDecimal storeClosureAmount = storeExecuteList.stream().filter(item -> null != item.getClosureAmountWithoutTax())
                                .map(ActivityExecuteSaveDTO::getClosureAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                        BigDecimal storeHisClosureAmount = itemStoreClosureHisAmountMap.getOrDefault(entry.getKey(), BigDecimal.ZERO);
                        // 门店 本次结案金额+历史结案金额> 门店总金额
                        if (((storeHisClosureAmount.add(storeClosureAmount)).compareTo(storeExecuteList.get(0).getAmountWithoutTax())) > 0) {
                            Asserts.fail(MessageFormat.format(I18nUtil.getMessage("ERROR-活动编码：{0}，结案明细行号：{1}，该结案明细中的门店：{2}，结案金额超过申请金额!"),
                                    itemSaveDTO.getActivityCode(), itemSaveDTO.getActivityItemRowNum(), entry.getKey()));
                        }

                    }
                }
            }
        }
    }

    /**
     * Checks one item against its expense type's ceiling and records the ceiling id on the DTO. A
     * cumulative amount (this request plus history) above the computed maximum fails, and reaching
     * the maximum marks the item settled. A NONE setting skips the amount check.
     */
    private void checkClosureItemAmountCeil(ActivityClosureItemSaveDTO itemSaveDTO, Map<String, ActivityClosureItemDetailVO> activityItemMap,
            Map<String, ClosureActivityCeilSettingVO> ceilSettingMap, Map<String, List<ActivityClosureItemListVO>> hisClosureItemMap, String isHaveTax) {
        ActivityClosureItemDetailVO itemDetailVO = activityItemMap.get(itemSaveDTO.getActivityItemCode());
        ClosureActivityCeilSettingVO ceilSettingVO = getExpenseTypeCeilSetting(itemDetailVO.getExpenseTypeCode(), ceilSettingMap);
        itemSaveDTO.setClosureCeilId(ceilSettingVO.getId());
        // 不控制结案金额
        if (ClosureCeilEnum.NONE.getCode().equals(ceilSettingVO.getMaximumClosureAmount())) {
            return;
        }

        // YES mode compares with-tax amounts, otherwise without-tax amounts; each branch also
        // stores the cumulative total on the DTO.
        if (StringUtils.equals(YesOrNoEnum.YES.getCode(), isHaveTax)) {
            BigDecimal closureWithTaxAmount = itemSaveDTO.getClosureWithTaxAmount();
            // 判断是否存在历史结案
            if (hisClosureItemMap.containsKey(itemSaveDTO.getActivityItemCode())) {
                List<ActivityClosureItemListVO> hisActivityClosureItemList = hisClosureItemMap.get(itemSaveDTO.getActivityItemCode());
                closureWithTaxAmount = closureWithTaxAmount
                        .add(hisActivityClosureItemList.stream().map(ActivityClosureItemListVO::getClosureWithTaxAmount).reduce(BigDecimal.ZERO, BigDecimal::add));
            }
            itemSaveDTO.setClosureWithTaxAllAmount(closureWithTaxAmount);
            BigDecimal maxClosureAmount = getItemMaxClosureAmount(itemSaveDTO, itemDetailVO, ceilSettingVO, isHaveTax);
            log.info("checkClosureItemAmountCeil activityItemCode:{}, maxClosureAmount:{}, closureWithTaxAmount:{}", itemSaveDTO.getActivityItemCode(), maxClosureAmount,
                    closureWithTaxAmount);
            if (closureWithTaxAmount.compareTo(maxClosureAmount) > 0) {
                Asserts.fail(MessageFormat.format(I18nUtil.getMessage("ERROR-结案明细行号：{0}，当前输入的结案金额大于结案金额上限，请调整后提交！"),
                        itemDetailVO.getActivityItemRowNum()));
            }
            // Example: a maximum of 1000 with 400 already closed; 600 now totals 1000 and marks
            // the item settled, while 601 would have failed just above.
            if (closureWithTaxAmount.compareTo(maxClosureAmount)>=0) {
                itemSaveDTO.setIsSettle(Boolean.TRUE);
            }
        } else {
            BigDecimal closureWithoutTaxAmount = itemSaveDTO.getClosureWithoutTaxAmount();
            // 判断是否存在历史结案
            if (hisClosureItemMap.containsKey(itemSaveDTO.getActivityItemCode())) {
                List<ActivityClosureItemListVO> hisActivityClosureItemList = hisClosureItemMap.get(itemSaveDTO.getActivityItemCode());
                closureWithoutTaxAmount = closureWithoutTaxAmount
                        .add(hisActivityClosureItemList.stream().map(ActivityClosureItemListVO::getClosureWithoutTaxAmount).reduce(BigDecimal.ZERO, BigDecimal::add));
            }

            itemSaveDTO.setClosureWithoutTaxAllAmount(closureWithoutTaxAmount);
            BigDecimal maxClosureAmount = getItemMaxClosureAmount(itemSaveDTO, itemDetailVO, ceilSettingVO, isHaveTax);
            log.info("checkClosureItemAmountCeil activityItemCode:{}, maxClosureAmount:{}, closureWithoutTaxAmount:{}", itemSaveDTO.getActivityItemCode(), maxClosureAmount,
                    closureWithoutTaxAmount);

            // 比较结案金额和计算出的最大结案金额上限
            if (closureWithoutTaxAmount.compareTo(maxClosureAmount) > 0) {
                Asserts.fail(MessageFormat.format(I18nUtil.getMessage("ERROR-结案明细行号：{0}，当前输入的结案金额大于结案金额上限，请调整后提交！"),
                        itemDetailVO.getActivityItemRowNum()));
            }
            // Same rule on without-tax amounts: equal to the maximum marks the item settled.
            if (closureWithoutTaxAmount.compareTo(maxClosureAmount)>=0) {
                itemSaveDTO.setIsSettle(Boolean.TRUE);
            }
        }
    }
    /**
     * 按方案类型校验本次与历史累计结案金额不超过活动申请总金额
     */
    private void checkClosureAmountCeil(List<ActivityClosureItemSaveDTO> closureItemList, List<ActivityClosureItemDetailVO> activityItemDetailList,
                                        Map<String, List<ActivityClosureItemListVO>> hisClosureItemMap, String isHaveTax) {
        // 根据方案维度汇总结案
        Map<String, List<ActivityClosureItemDetailVO>> activityClosureItemDetailMap = activityItemDetailList.stream().collect(Collectors.groupingBy(ActivityClosureItemDetailVO::getExpenseTypeCode));
        // Per expense type, sums the applied amounts of the fetched items and compares them with
        // this request's plus history's closure amounts for those items. No tolerance is applied.
        // For example, two items applied at 500 each, history 300 and a request of 800 give 1100
        // against 1000, which fails.
        if (StringUtils.equals(YesOrNoEnum.YES.getCode(), isHaveTax)) {

            for (Map.Entry<String, List<ActivityClosureItemDetailVO>> entry : activityClosureItemDetailMap.entrySet()) {
                List<ActivityClosureItemDetailVO> activityClosureItemDetailVOList = entry.getValue();
                // 方案 的 活动申请总金额
                BigDecimal amountWithTax = activityClosureItemDetailVOList.stream().map(ActivityClosureItemDetailVO::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);

                // Items are matched by code, so a code repeated in the request is counted once per
                // occurrence.
                List<String> activityItemCodes = activityClosureItemDetailVOList.stream().map(ActivityClosureItemDetailVO::getActivityItemCode).collect(Collectors.toList());
                // 本次方案结案金额
                BigDecimal closureWithTaxAmount = closureItemList.stream().filter(item -> activityItemCodes.contains(item.getActivityItemCode()))
                        .map(ActivityClosureItemSaveDTO::getClosureWithTaxAmount).reduce(BigDecimal.ZERO, BigDecimal::add);

                // 历史该方案结案金额
                BigDecimal hisClosureWithTaxAmount = hisClosureItemMap.entrySet()
                        .stream().filter(item -> activityItemCodes.contains(item.getKey()))
                        .flatMap(item -> item.getValue().stream()).map(ActivityClosureItemListVO::getClosureWithTaxAmount)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);

                // The error names the expense type through the group's first item.
                Asserts.fail(closureWithTaxAmount.add(hisClosureWithTaxAmount).compareTo(amountWithTax) > 0,
                        MessageFormat.format(I18nUtil.getMessage("ERROR-方案类型：{0}，结案金额超出活动申请总金额"), entry.getValue().get(0).getExpenseTypeName()));
            }

        } else {
            // Same check using without-tax amounts.
            for (Map.Entry<String, List<ActivityClosureItemDetailVO>> entry : activityClosureItemDetailMap.entrySet()) {
                List<ActivityClosureItemDetailVO> activityClosureItemDetailVOList = entry.getValue();
                // 方案 的 活动申请总金额
                BigDecimal amountWithoutTax = activityClosureItemDetailVOList.stream().map(ActivityClosureItemDetailVO::getAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);

                List<String> activityItemCodes = activityClosureItemDetailVOList.stream().map(ActivityClosureItemDetailVO::getActivityItemCode).collect(Collectors.toList());
                // 本次方案结案金额
                BigDecimal closureWithoutTaxAmount = closureItemList.stream().filter(item -> activityItemCodes.contains(item.getActivityItemCode()))
                        .map(ActivityClosureItemSaveDTO::getClosureWithoutTaxAmount).reduce(BigDecimal.ZERO, BigDecimal::add);

                // 历史该方案结案金额
                BigDecimal hisClosureWithoutTaxAmount = hisClosureItemMap.entrySet()
                        .stream().filter(item -> activityItemCodes.contains(item.getKey()))
                        .flatMap(item -> item.getValue().stream()).map(ActivityClosureItemListVO::getClosureWithoutTaxAmount)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);


                Asserts.fail(closureWithoutTaxAmount.add(hisClosureWithoutTaxAmount).compareTo(amountWithoutTax) > 0,
                        MessageFormat.format(I18nUtil.getMessage("ERROR-方案类型：{0}，结案金额超出活动申请总金额"), entry.getValue().get(0).getExpenseTypeName()));
            }
        }
    }

    /**
     * The maximum allowed cumulative amount is a base times tolerance/100. Depending on the
     * setting, the base is the applied amount, the system-calculated amount or the smaller of the
     * two, and it is stored on the DTO as the compare amount. Any other setting code leaves the
     * maximum at zero, so every positive amount fails.
     */
    private BigDecimal getItemMaxClosureAmount(ActivityClosureItemSaveDTO itemSaveDTO, ActivityClosureItemDetailVO itemDetailVO, ClosureActivityCeilSettingVO ceilSettingVO, String isHaveTax) {
        if (StringUtils.equals(YesOrNoEnum.YES.getCode(), isHaveTax)) {
            log.info("getItemMaxClosureAmount: activityItemCode:{}, type:{}, ratio:{}",
                    itemDetailVO.getActivityItemCode(), ceilSettingVO.getMaximumClosureAmount(), ceilSettingVO.getClosureAmountTolerance());
            log.info("getItemMaxClosureAmount: systemCulClosureWithTaxAmount:{}, amountWithTax:{}",
                    itemSaveDTO.getSystemCulClosureWithTaxAmount(), itemDetailVO.getAmountWithTax());
            BigDecimal maxClosureAmount = BigDecimal.ZERO;
            //结案金额比例容差
            BigDecimal ratio = NumberUtil.div(ceilSettingVO.getClosureAmountTolerance(), 100);
            if (ClosureCeilEnum.APPLICATIONS_AMOUNT.getCode().equals(ceilSettingVO.getMaximumClosureAmount())) {
                // 控制申请金额直接取申请金额
                maxClosureAmount = NumberUtil.mul(itemDetailVO.getAmountWithTax(), ratio);
                itemSaveDTO.setCompareClosureWithTaxAmount(itemDetailVO.getAmountWithTax());
            } else if (ClosureCeilEnum.SYS_CAL_AMOUNT.getCode().equals(ceilSettingVO.getMaximumClosureAmount())) {
                maxClosureAmount = NumberUtil.mul(itemSaveDTO.getSystemCulClosureWithTaxAmount(), ratio);
                itemSaveDTO.setCompareClosureWithTaxAmount(itemSaveDTO.getSystemCulClosureWithTaxAmount());
            } else if (ClosureCeilEnum.MIN.getCode().equals(ceilSettingVO.getMaximumClosureAmount())) {
                BigDecimal systemCulClosureWithTaxAmount = itemSaveDTO.getSystemCulClosureWithTaxAmount();
                // Example: applied 1000, system 800 and tolerance 110 give a base of 800 and a
                // maximum of 880.
                BigDecimal compareWithTaxAmount = itemDetailVO.getAmountWithTax().compareTo(systemCulClosureWithTaxAmount) < 0 ? itemDetailVO.getAmountWithTax() : systemCulClosureWithTaxAmount;
                maxClosureAmount = NumberUtil.mul(compareWithTaxAmount, ratio);
                itemSaveDTO.setCompareClosureWithTaxAmount(compareWithTaxAmount);
            }
            return maxClosureAmount;
        }

        // Mirrors the with-tax branch but reads the without-tax applied amount and the without-tax
        // system amount.
        log.info("getItemMaxClosureAmount: activityItemCode:{}, type:{}, ratio:{}",
                itemDetailVO.getActivityItemCode(), ceilSettingVO.getMaximumClosureAmount(), ceilSettingVO.getClosureAmountTolerance());
        log.info("getItemMaxClosureAmount: systemCulClosureWithTaxAmount:{}, amountWithoutTax:{}",
                itemSaveDTO.getSystemCulClosureWithTaxAmount(), itemDetailVO.getAmountWithoutTax());
        BigDecimal maxClosureAmount = BigDecimal.ZERO;
        BigDecimal ratio = NumberUtil.div(ceilSettingVO.getClosureAmountTolerance(), 100);
        if (ClosureCeilEnum.APPLICATIONS_AMOUNT.getCode().equals(ceilSettingVO.getMaximumClosureAmount())) {
            // 控制申请金额直接取申请金额
            maxClosureAmount = NumberUtil.mul(itemDetailVO.getAmountWithoutTax(), ratio);
            itemSaveDTO.setCompareClosureWithoutTaxAmount(itemDetailVO.getAmountWithoutTax());
        } else if (ClosureCeilEnum.SYS_CAL_AMOUNT.getCode().equals(ceilSettingVO.getMaximumClosureAmount())) {
            maxClosureAmount = NumberUtil.mul(itemSaveDTO.getSystemCulClosureWithoutTaxAmount(), ratio);
            itemSaveDTO.setCompareClosureWithoutTaxAmount(itemSaveDTO.getSystemCulClosureWithoutTaxAmount());
        } else if (ClosureCeilEnum.MIN.getCode().equals(ceilSettingVO.getMaximumClosureAmount())) {
            BigDecimal systemCulClosureWithoutTaxAmount = itemSaveDTO.getSystemCulClosureWithoutTaxAmount();
            BigDecimal compareWithoutTaxAmount = itemDetailVO.getAmountWithoutTax().compareTo(systemCulClosureWithoutTaxAmount) < 0 ? itemDetailVO.getAmountWithoutTax() : systemCulClosureWithoutTaxAmount;
            maxClosureAmount = NumberUtil.mul(compareWithoutTaxAmount, ratio);
            itemSaveDTO.setCompareClosureWithoutTaxAmount(compareWithoutTaxAmount);
        }
        return maxClosureAmount;
    }

    /**
     * Without a configured setting for the type, falls back to the smaller of the applied and
     * system amounts at 100% tolerance. This fallback has no id.
     */
    private ClosureActivityCeilSettingVO getExpenseTypeCeilSetting(String expenseTypeCode, Map<String, ClosureActivityCeilSettingVO> ceilSettingMap) {
        if (!ceilSettingMap.containsKey(expenseTypeCode)) {
            return ClosureActivityCeilSettingVO.builder().expenseTypeCode(expenseTypeCode).maximumClosureAmount(ClosureCeilEnum.MIN.getCode())
                    .closureAmountTolerance(BigDecimal.valueOf(100)).build();
        }
        return ceilSettingMap.get(expenseTypeCode);
    }

    /**
     * Returns the system-calculated closure amount for an item in the system tax mode. A positive
     * precomputed value on the activity item is reused as is. Otherwise the remote calculation is
     * called with a sales forecast, and the amount it returns for the tax mode must be positive or
     * the check fails.
     */
    private BigDecimal getSystemCulClosureWithTaxAmount(ActivityClosureItemSaveDTO itemSaveDTO, ActivityClosureItemDetailVO itemDetailVO, String isHaveTax) {
        // 该活动明细计算过系统结案金额则复用
        if (null != itemDetailVO.getSystemCulClosureWithTaxAmount() && itemDetailVO.getSystemCulClosureWithTaxAmount().compareTo(BigDecimal.ZERO) > 0) {
            return itemDetailVO.getSystemCulClosureWithTaxAmount();
        }

        // 计算该活动金额,预估的销售额
        BigDecimal salesForecast = YesOrNoEnum.YES.getCode().equals(isHaveTax) ? itemSaveDTO.getTotalSalesWithTax() :
                NumberUtil.mul(itemSaveDTO.getTotalSalesWithoutTax(), (BigDecimal.ONE.add(itemDetailVO.getActivityTaxRate())));
        // The forecast is always with tax. Under YES it is the entered with-tax sales; otherwise
        // it is the without-tax sales times 1 plus the activity tax rate, so 1000 at 0.13 gives
        // 1130.
        ActivityItemDTO calculateItemTsQuery = ActivityItemDTO.builder().activityItemCode(itemDetailVO.getActivityItemCode()).salesForecast(salesForecast).build();
        ActivityItemDTO activityItemDTO = activityClientApi.calculateItemTs(calculateItemTsQuery);
        // No result from the remote calculation rejects the item with its row number.
        if (Objects.isNull(activityItemDTO)) {
            Asserts.fail(MessageFormat.format(I18nUtil.getMessage("ERROR-结案明细行号：{0}，该结案明细没有计算出系统计算结案金额"), itemDetailVO.getActivityItemRowNum()));
        }
        log.info("getSystemCulClosureWithTaxAmount getAmountWithTax:{}, getAmountWithoutTax:{}", activityItemDTO.getAmountWithTax(),
                activityItemDTO.getAmountWithoutTax());

        // 根据系统设置的是否含税取对应金额
        if (YesOrNoEnum.YES.getCode().equals(isHaveTax)) {
            // A null, zero or negative amount counts as not calculated and falls through to the
            // failure below.
            if (null != activityItemDTO.getAmountWithTax() && activityItemDTO.getAmountWithTax().compareTo(BigDecimal.ZERO) > 0) {
                return activityItemDTO.getAmountWithTax();
            }
        } else {
            if (null != activityItemDTO.getAmountWithoutTax() && activityItemDTO.getAmountWithoutTax().compareTo(BigDecimal.ZERO) > 0) {
                return activityItemDTO.getAmountWithoutTax();
            }
        }
        Asserts.fail(MessageFormat.format(I18nUtil.getMessage("ERROR-结案明细行号：{0}，该结案明细没有计算出系统计算结案金额"), itemDetailVO.getActivityItemRowNum()));
        return BigDecimal.ZERO;
    }

    /**
     * The document needs special approval when any item is overdue. This relies on
     * checkActivityItemSetting having set the overdue flag on every item.
     */
    private Boolean isSpecialApproval(List<ActivityClosureItemSaveDTO> closureItemList) {
        return closureItemList.stream().anyMatch(ActivityClosureItemSaveDTO::getOverdue);
    }

    /**
     * 计算结案金额，按是否含税校验含税/未税金额并推算另一项
     */
    private ImmutablePair<BigDecimal, BigDecimal> taxAmountImmutablePair(BigDecimal withTaxAmount, BigDecimal withoutTaxAmount, BigDecimal taxRate, String isHaveTax) {
        // Strict pair for execution closure amounts: the amount named by the tax mode must be
        // positive and the rate must be present. YES keeps the with-tax amount and derives
        // without-tax as with-tax ÷ (1 + rate), to 2 places half up (113 at 0.13 gives 100.00).
        // Otherwise it keeps the without-tax amount and derives with-tax as without-tax × (1 +
        // rate), unrounded (100 gives 113.00). Left is with tax, right is without.
        Asserts.fail((null == withTaxAmount || withTaxAmount.compareTo(BigDecimal.ZERO) <= 0) && YesOrNoEnum.YES.getCode().equals(isHaveTax), "ERROR-含税金额不能为空或小于零!");
        Asserts.fail((null == withoutTaxAmount || withoutTaxAmount.compareTo(BigDecimal.ZERO) <= 0) && YesOrNoEnum.NO.getCode().equals(isHaveTax), "ERROR-未税金额不能为空或小于零");
        Asserts.fail(null == taxRate, "ERROR-税率不能为空");
        if (YesOrNoEnum.YES.getCode().equals(isHaveTax)) {
            BigDecimal amount = NumberUtil.div(withTaxAmount, (taxRate.add(new BigDecimal(1))), 2, RoundingMode.HALF_UP);
            return new ImmutablePair<>(withTaxAmount, amount);
        }
        // taxRate 应该要大于等于0
        BigDecimal amount = NumberUtil.mul(withoutTaxAmount, (taxRate.add(new BigDecimal(1))));
        return new ImmutablePair<>(amount, withoutTaxAmount);
    }
    /**
     * 根据是否含增值税推算出含税/未税
     */
    private ImmutablePair<BigDecimal, BigDecimal> taxAmountImmutablePairTwo(BigDecimal withTaxAmount, BigDecimal withoutTaxAmount, BigDecimal taxRate, String isHaveTax) {
        // Lenient pair for sales figures: zero is accepted and no amount is required. YES with a
        // non-null, non-negative with-tax value derives the without-tax one, and NO with a
        // non-null, non-negative without-tax value derives the with-tax one.
        Asserts.fail(null == taxRate, "ERROR-税率不能为空");
        log.info("taxAmountImmutablePairTwo withTaxAmount:{}, withoutTaxAmount:{}, taxRate:{}, isHaveTax:{}", withTaxAmount, withoutTaxAmount, taxRate, isHaveTax);
        if (null != withTaxAmount && withTaxAmount.compareTo(BigDecimal.ZERO) >= 0 && YesOrNoEnum.YES.getCode().equals(isHaveTax)) {
            // Rounded to 2 places, half up, as in taxAmountImmutablePair.
            BigDecimal amount = NumberUtil.div(withTaxAmount, (taxRate.add(new BigDecimal(1))), 2, RoundingMode.HALF_UP);
            return new ImmutablePair<>(withTaxAmount, amount);
        }
        // taxRate 应该要大于等于0
        if (null != withoutTaxAmount && withoutTaxAmount.compareTo(BigDecimal.ZERO) >= 0 && YesOrNoEnum.NO.getCode().equals(isHaveTax)) {
            BigDecimal amount = NumberUtil.mul(withoutTaxAmount, (taxRate.add(new BigDecimal(1))));
            return new ImmutablePair<>(amount, withoutTaxAmount);
        }
        // In any other case both inputs come back unchanged and may be null; for example, YES with
        // no with-tax sales returns null together with whatever without-tax value was sent.
        return new ImmutablePair<>(withTaxAmount, withoutTaxAmount);
    }
}

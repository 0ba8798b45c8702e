/*
 * Builds the paged list of activity item details awaiting closure, then enriches each page row
 * from several remote services, dictionaries and local tables before returning it.
 * queryNeedClosureActivityItem is the entry point: it scopes the query to the caller's permitted
 * hierarchy, fetches one page, and passes the same list of rows through a fixed series of private
 * fill-in steps that each set more fields on those rows. Closure amounts are merged per item code,
 * accruals are summed per item and expense month, store rows are split into per-store lines, and
 * material scopes are resolved into tag, SKU or series-tree objects. The remaining public methods
 * are thin wrappers over batch save and mapper queries.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.mapper.HierarchyQueryEnum;
import com.renrelin.sip.base.mapper.HierarchySqlBuilder;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.enums.ClosureDictCodeEnum;
import com.renrelin.sip.closure.feign.ActivityClosureClient;
import com.renrelin.sip.closure.vo.ActivityClosureListVO;
import com.renrelin.sip.closure.vo.ClosureActivityRuleSettingVO;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.DcExpenseTypeSettingsVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.model.BaseVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.application.ActivityDataSupportService;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialAccrual;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.repository.ActivityFinancialAccrualSplitMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemStore;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemStoreMapper;
import com.renrelin.sip.tpm.activity.dto.ActivityItemStoreDTO;
import com.renrelin.sip.tpm.activity.dto.query.NeedClosureActivityItemQuery;
import com.renrelin.sip.tpm.activity.enums.AccrualOperationTypeEnum;
import com.renrelin.sip.tpm.activity.enums.AccrualTypeEnum;
import com.renrelin.sip.tpm.activity.enums.MaterialSelectEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityItemMasterDataVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportVO;
import com.renrelin.sip.tpm.activity.vo.MaterialSelectVO;
import com.renrelin.sip.tpm.activity.vo.MaterialSeriesScopeRangeVO;
import com.renrelin.sip.tpm.activity.vo.ProjectMaterialVO;
import com.renrelin.sip.tpm.activity.vo.ProjectTagVO;
import com.renrelin.sip.tpm.activity.vo.SplitActivityItemByMonthAndStoreVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;
import com.renrelin.sip.tpm.budget.utils.BigDecimalUtil;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.assertj.core.util.Lists;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * Spring service for activity items; inherits generic persistence such as saveBatch from
 * MyBaseService, and keeps no per-request state in fields, so every enrichment step works only on
 * the list passed in.
 */
@Service
public class ActivityItemServiceImpl extends MyBaseService<ActivityItemMapper, ActivityItem> implements ActivityItemService {
    @Resource
    private ActivityItemMapper activityItemMapper;
    /**
     * Reads the per-store rows that getActivityItemStoreList expands into store lines and a
     * summary object.
     */
    @Resource
    private ActivityItemStoreMapper activityItemStoreMapper;
    /**
     * Reads accrual rows that accrualClosureItem groups by item code and expense month.
     */
    @Resource
    private ActivityFinancialAccrualSplitMapper activityFinancialAccrualSplitMapper;
    @Resource
    private ActivityDataSupportService activityDataSupportService;
    @Resource
    private SysClient sysClient;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private MaterialRelatedClient materialRelatedClient;
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    @Resource
    private CustomerRelatedClient customerRelatedClient;

    @Resource
    private ActivityClosureClient activityClosureClient;

    /**
     * Resolves dictionary codes to display names for payment methods, payment data, activity
     * mechanisms and sales bases.
     */
    @Resource
    private DictUtil dictUtil;
    /**
     * 查询待结案翻牌价协议详情明细
     */
    @Override
    public PageResult<ActivityClosureItemDetailVO> queryNeedClosureActivityItem(NeedClosureActivityItemQuery query) {
        // The caller's user id is written into the query so the mapper can filter by it, and the
        // same id is used for the hierarchy permission lookup below.
        TokenUser tokenUser = this.getTokenUser();
        query.setUserId(tokenUser.getUserId());
        // When a business zone is given, the list sent to the mapper holds 0 followed by that
        // zone, so rows with zone 0 match as well; with no zone the list is left unset.
        if (null != query.getBusinessZoneId()) {
            List<Long> businessZoneIdList = Lists.newArrayList(0L);
            businessZoneIdList.addAll(Lists.newArrayList(query.getBusinessZoneId()));
            query.setBusinessZoneIdList(businessZoneIdList);
        }

        /** 获取有权限的层级链 **/
        List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(Arrays.asList("4020107"),
                tokenUser.getUserId()).getData();
        // Turns the permitted hierarchy chains into an SQL fragment on item.hierarchy_code that
        // matches the descendants of those chains; the fragment is passed to the mapper next to
        // the query.
        String sql = HierarchySqlBuilder.buildHierarchySql("item.hierarchy_code",
                hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);

        Page<ActivityClosureItemDetailVO> page = MybatisPlusUtil.startPage(query);
        IPage<ActivityClosureItemDetailVO> activityItemVOPage = activityItemMapper.selectNeedClosureItemPage(page, query, sql);
        List<ActivityClosureItemDetailVO> activityItemVOList = activityItemVOPage.getRecords();
        // An empty page returns at once, so none of the enrichment steps run and no remote calls
        // are made for it.
        if (CollectionUtils.isEmpty(activityItemVOList)) {
            return PageResult.restPage(activityItemVOPage);
        }

        // Closure amounts are loaded only when the flag is exactly TRUE; null counts as false, and
        // the closure and residue fields then stay as the mapper left them.
        if (Boolean.TRUE.equals(query.getQueryClosureAmount())) {
            buildActivityItemClosureAmount(activityItemVOList);
        }
        // Each step below mutates the same row objects in place, so the records set back on the
        // page already carry every filled field.
        this.setMaterialData(activityItemVOList, query.getMaterialSelect());

        buildOtherField(activityItemVOList);

        //结案明细填充累计应收账款计提数据
        this.accrualClosureItem(activityItemVOList);

        getActivityItemStoreList(activityItemVOList);

        activityItemVOPage.setRecords(activityItemVOList);
        return PageResult.restPage(activityItemVOPage);
    }

    /**
    * @Description: 批量新增翻牌价协议协议明细
    */
    @Override
    public void batchInsert(List<ActivityItem> list) {
        // A null or empty list is ignored, so saveBatch is never called with nothing to save.
        if (CollUtil.isNotEmpty(list)) {
            saveBatch(list);
        }
    }

    @Override
    public List<ActivityItem> selectByActivityId(Long activityId) {
        return activityItemMapper.selectByActivityId(activityId);
    }

    @Override
    public List<ActivityItemMasterDataVO> selectEffectiveMasterDataByItemCodes(List<String> activityItemCodes) {
        // Null or empty input returns an empty list without querying, so the mapper never gets an
        // empty IN list.
        if (CollUtil.isEmpty(activityItemCodes)) {
            return Collections.emptyList();
        } else {
            return this.activityItemMapper.selectEffectiveMasterDataByItemCodes(activityItemCodes);
        }
    }

    /**
     * Fills display fields on each row: hierarchy name, closure deadline, payment ceiling scaled
     * by 100, payment method names and expense settings. All lookups are fetched once for the
     * whole page and then applied row by row.
     */
    private void buildOtherField(List<ActivityClosureItemDetailVO> activityItemVOList) {

        List<String> hierarchyCodes = activityItemVOList.stream().map(ActivityClosureItemDetailVO::getHierarchyCode).distinct().collect(Collectors.toList());
        // Hierarchy codes map to names; if two entries share a code, the first name is kept.
        Map<String, String> hierarchyMap = customerRelatedClient.getHierarchyByCodes(hierarchyCodes).getData().stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, HierarchyVO::getHierarchyName, (k1, k2) -> k1));


        // Closure rule settings are keyed by expense type code and channel code joined with "&&",
        // and the per-row lookup below must build the key the same way to find a match.
        List<String> expenseAndChannelCodes = activityItemVOList.stream().map(item -> item.getExpenseTypeCode() + "&&" + item.getChannelCode()).distinct().collect(Collectors.toList());
        List<String> expenseTypeCodes = activityItemVOList.stream().map(ActivityClosureItemDetailVO::getExpenseTypeCode).distinct().collect(Collectors.toList());

        Map<String, ClosureActivityRuleSettingVO> stringClosureActivityRuleSettingVOMap = new HashMap<>();

        if (CollUtil.isNotEmpty(expenseAndChannelCodes)) {
            stringClosureActivityRuleSettingVOMap.putAll(activityDataSupportService.colsureRuleSetting(expenseAndChannelCodes));
        }

        Map<String, String> paymentMethodMap = dictUtil.getValueNameMap("payment_method");

        Map<String, String> paymentDataMap = dictUtil.getValueNameMap(ClosureDictCodeEnum.PAYMENT_DATA.getCode());

        // Expense type settings for every distinct expense code on the page come back in one call
        // and are filtered per row in the loop.
        List<DcExpenseTypeSettingsVO> expenseTypeSettingsList = expenseRelatedClient.querySettingsListByExpenseCodes(expenseTypeCodes, 3).getData();

        for (ActivityClosureItemDetailVO itemDetailVO : activityItemVOList) {
            ClosureActivityRuleSettingVO closureActivityRuleSettingVO = stringClosureActivityRuleSettingVOMap.get(itemDetailVO.getExpenseTypeCode() + "&&" + itemDetailVO.getChannelCode());
            // The deadline is the expense end date moved forward by the rule's buffer days; for
            // example an end date plus 5 buffer days gives a deadline 5 days later. With no rule,
            // no buffer days or no end date, the end date itself (possibly null) is used.
            if (closureActivityRuleSettingVO != null && closureActivityRuleSettingVO.getBufferDays() != null && itemDetailVO.getExpenseEndDate() != null) {
                itemDetailVO.setConclusionDeadlineDate(itemDetailVO.getExpenseEndDate().plusDays(closureActivityRuleSettingVO.getBufferDays()));
            } else {
                itemDetailVO.setConclusionDeadlineDate(itemDetailVO.getExpenseEndDate());
            }
            itemDetailVO.setHierarchyName(hierarchyMap.getOrDefault(itemDetailVO.getHierarchyCode(), null));

            if (itemDetailVO.getPaymentCeiling() != null) {
                // The ceiling is shown scaled by 100, so 0.15 becomes 15.00 (BigDecimal keeps
                // scale 2).
                itemDetailVO.setPaymentCeiling(itemDetailVO.getPaymentCeiling().multiply(BigDecimal.valueOf(100)));
            }

            // Payment method codes become a comma-joined name string and a list of code/name
            // pairs; a code missing from the dictionary gives a null name in the pair list.
            if (CollUtil.isNotEmpty(itemDetailVO.getPaymentMethod())) {
                String paymentMethodName = itemDetailVO.getPaymentMethod().stream().map(paymentMethodMap::get).collect(Collectors.joining(","));
                itemDetailVO.setPaymentMethodName(paymentMethodName);
                List<DataSupportVO> paymentMethodList = itemDetailVO.getPaymentMethod().stream().map(x -> new DataSupportVO(x, MapUtil.getStr(paymentMethodMap, x))).collect(Collectors.toList());
                itemDetailVO.setPaymentMethodList(paymentMethodList);
            }
            // Only the settings whose expense code equals this row's expense type code are handed
            // to setExpenseInfo, together with the payment data dictionary.
            List<DcExpenseTypeSettingsVO> collect = expenseTypeSettingsList.stream().filter(item -> StringUtils.equals(item.getExpenseCode(), itemDetailVO.getExpenseTypeCode())).collect(Collectors.toList());
            itemDetailVO.setExpenseInfo(paymentDataMap, collect);
        }
    }

    /**
     * Sets closed and remaining closure amounts per row from the merged closure log. Remaining
     * equals planned amount minus closed amount, floored at zero: a planned with-tax amount of
     * 1000 and a closed amount of 1200 gives -200, which is stored as 0.
     */
    private void buildActivityItemClosureAmount(List<ActivityClosureItemDetailVO> activityItemVOList) {

        Map<String, ActivityClosureListVO> activityClosureListVOMap = selectClosureAmount(activityItemVOList);

        for (ActivityClosureItemDetailVO itemDetailVO : activityItemVOList) {
            ActivityClosureListVO activityClosureListVO = activityClosureListVOMap.get(itemDetailVO.getActivityItemCode());

            // A row with no closure log counts as nothing closed: closed amounts and tax are zero,
            // and the remaining amounts equal the planned amounts.
            if (activityClosureListVO != null) {
                itemDetailVO.setConclusionAmountWithoutTax(activityClosureListVO.getClosureWithoutTaxAmount());
                itemDetailVO.setConclusionAmountWithTax(activityClosureListVO.getClosureWithTaxAmount());
                itemDetailVO.setConclusionTax(activityClosureListVO.getTaxAmount());
                itemDetailVO.setResidueConclusionAmountWithTax(itemDetailVO.getAmountWithTax().subtract(activityClosureListVO.getClosureWithTaxAmount()));
                itemDetailVO.setResidueConclusionAmountWithoutTax(itemDetailVO.getAmountWithoutTax().subtract(activityClosureListVO.getClosureWithoutTaxAmount()));
            } else {
                itemDetailVO.setConclusionAmountWithoutTax(BigDecimal.ZERO);
                itemDetailVO.setConclusionAmountWithTax(BigDecimal.ZERO);
                itemDetailVO.setConclusionTax(BigDecimal.ZERO);
                itemDetailVO.setResidueConclusionAmountWithTax(itemDetailVO.getAmountWithTax());
                itemDetailVO.setResidueConclusionAmountWithoutTax(itemDetailVO.getAmountWithoutTax());
            }

            // The floor is applied after either branch, so an overclosed item never shows a
            // negative remainder.
            if (itemDetailVO.getResidueConclusionAmountWithoutTax() != null && itemDetailVO.getResidueConclusionAmountWithoutTax().compareTo(BigDecimal.ZERO) < 0) {
                itemDetailVO.setResidueConclusionAmountWithoutTax(BigDecimal.ZERO);
            }
            if (itemDetailVO.getResidueConclusionAmountWithTax() != null && itemDetailVO.getResidueConclusionAmountWithTax().compareTo(BigDecimal.ZERO) < 0) {
                itemDetailVO.setResidueConclusionAmountWithTax(BigDecimal.ZERO);
            }

        }
    }


    /**
     * Fetches closure log entries for the page's item codes and reduces them to one entry per item
     * code. When an item has several entries, the first entry absorbs the others: with-tax,
     * without-tax and tax totals are added, and their monthly split lists are merged.
     */
    private Map<String, ActivityClosureListVO> selectClosureAmount(List<ActivityClosureItemDetailVO> activityItemVOList) {
        List<String> activityItemCodes = activityItemVOList.stream().map(ActivityClosureItemDetailVO::getActivityItemCode).collect(Collectors.toList());
        Map<String, ActivityClosureListVO> activityClosureListVOMap = new HashMap<>();

        if (CollUtil.isNotEmpty(activityItemCodes)) {
            // The first argument is passed as null, so the closure log is looked up by the item
            // codes alone.
            List<ActivityClosureListVO> activityClosureListVOS = FeignUtil.data(activityClosureClient.getActivityClosureLog(null, activityItemCodes));
            // For example, two entries for one item with with-tax amounts 100 and 50 collapse into
            // a single entry of 150.
            activityClosureListVOMap.putAll(activityClosureListVOS.stream().collect(
                    Collectors.toMap(ActivityClosureListVO::getActivityItemCode,
                            Function.identity(), (o1, o2) -> {
                               o1.setClosureWithTaxAmount(BigDecimalUtil.add(o1.getClosureWithTaxAmount(), o2.getClosureWithTaxAmount()));
                               o1.setClosureWithoutTaxAmount(BigDecimalUtil.add(o1.getClosureWithoutTaxAmount(), o2.getClosureWithoutTaxAmount()));
                               o1.setTaxAmount(BigDecimalUtil.add(o1.getTaxAmount(), o2.getTaxAmount()));

                                List<ActivityClosureListVO.SplitVO> activityClosureListSplitVOList = new ArrayList<>();
                                if (CollUtil.isNotEmpty(o1.getSplitList())) {
                                    activityClosureListSplitVOList.addAll(o1.getSplitList());
                                }
                                if (CollUtil.isNotEmpty(o2.getSplitList())) {
                                    activityClosureListSplitVOList.addAll(o2.getSplitList());
                                }
                                // Splits with the same expense month key are merged by adding
                                // their with-tax and without-tax amounts; the tax amount inside a
                                // split is not summed here.
                                Map<Integer, ActivityClosureListVO.SplitVO> collect = activityClosureListSplitVOList.stream()
                                        .collect(Collectors.toMap(ActivityClosureListVO.SplitVO::getExpenseYearMonth,
                                                Function.identity(),
                                                (t1, t2) -> {
                                                    t1.setClosureWithTaxAmount(BigDecimalUtil.add(t1.getClosureWithTaxAmount(), t2.getClosureWithTaxAmount()));
                                                    t1.setClosureWithoutTaxAmount(BigDecimalUtil.add(t1.getClosureWithoutTaxAmount(), t2.getClosureWithoutTaxAmount()));
                                                    return t1;
                                                }));
                                // The merged splits are sorted ascending by expense month key and
                                // replace the first entry's split list.
                                o1.setSplitList(collect.values().stream().sorted(Comparator.comparing(ActivityClosureListVO.SplitVO::getExpenseYearMonth)).collect(Collectors.toList()));

                                return o1;
                             })));
        }

        return activityClosureListVOMap;
    }

    /**
     * Builds per-store detail lines and a summary store object for each row from
     * activity_item_store. Rows marked as split (totalOrSplit false) are expanded into one line
     * per store code, while the first row marked as total becomes the row's store info.
     */
    private void getActivityItemStoreList(List<ActivityClosureItemDetailVO> activityItemVOList) {
        // 获取明细ID列表
        List<Long> activityItemIdList = activityItemVOList.stream().map(ActivityClosureItemDetailVO::getActivityItemId).collect(Collectors.toList());
        // select * from activity_item_store where activity_item_id in (activityItemIdList)
        List<ActivityItemStore> activityItemStoreListAll = activityItemStoreMapper.selectList(Wrappers.<ActivityItemStore>lambdaQuery().in(ActivityItemStore::getActivityItemId, activityItemIdList));
        //获取活动机制字典项
        Map<String, String> activityMechanismMap = dictUtil.getValueNameMap("activity_mechanism");

        // 获取所有门店编码
        List<String> storeCodeList = activityItemStoreListAll.stream().filter(y -> CollectionUtils.isNotEmpty(y.getStoreList())).flatMap(x -> x.getStoreList().stream()).collect(Collectors.toList());

        // 明细ID分组
        Map<Long, List<ActivityItemStore>> activityItemStoreMap = activityItemStoreListAll.stream().collect(Collectors.groupingBy(ActivityItemStore::getActivityItemId));

        // Stores without a local name are skipped, and duplicate store codes keep the first name.
        Map<String, String> storeMap = FeignUtil.data(customerRelatedClient.queryStoreNameByCodes(storeCodeList)).stream().filter(s -> s.getStoreLocalName() != null).collect(Collectors.toMap(StoreVO::getStoreCode, StoreVO::getStoreLocalName, (k1, k2) -> k1));
        for (ActivityClosureItemDetailVO itemDetailVO : activityItemVOList) {
            // 如果关联活动明细门店为空或者不包含这个明细,则跳过
            if (!activityItemStoreMap.containsKey(itemDetailVO.getActivityItemId())) {
                continue;
            }
            List<SplitActivityItemByMonthAndStoreVO> splitStoreList = Lists.newArrayList();
            // 非合计的供货门店数据
            List<ActivityItemStore> activityItemStoreList = activityItemStoreMap.get(itemDetailVO.getActivityItemId());
            // Only split rows feed the per-store lines; total rows are read separately for the
            // store info below.
            List<ActivityItemStore> activityItemStoreSplitList = activityItemStoreList.stream().filter(x -> !x.getTotalOrSplit()).collect(Collectors.toList());
            for (ActivityItemStore activityItemStore : activityItemStoreSplitList) {
                // A split row with no store codes adds no lines.
                if (CollectionUtils.isEmpty(activityItemStore.getStoreList())) {
                    continue;
                }
                // 分组的门店供货门店类
                List<SplitActivityItemByMonthAndStoreVO> splitStoreChildList =
                        activityItemStore.getStoreList().stream()
                                .map(x -> SplitActivityItemByMonthAndStoreVO.builder().activityItemCode(itemDetailVO.getActivityItemCode()).storeCode(x).storeName(MapUtil.getStr(storeMap, x)).amountWithTax(activityItemStore.getAmountWithTax()).amountWithoutTax(activityItemStore.getAmountWithoutTax()).displayPrice(activityItemStore.getDisplayPrice()).displayQty(activityItemStore.getDisplayQty()).displayActivityMechanism(activityMechanismMap.getOrDefault(activityItemStore.getDisplayActivityMechanism(), null)).build()
                                ).collect(Collectors.toList());

                splitStoreList.addAll(splitStoreChildList);
            }
            // 补充供货门店列表数据
            itemDetailVO.setStoreList(splitStoreList);
            // Only the first total row is copied into the DTO by matching property names; with no
            // total row the store info is null.
            itemDetailVO.setStoreInfo(activityItemStoreList.stream().filter(ActivityItemStore::getTotalOrSplit)
                    .map(store -> {
                        ActivityItemStoreDTO activityItemStoreDTO = new ActivityItemStoreDTO();
                        BeanUtils.copyProperties(store, activityItemStoreDTO);
                        return activityItemStoreDTO;
                    }).findFirst().orElse(null));
        }
    }

    /**
     * @description 结案明细展示累计应收账款计提数据活动编码+费用归属年月分组
     */
    private void accrualClosureItem(List<ActivityClosureItemDetailVO> activityItemVOList) {
        if (CollUtil.isNotEmpty(activityItemVOList)) {
            List<String> activityItemCodes = activityItemVOList.stream().map(ActivityClosureItemDetailVO::getActivityItemCode).collect(Collectors.toList());
            List<ActivityFinancialAccrual> activityFinancialAccruals = activityFinancialAccrualSplitMapper.selectList(Wrappers.<ActivityFinancialAccrual>lambdaQuery().in(ActivityFinancialAccrual::getActivityItemCode, activityItemCodes));
            // The group key is item code, "-", then expense month, and the lookup in the loop
            // below must build the same key.
            Map<String, List<ActivityFinancialAccrual>> accrualsMap = activityFinancialAccruals.stream().collect(Collectors.groupingBy(s -> s.getActivityItemCode() + "-" + s.getExpenseYearMonth()));
            // The distinct months are collected across every item on the page, so each item is
            // checked against all of them and skips the months it lacks.
            List<Integer> expenseYearMonths = activityFinancialAccruals.stream().map(ActivityFinancialAccrual::getExpenseYearMonth).distinct().collect(Collectors.toList());
            // 销售基础字典
            Map<String, String> salesBaseMap = dictUtil.getValueNameMap("sales_base");
            for (ActivityClosureItemDetailVO activityClosureItemDetailVO : activityItemVOList) {
                activityClosureItemDetailVO.setCalcSalesBasisName(MapUtil.getStr(salesBaseMap, activityClosureItemDetailVO.getCalcSalesBasis()));
                List<ActivityClosureItemDetailVO.FinancialAccrual> accrualList = new ArrayList<>();
                BigDecimal totalSalesWithTax = BigDecimal.ZERO;
                BigDecimal systemCulClosureWithTaxAmount = BigDecimal.ZERO;
                for (Integer expenseYearMonth : expenseYearMonths) {
                    List<ActivityFinancialAccrual> activityFinancialAccrualsByMonth = accrualsMap.get(activityClosureItemDetailVO.getActivityItemCode() + "-" + expenseYearMonth);
                    if (CollUtil.isEmpty(activityFinancialAccrualsByMonth)) {
                        continue;
                    }
                    ActivityClosureItemDetailVO.FinancialAccrual financialAccrual = new ActivityClosureItemDetailVO.FinancialAccrual();
                    financialAccrual.setExpenseYearMonth(expenseYearMonth);
                    financialAccrual.setActivityItemCode(activityClosureItemDetailVO.getActivityItemCode());
                    BigDecimal planTsWithTax = BigDecimal.ZERO;
                    BigDecimal planTsWithoutTax = BigDecimal.ZERO;
                    for (ActivityFinancialAccrual activityFinancialAccrual : activityFinancialAccrualsByMonth) {
                        // 只累计添加/修改操作中取反或初始类型的计提数据
                        if (Arrays.asList(AccrualOperationTypeEnum.ADD.getCode(), AccrualOperationTypeEnum.UPDATE.getCode()).contains(activityFinancialAccrual.getOperationType())
                                && Arrays.asList(AccrualTypeEnum.REVERSE.getCode(), AccrualTypeEnum.INITIAL.getCode()).contains(activityFinancialAccrual.getAccrualType())) {
                            planTsWithTax = planTsWithTax.add(activityFinancialAccrual.getPlanTsWithTax());
                            planTsWithoutTax = planTsWithoutTax.add(activityFinancialAccrual.getPlanTsWithoutTax());
                        }
                    }
                    financialAccrual.setPlanTsWithTax(planTsWithTax);
                    financialAccrual.setPlanTsWithoutTax(planTsWithoutTax);
                    accrualList.add(financialAccrual);
                }
                activityClosureItemDetailVO.setAccrualList(accrualList);
                activityClosureItemDetailVO.setTotalSalesWithTax(totalSalesWithTax);
                // When the calculation type equals the escaped literal, the item's planned
                // with-tax amount is used as the system closure amount; otherwise the local
                // accumulator is used.
                activityClosureItemDetailVO.setSystemCulClosureWithTaxAmount("\u56fa\u5b9a\u91d1\u989d".equals(activityClosureItemDetailVO.getCalculationType()) ? activityClosureItemDetailVO.getAmountWithTax() : systemCulClosureWithTaxAmount);
            }
        }
    }

    /**
     * Resolves each row's material scope into display objects, but only when the material select
     * flag is true. Tag ids, SKU codes and series codes are first gathered across the whole page
     * so that each kind needs at most one remote call. The per-row overload then picks from the
     * resulting maps.
     */
    private void setMaterialData(List<ActivityClosureItemDetailVO> activityItemVOList, Boolean materialSelect) {
        if (null != materialSelect && materialSelect) {
            // sku编码
            List<String> materialRangeList = activityItemVOList.stream().filter(item -> item.getMaterialRange() != null).flatMap(item -> item.getMaterialRange().stream()).distinct().collect(Collectors.toList());
            // 标签编号
            List<Long> materialTagList = activityItemVOList.stream().filter(item -> item.getMaterialTag() != null).flatMap(item -> item.getMaterialTag().stream()).distinct().collect(Collectors.toList());
            // 系列编码
            List<String> materialSeriesRangeList = activityItemVOList.stream().filter(item -> item.getMaterialSeriesRange() != null).flatMap(item -> item.getMaterialSeriesRange().stream()).distinct().collect(Collectors.toList());
            Map<Long, ProjectTagVO> projectTagVOMap = new HashMap<>();
            if (CollUtil.isNotEmpty(materialTagList)) {
                // The same tag id list is passed as both arguments of the scope DTO; company and
                // personal tags are then merged, and either list may be null.
                MaterialTagScopeVO materialTagScopeVO = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO(materialTagList, materialTagList)));
                List<TagVO> tagVOList = new ArrayList<>();
                if(materialTagScopeVO.getCompanyTagList() != null){
                    tagVOList.addAll(materialTagScopeVO.getCompanyTagList());
                }
                if(materialTagScopeVO.getPersonalTagList() != null){
                    tagVOList.addAll(materialTagScopeVO.getPersonalTagList());
                }
                List<ProjectTagVO> materialTagObjList = tagVOList.stream().map(tagVO -> {
                    ProjectTagVO projectTagVO = new ProjectTagVO();
                    projectTagVO.setId(tagVO.getId());
                    projectTagVO.setTagName(tagVO.getTagName());
                    return projectTagVO;
                }).collect(Collectors.toList());
                // Tags are keyed by id, keeping the first entry when company and personal tags
                // share an id.
                projectTagVOMap.putAll(materialTagObjList.stream().collect(Collectors.toMap(BaseVO::getId, Function.identity(), (o1, o2) -> o1)));
            }
            Map<String, ProjectMaterialVO> projectMaterialVOMap = new HashMap<>();

            if (CollUtil.isNotEmpty(materialRangeList)) {
                MaterialQueryDTO dto = new MaterialQueryDTO();
                // Pagination is switched off so that every requested material comes back in one
                // response.
                dto.nonPagination();
                dto.setMaterialCodeList(materialRangeList);
                List<MaterialVO> datas = FeignUtil.data(materialRelatedClient.materialList(dto)).getDatas();
                // Each material is converted to ProjectMaterialVO through a JSON round trip, which
                // copies the properties whose names match.
                List<ProjectMaterialVO> voList = datas.stream().map(item2 -> {
                    String jsonStr = JSONUtil.toJsonStr(item2);
                    return JSONUtil.toBean(jsonStr, ProjectMaterialVO.class);
                }).collect(Collectors.toList());
                projectMaterialVOMap.putAll(voList.stream().collect(Collectors.toMap(ProjectMaterialVO::getMaterialCode, Function.identity(), (o1, o2) -> o1)));
            }
            Map<String, MaterialSeriesVO> materialSeriesVOMap = new HashMap<>();

            if (CollUtil.isNotEmpty(materialSeriesRangeList)) {
                // When any row uses series, the whole series list is fetched with an empty query
                // and keyed by code; ancestor lookups in toDealParent need parents that were never
                // selected directly, which the full list provides.
                materialSeriesVOMap.putAll(materialSeriesClient.query(new SeriesQueryDTO()).getData().stream().collect(Collectors.toMap(MaterialSeriesVO::getCode, Function.identity(), (o1, o2) -> o1)));
            }
            for (ActivityClosureItemDetailVO itemDetailVO : activityItemVOList) {
                this.setMaterialData(itemDetailVO, projectTagVOMap, projectMaterialVOMap, materialSeriesVOMap);
                // The select object is built after the row's material object lists are filled, so
                // it can draw on them.
                itemDetailVO.setMaterialSelectVO(MaterialSelectVO.toMaterialSelectVO(itemDetailVO));
            }
        }
    }

    /**
     * Fills at most one object list per row, chosen by material tag type: brand, category and
     * sub-category use series trees, SKU uses material objects, and TAG uses tag objects. Each
     * branch also needs a non-empty source list, otherwise nothing is set.
     */
    private void setMaterialData(ActivityClosureItemDetailVO activityItemVO, Map<Long, ProjectTagVO> projectTagVOMap,
                                 Map<String, ProjectMaterialVO> projectMaterialVOMap,
                                 Map<String, MaterialSeriesVO> materialSeriesVOMap) {
        if (Arrays.asList(MaterialSelectEnum.BRAND.getCode(), MaterialSelectEnum.CATEGORY.getCode(), MaterialSelectEnum.SUB_CATEGORY.getCode()).contains(activityItemVO.getMaterialTagType()) && CollUtil.isNotEmpty(activityItemVO.getMaterialSeriesRange())) {
            List<MaterialSeriesScopeVO> data1 = toDealScopeData(activityItemVO.getMaterialSeriesRange(), materialSeriesVOMap);
            List<MaterialSeriesScopeRangeVO> rangeVOS = data1.stream().map(item -> {
                String jsonStr = JSONUtil.toJsonStr(item);
                return JSONUtil.toBean(jsonStr, MaterialSeriesScopeRangeVO.class);
            }).collect(Collectors.toList());
            activityItemVO.setMaterialSeriesRangeObjList(rangeVOS);
        } else if (MaterialSelectEnum.SKU.getCode().equals(activityItemVO.getMaterialTagType()) && CollUtil.isNotEmpty(activityItemVO.getMaterialRange())) {
            // A SKU code missing from the map gives a null entry at its position, so the list
            // keeps the same length as the codes.
            List<ProjectMaterialVO> voList = activityItemVO.getMaterialRange().stream().map(projectMaterialVOMap::get).collect(Collectors.toList());
            activityItemVO.setMaterialObjList(voList);
        } else if (MaterialSelectEnum.TAG.getCode().equals(activityItemVO.getMaterialTagType()) && CollUtil.isNotEmpty(activityItemVO.getMaterialTag())) {
            // As with SKUs, an unknown tag id gives a null entry in the list.
            List<ProjectTagVO> materialTagObjList = activityItemVO.getMaterialTag().stream().map(projectTagVOMap::get).collect(Collectors.toList());
            activityItemVO.setMaterialTagObjList(materialTagObjList);
        }
    }

    /**
     * 处理系列+父子层级
     *
     * @param materialSeriesCodes
     * @param seriesMap
     * @return
     */
    private List<MaterialSeriesScopeVO> toDealScopeData(List<String> materialSeriesCodes, Map<String, MaterialSeriesVO> seriesMap) {
        // Turns each selected series code into a tree rooted at its top-level ancestor, with the
        // selected series nested at the bottom. Codes missing from the map are skipped, and so are
        // codes whose ancestor chain breaks. The roots are then sorted by sort id.
        List<MaterialSeriesScopeVO> resultList = new ArrayList<>(materialSeriesCodes.size());
        for (String materialSeriesCode : materialSeriesCodes) {
            MaterialSeriesVO series = seriesMap.get(materialSeriesCode);
            if (series == null) {
                continue;
            }
            // The new node starts with no nested node, because it is the deepest level of its own
            // chain.
            MaterialSeriesScopeVO vo = new MaterialSeriesScopeVO(series.getCode(), series.getName(), series.getEngName(), series.getParentCode(), series.getSortId(), series.getLevel(), null);
            MaterialSeriesScopeVO dealParent = toDealParent(vo, seriesMap);
            if (dealParent != null) {
                resultList.add(dealParent);
            }
        }
        // Sorting uses the root's sort id, since toDealParent returns the top ancestor rather than
        // the selected series.
        return resultList.stream().sorted(Comparator.comparing(MaterialSeriesScopeVO::getSortId)).collect(Collectors.toList());
    }

    /**
     * 处理系列的父子层级
     *
     * @param seriesScopeVO
     * @param seriesMap
     * @return
     */
    private MaterialSeriesScopeVO toDealParent(MaterialSeriesScopeVO seriesScopeVO, Map<String, MaterialSeriesVO> seriesMap) {
        // Recursion stops at level 1 or below, returning the node as the root of the chain.
        if (seriesScopeVO.getLevel() <= 1) {
            return seriesScopeVO;
        }
        // A missing parent returns null, and the caller drops the whole chain.
        MaterialSeriesVO series = seriesMap.getOrDefault(seriesScopeVO.getParentCode(), null);
        if (series == null) {
            return null;
        }
        // The parent becomes a new node that holds the current node nested inside it. For example,
        // level-3 series C under B under level-1 A gives A holding B holding C.
        MaterialSeriesScopeVO vo = new MaterialSeriesScopeVO(series.getCode(), series.getName(), series.getEngName(), series.getParentCode(), series.getSortId(), series.getLevel(), seriesScopeVO);
        return toDealParent(vo, seriesMap);
    }
}

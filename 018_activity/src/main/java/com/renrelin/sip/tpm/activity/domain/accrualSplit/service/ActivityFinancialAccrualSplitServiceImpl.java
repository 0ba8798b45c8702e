/*
 * Builds and stores accrual records for activities at two levels: one row per activity item, key
 * and month (ActivityFinancialAccrual), and one row per material (ActivityFinancialAccrualSplit).
 * The initial and gap runs turn an activity's grouped TS split rows into plan rows; gap first
 * writes negated copies of the current totals. The true-up runs load settlement items for recent
 * months and attach matching sell-in, sell-out or POS lines per customer. compute then emits a
 * reversal and a true-up row for each entry, capped by the payment ceiling. Every write goes
 * through batchSave, and the list query resolves code names for display and export.
 */
package com.renrelin.sip.tpm.activity.domain.accrualSplit.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.thread.ExecutorBuilder;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.mapper.HierarchyQueryEnum;
import com.renrelin.sip.base.mapper.HierarchySqlBuilder;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.vo.AccountGroupVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.VendorVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialAccrual;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialAccrualSplit;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.repository.ActivityFinancialAccrualSplitMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemStore;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivitySplitTs;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemStoreMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityPaymentMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivitySplitTsMapper;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityBudgetOccupyService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityService;
import com.renrelin.sip.tpm.activity.domain.activity.strategy.ActivityDetailStrategy;
import com.renrelin.sip.tpm.activity.domain.sales.entity.ActivityItemSalesBase;
import com.renrelin.sip.tpm.activity.domain.sales.service.ShipmentAndExecResultSellOutService;
import com.renrelin.sip.tpm.activity.dto.ActivityFinancialAccrualSplitListDTO;
import com.renrelin.sip.tpm.activity.enums.AccrualOperationTypeEnum;
import com.renrelin.sip.tpm.activity.enums.AccrualTypeEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityTemplateEnum;
import com.renrelin.sip.tpm.activity.enums.MaterialSelectEnum;
import com.renrelin.sip.tpm.activity.enums.OperationTypeEnum;
import com.renrelin.sip.tpm.activity.enums.SellTypeEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialAccrualListVO;
import com.renrelin.sip.tpm.activity.vo.SellInfoVO;
import com.renrelin.sip.tpm.activity.vo.SplitSkuInfoVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * (ActivityFinancialAccrualSplit)表服务实现类
 */
@Service
@Slf4j
public class ActivityFinancialAccrualSplitServiceImpl extends MyBaseService<ActivityFinancialAccrualSplitMapper, ActivityFinancialAccrual> implements ActivityFinancialAccrualSplitService {

    @Resource
    private ActivitySplitTsMapper activitySplitTsMapper;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private ActivityFinancialPeriodSettingService activityFinancialPeriodSettingService;
    @Resource
    private ActivityItemMapper activityItemMapper;
    @Resource
    private ActivityItemStoreMapper activityItemStoreMapper;
    @Resource
    private ActivityService activityService;
    @Resource
    private ActivityPaymentMapper activityPaymentMapper;
    @Resource
    private ShipmentAndExecResultSellOutService shipmentAndExecResultSellOutServiceImpl;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private ActivityFinancialMonthlyLogService activityFinancialMonthlyLogServiceImpl;
    @Resource
    private ActivityBudgetOccupyService activityBudgetOccupyServiceImpl;
    /**
     * Spring fills this map with every ActivityDetailStrategy bean, keyed by bean name. compute
     * looks a strategy up by the activity template code, so each template code must equal the name
     * of a strategy bean; otherwise the lookup returns null.
     */
    @Resource
    private Map<String, ActivityDetailStrategy> activityDetailMap;
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    @Resource
    private MaterialRelatedClient materialRelatedClient;
    @Resource
    private SysClient sysClient;

    /**
     * Core and maximum worker counts for the executors built by the true-up runs. Both default to
     * 1 when the property is absent, and then customer tasks run one after another on a single
     * thread.
     */
    @Value("${activity_financial_accrual.core_pool_size:1}")
    private Integer corePoolSize;
    @Value("${activity_financial_accrual.max_pool_size:1}")
    private Integer maxPoolSize;

    /**
     * Writes the first accrual rows for an activity, all typed INITIAL/ADD: one split row per
     * grouped TS row, and one header row per TS key. The split conversion must run before the
     * header conversion. The header conversion merges rows by adding amounts into the first
     * ActivitySplitTs of each key, and those objects are shared with activitySplitTs, so running
     * it first would give split rows the merged sums.
     */
    @Override
    public Boolean initial(ActivityInfo activityInfo) {
        // 初始化 参数明细 按年月品类聚合
        List<ActivitySplitTs> activitySplitTs = activitySplitTsMapper.selectGroupByList(activityInfo.getId());

        // Items are loaded by activity id because both converters look each TS row's item up by
        // id. Every TS row must therefore point at an item of this activity.
        List<ActivityItem> activityItems = activityItemMapper.selectList(Wrappers.<ActivityItem>lambdaQuery().eq(ActivityItem::getActivityId, activityInfo.getId()));

        // 取费用期
        Integer activityFinancialPeriod = activityFinancialPeriodSettingService.info().getActivityFinancialPeriod();

        // 转化成拆分sku的结案费用
        List<ActivityFinancialAccrualSplit> activityFinancialAccrualSplitsList = activitySplitTsToActivityFinancialAccrualSplit(activityInfo, activityItems, activitySplitTs, activityFinancialPeriod, AccrualTypeEnum.INITIAL, AccrualOperationTypeEnum.ADD);

        // 转化成未拆分sku的结案费用
        List<ActivityFinancialAccrual> activityFinancialAccrualList = activitySplitTsToActivityFinancialAccrual(activityInfo, activityItems, activitySplitTs, activityFinancialPeriod, AccrualTypeEnum.INITIAL, AccrualOperationTypeEnum.ADD);

        //保存
        return this.batchSave(activityFinancialAccrualList, activityFinancialAccrualSplitsList);


    }

    /**
     * ActivitySplitTs ---> ActivityFinancialAccrual
     */
    private List<ActivityFinancialAccrual> activitySplitTsToActivityFinancialAccrual(ActivityInfo activityInfo, List<ActivityItem> activityItemList,
                                                                                     List<ActivitySplitTs> activitySplitTsList, Integer activityFinancialPeriod,
                                                                                     AccrualTypeEnum accrualType, AccrualOperationTypeEnum accrualOperationType) {
        // Produces one header row per distinct ActivitySplitTs key. Material rows that share a key
        // collapse into a single row whose plan TS is their sum.
        List<ActivityFinancialAccrual> activityFinancialAccrualsList = new ArrayList<>();

        // Collectors.toMap throws IllegalStateException if two items share an id.
        Map<Long, ActivityItem> activityItemMap = activityItemList.stream().collect(Collectors.toMap(ActivityItem::getId, Function.identity()));

        // 只按品类的（未拆分至sku）
        Map<String, ActivitySplitTs> collect = activitySplitTsList.stream()
                .collect(Collectors.toMap(ActivitySplitTs::getKey, Function.identity(), (o1, o2) -> {
                    // The merge adds the second row's amounts into the first row and keeps the
                    // first. Example: two rows with the same key and with-tax amounts 100 and 50
                    // become one row with 150. Because this writes into the caller's
                    // ActivitySplitTs objects, callers build split rows before calling this
                    // method.
                    o1.setAmountWithTax(o1.getAmountWithTax().add(o2.getAmountWithTax()));
                    o1.setAmountWithoutTax(o1.getAmountWithoutTax().add(o2.getAmountWithoutTax()));
                    return o1;
                }));
        // Rows come out in HashMap iteration order, not in the order of the TS list.
        for (ActivitySplitTs item : collect.values()) {
            ActivityItem activityItem = activityItemMap.get(item.getActivityItemId());
            ActivityFinancialAccrual activityFinancialAccrual = new ActivityFinancialAccrual();
            activityFinancialAccrual.setActivityCode(activityInfo.getActivityCode());
            activityFinancialAccrual.setActivityItemCode(activityItem.getActivityItemCode());
            activityFinancialAccrual.setProjectCode(activityInfo.getProjectCode());
            activityFinancialAccrual.setSoldToCode(activityItem.getSoldToCode());
            activityFinancialAccrual.setAccountGroupCode(activityItem.getAccountGroupCode());
            activityFinancialAccrual.setVendorCode(activityItem.getVendorCode());
            activityFinancialAccrual.setExpenseTypeCode(activityItem.getExpenseTypeCode());
            activityFinancialAccrual.setExpenseYearMonth(item.getExpenseYearMonth());
            // Plan GS is the item-level sales forecast, copied unchanged onto every month row of
            // that item.
            activityFinancialAccrual.setPlanGs(activityItem.getSalesForecast());
            activityFinancialAccrual.setPlanTsWithoutTax(item.getAmountWithoutTax());
            activityFinancialAccrual.setPlanTsWithTax(item.getAmountWithTax());

            // 非结案项成初始化时ts相同
            if (StringUtils.isBlank(activityItem.getCalcSalesBasis())) {
                // Only items with a blank sales basis get an actual TS at this point. Settlement
                // items keep a null actual TS until a true-up row supplies one, which is why every
                // reversal in this class negates actual TS only when it is present.
                activityFinancialAccrual.setActualTsWithoutTax(item.getAmountWithoutTax());
                activityFinancialAccrual.setActualTsWithTax(item.getAmountWithTax());
            }

            activityFinancialAccrual.setAccrualType(accrualType.getCode());
            activityFinancialAccrual.setOperationType(accrualOperationType.getCode());
            // Booking rule for yyyymm values: a month after the current financial period is booked
            // in its own month, and any other month is booked in the period. Example with period
            // 202405: expense 202407 books to 202407, while expense 202403 or 202405 books to
            // 202405.
            if (item.getExpenseYearMonth() > activityFinancialPeriod) {
                activityFinancialAccrual.setFinancialYearMonth(item.getExpenseYearMonth());
            } else {
                activityFinancialAccrual.setFinancialYearMonth(activityFinancialPeriod);
            }

            // The dates come from the first TS row of the key, which is the row that absorbed the
            // merge.
            activityFinancialAccrual.setStartDate(item.getStartDate());
            activityFinancialAccrual.setEndDate(item.getEndDate());

            activityFinancialAccrualsList.add(activityFinancialAccrual);
        }

        return activityFinancialAccrualsList;
    }

    /**
     * ActivitySplitTs 拆分至material ---> ActivityFinancialAccrualSplit
     */
    private List<ActivityFinancialAccrualSplit> activitySplitTsToActivityFinancialAccrualSplit(ActivityInfo activityInfo, List<ActivityItem> activityItemList,
                                                                                               List<ActivitySplitTs> activitySplitTsList, Integer activityFinancialPeriod,
                                                                                               AccrualTypeEnum accrualType, AccrualOperationTypeEnum accrualOperationType) {
        // Unlike the header conversion, this one turns every TS row into its own split row with
        // its material code and merges nothing, so it leaves the input objects untouched.
        List<ActivityFinancialAccrualSplit> activityFinancialAccrualsList = new ArrayList<>();

        // As in the header conversion, duplicate item ids make Collectors.toMap throw.
        Map<Long, ActivityItem> activityItemMap = activityItemList.stream().collect(Collectors.toMap(ActivityItem::getId, Function.identity()));


        for (ActivitySplitTs item : activitySplitTsList) {
            ActivityItem activityItem = activityItemMap.get(item.getActivityItemId());
            ActivityFinancialAccrualSplit activityFinancialAccrual = new ActivityFinancialAccrualSplit();
            activityFinancialAccrual.setActivityCode(activityInfo.getActivityCode());
            activityFinancialAccrual.setActivityItemCode(activityItem.getActivityItemCode());
            activityFinancialAccrual.setProjectCode(activityInfo.getProjectCode());
            activityFinancialAccrual.setSoldToCode(activityItem.getSoldToCode());
            activityFinancialAccrual.setAccountGroupCode(activityItem.getAccountGroupCode());
            activityFinancialAccrual.setVendorCode(activityItem.getVendorCode());
            activityFinancialAccrual.setExpenseTypeCode(activityItem.getExpenseTypeCode());
            activityFinancialAccrual.setExpenseYearMonth(item.getExpenseYearMonth());
            activityFinancialAccrual.setMaterialCode(item.getMaterialCode());
            activityFinancialAccrual.setPlanGs(activityItem.getSalesForecast());
            activityFinancialAccrual.setPlanTsWithoutTax(item.getAmountWithoutTax());
            activityFinancialAccrual.setPlanTsWithTax(item.getAmountWithTax());

            // 非结案项成初始化时ts相同
            if (StringUtils.isBlank(activityItem.getCalcSalesBasis())) {
                activityFinancialAccrual.setActualTsWithoutTax(item.getAmountWithoutTax());
                activityFinancialAccrual.setActualTsWithTax(item.getAmountWithTax());
            }

            // The caller chooses the types: initial passes INITIAL/ADD and gap passes
            // INITIAL/UPDATE.
            activityFinancialAccrual.setAccrualType(accrualType.getCode());
            activityFinancialAccrual.setOperationType(accrualOperationType.getCode());
            if (item.getExpenseYearMonth() > activityFinancialPeriod) {
                activityFinancialAccrual.setFinancialYearMonth(item.getExpenseYearMonth());
            } else {
                activityFinancialAccrual.setFinancialYearMonth(activityFinancialPeriod);
            }
            // The financial year is the year part of the yyyymm month, e.g. 202405 / 100 = 2024.
            // In this class only split rows built here get it set.
            activityFinancialAccrual.setFinancialYear(activityFinancialAccrual.getFinancialYearMonth() / 100);

            activityFinancialAccrualsList.add(activityFinancialAccrual);
        }

        return activityFinancialAccrualsList;
    }

    /**
     * 反冲已有计提 并按最新拆分重新初始化
     */
    @Override
    public Boolean gap(ActivityInfo activityInfo) {
        // The current user is stamped on the reversal rows here. batchSave stamps it again on
        // every row before inserting.
        TokenUser tokenUser = getTokenUser();
        // 取费用期
        Integer activityFinancialPeriod = activityFinancialPeriodSettingService.info().getActivityFinancialPeriod();

        // The mapper returns the activity's current TS totals. Each total is written back as a new
        // negated row, so the stored amount for that record nets to zero before the fresh plan
        // rows are added. Example: a stored total of 500 gets a reversal row of -500, then a new
        // INITIAL row carries the latest plan.
        List<ActivityFinancialAccrual> reverseActivityFinancialAccruals = baseMapper.querySumTsListByActivityCode(activityInfo.getActivityCode());
        List<ActivityFinancialAccrualSplit> reverseActivityFinancialAccrualSplits = baseMapper.querySumTsSplitListByActivityCode(activityInfo.getActivityCode());
        // 负数反
        reverseActivityFinancialAccruals.forEach(item -> {
            item.setOperationUser(tokenUser);
            // Plan TS is negated without a null check, so these queries must return non-null plan
            // amounts. Actual TS and base GS stay null when they are null.
            item.setPlanTsWithTax(item.getPlanTsWithTax().negate());
            item.setPlanTsWithoutTax(item.getPlanTsWithoutTax().negate());
            item.setActualTsWithTax(item.getActualTsWithTax() == null ? null : item.getActualTsWithTax().negate());
            item.setActualTsWithoutTax(item.getActualTsWithoutTax() == null ? null : item.getActualTsWithoutTax().negate());
            item.setBaseGs(item.getBaseGs() == null ? null : item.getBaseGs().negate());

            // Reversals are typed REVERSE/UPDATE, while the fresh rows built below are
            // INITIAL/UPDATE, which keeps the two halves of a gap run apart.
            item.setOperationType(AccrualOperationTypeEnum.UPDATE.getCode());
            item.setAccrualType(AccrualTypeEnum.REVERSE.getCode());
            // This is the same booking rule the converters use, so a reversal lands in the same
            // financial month as a new row for that expense month.
            if (item.getExpenseYearMonth() > activityFinancialPeriod) {
                item.setFinancialYearMonth(item.getExpenseYearMonth());
            } else {
                item.setFinancialYearMonth(activityFinancialPeriod);
            }
        });
        // Split totals are reversed field by field in the same way, so header and split rows stay
        // in step.
        reverseActivityFinancialAccrualSplits.forEach(item -> {
            item.setOperationUser(tokenUser);
            item.setPlanTsWithTax(item.getPlanTsWithTax().negate());
            item.setPlanTsWithoutTax(item.getPlanTsWithoutTax().negate());
            item.setActualTsWithTax(item.getActualTsWithTax() == null ? null : item.getActualTsWithTax().negate());
            item.setActualTsWithoutTax(item.getActualTsWithoutTax() == null ? null : item.getActualTsWithoutTax().negate());
            item.setBaseGs(item.getBaseGs() == null ? null : item.getBaseGs().negate());

            item.setOperationType(AccrualOperationTypeEnum.UPDATE.getCode());
            item.setAccrualType(AccrualTypeEnum.REVERSE.getCode());
            if (item.getExpenseYearMonth() > activityFinancialPeriod) {
                item.setFinancialYearMonth(item.getExpenseYearMonth());
            } else {
                item.setFinancialYearMonth(activityFinancialPeriod);
            }
        });
        //初始化
        // 初始化 ActivitySplitTs
        List<ActivitySplitTs> activitySplitTs = activitySplitTsMapper.selectGroupByList(activityInfo.getId());

        // As in initial, the split conversion is called before the header conversion, because
        // merging by key writes summed amounts into the shared ActivitySplitTs objects.
        List<ActivityItem> activityItems = activityItemMapper.selectList(Wrappers.<ActivityItem>lambdaQuery().eq(ActivityItem::getActivityId, activityInfo.getId()));

        // 转化成拆分sku的结案费用
        List<ActivityFinancialAccrualSplit> activityFinancialAccrualSplitsList = activitySplitTsToActivityFinancialAccrualSplit(activityInfo, activityItems, activitySplitTs, activityFinancialPeriod, AccrualTypeEnum.INITIAL, AccrualOperationTypeEnum.UPDATE);

        // 转化成未拆分sku的结案费用
        List<ActivityFinancialAccrual> activityFinancialAccrualList = activitySplitTsToActivityFinancialAccrual(activityInfo, activityItems, activitySplitTs, activityFinancialPeriod, AccrualTypeEnum.INITIAL, AccrualOperationTypeEnum.UPDATE);

        //list合并
        activityFinancialAccrualList.addAll((reverseActivityFinancialAccruals));
        // Reversals are appended after the new rows, and each list is written by a single
        // batchSave call.
        activityFinancialAccrualSplitsList.addAll(reverseActivityFinancialAccrualSplits);

        //保存
        return this.batchSave(activityFinancialAccrualList, activityFinancialAccrualSplitsList);
    }


    /**
     * trueUp真实的销量
     */
    @Override
    public List<ActivityFinancialAccrual> trueUp(List<ActivityItem> activityItems, List<ActivityFinancialAccrual> activityFinancialAccruals) {
        // 过滤非结案活动大项
        activityItems = activityItems.stream().filter(item -> StringUtils.isNotBlank(item.getCalcSalesBasis())).collect(Collectors.toList());
        // Only settlement items, those with a non-blank calcSalesBasis, take part. When none
        // remain, the method returns before it reads settings or queries stores.
        if (CollUtil.isEmpty(activityItems)) {
            return Collections.emptyList();
        }
        //取累计期和费用期
        Integer accrualFinancialPeriod = activityFinancialPeriodSettingService.info().getAccrualFinancialPeriod();
        // The accrual period, read just above, limits which expense months are trued up. The
        // activity period is passed to compute as the earliest financial month a row may be booked
        // in.
        Integer activityFinancialPeriod = activityFinancialPeriodSettingService.info().getActivityFinancialPeriod();
        // Items are keyed by item code because accruals refer to items by code. Duplicate codes
        // make Collectors.toMap throw.
        Map<String, ActivityItem> activityItemMap = activityItems.stream().collect(Collectors.toMap(ActivityItem::getActivityItemCode, Function.identity()));
        List<Long> activityItemIds = activityItemMap.values().stream().map(ActivityItem::getId).collect(Collectors.toList());

        // Only store rows with totalOrSplit set to true are used. At most one such row per item is
        // allowed, because the toMap on the next line throws on a repeated item id.
        List<ActivityItemStore> activityItemStores = activityItemStoreMapper.selectList(Wrappers.<ActivityItemStore>lambdaQuery()
                .in(ActivityItemStore::getActivityItemId, activityItemIds).eq(ActivityItemStore::getTotalOrSplit, true));
        Map<Long, ActivityItemStore> activityItemStoreMap = activityItemStores.stream().collect(Collectors.toMap(ActivityItemStore::getActivityItemId, Function.identity()));

        // An accrual is trued up only when its expense month is on or before the accrual period
        // and its item is a settlement item. Example with accrual period 202404: months 202403 and
        // 202404 pass, 202405 does not.
        List<ActivityItemSalesBase> sellInfoList = activityFinancialAccruals.stream()
                .filter(item -> item.getExpenseYearMonth() <= accrualFinancialPeriod && activityItemMap.containsKey(item.getActivityItemCode()))
                .map(item -> {
                    ActivityItemSalesBase activityItemSalesBase = new ActivityItemSalesBase();
                    ActivityItem activityItem1 = activityItemMap.get(item.getActivityItemCode());

                    // Series codes are replaced by the codes the series client returns for them,
                    // so matching can work on each sales line's series code. The lookup runs once
                    // per accrual and writes the result back onto the shared ActivityItem.
                    if (CollUtil.isNotEmpty(activityItem1.getMaterialSeriesRange())) {
                        //处理范围是品类编码 展开为下级品类编码
                        List<MaterialSeriesVO> materialSeriesVOS = FeignUtil.data(materialSeriesClient.getChildDataByCodeAndLevel(activityItem1.getMaterialSeriesRange(), null));
                        List<String> materialSeriesRange = materialSeriesVOS.stream().map(MaterialSeriesVO::getCode).collect(Collectors.toList());
                        activityItem1.setMaterialSeriesRange(materialSeriesRange);
                    }
                    if (CollUtil.isNotEmpty(activityItem1.getMaterialTag())) {
                        //处理范围是标签 出货查询使用标签对应skuCode
                        MaterialQueryDTO materialQueryDTO = new MaterialQueryDTO();
                        // Tag scopes are turned into the material codes of all materials that
                        // carry those tags. The result goes into materialRange, which
                        // getSellInfoList matches against for SKU and TAG scopes.
                        materialQueryDTO.setMaterialTags(activityItem1.getMaterialTag());
                        materialQueryDTO.nonPagination();
                        PageResult<MaterialVO> materialVOPageResult = FeignUtil.data(materialRelatedClient.materialList(materialQueryDTO));
                        List<String> materialCodes = materialVOPageResult.getDatas().stream().map(MaterialVO::getMaterialCode).collect(Collectors.toList());
                        activityItem1.setMaterialRange(materialCodes);
                    }
                    activityItemSalesBase.setActivityItem(activityItem1);
                    activityItemSalesBase.setYearMonth(item.getExpenseYearMonth());
                    activityItemSalesBase.setActivityFinancialAccrual(item);
                    // This is null for an item without a store row, and a null store row switches
                    // off the store filter in getSellInfoList.
                    activityItemSalesBase.setActivityItemStore(activityItemStoreMap.get(activityItem1.getId()));
                    return activityItemSalesBase;
                }).collect(Collectors.toList());
        //按销量取数类型
        Map<String, List<ActivityItemSalesBase>> activityItemMapByCalcSalesBasis = sellInfoList.stream()
                .collect(Collectors.groupingBy(item -> item.getActivityItem().getSalesBaseType()));
        // Entries are grouped by the item's salesBaseType. Only keys that equal the SELL_OUT, POS
        // or SELL_IN enum names get sales lines attached; entries under any other key get none.
        for (Map.Entry<String, List<ActivityItemSalesBase>> stringListEntry : activityItemMapByCalcSalesBasis.entrySet()) {
            SellTypeEnum typeEnum = null;
            if (stringListEntry.getKey().equals(SellTypeEnum.SELL_OUT.name())) {
                typeEnum = SellTypeEnum.SELL_OUT;
            }
            if (stringListEntry.getKey().equals(SellTypeEnum.POS.name())) {
                typeEnum = SellTypeEnum.POS;
            }
            if (stringListEntry.getKey().equals(SellTypeEnum.SELL_IN.name())) {
                typeEnum = SellTypeEnum.SELL_IN;
            }
            if (typeEnum != null) {
                // The return value is not used; getSellInfoList fills sellInfoVOS on the same
                // objects held in sellInfoList. It is called once per customer, because it queries
                // with the first entry's customer codes.
                for (List<ActivityItemSalesBase> customerList : stringListEntry.getValue().stream()
                        .collect(Collectors.groupingBy(item -> item.getActivityFinancialAccrual().getCustomer())).values()) {
                    getSellInfoList(customerList, typeEnum);
                }
            }
        }
        // compute receives every entry from all customers and sales types in a single call, and it
        // reads the sales lines stored on each entry.
        List<ActivityFinancialAccrual> compute = compute(sellInfoList, activityFinancialPeriod);
        return compute;
    }


    /**
     * 出货/执行销量查询
     */
    @Override
    public List<ActivityItemSalesBase> getSellInfoList(List<ActivityItemSalesBase> activityItemSalesBaseList, SellTypeEnum sellTypeEnum) {
        // All entries must belong to one customer: the single remote query uses the first entry's
        // sold-to and account group codes. Its date window runs from the earliest start date to
        // the latest end date across the entries. Each entry then keeps only the lines inside its
        // own scope.
        if (CollUtil.isEmpty(activityItemSalesBaseList)) {
            return Collections.emptyList();
        }
        //入参一致
        //活动开始时间
        LocalDate minDate = activityItemSalesBaseList.stream().map(ActivityItemSalesBase::getStartDate).min(LocalDate::compareTo).orElse(LocalDate.now());
        //活动结束时间
        LocalDate maxDate = activityItemSalesBaseList.stream().map(ActivityItemSalesBase::getEndDate).max(LocalDate::compareTo).orElse(LocalDate.now());
        // One remote call covers the whole list, and its lines are filtered per entry in memory
        // below.
        List<SellInfoVO> sellList = shipmentAndExecResultSellOutServiceImpl.getSellList(activityItemSalesBaseList.get(0).getActivityFinancialAccrual().getSoldToCode()
                , activityItemSalesBaseList.get(0).getActivityFinancialAccrual().getAccountGroupCode(), minDate, maxDate, sellTypeEnum);
        //出货对象匹配
        for (ActivityItemSalesBase activityItemSalesBase : activityItemSalesBaseList) {
            ActivityItem activityItem = activityItemSalesBase.getActivityItem();
            List<SellInfoVO> sellInfoVOS = sellList.stream()
                    .filter(item -> {
                        //出货日期在活动日期区间
                        boolean a = !activityItemSalesBase.getStartDate().isAfter(item.getBillingDate()) && !activityItemSalesBase.getEndDate().isBefore(item.getBillingDate());
                        // SKU and TAG scopes match on material code. For TAG items, the callers
                        // have already expanded the tags to material codes.
                        if (MaterialSelectEnum.SKU.getCode().equals(activityItem.getMaterialTagType())
                                || MaterialSelectEnum.TAG.getCode().equals(activityItem.getMaterialTagType())) {
                            a = a && activityItem.getMaterialRange().contains(item.getMaterialCode());
                        }
                        // Brand, category and sub-category scopes match the line's series code
                        // against the expanded series range.
                        if (Arrays.asList(MaterialSelectEnum.BRAND.getCode(), MaterialSelectEnum.CATEGORY.getCode(), MaterialSelectEnum.SUB_CATEGORY.getCode())
                                .contains(activityItem.getMaterialTagType())) {
                            a = a && activityItem.getMaterialSeriesRange().contains(item.getMaterialSeriesCode());
                        }
                        // The store filter applies only to SELL_OUT and POS lines; sell-in lines
                        // are never filtered by store. An item without a store row, or with an
                        // empty store list, is not filtered by store either.
                        if (activityItemSalesBase.getActivityItemStore() != null && CollUtil.isNotEmpty(activityItemSalesBase.getActivityItemStore().getStoreList())
                                && !SellTypeEnum.SELL_IN.equals(sellTypeEnum)) {
                            a = a && activityItemSalesBase.getActivityItemStore().getStoreList().contains(item.getStoreCode());
                        }
                        return a;
                    }).collect(Collectors.toList());
            // The matched lines are stored on the entry itself, which is why callers may ignore
            // the returned list.
            activityItemSalesBase.setSellInfoVOS(sellInfoVOS);
        }
        return activityItemSalesBaseList;
    }

    /**
     * 具体计算
     */
    @Override
    public List<ActivityFinancialAccrual> compute(List<ActivityItemSalesBase> activityItemSalesBases, Integer activityFinancialPeriod) {
        // For each entry this builds two rows from its source accrual: a reversal that cancels it
        // and a true-up carrying the real TS computed from actual sales. An empty input returns an
        // empty list.
        if (CollUtil.isEmpty(activityItemSalesBases)) {
            return Collections.emptyList();
        }
        //从出货和执行结果拿到数据 反冲和真实费用构建ActivityFinancialAccrual
        Map<Integer, List<ActivityItemSalesBase>> activityItemSalesBaseMap = activityItemSalesBases.stream()
                .collect(Collectors.groupingBy(ActivityItemSalesBase::getYearMonth));
        // Months are sorted, so the output runs in ascending expense month. Within a month,
        // entries keep their input order, and each adds its reversal followed by its true-up.
        ArrayList<Integer> monthList = new ArrayList<>(activityItemSalesBaseMap.keySet());
        Collections.sort(monthList);
        List<ActivityFinancialAccrual> saveList = new ArrayList<>();
        for (Integer month : monthList) {
            List<ActivityItemSalesBase> activityItemSalesBaseList = activityItemSalesBaseMap.get(month);
            for (ActivityItemSalesBase activityItemSalesBase : activityItemSalesBaseList) {
                ActivityItem activityItem = activityItemSalesBase.getActivityItem();
                // 分配比率
                Map<String, SplitSkuInfoVO> ratioMap = new HashMap<>();
                List<SellInfoVO> sellInfoVOS = activityItemSalesBase.getSellInfoVOS();
                BigDecimal sum;
                if (CollUtil.isNotEmpty(sellInfoVOS)) {
                    // The sales base is the sum of each line's amount for the item's
                    // calcSalesBasis. With no lines it stays zero.
                    sum = sellInfoVOS.stream().map(item -> item.getSalesForecast(activityItem.getCalcSalesBasis())).reduce(BigDecimal.ZERO, BigDecimal::add);
                } else {
                    sum = BigDecimal.ZERO;
                }
                // Lines are grouped by material code to get per-SKU totals, which form the split
                // breakdown handed to the true-up row.
                Map<String, List<SellInfoVO>> mapByMaterialCode = sellInfoVOS.stream()
                        .collect(Collectors.groupingBy(SellInfoVO::getMaterialCode, Collectors.toList()));
                mapByMaterialCode.forEach((key, value) -> {
                    // A material's series code is the first non-blank series code among its lines,
                    // or null if there is none.
                    String seriesCode = value.stream().map(SellInfoVO::getMaterialSeriesCode).filter(StringUtils::isNotBlank).distinct().findFirst().orElse(null);
                    BigDecimal value1 = value.stream().map(item -> item.getSalesForecast(activityItem.getCalcSalesBasis())).reduce(BigDecimal.ZERO, BigDecimal::add);
                    BigDecimal quantity = value.stream().map(SellInfoVO::getQuantity).reduce(BigDecimal.ZERO, BigDecimal::add);
                    // Each SplitSkuInfoVO holds one material's summed sales and quantity. The cap
                    // step below reads and scales its gs.
                    SplitSkuInfoVO splitSkuInfoVO = new SplitSkuInfoVO(key, seriesCode, value1, quantity, null);
                    ratioMap.put(key, splitSkuInfoVO);
                });

                //封顶判断
                if (activityItem.getPaymentCeiling() != null && activityItem.getPaymentCeiling().multiply(activityItem.getSalesForecast()).compareTo(sum) < 0) {
                    // The cap is paymentCeiling times salesForecast, and it applies only when the
                    // sales sum exceeds it. Example: ceiling 1.2 and forecast 1000 give a cap of
                    // 1200. With a sum of 1500 the ratio is 0.8, the base becomes 1200.00, and
                    // SKUs of 900 and 600 shrink to 720.00 and 480.00.
                    BigDecimal reduceRatio = activityItem.getPaymentCeiling().multiply(activityItem.getSalesForecast()).divide(sum, 6, RoundingMode.DOWN);
                    // 按封顶金额
                    sum = activityItem.getPaymentCeiling().multiply(activityItem.getSalesForecast()).setScale(2, RoundingMode.DOWN);
                    // Each SKU amount is scaled and truncated to cents, so the SKU total can fall
                    // short of the capped base.
                    BigDecimal total = BigDecimal.ZERO;
                    for (SplitSkuInfoVO x : ratioMap.values()) {
                        x.setGs(x.getGs().multiply(reduceRatio).setScale(2, RoundingMode.DOWN));
                        total = total.add(x.getGs());
                    }
                    // 舍入差额补到第一个正数sku上
                    if (total.compareTo(sum) < 0) {
                        // The shortfall goes to the first SKU with a positive amount in HashMap
                        // iteration order. Example: a cap of 1000 on a sum of 3000 gives a ratio
                        // of 0.333333, three SKUs of 1000 become 333.33 each (total 999.99), and
                        // one of them gets the extra 0.01. If no SKU is positive, nothing is
                        // added.
                        for (SplitSkuInfoVO value : ratioMap.values()) {
                            if (value.getGs().compareTo(BigDecimal.ZERO) <= 0) {
                                continue;
                            }
                            value.setGs(value.getGs().add(sum.subtract(total)));
                            break;
                        }
                    }
                }
                // 基数
                activityItem.setBaseGs(sum);
                // The strategy for the item's template turns the updated item into real TS. Its
                // left value is stored as with-tax and its right value as without-tax.
                activityItem.setSplitSkuInfoVOS(new ArrayList<>(ratioMap.values()));
                // 活动项真实的ts
                ImmutablePair<BigDecimal, BigDecimal> realityTs = activityDetailMap.get(ActivityTemplateEnum.queryByCode(activityItem.getActivityTemplateCode()).getCode()).getTs(activityItem);
                //构建ActivityFinancialAccrual
                ActivityFinancialAccrual reverseActivityFinancialAccrual = new ActivityFinancialAccrual();
                // Both new rows copy every property of the source accrual except id, so they are
                // inserted as new rows and the source stays as it is.
                ActivityFinancialAccrual trueUpActivityFinancialAccrual = new ActivityFinancialAccrual();
                BeanUtils.copyProperties(activityItemSalesBase.getActivityFinancialAccrual(), reverseActivityFinancialAccrual, "id");
                BeanUtils.copyProperties(activityItemSalesBase.getActivityFinancialAccrual(), trueUpActivityFinancialAccrual, "id");
                //反冲
                reverseActivityFinancialAccrual.setPlanTsWithTax(reverseActivityFinancialAccrual.getPlanTsWithTax().negate());
                // The reversal negates the copied plan, actual and base amounts, so it exactly
                // cancels the source row. Actual TS and base GS stay null when they are null.
                reverseActivityFinancialAccrual.setPlanTsWithoutTax(reverseActivityFinancialAccrual.getPlanTsWithoutTax().negate());
                reverseActivityFinancialAccrual.setActualTsWithTax(reverseActivityFinancialAccrual.getActualTsWithTax() == null ? null : reverseActivityFinancialAccrual.getActualTsWithTax().negate());
                reverseActivityFinancialAccrual.setActualTsWithoutTax(reverseActivityFinancialAccrual.getActualTsWithoutTax() == null ? null : reverseActivityFinancialAccrual.getActualTsWithoutTax().negate());
                reverseActivityFinancialAccrual.setBaseGs(reverseActivityFinancialAccrual.getBaseGs() == null ? null : reverseActivityFinancialAccrual.getBaseGs().negate());
                reverseActivityFinancialAccrual.setAccrualType(AccrualTypeEnum.REVERSE.getCode());
                reverseActivityFinancialAccrual.setOperationType(AccrualOperationTypeEnum.ACCRUAL.getCode());
                saveList.add(reverseActivityFinancialAccrual);
                //真实费用
                trueUpActivityFinancialAccrual.setPlanTsWithTax(realityTs.getLeft());
                trueUpActivityFinancialAccrual.setPlanTsWithoutTax(realityTs.getRight());
                trueUpActivityFinancialAccrual.setAccrualType(AccrualTypeEnum.TRUE_UP.getCode());
                trueUpActivityFinancialAccrual.setOperationType(AccrualOperationTypeEnum.ACCRUAL.getCode());
                trueUpActivityFinancialAccrual.setActualTsWithTax(realityTs.getLeft());
                trueUpActivityFinancialAccrual.setActualTsWithoutTax(realityTs.getRight());
                trueUpActivityFinancialAccrual.setBaseGs(sum);

                // The row is added to the list before its split list is set; it is the same
                // object, so the split data is still there when callers read it.
                saveList.add(trueUpActivityFinancialAccrual);
                // The SKU breakdown is handed to the true-up row. The true-up runs later collect
                // split rows through getActivityFinancialAccrualSplitList.
                trueUpActivityFinancialAccrual.splitSkuList(activityItem.getSplitSkuInfoVOS());
                // Any row booked before the activity period is moved up to it, and later months
                // are kept. Example with period 202405: 202403 becomes 202405, and 202407 stays.
                // The loop covers the whole list each time, which is harmless because the clamp
                // gives the same result when repeated.
                for (ActivityFinancialAccrual saveActivityFinancialAccrual : saveList) {
                    if (saveActivityFinancialAccrual.getFinancialYearMonth() < activityFinancialPeriod) {
                        saveActivityFinancialAccrual.setFinancialYearMonth(activityFinancialPeriod);
                    }
                }
            }

        }
        return saveList;
    }

    /**
     * Finds the accruals due for true-up for one sales type, over the delay window of months, and
     * wraps each with its item and store row for getSellInfoList and compute.
     */
    @Override
    public List<ActivityItemSalesBase> getTrueUpActivityItemList(SellTypeEnum type) {
        Integer accrualFinancialPeriod = activityFinancialPeriodSettingService.info().getAccrualFinancialPeriod();
        // DelayMonth is read as a count of months and must parse as an int, or parseInt throws
        // NumberFormatException. When it is empty, only the accrual period itself is used.
        String delayMonth = FeignUtil.data(sysClient.getParamValueByCode("DelayMonth"));
        List<Integer> monthList = new ArrayList<>();
        if (StringUtils.isNotEmpty(delayMonth)) {
            Integer accrualFinancialYear = accrualFinancialPeriod / 100;
            Integer accrualFinancialMonth = accrualFinancialPeriod % 100;
            // The window steps back one month at a time from the accrual period and crosses year
            // ends. Example: period 202402 with DelayMonth 3 gives 202402, 202401, 202312. A count
            // of 0 gives an empty month list.
            for (int i = 0; i < Integer.parseInt(delayMonth); i++) {
                monthList.add(accrualFinancialYear * 100 + accrualFinancialMonth);
                if (accrualFinancialMonth > 1) {
                    accrualFinancialMonth--;
                } else {
                    accrualFinancialMonth = 12;
                    accrualFinancialYear--;
                }
            }
        } else {
            monthList.add(accrualFinancialPeriod);
        }
        // 按销量取数类型确定calcSalesBasis
        String calcSalesBasis = "sale";
        if (type.equals(SellTypeEnum.SELL_OUT)) {
            calcSalesBasis = "Sellout";
        }
        if (type.equals(SellTypeEnum.SELL_IN)) {
            calcSalesBasis = "Sellin";
        }
        if (type.equals(SellTypeEnum.POS)) {
            calcSalesBasis = "Pos";
        }

        // With nothing due, the method returns before making any item, store or remote lookups.
        List<ActivityFinancialAccrual> activityFinancialAccruals = baseMapper.queryNeedTrueUpActivityItemList(monthList, calcSalesBasis);
        if (CollUtil.isEmpty(activityFinancialAccruals)) {
            return Collections.emptyList();
        }
        List<String> activityItemCodes = activityFinancialAccruals.stream()
                .map(ActivityFinancialAccrual::getActivityItemCode).distinct().collect(Collectors.toList());
        // Items are loaded by the distinct codes and keyed by code. Duplicate codes make
        // Collectors.toMap throw, and every accrual must find its item here.
        Map<String, ActivityItem> activityItemMap = activityItemMapper.selectListByItemCodes(activityItemCodes)
                .stream().collect(Collectors.toMap(ActivityItem::getActivityItemCode, Function.identity()));
        List<Long> activityItemIds = activityItemMap.values().stream().map(ActivityItem::getId).collect(Collectors.toList());
        // Store rows follow the same rule as in trueUp: only totalOrSplit rows are used, with at
        // most one per item.
        List<ActivityItemStore> activityItemStores = activityItemStoreMapper.selectList(Wrappers.<ActivityItemStore>lambdaQuery()
                .in(ActivityItemStore::getActivityItemId, activityItemIds).eq(ActivityItemStore::getTotalOrSplit, true));
        Map<Long, ActivityItemStore> activityItemStoreMap = activityItemStores.stream().collect(Collectors.toMap(ActivityItemStore::getActivityItemId, Function.identity()));
        return activityFinancialAccruals.stream().map(item -> {
            ActivityItem activityItem = activityItemMap.get(item.getActivityItemCode());
            // Series and tag scopes are expanded here, once per accrual, by the same steps trueUp
            // uses, so getSellInfoList can match on codes.
            if (CollUtil.isNotEmpty(activityItem.getMaterialSeriesRange())) {
                //处理范围是品类编码 展开为下级品类编码
                List<MaterialSeriesVO> materialSeriesVOS = FeignUtil.data(materialSeriesClient.getChildDataByCodeAndLevel(activityItem.getMaterialSeriesRange(), null));
                List<String> materialSeriesRange = materialSeriesVOS.stream().map(MaterialSeriesVO::getCode).collect(Collectors.toList());
                activityItem.setMaterialSeriesRange(materialSeriesRange);
            }
            if (CollUtil.isNotEmpty(activityItem.getMaterialTag())) {
                //处理范围是标签 出货查询使用标签对应skuCode
                MaterialQueryDTO materialQueryDTO = new MaterialQueryDTO();
                materialQueryDTO.setMaterialTags(activityItem.getMaterialTag());
                materialQueryDTO.nonPagination();
                PageResult<MaterialVO> materialVOPageResult = FeignUtil.data(materialRelatedClient.materialList(materialQueryDTO));
                List<String> materialCodes = materialVOPageResult.getDatas().stream().map(MaterialVO::getMaterialCode).collect(Collectors.toList());
                activityItem.setMaterialRange(materialCodes);
            }
            ActivityItemSalesBase activityItemSalesBase = new ActivityItemSalesBase();
            activityItemSalesBase.setYearMonth(item.getExpenseYearMonth());
            activityItemSalesBase.setActivityItem(activityItem);
            activityItemSalesBase.setActivityFinancialAccrual(item);
            activityItemSalesBase.setActivityItemStore(activityItemStoreMap.get(activityItem.getId()));
            return activityItemSalesBase;
        }).collect(Collectors.toList());
    }

    /**
     * 根据sellout销量反结案
     */
    @Override
    public void generateAccrualBySellout() {
        //构造异步线程池
        ExecutorService executor = ExecutorBuilder.create().setCorePoolSize(corePoolSize).setMaxPoolSize(maxPoolSize).setKeepAliveTime(0).build();
        // 取数据 结案且销量基于sellout
        List<ActivityItemSalesBase> activityItemSalesBaseList = getTrueUpActivityItemList(SellTypeEnum.SELL_OUT);
        // Entries are grouped by customer, and each group becomes one executor task, which fits
        // getSellInfoList's one-customer query.
        Map<String, List<ActivityItemSalesBase>> activityItemsMap = activityItemSalesBaseList.stream()
                .collect(Collectors.groupingBy(item -> item.getActivityFinancialAccrual().getCustomer()));

        // The activity period is read once on the calling thread and shared by every task.
        Integer activityFinancialPeriod = activityFinancialPeriodSettingService.info().getActivityFinancialPeriod();
        //按客户分类 多线程
        for (Map.Entry<String, List<ActivityItemSalesBase>> entry : activityItemsMap.entrySet()) {
            // The try covers only handing the task to the executor. Exceptions thrown inside the
            // task happen on a worker thread and are not caught here. The method returns once all
            // tasks are submitted and does not wait for them to finish.
            try {
                executor.execute(() -> {
                    // 查询销量
                    List<ActivityItemSalesBase> sellInfoList = getSellInfoList(entry.getValue(), SellTypeEnum.SELL_OUT);
                    // 计算
                    List<ActivityFinancialAccrual> activityFinancialAccrualList = compute(sellInfoList, activityFinancialPeriod);
                    // The reversal rows from compute supply the item codes and expense months
                    // whose stored split rows are reversed here, because compute reverses only
                    // header rows.
                    List<ActivityFinancialAccrual> activityFinancialAccruals = activityFinancialAccrualList.stream().filter(item -> AccrualTypeEnum.REVERSE.getCode().equals(item.getAccrualType())).collect(Collectors.toList());
                    // 保存表里数据  (反冲数据要保存split)

                    List<String> activityItemCodes = activityFinancialAccruals.stream().map(ActivityFinancialAccrual::getActivityItemCode).distinct().collect(Collectors.toList());
                    List<Integer> expenseYearMonths = activityFinancialAccruals.stream().map(ActivityFinancialAccrual::getExpenseYearMonth).distinct().collect(Collectors.toList());
                    // The stored split rows for those item codes and months are loaded and turned
                    // into negated REVERSE rows below.
                    List<ActivityFinancialAccrualSplit> activityFinancialAccrualSplits = baseMapper.selectSplitListByActivityItemCodeAndExpenseYearMonth(activityItemCodes, expenseYearMonths);
                    // 变更为负数
                    activityFinancialAccrualSplits.forEach(item -> {
                        // Plan TS is negated without a null check, so stored split rows must carry
                        // plan amounts.
                        item.setPlanTsWithTax(item.getPlanTsWithTax().negate());
                        item.setPlanTsWithoutTax(item.getPlanTsWithoutTax().negate());
                        // Actual TS may be null on stored split rows, as in gap, so it is negated
                        // only when present.
                        item.setActualTsWithTax(item.getActualTsWithTax() == null ? null : item.getActualTsWithTax().negate());
                        item.setActualTsWithoutTax(item.getActualTsWithoutTax() == null ? null : item.getActualTsWithoutTax().negate());
                        item.setBaseGs(item.getBaseGs() == null ? null : item.getBaseGs().negate());
                        // Split reversals use the ACCRUAL operation type, the same as the header
                        // rows compute builds.
                        item.setOperationType(AccrualOperationTypeEnum.ACCRUAL.getCode());
                        item.setAccrualType(AccrualTypeEnum.REVERSE.getCode());
                        // This is the same booking rule used throughout, so split reversals land
                        // in the same month as rows booked for that expense month.
                        if (item.getExpenseYearMonth() > activityFinancialPeriod) {
                            item.setFinancialYearMonth(item.getExpenseYearMonth());
                        } else {
                            item.setFinancialYearMonth(activityFinancialPeriod);
                        }
                    });
                    // 反冲split数据add  补充新增数据
                    List<ActivityFinancialAccrualSplit> collect = activityFinancialAccrualList.stream()
                            .filter(item -> CollUtil.isNotEmpty(item.getActivityFinancialAccrualSplitList()))
                            .flatMap(item -> item.getActivityFinancialAccrualSplitList().stream())
                            .collect(Collectors.toList());
                    // The new true-up split rows are appended after the reversed ones, so one
                    // batch holds both.
                    activityFinancialAccrualSplits.addAll(collect);

                    // The header rows, reversals and true-ups, are saved together with the split
                    // rows in one call per customer.
                    batchSave(activityFinancialAccrualList, activityFinancialAccrualSplits);

                    // One success log entry is written for each customer task that reaches this
                    // point.
                    activityFinancialMonthlyLogServiceImpl.insert(OperationTypeEnum.GENERATE_ACCRUAL_BY_SELLOUT, OperationTypeEnum.GENERATE_ACCRUAL_BY_SELLOUT.getCode(), "success");
                });
            } catch (Exception e) {
                // The failed customer's item codes are joined with semicolons for the error log.
                String rowNums = entry.getValue().stream()
                        .map(item -> item.getActivityItem().getActivityItemCode()).collect(Collectors.joining(";"));
                log.error(rowNums + "月结异常");
                log.error(e.getMessage());
            }
        }
    }

    /**
     * 根据Sellin 出货反结案
     */
    @Override
    public void generateAccrualByShipment() {
        //构造异步线程池
        ExecutorService executor = ExecutorBuilder.create().setCorePoolSize(corePoolSize).setMaxPoolSize(maxPoolSize).setKeepAliveTime(0).build();
        // 取数据 结案且销量基于出库/实际出库
        List<ActivityItemSalesBase> activityItemSalesBaseList = getTrueUpActivityItemList(SellTypeEnum.SELL_IN);
        // This follows the same flow as the sell-out run, but with SELL_IN entries, so
        // getSellInfoList skips the store filter.
        Map<String, List<ActivityItemSalesBase>> activityItemsMap = activityItemSalesBaseList.stream()
                .collect(Collectors.groupingBy(item -> item.getActivityFinancialAccrual().getCustomer()));

        // The activity period is read once and shared by every customer task.
        Integer activityFinancialPeriod = activityFinancialPeriodSettingService.info().getActivityFinancialPeriod();
        //按客户分类 多线程
        for (Map.Entry<String, List<ActivityItemSalesBase>> entry : activityItemsMap.entrySet()) {
            // Only a failure to submit the task lands in this catch; errors inside a running task
            // do not.
            try {
                executor.execute(() -> {
                    // 查询销量
                    List<ActivityItemSalesBase> sellInfoList = getSellInfoList(entry.getValue(), SellTypeEnum.SELL_IN);
                    // 计算
                    List<ActivityFinancialAccrual> activityFinancialAccrualList = compute(sellInfoList, activityFinancialPeriod);
                    List<ActivityFinancialAccrual> activityFinancialAccruals = activityFinancialAccrualList.stream().filter(item -> AccrualTypeEnum.REVERSE.getCode().equals(item.getAccrualType())).collect(Collectors.toList());
                    // 保存表里数据  (反冲数据要保存split)

                    List<String> activityItemCodes = activityFinancialAccruals.stream().map(ActivityFinancialAccrual::getActivityItemCode).distinct().collect(Collectors.toList());
                    List<Integer> expenseYearMonths = activityFinancialAccruals.stream().map(ActivityFinancialAccrual::getExpenseYearMonth).distinct().collect(Collectors.toList());
                    // The stored split rows for the reversed item codes and months are loaded so
                    // they can be negated alongside the header reversals.
                    List<ActivityFinancialAccrualSplit> activityFinancialAccrualSplits = baseMapper.selectSplitListByActivityItemCodeAndExpenseYearMonth(activityItemCodes, expenseYearMonths);
                    // 变更为负数
                    activityFinancialAccrualSplits.forEach(item -> {
                        item.setPlanTsWithTax(item.getPlanTsWithTax().negate());
                        item.setPlanTsWithoutTax(item.getPlanTsWithoutTax().negate());
                        // Actual TS may be null on stored split rows, so it is negated only when
                        // present.
                        item.setActualTsWithTax(item.getActualTsWithTax() == null ? null : item.getActualTsWithTax().negate());
                        item.setActualTsWithoutTax(item.getActualTsWithoutTax() == null ? null : item.getActualTsWithoutTax().negate());
                        item.setBaseGs(item.getBaseGs() == null ? null : item.getBaseGs().negate());
                        // Split reversals are typed REVERSE/ACCRUAL to match compute's header
                        // rows.
                        item.setOperationType(AccrualOperationTypeEnum.ACCRUAL.getCode());
                        item.setAccrualType(AccrualTypeEnum.REVERSE.getCode());
                        if (item.getExpenseYearMonth() > activityFinancialPeriod) {
                            item.setFinancialYearMonth(item.getExpenseYearMonth());
                        } else {
                            item.setFinancialYearMonth(activityFinancialPeriod);
                        }
                    });
                    // 反冲split数据add  补充新增数据
                    List<ActivityFinancialAccrualSplit> collect = activityFinancialAccrualList.stream()
                            .filter(item -> CollUtil.isNotEmpty(item.getActivityFinancialAccrualSplitList()))
                            .flatMap(item -> item.getActivityFinancialAccrualSplitList().stream())
                            .collect(Collectors.toList());
                    activityFinancialAccrualSplits.addAll(collect);

                    // Each customer task saves its own batch, so one customer's failure leaves the
                    // others' rows unaffected.
                    batchSave(activityFinancialAccrualList, activityFinancialAccrualSplits);

                    // The monthly log records a shipment run success once per customer task.
                    activityFinancialMonthlyLogServiceImpl.insert(OperationTypeEnum.GENERATE_ACCRUAL_BY_SHIPMENT, OperationTypeEnum.GENERATE_ACCRUAL_BY_SHIPMENT.getCode(), "success");
                });
            } catch (Exception e) {
                // Item codes of the customer whose task could not be submitted.
                String rowNums = entry.getValue().stream()
                        .map(item -> item.getActivityItem().getActivityItemCode()).collect(Collectors.joining(";"));
                log.error(rowNums + "月结异常");
                log.error(e.getMessage());
            }
        }
    }

    /**
     * 根据活动编码查询计提记录明细
     */
    @Override
    public PageResult<ActivityFinancialAccrualListVO> selectListByActivityCode(ActivityFinancialAccrualSplitListDTO dto) {
        // An activityCode is required because everything below is scoped to one activity.
        Asserts.fail(StringUtils.isBlank(dto.getActivityCode()), "activityCode不能为空");
        // An unknown activity returns an empty page without querying accruals.
        ActivityInfo activityInfo = activityService.getCalculateData(dto.getActivityCode());
        if (activityInfo == null) {
            return PageResult.restPage(Collections.emptyList());
        }
        // 根据大类过滤 下级也可以看
        List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(Arrays.asList("4020103"), getTokenUser().getUserId()).getData();
        // A user with no hierarchy chain codes gets an empty PageResult, built directly rather
        // than through restPage.
        if (CollUtil.isEmpty(hierarchyChainCodes)) {
            return new PageResult<>();
        }
        // The descendant condition limits items to the user's hierarchy nodes and the nodes below
        // them.
        String sql = HierarchySqlBuilder.buildHierarchySql("activity_item.hierarchy_code", hierarchyChainCodes,
                HierarchyQueryEnum.DESCENDANT);
        List<ActivityItem> activityItemList = activityItemMapper.selectList(Wrappers.<ActivityItem>lambdaQuery()
                .eq(ActivityItem::getActivityId, activityInfo.getId()).apply(sql));
        // If no item of the activity is visible to the user, the result is an empty page.
        if (CollUtil.isEmpty(activityItemList)) {
            return PageResult.restPage(Collections.emptyList());
        }
        List<String> activityItemCodes = activityItemList.stream().map(ActivityItem::getActivityItemCode).collect(Collectors.toList());
        // The visible item codes are placed on the DTO so the mapper query returns only their
        // accrual rows.
        dto.setActivityItemCodes(activityItemCodes);

        // 分页查询
        IPage<ActivityFinancialAccrualListVO> objectPage = MybatisPlusUtil.startPage(dto);
        // The page set up from the DTO's paging fields is filled by the mapper query.
        IPage<ActivityFinancialAccrualListVO> activityFinancialAccrualSplitListVOIPage = baseMapper.selectListByActivityCode(objectPage, dto);
        // Expense type names come from level 3 of the expense tree. Duplicate expense codes make
        // Collectors.toMap throw.
        Map<String, String> expenseTypeMap = FeignUtil.data(expenseRelatedClient.getExpenseByLevel(3)).stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName));
        Map<String, String> soldToMap = new HashMap<>();
        Map<String, String> accountGroupMap = new HashMap<>();
        Map<String, String> vendorMap = new HashMap<>();
        // Name lookups are made only for codes on the current page, and only when the page has
        // records.
        if (CollUtil.isNotEmpty(activityFinancialAccrualSplitListVOIPage.getRecords())) {
            List<String> soldToCodeList = activityFinancialAccrualSplitListVOIPage.getRecords().stream()
                    .map(ActivityFinancialAccrualListVO::getSoldToCode)
                    .filter(StringUtils::isNotEmpty)
                    .distinct()
                    .collect(Collectors.toList());
            List<String> accountGroupCodeList = activityFinancialAccrualSplitListVOIPage.getRecords().stream()
                    .map(ActivityFinancialAccrualListVO::getAccountGroupCode)
                    .filter(StringUtils::isNotEmpty)
                    .distinct()
                    .collect(Collectors.toList());
            List<String> vendorCodeList = activityFinancialAccrualSplitListVOIPage.getRecords().stream()
                    .map(ActivityFinancialAccrualListVO::getVendorCode)
                    .filter(StringUtils::isNotEmpty)
                    .distinct()
                    .collect(Collectors.toList());
            // Customers with a null local name are dropped first, because Collectors.toMap throws
            // NullPointerException on null values.
            if (CollUtil.isNotEmpty(soldToCodeList)) { // 查询售达方编码和售达方名称的映射
                soldToMap.putAll(FeignUtil.data(customerRelatedClient.queryCustomerByCode(soldToCodeList))
                        .stream().filter(item -> item.getSoldToLocalName() != null)
                        .collect(Collectors.toMap(CustomerVO::getSoldToCode, CustomerVO::getSoldToLocalName)));
            }
            if (CollUtil.isNotEmpty(accountGroupCodeList)) { // 查询客户组编码和客户组名称的映射
                accountGroupMap.putAll(FeignUtil.data(customerRelatedClient.queryAccountGroupByCodes(accountGroupCodeList))
                        .stream().collect(Collectors.toMap(AccountGroupVO::getAccountGroupCode, AccountGroupVO::getAccountGroupLocalName)));
            }
            if (CollUtil.isNotEmpty(vendorCodeList)) { // 查询供应商编码和供应商名称的映射
                vendorMap.putAll(FeignUtil.data(customerRelatedClient.queryVendorByVendorCodes(vendorCodeList))
                        .stream().collect(Collectors.toMap(VendorVO::getVendorCode, VendorVO::getVendorName)));
            }
        }
        // A code with no match gets a null name, and the created date is the date part of the
        // created time.
        activityFinancialAccrualSplitListVOIPage.getRecords().forEach(item -> {
            item.setExpenseTypeName(expenseTypeMap.get(item.getExpenseTypeCode()));
            item.setSoldToName(soldToMap.get(item.getSoldToCode()));
            item.setAccountGroupName(accountGroupMap.get(item.getAccountGroupCode()));
            item.setVendorName(vendorMap.get(item.getVendorCode()));
            item.setCreatedDate(item.getCreatedTime() == null ? null : item.getCreatedTime().toLocalDate());
        });

        // The page result carries both the records and the paging figures of the query.
        return PageResult.restPage(activityFinancialAccrualSplitListVOIPage);
    }

    /**
     * Stamps the current user on every row, then inserts each list in chunks of up to 3000 rows;
     * 7000 rows become inserts of 3000, 3000 and 1000. A null or empty list is skipped, and the
     * method always returns true.
     */
    private Boolean batchSave(List<ActivityFinancialAccrual> list, List<ActivityFinancialAccrualSplit> splitList) {
        TokenUser tokenUser = getTokenUser();
        if (CollUtil.isNotEmpty(list)) {
            list.forEach(item -> item.setOperationUser(tokenUser));
            ListUtil.split(list, 3000).forEach(baseMapper::insertBatch);
        }
        if (CollUtil.isNotEmpty(splitList)) {
            splitList.forEach(item -> item.setOperationUser(tokenUser));
            ListUtil.split(splitList, 3000).forEach(baseMapper::insertBatchSplitList);
        }
        return true;
    }

    /**
     * Runs the POS true-up: the same per-customer flow as the sell-out run, with store filtering
     * and POS amounts.
     */
    @Override
    public void generateAccrualByPos() {
        //构造异步线程池
        ExecutorService executor = ExecutorBuilder.create().setCorePoolSize(corePoolSize).setMaxPoolSize(maxPoolSize).setKeepAliveTime(0).build();
        // 取数据 结案且销量基于POS
        List<ActivityItemSalesBase> activityItemSalesBaseList = getTrueUpActivityItemList(SellTypeEnum.POS);
        Map<String, List<ActivityItemSalesBase>> activityItemsMap = activityItemSalesBaseList.stream()
                .collect(Collectors.groupingBy(item -> item.getActivityFinancialAccrual().getCustomer()));

        // One activity period is read up front and used for every customer's booking months.
        Integer activityFinancialPeriod = activityFinancialPeriodSettingService.info().getActivityFinancialPeriod();
        //按客户分类 多线程
        for (Map.Entry<String, List<ActivityItemSalesBase>> entry : activityItemsMap.entrySet()) {
            // As in the other runs, this catch sees only submission failures, not errors raised
            // inside the task.
            try {
                executor.execute(() -> {
                    // 查询销量
                    List<ActivityItemSalesBase> sellInfoList = getSellInfoList(entry.getValue(), SellTypeEnum.POS);
                    // 计算
                    List<ActivityFinancialAccrual> activityFinancialAccrualList = compute(sellInfoList, activityFinancialPeriod);
                    List<ActivityFinancialAccrual> activityFinancialAccruals = activityFinancialAccrualList.stream().filter(item -> AccrualTypeEnum.REVERSE.getCode().equals(item.getAccrualType())).collect(Collectors.toList());
                    // 保存表里数据  (反冲数据要保存split)

                    List<String> activityItemCodes = activityFinancialAccruals.stream().map(ActivityFinancialAccrual::getActivityItemCode).distinct().collect(Collectors.toList());
                    List<Integer> expenseYearMonths = activityFinancialAccruals.stream().map(ActivityFinancialAccrual::getExpenseYearMonth).distinct().collect(Collectors.toList());
                    // The stored split rows behind each reversed header row are loaded so that the
                    // split totals are reversed too.
                    List<ActivityFinancialAccrualSplit> activityFinancialAccrualSplits = baseMapper.selectSplitListByActivityItemCodeAndExpenseYearMonth(activityItemCodes, expenseYearMonths);
                    // 变更为负数
                    activityFinancialAccrualSplits.forEach(item -> {
                        item.setPlanTsWithTax(item.getPlanTsWithTax().negate());
                        item.setPlanTsWithoutTax(item.getPlanTsWithoutTax().negate());
                        // Actual TS and base GS are negated only when present, matching the other
                        // reversal paths.
                        item.setActualTsWithTax(item.getActualTsWithTax() == null ? null : item.getActualTsWithTax().negate());
                        item.setActualTsWithoutTax(item.getActualTsWithoutTax() == null ? null : item.getActualTsWithoutTax().negate());
                        item.setBaseGs(item.getBaseGs() == null ? null : item.getBaseGs().negate());
                        item.setOperationType(AccrualOperationTypeEnum.ACCRUAL.getCode());
                        item.setAccrualType(AccrualTypeEnum.REVERSE.getCode());
                        if (item.getExpenseYearMonth() > activityFinancialPeriod) {
                            item.setFinancialYearMonth(item.getExpenseYearMonth());
                        } else {
                            item.setFinancialYearMonth(activityFinancialPeriod);
                        }
                    });
                    // 反冲split数据add  补充新增数据
                    List<ActivityFinancialAccrualSplit> collect = activityFinancialAccrualList.stream()
                            .filter(item -> CollUtil.isNotEmpty(item.getActivityFinancialAccrualSplitList()))
                            .flatMap(item -> item.getActivityFinancialAccrualSplitList().stream())
                            .collect(Collectors.toList());
                    activityFinancialAccrualSplits.addAll(collect);

                    // Header and split rows for this customer are written in one batchSave call.
                    batchSave(activityFinancialAccrualList, activityFinancialAccrualSplits);

                    // The monthly log records a POS run success once per customer task.
                    activityFinancialMonthlyLogServiceImpl.insert(OperationTypeEnum.GENERATE_ACCRUAL_BY_POS, OperationTypeEnum.GENERATE_ACCRUAL_BY_POS.getCode(), "success");
                });
            } catch (Exception e) {
                String rowNums = entry.getValue().stream()
                        .map(item -> item.getActivityItem().getActivityItemCode()).collect(Collectors.joining(";"));
                // The log line names the item codes whose customer task could not be submitted.
                log.error(rowNums + "月结异常");
                log.error(e.getMessage());
            }
        }
    }

    @Override
    public void exportPageList(ActivityFinancialAccrualSplitListDTO dto, HttpServletResponse response) {
        // Paging is cleared on the DTO before reusing the list query. The export therefore gets
        // all visible rows with the same hierarchy filter and resolved names.
        dto.nonPagination();
        PageResult<ActivityFinancialAccrualListVO> activityFinancialAccrualListVOPageResult = selectListByActivityCode(dto);
        List<ActivityFinancialAccrualListVO> activityFinancialAccrualListVOS = activityFinancialAccrualListVOPageResult.getDatas();
        // The rows are written as an Excel file to the HTTP response, with the column layout taken
        // from ActivityFinancialAccrualListVO.
        EasyExcelExportUtils.export("计提记录", ActivityFinancialAccrualListVO.class, activityFinancialAccrualListVOS, response);
    }
}

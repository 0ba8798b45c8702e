/*
 * Serves the activity-closure screens: it builds closure application data from the remote activity
 * service, splits a requested closure amount across stores or expense months, assembles the full
 * closure detail for display, and supplies email and expediting data for approval. Remote data
 * (activity items, accruals, store/month splits, execution results, expense-type settings,
 * materials) is merged with local closure rows (info, item, split, materials data, exec result)
 * read through the mappers. The system parameter "setAmountIncludesTax" decides whether the
 * with-tax or the without-tax amount drives allocation and reporting. Creation, item import, SKU
 * split and rule lookups are delegated to injected services. The class keeps no state between
 * calls beyond its injected beans and the configured URL.
 */
package com.renrelin.sip.closure.domain.closure.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.NumberUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.mapper.HierarchyQueryEnum;
import com.renrelin.sip.base.mapper.HierarchySqlBuilder;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityExecResult;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityItem;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityMaterialsData;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivitySplit;
import com.renrelin.sip.closure.domain.closure.entity.ClosureInfo;
import com.renrelin.sip.closure.domain.closure.handler.ClosureItemStoreImportHandler;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivityExecResultMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivityItemMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivityMaterialsDataMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivitySplitMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureInfoMapper;
import com.renrelin.sip.closure.domain.closure.service.ActivityClosureCreateService;
import com.renrelin.sip.closure.domain.closure.service.ActivityClosureItemImportService;
import com.renrelin.sip.closure.domain.closure.service.ActivityClosureService;
import com.renrelin.sip.closure.domain.closure.service.ActivityClosureSplitAmountService;
import com.renrelin.sip.closure.domain.closure.service.ClosureActivityCeilSettingService;
import com.renrelin.sip.closure.domain.closure.service.ClosureActivityRuleSettingService;
import com.renrelin.sip.closure.dto.ActivityClosureSaveDTO;
import com.renrelin.sip.closure.dto.ActivityClosureSaveResp;
import com.renrelin.sip.closure.dto.CalculateItemTsDTO;
import com.renrelin.sip.closure.dto.CalculateItemTsResp;
import com.renrelin.sip.closure.dto.ClosureItemStoreSyncImportResp;
import com.renrelin.sip.closure.dto.PaymentMethodDTO;
import com.renrelin.sip.closure.dto.query.ActivityClosureDetailQuery;
import com.renrelin.sip.closure.dto.query.ActivityClosureItemListQuery;
import com.renrelin.sip.closure.dto.query.ActivityClosureItemTemplateQuery;
import com.renrelin.sip.closure.dto.query.ActivityClosureSkuSplitQuery;
import com.renrelin.sip.closure.dto.query.ActivityClosureSplitQuery;
import com.renrelin.sip.closure.dto.query.ActivityExecuteListQuery;
import com.renrelin.sip.closure.enums.ActivityClosureSplitTypeEnum;
import com.renrelin.sip.closure.enums.ClosureDictCodeEnum;
import com.renrelin.sip.closure.enums.ClosureTypeEnum;
import com.renrelin.sip.closure.enums.ContractClosureStatusEnum;
import com.renrelin.sip.closure.enums.YesOrNoEnum;
import com.renrelin.sip.closure.vo.ActivityClosureApplyVO;
import com.renrelin.sip.closure.vo.ActivityClosureInfoVO;
import com.renrelin.sip.closure.vo.ActivityClosureItemApplyVO;
import com.renrelin.sip.closure.vo.ActivityClosureItemListVO;
import com.renrelin.sip.closure.vo.ActivityClosureItemSumAmountVO;
import com.renrelin.sip.closure.vo.ActivityClosureItemVO;
import com.renrelin.sip.closure.vo.ActivityClosureListVO;
import com.renrelin.sip.closure.vo.ActivityClosureMaterialsDataVO;
import com.renrelin.sip.closure.vo.ActivityClosureSplitApplyVO;
import com.renrelin.sip.closure.vo.ActivityClosureSplitVO;
import com.renrelin.sip.closure.vo.ActivityClosureStoreExportVO;
import com.renrelin.sip.closure.vo.ActivityClosureStoreSplitVO;
import com.renrelin.sip.closure.vo.ActivityExecuteApplyVO;
import com.renrelin.sip.closure.vo.ActivityExecuteImageVO;
import com.renrelin.sip.closure.vo.ActivityExecuteVO;
import com.renrelin.sip.closure.vo.MaterialSelectVO;
import com.renrelin.sip.closure.vo.excel.ActivityClosureItemExcelVO;
import com.renrelin.sip.common.dto.SyncImportErrorResp;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.DcExpenseTypeSettingsVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.BaseIdNameVO;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityItemClosureQuery;
import com.renrelin.sip.tpm.activity.dto.query.ExecResultSfaQuery;
import com.renrelin.sip.tpm.activity.dto.query.NeedClosureActivityItemQuery;
import com.renrelin.sip.tpm.activity.enums.ClosureStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ExecResultSourceEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.feign.api.ActivityClientApi;
import com.renrelin.sip.tpm.activity.vo.ExecResultSfaVO;
import com.renrelin.sip.tpm.activity.vo.SplitActivityItemByMonthAndStoreVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureDetailVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * @describe 活动结案 Service 接口实现类
 */
@Service
@Slf4j
public class ActivityClosureServiceImpl extends MyBaseService<ClosureInfoMapper, ClosureInfo> implements ActivityClosureService {
    /**
     * Supplies dictionary value-to-name maps; it is used here for the payment method, payment data
     * and tax rate dictionaries.
     */
    @Resource
    private DictUtil dictUtil;
    /**
     * Used directly by the attachment update, email variable and expediting methods, while
     * getDetail reads through the inherited baseMapper.
     */
    @Resource
    private ClosureInfoMapper closureInfoMapper;
    /**
     * Reads closure split rows, which are either monthly or material splits and are linked to a
     * closure id and a closure item id.
     */
    @Resource
    private ClosureActivitySplitMapper closureActivitySplitMapper;
    /**
     * Reads closure item rows: history lists, summed closed amounts, per-month sums, and items
     * filtered by hierarchy SQL.
     */
    @Resource
    private ClosureActivityItemMapper closureActivityItemMapper;
    /**
     * Reads stored execution-result links per closure; each row carries a JSON array of remote
     * execution result ids.
     */
    @Resource
    private ClosureActivityExecResultMapper closureActivityExecResultMapper;
    /**
     * Reads attached closure documents per closure; getDetail later filters them by file type.
     */
    @Resource
    private ClosureActivityMaterialsDataMapper closureActivityMaterialsDataMapper;
    /**
     * Receives all saveOrUpdate calls, so create and update rules live in that service, not here.
     */
    @Resource
    private ActivityClosureCreateService activityClosureCreateService;
    @Resource
    private ActivityClosureItemImportService activityClosureItemImportService;
    /**
     * Answers, per expense type code, whether that type must be closed in one go; the result feeds
     * the finalClosure flag.
     */
    @Resource
    private ClosureActivityRuleSettingService closureActivityRuleSettingService;
    @Resource
    private ClosureActivityCeilSettingService closureActivityCeilSettingService;
    /**
     * Handles the SKU-level split, which this class passes through unchanged.
     */
    @Resource
    private ActivityClosureSplitAmountService activityClosureSplitAmountService;
    /**
     * Remote activity service used for activity and item details, month/store split rows,
     * execution results and the TS calculation.
     */
    @Resource
    private ActivityClientApi activityClientApi;
    /**
     * Queried per expense type for settings that give the payment data (document types) and the
     * SFA perform flag.
     */
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    @Resource
    private MaterialRelatedClient materialRelatedClient;
    @Resource
    private SysClient sysClient;
    /**
     * Gives the map from business zone id to business zone name used in detail and email output.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;

    /**
     * Login URL injected from the tpm.login.url property and sent as the "url" entry of the email
     * variables.
     */
    @Value("${tpm.login.url}")
    private String tpmUrl;

    /**
     * Loads the activity header and its item details from the remote service, copies the header
     * into an apply VO and attaches the converted items, so the result combines remote amounts
     * with local closure history.
     */
    @Override
    public ActivityClosureApplyVO getClosureDetail(ActivityClosureDetailQuery query) {
        // 查询活动信息
        ActivityClosureDetailVO activityClosureDetailVO = activityClientApi.getActivityClosureDetail(query.getActivityCode());
        // 查询活动编码明细对应的费用金额信息
        ActivityItemClosureQuery activityItemClosureQuery = new ActivityItemClosureQuery(query.getActivityCode(),
                query.getActivityItemCodeList(), true, Lists.newArrayList(ClosureStatusEnum.ALL.getCode(),ClosureStatusEnum.FINAL_PENDING.getCode()),0);
        // The query asks for the listed item codes with the ALL and FINAL_PENDING closure status
        // codes of the activity module's enum; the meaning of the boolean and the trailing 0 is
        // set by the remote query class.
        List<ActivityClosureItemDetailVO> activityClosureItemDetailVOList = activityClientApi.getActivityItemClosureDetail(activityItemClosureQuery);
        // 转换VO
        ActivityClosureApplyVO activityClosureVO = BeanUtil.copyProperties(activityClosureDetailVO, ActivityClosureApplyVO.class);
        // An empty or null item list yields an empty list, so the header is returned with no items
        // rather than null.
        List<ActivityClosureItemApplyVO> itemApplyVOList = covertApplyVo(activityClosureItemDetailVOList);
        activityClosureVO.setActivityItemList(itemApplyVOList);
        return activityClosureVO;
    }

    @Override
    public PageResult<ActivityClosureItemApplyVO> queryNeedClosureActivityItem(NeedClosureActivityItemQuery query) {
        // Only the current page's rows are enriched; restPage carries the paging totals of the
        // remote page over to the converted list.
        PageResult<ActivityClosureItemDetailVO> page = activityClientApi.queryNeedClosureActivityItemPage(query);
        List<ActivityClosureItemDetailVO> activityClosureItemDetailVOList = page.getDatas();
        List<ActivityClosureItemApplyVO> itemApplyVOList = covertApplyVo(activityClosureItemDetailVOList);
        PageResult<ActivityClosureItemApplyVO> applyVOPageResult = PageResult.restPage(page, itemApplyVOList);
        return applyVOPageResult;
    }

    /**
     * Turns remote item details into apply VOs with dictionary names, expense settings, closure
     * history, summed closed amounts, the one-time closure flag, material selection and store
     * list; the empty-input check returns early before any dictionary or database call is made.
     */
    private List<ActivityClosureItemApplyVO> covertApplyVo(List<ActivityClosureItemDetailVO> activityClosureItemDetailVOList) {
        if(CollectionUtils.isEmpty(activityClosureItemDetailVOList)) {
            return Lists.newArrayList();
        }
        List<String> activityItemCodeList =
                activityClosureItemDetailVOList.stream().map(ActivityClosureItemDetailVO::getActivityItemCode).collect(Collectors.toList());
        // Both dictionary maps are loaded once per call and shared by every item in the loop.
        Map<String, String> paymentMethodMap = dictUtil.getValueNameMap(ClosureDictCodeEnum.PAYMENT_METHOD.getCode());
        Map<String, String> paymentDataMap = dictUtil.getValueNameMap(ClosureDictCodeEnum.PAYMENT_DATA.getCode());
        List<String> expenseTypeCodeList =
                activityClosureItemDetailVOList.stream().map(ActivityClosureItemDetailVO::getExpenseTypeCode).collect(Collectors.toList());
        // One lookup covers all expense types in the list; an expense type missing from the
        // returned map is later treated as not one-time.
        Map<String, Boolean> disposableClosureMap = closureActivityRuleSettingService.getDisposableClosure(expenseTypeCodeList);

        // 结案中和已结案的结案明细
        List<ActivityClosureItemListVO> hisClosureItemList = closureActivityItemMapper.queryList(
                ActivityClosureItemListQuery.builder()
                        .activityItemCodeList(activityItemCodeList)
                        .closureStatusList(Arrays.asList(
                                com.renrelin.sip.closure.enums.ClosureStatusEnum.CLOSURING.getCode(),
                                com.renrelin.sip.closure.enums.ClosureStatusEnum.CLOSURED.getCode())).build());
        // History rows are those whose closure is CLOSURING or CLOSURED (the closure module's own
        // status enum); item codes with no history have no map entry.
        Map<String, List<ActivityClosureItemListVO>> hisClosureItemMap =
                hisClosureItemList.stream().collect(Collectors.groupingBy(ActivityClosureItemListVO::getActivityItemCode));
        List<ActivityClosureItemApplyVO> itemApplyVOList = Lists.newArrayList();
        for (ActivityClosureItemDetailVO itemDetailVO : activityClosureItemDetailVOList) {
            // Bean copy first, so the setters below only add derived fields on top of the copied
            // remote values.
            ActivityClosureItemApplyVO itemApplyVO = BeanUtil.copyProperties(itemDetailVO, ActivityClosureItemApplyVO.class);
            //费用类型设置信息
            List<DcExpenseTypeSettingsVO> expenseTypeSettingsList = expenseRelatedClient.querySettingsListByExpenseAndMechanismAndChannel(
                    itemDetailVO.getExpenseTypeCode(),null,null, 3)
                    .getData();
            // The expense settings come from one remote call per item, made just above with no
            // mechanism or channel and the fixed argument 3.
            itemApplyVO.setExpenseInfo(paymentDataMap, expenseTypeSettingsList);
            itemApplyVO.setPaymentMethodList(PaymentMethodDTO.toDTO(itemApplyVO.getPaymentMethod(), paymentMethodMap));
            // Passing the whole history map lets the VO pick its own item code's rows and name
            // their payment methods.
            itemApplyVO.setHisClosureInfo(hisClosureItemMap, paymentMethodMap);
            //累计结案金额
            ActivityClosureItemSumAmountVO closureAmountVO = closureActivityItemMapper.selectAmountSum(itemApplyVO.getActivityItemCode());
            // The summed closed amount is read per item from the database; after that,
            // finalClosure becomes true only when the map holds the expense type and its value is
            // true, so a missing key or false gives false.
            itemApplyVO.setDoneClosureAmount(closureAmountVO);
            //是否一次性结案
            itemApplyVO.setFinalClosure(disposableClosureMap.containsKey(itemApplyVO.getExpenseTypeCode())
                            && disposableClosureMap.get(itemApplyVO.getExpenseTypeCode())? disposableClosureMap.get(itemApplyVO.getExpenseTypeCode()): false);
            //费用材料信息 商品 品系 标签
            itemApplyVO.setMaterialSelectVO(BeanUtil.copyProperties(itemDetailVO, MaterialSelectVO.class));
            // 执行门店信息
            itemApplyVO.setStoreList(CollectionUtils.isNotEmpty(itemDetailVO.getStoreList())
                    ? BeanUtil.copyToList(itemDetailVO.getStoreList(), ActivityClosureStoreSplitVO.class) : null);
            // Store list is copied only when the remote item has stores; otherwise the field stays
            // null, not an empty list.
            itemApplyVOList.add(itemApplyVO);
        }
        return itemApplyVOList;
    }

    /**
     * Builds one row per month/store split of the item and hands the requested closure amounts to
     * those rows in order, up to each row's own amount.
     */
    @Override
    public List<ActivityExecuteApplyVO> getExecListByActivityItemCode(ActivityClosureSplitQuery query) {
        // The remote call takes a list, but only this single item code is passed.
        List<SplitActivityItemByMonthAndStoreVO> storeVOList = activityClientApi.getByMonthAndStoreSlitList(Lists.newArrayList(query.getActivityItemCode()));
        if(CollectionUtils.isEmpty(storeVOList)) {
            log.warn("getExecListByActivityItemCode:{}, storeVOList is empty...", JSON.toJSONString(query.getActivityItemCode()));
            return Lists.newArrayList();
        }

        // 如果有门店，只保留指定门店
        if(CollectionUtils.isNotEmpty(query.getStoreCodeList())) {
            // A non-empty store filter keeps only the listed stores, which shrinks the rows that
            // can absorb the closure amount.
            storeVOList = storeVOList.stream().filter(store -> query.getStoreCodeList().contains(store.getStoreCode())).collect(Collectors.toList());
        }

        // 进行金额分摊
        BigDecimal closureWithTaxAmount = query.getClosureWithTaxAmount();
        // Allocation is greedy in list order: with a with-tax amount of 150 and rows of 100 and
        // 80, the first row gets 100, the second 50, and any later row gets nothing.
        BigDecimal closureWithoutTaxAmount = query.getClosureWithoutTaxAmount();
        List<ActivityExecuteApplyVO> activityExecuteApplyList = Lists.newArrayList();
        for (SplitActivityItemByMonthAndStoreVO storeVO : storeVOList) {
            ActivityExecuteApplyVO applyVO = new ActivityExecuteApplyVO(storeVO.getYearMonth(), storeVO.getStoreCode(), storeVO.getStoreName(),
                    storeVO.getAmountWithTax(), storeVO.getAmountWithoutTax());
            // A null or non-positive remaining amount leaves the row's closure amount unset; the
            // with-tax and without-tax amounts are handed out independently.
            if(null!=closureWithTaxAmount && closureWithTaxAmount.compareTo(BigDecimal.ZERO) > 0) {
                // Taking the smaller of remaining amount and row amount keeps each row at or below
                // its own split amount.
                BigDecimal subAmount =  closureWithTaxAmount.compareTo(storeVO.getAmountWithTax())>0?
                        storeVO.getAmountWithTax():closureWithTaxAmount;
                applyVO.setClosureAmountWithTax(subAmount);
                // Subtracting what was just given makes the later rows see only what is left.
                closureWithTaxAmount = closureWithTaxAmount.subtract(subAmount);
            }
            if(null!=closureWithoutTaxAmount && closureWithoutTaxAmount.compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal subAmount =  closureWithoutTaxAmount.compareTo(storeVO.getAmountWithoutTax())>0?
                        storeVO.getAmountWithoutTax():closureWithoutTaxAmount;
                applyVO.setClosureAmountWithoutTax(subAmount);
                closureWithoutTaxAmount = closureWithoutTaxAmount.subtract(subAmount);
            }
            activityExecuteApplyList.add(applyVO);
        }
        return activityExecuteApplyList;
    }

    /**
     * Spreads the requested closure amount across the item's financial accrual months, oldest
     * first, capped by each month's amount still open; any leftover goes to the last month.
     */
    @Override
    public List<ActivityClosureSplitApplyVO> getMonthSplitListByActivityItemCode(ActivityClosureSplitQuery query) {
        // Items whose conclusion status is ALL in the activity module's enum are excluded from the
        // query.
        ActivityItemClosureQuery activityItemClosureQuery = ActivityItemClosureQuery.builder()
                .activityCode(query.getActivityCode())
                .activityItemCodeList(Arrays.asList(query.getActivityItemCode()))
                .excludeConclusionStatus(Arrays.asList(ClosureStatusEnum.ALL.getCode()))
                .build();
        List<ActivityClosureItemDetailVO> itemDetailVOList = activityClientApi.getActivityItemClosureDetail(activityItemClosureQuery);
        // When no item detail comes back, no month rows can be built and an empty list is
        // returned.
        if(CollectionUtils.isEmpty(itemDetailVOList)) {
            return Lists.newArrayList();
        }
        // Only the first returned item is used, because the query names one item code.
        ActivityClosureItemDetailVO itemDetailVO =itemDetailVOList.get(0);
        // Sorting by expense year-month in ascending order makes the greedy allocation below fill
        // the earliest months first.
        List<ActivityClosureItemDetailVO.FinancialAccrual> accrualList = itemDetailVO.getAccrualList().stream().
                sorted(Comparator.comparing(ActivityClosureItemDetailVO.FinancialAccrual::getExpenseYearMonth))
                .collect(Collectors.toList());
        // 查询该活动明细按月汇总的已结案金额
        List<ActivityClosureItemSumAmountVO> activityClosureItemSumAmountVOList = closureActivityItemMapper.selectMonthSplitAmountSum(query.getActivityItemCode());
        // When two sum rows share a month, the merge function keeps the first one.
        Map<String, ActivityClosureItemSumAmountVO> monthSplitAmountMap = activityClosureItemSumAmountVOList.stream().
                collect(Collectors.toMap(ActivityClosureItemSumAmountVO::getExpenseYearMonth,  vo -> vo,(v1, v2) -> v1));
        List<ActivityClosureSplitApplyVO> splitList = Lists.newArrayList();
        // The system parameter decides whether the with-tax or the without-tax amount is requested
        // and allocated.
        String isHaveTax = FeignUtil.data(sysClient.getParamValueByCode("setAmountIncludesTax"));
        BigDecimal closureAmount = YesOrNoEnum.YES.getCode().equals(isHaveTax) ? query.getClosureWithTaxAmount()
                : query.getClosureWithoutTaxAmount();
        // A null requested amount for the chosen tax mode stops the request here, before any month
        // is built.
        Asserts.fail(closureAmount == null, "ERROR-结案未税或含税金额为空");
        for (int i = 0; i < accrualList.size(); i++) {
            ActivityClosureItemDetailVO.FinancialAccrual accrual = accrualList.get(i);
            ActivityClosureSplitApplyVO splitApplyVO = new ActivityClosureSplitApplyVO();
            //客户
            splitApplyVO.setSoldToCode(itemDetailVO.getSoldToCode());
            splitApplyVO.setSoldToName(itemDetailVO.getSoldToName());
            //费用类型
            splitApplyVO.setExpenseTypeCode(itemDetailVO.getExpenseTypeCode());
            splitApplyVO.setExpenseTypeName(itemDetailVO.getExpenseTypeName());
            //结案月
            splitApplyVO.setExpenseYearMonth(String.valueOf(accrual.getExpenseYearMonth()));
            //已结案未税或含税金额
            if (monthSplitAmountMap.containsKey(splitApplyVO.getExpenseYearMonth())) {
              // Months that already have closed amounts take them from the per-month sum map.
              ActivityClosureItemSumAmountVO activityClosureItemSumAmountVO =  monthSplitAmountMap.get(splitApplyVO.getExpenseYearMonth());
                splitApplyVO.setDoneClosureAmountWithTax(activityClosureItemSumAmountVO.getClosureWithTaxAmount());
                splitApplyVO.setDoneClosureAmountWithoutTax(activityClosureItemSumAmountVO.getClosureWithoutTaxAmount());
            } else {
                // Months with no earlier closure start at zero done amounts, so their open amount
                // equals the full applied amount.
                splitApplyVO.setDoneClosureAmountWithTax(BigDecimal.ZERO);
                splitApplyVO.setDoneClosureAmountWithoutTax(BigDecimal.ZERO);
            }
            //申请未税或含税结案金额金额
            BigDecimal applyClosureAmountWithTax = getMonthSplitAmountWithTax(accrual);
            // The applied amount is the actual TS when it is positive, otherwise the plan TS,
            // computed by the two helper methods below.
            BigDecimal applyClosureAmountWithoutTax =getMonthSplitAmountWithoutTax(accrual);
            splitApplyVO.setApplyClosureAmountWithTax(applyClosureAmountWithTax);
            splitApplyVO.setApplyClosureAmountWithoutTax(applyClosureAmountWithoutTax);
            //待结案未税或含税金额
            splitApplyVO.setWaitClosureAmountWithTax(NumberUtil.sub(splitApplyVO.getApplyClosureAmountWithTax(), splitApplyVO.getDoneClosureAmountWithTax()));
            // Open (waiting) amount is applied minus done; for example an applied 300 with 120
            // done leaves 180.
            splitApplyVO.setWaitClosureAmountWithoutTax(NumberUtil.sub(splitApplyVO.getApplyClosureAmountWithoutTax(), splitApplyVO.getDoneClosureAmountWithoutTax()));
            //本次结案未税或含税金额金额
            splitApplyVO.setClosureAmountWithTax(BigDecimal.ZERO);
            // Both closure amounts default to zero, and only the column for the current tax mode
            // is filled below.
            splitApplyVO.setClosureAmountWithoutTax(BigDecimal.ZERO);
            if (YesOrNoEnum.YES.getCode().equals(isHaveTax)) {
                if (closureAmount.compareTo(BigDecimal.ZERO) > 0) {
                    // The month's open amount is recomputed here and caps what this month may
                    // take.
                    BigDecimal waitPlanTsWithTax = NumberUtil.sub(applyClosureAmountWithTax,
                            splitApplyVO.getDoneClosureAmountWithTax());
                    BigDecimal closureAmountWithTax = BigDecimal.ZERO;
                    // A month with no open amount (zero or over-closed) takes nothing and leaves
                    // the remaining amount for the next month.
                    if (waitPlanTsWithTax.compareTo(BigDecimal.ZERO)>0) {
                        // Example: with 500 requested and open amounts of 200, 0 and 250, the
                        // months get 200, 0 and 250 and 50 is left over.
                        closureAmountWithTax = closureAmount.compareTo(waitPlanTsWithTax) > 0 ? waitPlanTsWithTax : closureAmount;
                    }
                    splitApplyVO.setClosureAmountWithTax(closureAmountWithTax);
                    closureAmount = closureAmount.subtract(closureAmountWithTax);
                }
            }else {
                if (closureAmount.compareTo(BigDecimal.ZERO) > 0) {
                    // Same greedy rule as the with-tax branch, applied to the without-tax amounts.
                    BigDecimal waitPlanTsWithoutTax = NumberUtil.sub(applyClosureAmountWithoutTax,
                            splitApplyVO.getDoneClosureAmountWithoutTax());
                    BigDecimal closureAmountWithoutTax = BigDecimal.ZERO;
                    if (waitPlanTsWithoutTax.compareTo(BigDecimal.ZERO)>0) {
                        closureAmountWithoutTax = closureAmount.compareTo(waitPlanTsWithoutTax) > 0 ? waitPlanTsWithoutTax : closureAmount;
                    }
                    splitApplyVO.setClosureAmountWithoutTax(closureAmountWithoutTax);
                    closureAmount = closureAmount.subtract(closureAmountWithoutTax);
                }
            }
            splitList.add(splitApplyVO);
        }
        //若还有剩余的结案金额则追加到最后一条结案月金额上面去
       if( closureAmount.compareTo(BigDecimal.ZERO)>0 && !splitList.isEmpty()){
           // Leftover amount goes to the last month so the month rows add up to the requested
           // amount; in the example above the last month becomes 250 + 50 = 300.
           if(YesOrNoEnum.YES.getCode().equals(isHaveTax)){
               splitList.get(splitList.size()-1).setClosureAmountWithTax(splitList.get(splitList.size()-1).getClosureAmountWithTax().add(closureAmount));
           }else {
               splitList.get(splitList.size()-1).setClosureAmountWithoutTax(splitList.get(splitList.size()-1).getClosureAmountWithoutTax().add(closureAmount));
           }

       }
        return splitList;
    }

    @Override
    public List<ActivityClosureSplitApplyVO> getSkuSplitListByActivityItemCode(ActivityClosureSkuSplitQuery query) {
        // SKU-level split rules live entirely in the split amount service.
        return activityClosureSplitAmountService.getSkuSplitListByActivityItemCode(query);
    }

    /**
     * Picks the month's with-tax amount: a positive actual TS wins, otherwise the plan TS is
     * returned as is. Example: actual 0 and plan 120 gives 120; actual 90 and plan 120 gives 90.
     * getDetail also uses it as a reducer per accrual.
     */
    public BigDecimal getMonthSplitAmountWithTax(ActivityClosureItemDetailVO.FinancialAccrual accrual){
        if (null!=accrual.getActualTsWithTax() && accrual.getActualTsWithTax().compareTo(BigDecimal.ZERO) > 0) {
            return accrual.getActualTsWithTax();
        } else {
            return accrual.getPlanTsWithTax();
        }
    }
    /**
     * Without-tax counterpart of the method above, with the same rule: a positive actual wins,
     * otherwise plan.
     */
    public BigDecimal getMonthSplitAmountWithoutTax(ActivityClosureItemDetailVO.FinancialAccrual accrual){
        if (null!=accrual.getActualTsWithoutTax() && accrual.getActualTsWithoutTax().compareTo(BigDecimal.ZERO) > 0) {
            return accrual.getActualTsWithoutTax();
        } else {
            return accrual.getPlanTsWithoutTax();
        }
    }

    /**
     * Writes the store import template to the response, one row per month/store split with the
     * amount column chosen by the tax-mode parameter.
     */
    @Override
    public void exportStoreImportTemplate(ActivityClosureSplitQuery query, HttpServletResponse response) {
        String isHaveTax = FeignUtil.data(sysClient.getParamValueByCode("setAmountIncludesTax"));
        List<SplitActivityItemByMonthAndStoreVO> storeVOList = activityClientApi.getByMonthAndStoreSlitList(Lists.newArrayList(query.getActivityItemCode()));
        if(CollectionUtils.isEmpty(storeVOList)) {
            // With no split rows, the template is still written, with headers and no data rows.
            EasyExcelExportUtils.export("门店清单导入模版", ActivityClosureStoreExportVO.class,
                    Lists.newArrayList(),response);
        } else {
            List<ActivityClosureStoreExportVO> list = Lists.newArrayList();
            // The store filter works as in getExecListByActivityItemCode, so the template lists
            // only the requested stores.
            if(CollectionUtils.isNotEmpty(query.getStoreCodeList())) {
                storeVOList = storeVOList.stream().filter(x -> query.getStoreCodeList().contains(x.getStoreCode())).collect(Collectors.toList());
            }
            for (SplitActivityItemByMonthAndStoreVO storeVO : storeVOList) {
                // The with-tax amount is exported when the parameter equals the YES code,
                // otherwise the without-tax amount.
                BigDecimal amountWithOrOutTax = YesOrNoEnum.YES.getCode().equals(isHaveTax) ? storeVO.getAmountWithTax() : storeVO.getAmountWithoutTax();
                list.add(new ActivityClosureStoreExportVO(storeVO.getYearMonth(), storeVO.getStoreCode(),
                        storeVO.getStoreName(),amountWithOrOutTax));
            }
            EasyExcelExportUtils.export("门店清单导入模版", ActivityClosureStoreExportVO.class,
                    list,response);
        }
    }

    /**
     * Parses the uploaded store list for one activity item through the shared import handler
     * instance.
     */
    @Override
    public ClosureItemStoreSyncImportResp importStoreList(MultipartFile file, String activityItemCode) {
        ClosureItemStoreSyncImportResp importResp = ClosureItemStoreImportHandler.getInstance().importExcel(file,activityItemCode);
        // Only the first error row is reported: its Excel line number and message are formatted
        // into the failure, and the call ends there.
        if(CollectionUtils.isNotEmpty(importResp.getErrorList())) {
            SyncImportErrorResp importErrorResp = importResp.getErrorList().get(0);
            Asserts.fail(MessageFormat.
                    format(I18nUtil.getMessage("ERROR-第{0}行数据,{1}"),
                            importErrorResp.getExcelLineNumber(),
                            importResp.getErrorList().get(0).getErrorMsg()));
        }
        return importResp;
    }

    @Override
    public ActivityClosureSaveResp saveOrUpdate(ActivityClosureSaveDTO saveDTO) {
        // All validation and persistence for save and update happens in the create service.
        return activityClosureCreateService.createOrUpdate(saveDTO);
    }

    /**
     * Groups the remote SFA execution results for a project, activity, item and expense type by
     * month and store, listing each group's images.
     */
    @Override
    public List<ActivityExecuteApplyVO> queryActivityExecuteList(ActivityExecuteListQuery query) {
        // 按照项目、活动、明细、费用类型查询是否已有执行信息
        ExecResultSfaQuery sfaQuery = ExecResultSfaQuery.builder()
                .projectCode(query.getProjectCode())
                .activityCode(query.getActivityCode())
                .activityItemRowNum(query.getActivityItemCode())
                .expenseTypeCode(query.getExpenseTypeCode())
                .build();
        // The item code is sent as the activity item row number field of the SFA query.
        List<ExecResultSfaVO> sfaVOList = activityClientApi.queryExecResultSfaList(sfaQuery);
        if (CollectionUtils.isEmpty(sfaVOList)) {
            return Lists.newArrayList();
        }
        List<ActivityExecuteApplyVO> executeVOList = Lists.newArrayList();
        // The grouping key is business month and store code joined by "_", so one row is produced
        // per month/store pair; the rows come out in HashMap order, not sorted.
        Map<String, List<ExecResultSfaVO>> sfaMap = sfaVOList.stream().collect(
                Collectors.groupingBy(vo -> vo.getBusinessMonth() + "_" + vo.getStoreCode()));
        for (Map.Entry<String, List<ExecResultSfaVO>> entry : sfaMap.entrySet()) {
            ActivityExecuteApplyVO activityExecuteVO = new ActivityExecuteApplyVO();
            // The key is split back on "_": the first part is the month and the second the store
            // code.
            String[] split = entry.getKey().split("_");
            activityExecuteVO.setExpenseYearMonth(split[0]);
            activityExecuteVO.setStoreCode(split[1]);
            List<ExecResultSfaVO> childSfaList = entry.getValue();
            List<ActivityExecuteImageVO> imageVOList = childSfaList.stream().map(s -> {
                ActivityExecuteImageVO imageVO = new ActivityExecuteImageVO();
                imageVO.setId(s.getId());
                imageVO.setImageTime(s.getImageTime());
                imageVO.setExecuteResult(s.getExecuteResult());
                imageVO.setExecUserName(s.getExecUserName());
                imageVO.setDisplayImageUrl(s.getDisplayImageUrl());
                // The stored data source code is turned into its description text before it is
                // returned.
                imageVO.setDataSource(ExecResultSourceEnum.getDescByCode(s.getDataSource()));
                imageVO.setRemark(s.getRemark());
                imageVO.setQualifiedStatus(s.getQualifiedStatus());
                return imageVO;
            }).collect(Collectors.toList());
            activityExecuteVO.setExecuteImageList(imageVOList);
            executeVOList.add(activityExecuteVO);
        }
        return executeVOList;
    }

    /**
     * Returns the CLOSURING and CLOSURED closure records for the given item codes, each with its
     * monthly split amounts, newest application first.
     */
    @Override
    public List<ActivityClosureListVO> getActivityClosureLog(String activityCode, List<String> activityItemCodes) {
        List<ActivityClosureListVO> list = getBaseMapper().selectListByActivityItemCodes(activityItemCodes, List.of(com.renrelin.sip.closure.enums.ClosureStatusEnum.CLOSURING.getCode(),com.renrelin.sip.closure.enums.ClosureStatusEnum.CLOSURED.getCode()));
        // An empty result returns the same list at once, skipping the split query.
        if (CollUtil.isEmpty(list)) {
            return list;
        }
        // Only MONTH-type splits are loaded, for all closure items of the result, in a single
        // query.
        List<ClosureActivitySplit> splits = closureActivitySplitMapper.selectList(Wrappers.<ClosureActivitySplit>lambdaQuery()
                .in(ClosureActivitySplit::getClosureItemId, list.stream().map(ActivityClosureListVO::getClosureItemId).collect(Collectors.toList()))
                .eq(ClosureActivitySplit::getSplitType, ActivityClosureSplitTypeEnum.MONTH.getType()));
        Map<Long, List<ClosureActivitySplit>> listMap = splits.stream().collect(Collectors.groupingBy(ClosureActivitySplit::getClosureItemId));
        for (ActivityClosureListVO listVO : list) {
            // The final flag is shown as the "是" or "否" label.
            listVO.setIsFinalName(listVO.getIsFinal() ? "是" : "否");
            // Tax amount is with-tax minus without-tax; for example 113 minus 100 gives 13.
            listVO.setTaxAmount(listVO.getClosureWithTaxAmount().subtract(listVO.getClosureWithoutTaxAmount()));
            listVO.setStatusName(com.renrelin.sip.closure.enums.ClosureStatusEnum.getNameByCode(listVO.getStatus()));
            // Closure items without month splits keep no split list.
            List<ClosureActivitySplit> splitList1 = listMap.get(listVO.getClosureItemId());
            if (CollUtil.isNotEmpty(splitList1)) {
                List<ActivityClosureListVO.SplitVO> splitList = new ArrayList<>();
                for (ClosureActivitySplit split : splitList1) {
                    ActivityClosureListVO.SplitVO splitVO = new ActivityClosureListVO.SplitVO();
                    splitVO.setClosureWithTaxAmount(split.getClosureWithTaxAmount());
                    splitVO.setClosureWithoutTaxAmount(split.getClosureWithoutTaxAmount());
                    splitVO.setExpenseYearMonth(split.getExpenseMonth());
                    splitList.add(splitVO);
                }
                listVO.setSplitList(splitList);
            }
        }
        // Descending by apply time, so the latest application comes first.
        Collections.sort(list, (o1, o2) -> o2.getApplyTime().compareTo(o1.getApplyTime()));
        return list;
    }

    /**
     * Builds the full closure detail: header, business zone, project data from the stored JSON,
     * and for each item visible in the user's hierarchy its history, used amounts, remote activity
     * amounts, monthly and material splits, documents and execution results.
     */
    @Override
    public ActivityClosureInfoVO getDetail(Long id, String functionCode) {
        // A blank function code falls back to the fixed code "210" before the hierarchy codes are
        // fetched.
        if (StringUtils.isBlank(functionCode)) {
            functionCode = "210";
        }
        //层级码
        List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(Arrays.asList(functionCode), getTokenUser().getUserId()).getData();
        //层级码SQL
        String sql = HierarchySqlBuilder.buildHierarchySql("closure_activity_item.hierarchy_code", hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);
        ActivityClosureInfoVO vo = new ActivityClosureInfoVO();
        // A missing closure id fails here with the "closure does not exist" message, before any
        // item query.
        ClosureInfo info = baseMapper.selectById(id);
        Asserts.fail(Objects.isNull(info),"ERROR-结案不存在");
        // The stored business info JSON is parsed back into the activity detail; when it gives
        // null, the project fields are left unset.
        ActivityClosureDetailVO detailVO = JSON.parseObject(info.getBusinessInfoJson(), ActivityClosureDetailVO.class);
        BeanUtil.copyProperties(info, vo);
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        vo.setBusinessZoneName(buNameMap.get(vo.getBusinessZoneId()));
        vo.setActivityCode(info.getOriginalBusinessCode());
        vo.setActivityName(info.getOriginalBusinessName());
        Map<String, String> taxRateMap = dictUtil.getValueNameMap("tax_rate");
        if (null != vo.getTaxRate()) {
            // The dictionary key is the rate with trailing zeros removed in plain notation, so a
            // stored 0.1300 is looked up as "0.13".
            vo.setTaxRateName(taxRateMap.getOrDefault(vo.getTaxRate().stripTrailingZeros().toPlainString(), null));
        }
        if (null != detailVO) {
            vo.setProjectCode(detailVO.getProjectCode());
            vo.setProjectName(detailVO.getProjectName());
            vo.setProjectStartDate(detailVO.getProjectStartDate());
            vo.setProjectEndDate(detailVO.getProjectEndDate());
        }
        // Items are limited by the hierarchy SQL built above, so a user sees only items under
        // their descendant hierarchy codes; with no visible item only the header is returned.
        List<ClosureActivityItem> items = closureActivityItemMapper.mySelectList(id, sql);
        if (CollUtil.isEmpty(items)) {
            return vo;
        }
        List<String> activityItemCodeList = items.stream().map(ClosureActivityItem::getActivityItemCode).collect(Collectors.toList());
        //获取结案拆分
        List<ClosureActivitySplit> splits = closureActivitySplitMapper.selectList(Wrappers.<ClosureActivitySplit>lambdaQuery()
                .eq(ClosureActivitySplit::getClosureId, vo.getId()));
        // Splits, documents and execution results for this closure are each loaded once and
        // grouped by closure item id, so the item loop needs no further database calls for them.
        Map<Long, List<ClosureActivitySplit>> splitMap = splits.stream().collect(Collectors.groupingBy(ClosureActivitySplit::getClosureItemId));
        //获取结案资料
        List<ClosureActivityMaterialsData> materialsData = closureActivityMaterialsDataMapper.selectList(Wrappers.<ClosureActivityMaterialsData>lambdaQuery()
                .eq(ClosureActivityMaterialsData::getClosureId, vo.getId()));
        Map<Long, List<ClosureActivityMaterialsData>> materialsDataMap = materialsData.stream().collect(Collectors.groupingBy(ClosureActivityMaterialsData::getClosureItemId));
        //获取执行结果
        List<ClosureActivityExecResult> execResults = closureActivityExecResultMapper.selectList(Wrappers.<ClosureActivityExecResult>lambdaQuery()
                .eq(ClosureActivityExecResult::getClosureId, vo.getId()));
        Map<Long, List<ClosureActivityExecResult>> execResultsMap = execResults.stream().collect(Collectors.groupingBy(ClosureActivityExecResult::getClosureItemId));
        //获取已使用的费用金额和每月拆分已使用的金额
        Map<String, BigDecimal> itemAmountMapWithTax = new HashMap<>();
        // These maps are replaced below by the grouped sums; an item with no rows gets null from
        // them, not zero.
        Map<String, BigDecimal> itemAmountMapWithoutTax = new HashMap<>();
        Map<String, BigDecimal> oldSplitMapWithTax = new HashMap<>();
        Map<String, BigDecimal> oldSplitMapWithoutTax = new HashMap<>();
        //结案中和已结案的结案明细
        List<ActivityClosureItemListVO> hisClosureItemList = closureActivityItemMapper.queryList(
                ActivityClosureItemListQuery.builder()
                        .activityItemCodeList(activityItemCodeList)
                        .closureStatusList(Arrays.asList(
                                com.renrelin.sip.closure.enums.ClosureStatusEnum.CLOSURING.getCode(),
                                com.renrelin.sip.closure.enums.ClosureStatusEnum.CLOSURED.getCode())).build());
        Map<String, List<ActivityClosureItemListVO>> hisClosureItemMap =
                hisClosureItemList.stream().collect(Collectors.groupingBy(ActivityClosureItemListVO::getActivityItemCode));
        //是否一次性结案
        List<String> expenseTypeCodeList = items.stream().map(ClosureActivityItem::getExpenseTypeCode).collect(Collectors.toList());
        // One rule lookup for all expense types of the visible items.
        Map<String, Boolean> disposableClosureMap = closureActivityRuleSettingService.getDisposableClosure(expenseTypeCodeList);
        //计算已使用的费用类型金额
        List<ClosureActivityItem> activityItemList = closureActivityItemMapper.selectList(Wrappers.<ClosureActivityItem>lambdaQuery().in(ClosureActivityItem::getActivityItemCode, activityItemCodeList));
        itemAmountMapWithTax = activityItemList.stream().
                collect(Collectors.groupingBy(ClosureActivityItem::getActivityItemCode, Collectors.reducing(BigDecimal.ZERO, ClosureActivityItem::getClosureWithTaxAmount, BigDecimal::add)));
        itemAmountMapWithoutTax = activityItemList.stream().
                collect(Collectors.groupingBy(ClosureActivityItem::getActivityItemCode, Collectors.reducing(BigDecimal.ZERO, ClosureActivityItem::getClosureWithoutTaxAmount, BigDecimal::add)));
        //查询activity_item_code所有的结案拆分
        List<ClosureActivitySplit> oldClosureActivitySplitList = closureActivitySplitMapper.selectClosureListByActivityItemCodes(activityItemCodeList);
        //计算每月拆分金额使用的金额
        oldSplitMapWithTax = oldClosureActivitySplitList.stream()
                .collect(Collectors.groupingBy(item -> item.getActivityItemCode() + item.getExpenseMonth(), Collectors.reducing(BigDecimal.ZERO, ClosureActivitySplit::getClosureWithTaxAmount, BigDecimal::add)));
        // Month usage is keyed by the item code and month joined into one string, for example "A1"
        // and 202403 give "A1202403", and later lookups build the same key.
        oldSplitMapWithoutTax = oldClosureActivitySplitList.stream()
                .collect(Collectors.groupingBy(item -> item.getActivityItemCode() + item.getExpenseMonth(), Collectors.reducing(BigDecimal.ZERO, ClosureActivitySplit::getClosureWithoutTaxAmount, BigDecimal::add)));
        //查询活动费用数据
        Map<String, String> paymentMethodMap = dictUtil.getValueNameMap(ClosureDictCodeEnum.PAYMENT_METHOD.getCode());
        Map<String, String> paymentDataMap = dictUtil.getValueNameMap(ClosureDictCodeEnum.PAYMENT_DATA.getCode());
        // Material selection is requested so the remote detail includes what the material split
        // needs.
        ActivityItemClosureQuery activityItemClosureQuery = ActivityItemClosureQuery.builder().activityItemCodeList(activityItemCodeList).materialSelect(true).build();
        List<ActivityClosureItemDetailVO> closureItemList = activityClientApi.getActivityItemClosureDetail(activityItemClosureQuery);
        // When the remote list repeats an item code, the first entry is kept.
        Map<String, ActivityClosureItemDetailVO> itemApplyVOMap = closureItemList.stream().
                collect(Collectors.toMap(ActivityClosureItemDetailVO::getActivityItemCode, Function.identity(), (k1, k2) -> k1));
        List<ActivityClosureItemVO> activityClosureItemList = new ArrayList<>();
        for (ClosureActivityItem item : items) {
            ActivityClosureItemVO itemVO = item.toVO(item);
            itemVO.setPaymentMethodName(paymentMethodMap.get(item.getPaymentMethod()));
            itemVO.setHisClosureInfo(hisClosureItemMap, paymentMethodMap);
            itemVO.setDoneClosureWithTaxAmount(item.getDoneClosureWithTaxAmount());
            itemVO.setDoneClosureWithoutTaxAmount(item.getDoneClosureWithoutTaxAmount());
            // Used amounts are null when no closure item row exists for the code.
            itemVO.setIsUsedClosureWithTaxAmount(itemAmountMapWithTax.get(item.getActivityItemCode()));
            itemVO.setIsUsedClosureWithoutTaxAmount(itemAmountMapWithoutTax.get(item.getActivityItemCode()));
            // Each item makes its own remote settings call to read the SFA perform flag.
            itemVO.setSfaPerform(getExpenseSfaPerform(itemVO.getExpenseTypeCode()));
            //是否一次性结案
            itemVO.setFinalClosure(disposableClosureMap.containsKey(itemVO.getExpenseTypeCode())
                    && disposableClosureMap.get(itemVO.getExpenseTypeCode())?
                    disposableClosureMap.get(itemVO.getExpenseTypeCode()): false);
            //获取活动费用信息
            ActivityClosureItemDetailVO applyVO = itemApplyVOMap.get(item.getActivityItemCode());
            // Without a matching remote item, the activity amount, ratio, basis and tax rate
            // fields stay unset.
            if (Objects.nonNull(applyVO)) {
                itemVO.setActivityItemId(applyVO.getActivityItemId());
                itemVO.setAmountWithTax(applyVO.getAmountWithTax());
                itemVO.setAmountWithoutTax(applyVO.getAmountWithoutTax());
                itemVO.setRatio(applyVO.getRatio());
                itemVO.setCalcSalesBasis(applyVO.getCalcSalesBasis());
                itemVO.setCalcSalesBasisName(applyVO.getCalcSalesBasisName());
                itemVO.setActivityTaxRate(applyVO.getActivityTaxRate());
                itemVO.setPaymentMethodList(PaymentMethodDTO.toDTO(applyVO.getPaymentMethod(), paymentMethodMap));
            }
            List<ClosureActivitySplit> splitList = splitMap.get(item.getId());
            if (CollUtil.isNotEmpty(splitList)) {
                // Month and material splits are told apart by the split type, and each kind is
                // built only when it has rows.
                List<ClosureActivitySplit> monthSplits = splitList.stream().filter(item2 -> ActivityClosureSplitTypeEnum.MONTH.getType().equals(item2.getSplitType())).collect(Collectors.toList());
                //月度拆分
                if (CollUtil.isNotEmpty(monthSplits)) {
                    List<ActivityClosureSplitVO> monthSplitLists = new ArrayList<>();
                    // Accruals are summed per expense month with the actual-or-plan rule; for
                    // example two accruals of month 202401 worth 100 and 50 give 150 as that
                    // month's applied amount.
                    Map<Integer, BigDecimal> decimalMap = applyVO.getAccrualList().stream().collect(Collectors.groupingBy(ActivityClosureItemDetailVO.FinancialAccrual::getExpenseYearMonth, Collectors.reducing(BigDecimal.ZERO, this::getMonthSplitAmountWithTax, BigDecimal::add)));
                    Map<Integer, BigDecimal> decimalWithoutMap = applyVO.getAccrualList().stream().collect(Collectors.groupingBy(ActivityClosureItemDetailVO.FinancialAccrual::getExpenseYearMonth, Collectors.reducing(BigDecimal.ZERO, this::getMonthSplitAmountWithoutTax, BigDecimal::add)));
                    for (ClosureActivitySplit split : monthSplits) {
                        ActivityClosureSplitVO splitVO = split.toVO(split, ActivityClosureSplitTypeEnum.MONTH.getType());
                        splitVO.setDoneClosureAmountWithTax(split.getDoneClosureWithTaxAmount());
                        splitVO.setDoneClosureAmountWithoutTax(split.getDoneClosureWithoutTaxAmount());
                        // Same concatenated code-plus-month key as the map built above.
                        splitVO.setIsUsedClosureWithTaxAmount(oldSplitMapWithTax.get(item.getActivityItemCode() + split.getExpenseMonth()));
                        splitVO.setIsUsedClosureWithoutTaxAmount(oldSplitMapWithoutTax.get(item.getActivityItemCode() + split.getExpenseMonth()));
                        splitVO.setApplyClosureAmountWithTax(decimalMap.get(splitVO.getExpenseYearMonth()));
                        splitVO.setApplyClosureAmountWithoutTax(decimalWithoutMap.get(splitVO.getExpenseYearMonth()));
                        monthSplitLists.add(splitVO);
                    }
                    itemVO.setMonthSplitLists(monthSplitLists);
                }
                List<ClosureActivitySplit> materialSplits = splitList.stream().filter(item2 -> ActivityClosureSplitTypeEnum.MATERIAL.getType().equals(item2.getSplitType())).collect(Collectors.toList());
                //物料拆分
                if (CollUtil.isNotEmpty(materialSplits)) {
                    List<ActivityClosureSplitVO> meterialSplitLists = new ArrayList<>();
                    Map<String, String> materialSeriesVOMap = new HashMap<>(); //品系
                    Map<String, String> materialVOMap = new HashMap<>(); //批量获取物料信息
                    // The first material split's series type decides the name lookup for all of
                    // them; TAG and ALL need no remote lookup.
                    if (!(MaterialScopeTabEnum.TAG.code.equals(materialSplits.get(0).getMaterialSeriesType())
                            || MaterialScopeTabEnum.ALL.code.equals(materialSplits.get(0).getMaterialSeriesType()))) {
                        if (MaterialScopeTabEnum.SKU.code.equals(materialSplits.get(0).getMaterialSeriesType())) {
                            // For SKU splits, all material codes are fetched in one unpaged query;
                            // each code must come back once, or toMap throws
                            // IllegalStateException.
                            MaterialQueryDTO queryDTO = new MaterialQueryDTO();
                            queryDTO.nonPagination();
                            queryDTO.setMaterialCodeList(materialSplits.stream().map(ClosureActivitySplit::getMaterialCode).collect(Collectors.toList()));
                            List<MaterialVO> datas = FeignUtil.data(materialRelatedClient.materialList(queryDTO)).getDatas();
                            materialVOMap = datas.stream().collect(Collectors.toMap(MaterialVO::getMaterialCode, MaterialVO::getMaterialLocalName));
                        } else if (!Arrays.stream(MaterialScopeTabEnum.values()).map(item2 -> item2.code).collect(Collectors.toList()).contains(materialSplits.get(0).getMaterialSeriesType())) {
                            // A type that matches no MaterialScopeTabEnum code is treated as a
                            // material series, and names come from the series service by code.
                            List<String> list = materialSplits.stream().map(ClosureActivitySplit::getMaterialCode).collect(Collectors.toList());
                            SeriesQueryDTO dto = new SeriesQueryDTO();
                            dto.setCodeList(list);
                            List<MaterialSeriesVO> data = FeignUtil.data(materialSeriesClient.query(dto));
                            materialSeriesVOMap = data.stream().collect(Collectors.toMap(MaterialSeriesVO::getCode, MaterialSeriesVO::getName));
                        }
                    }
                    for (ClosureActivitySplit split : materialSplits) {
                        ActivityClosureSplitVO splitVO = split.toVO(split, ActivityClosureSplitTypeEnum.MATERIAL.getType());
                        // Names come from the series map for types outside the enum, from the
                        // material map for SKU, and ALL uses the enum's own name; TAG keeps the
                        // value set by toVO.
                        if (!(Arrays.stream(MaterialScopeTabEnum.values()).map(item2 -> item2.code).collect(Collectors.toList()).contains(materialSplits.get(0).getMaterialSeriesType()))) {
                            splitVO.setMaterialName(materialSeriesVOMap.get(splitVO.getMaterialCode()));
                        }
                        if (MaterialScopeTabEnum.SKU.code.equals(materialSplits.get(0).getMaterialSeriesType())) {
                            splitVO.setMaterialName(materialVOMap.get(splitVO.getMaterialCode()));
                        } else if (MaterialScopeTabEnum.ALL.code.equals(materialSplits.get(0).getMaterialSeriesType())) {
                            splitVO.setMaterialName(MaterialScopeTabEnum.ALL.name);
                        }
                        meterialSplitLists.add(splitVO);
                    }
                    itemVO.setMaterialSplitList(meterialSplitLists);
                }
            }
            //结案资料
            setClosureItemMaterialsData(itemVO, item, materialsDataMap, paymentDataMap);
            //执行结果
            List<ClosureActivityExecResult> resultList = execResultsMap.get(item.getId());
            if (CollUtil.isNotEmpty(resultList)) {
                List<ExecResultSfaVO> sfaVOList = new ArrayList<>();
                // Each non-blank execResultIds value is a JSON array of ids; all of them are
                // flattened into one list for a single remote fetch.
                List<Long> longs = resultList.stream().filter(item3 -> StringUtils.isNotBlank(item3.getExecResultIds())).flatMap(item2 -> JSON.parseArray(item2.getExecResultIds(), Long.class).stream()).collect(Collectors.toList());
                if (CollUtil.isNotEmpty(longs)) {
                    sfaVOList = activityClientApi.getExecResultSfaListByIds(longs);
                    // A null response is treated as empty, so the id map below is still built.
                    if (sfaVOList == null) {
                        sfaVOList = new ArrayList<>();
                    }
                }
                // Duplicate remote ids keep their first entry; toVO resolves each stored result's
                // ids through this map.
                Map<Long, ExecResultSfaVO> resultSfaVOMap = sfaVOList.stream().collect(Collectors.toMap(ExecResultSfaVO::getId, Function.identity(), (v1, v2) -> v1));
                List<ActivityExecuteVO> activityExecuteList = new ArrayList<>();
                for (ClosureActivityExecResult result : resultList) {
                    ActivityExecuteVO executeVO = result.toVO(result, resultSfaVOMap);
                    activityExecuteList.add(executeVO);
                }
                itemVO.setActivityExecuteList(activityExecuteList);
            }
            activityClosureItemList.add(itemVO);
        }

        vo.setActivityClosureItemList(activityClosureItemList);
        return vo;
    }

    /**
     * Attaches the closure documents whose file type appears among the payment data of the item's
     * expense-type settings; with no such payment data, or no documents, the list is not set.
     */
    private void setClosureItemMaterialsData(ActivityClosureItemVO itemVO, ClosureActivityItem item, Map<Long, List<ClosureActivityMaterialsData>> materialsDataMap, Map<String, String> paymentDataMap) {

        List<DcExpenseTypeSettingsVO> expenseTypeSettingsList = expenseRelatedClient.querySettingsListByExpenseAndMechanismAndChannel(
                        itemVO.getExpenseTypeCode(), null, null, 3)
                .getData();
        List<String> paymentDataList = expenseTypeSettingsList.stream().filter(x -> StringUtils.isNotBlank(x.getPaymentData())).map(DcExpenseTypeSettingsVO::getPaymentData).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(paymentDataList)) {
            return;
        }

        List<ClosureActivityMaterialsData> dataList = materialsDataMap.get(item.getId());
        if (CollUtil.isNotEmpty(dataList)) {
            // Documents whose file type is not in the allowed payment data list are dropped before
            // conversion.
            dataList = dataList.stream().filter(x -> paymentDataList.contains(x.getFileType())).collect(Collectors.toList());
            List<ActivityClosureMaterialsDataVO> materialsDataList = new ArrayList<>();
            for (ClosureActivityMaterialsData data : dataList) {
                ActivityClosureMaterialsDataVO dataVO = data.toVO(data, paymentDataMap);
                materialsDataList.add(dataVO);
            }
            itemVO.setMaterialsDataList(materialsDataList);
        }
    }

    /**
     * Reads the SFA perform flag from the first setting returned for the expense type; no settings
     * gives false, otherwise the flag is returned as stored.
     */
    private Boolean getExpenseSfaPerform(String expenseTypeCode) {
        List<DcExpenseTypeSettingsVO> expenseTypeSettingsList = FeignUtil.data(expenseRelatedClient.querySettingsListByExpenseAndMechanismAndChannel(
                expenseTypeCode, null, null, 3));
        if (CollectionUtils.isEmpty(expenseTypeSettingsList)) {
            return false;
        } else {
            return expenseTypeSettingsList.get(0).getSfaPerform();
        }
    }

    /**
     * Checks that the sales figure for the current tax mode is present, turns it into a with-tax
     * sales forecast, and has the remote service compute the item's TS amounts.
     */
    @Override
    public CalculateItemTsResp calculateItemTs(CalculateItemTsDTO calculateItemTsDTO) {
        ActivityItemDTO activityItemDTO = new ActivityItemDTO();
        activityItemDTO.setActivityItemCode(calculateItemTsDTO.getActivityItemCode());
        String isHaveTax = FeignUtil.data(sysClient.getParamValueByCode("setAmountIncludesTax"));
        if (YesOrNoEnum.YES.getCode().equals(isHaveTax)) {
            Asserts.fail(calculateItemTsDTO.getTotalSalesWithTax()==null,"ERROR-实际销售额(含税)不能为空");
        }else{
            Asserts.fail(calculateItemTsDTO.getTotalSalesWithoutTax()==null,"ERROR-实际销售额(未税)不能为空");
        }
        // In without-tax mode, sales are grossed up by the activity tax rate: 1000 at a rate of
        // 0.13 gives 1000 × 1.13 = 1130.
        BigDecimal salesForecast = YesOrNoEnum.YES.getCode().equals(isHaveTax) ? calculateItemTsDTO.getTotalSalesWithTax()
                : NumberUtil.mul(calculateItemTsDTO.getTotalSalesWithoutTax(),BigDecimal.ONE.add(calculateItemTsDTO.getActivityTaxRate()));
        activityItemDTO.setSalesForecast(salesForecast);
        // The remote result supplies only the amounts; the sales figures in the response are the
        // ones sent in.
        ActivityItemDTO resp = activityClientApi.calculateItemTs(activityItemDTO);
        CalculateItemTsResp calculateItemTsResp = new CalculateItemTsResp();
        calculateItemTsResp.setActivityItemCode(calculateItemTsDTO.getActivityItemCode());
        calculateItemTsResp.setTotalSalesWithTax(calculateItemTsDTO.getTotalSalesWithTax());
        calculateItemTsResp.setTotalSalesWithOutTax(calculateItemTsDTO.getTotalSalesWithoutTax());
        calculateItemTsResp.setAmountWithTax(resp.getAmountWithTax());
        calculateItemTsResp.setAmountWithoutTax(resp.getAmountWithoutTax());
        return calculateItemTsResp;
    }

    @Override
    public void exportClosureItemTemplate(ActivityClosureItemTemplateQuery query, HttpServletResponse response) throws IOException {
        activityClosureItemImportService.exportClosureItemTemplate(query, response);
    }

    @Override
    public List<ActivityClosureItemExcelVO> importClosureItem(ActivityClosureItemTemplateQuery query, MultipartFile file) {
        return activityClosureItemImportService.importClosureItemTemplate(query, file);
    }
    /**
     * For each activity item code, sums the MONTH splits of its matching closure items per expense
     * month; the mapper also receives two fixed expense names.
     */
    @Override
    public List<ActivityClosureListVO> getExpensePoolClosure(List<String> activityItemCodes) {
        List<ActivityClosureListVO> activityClosureListVOS= new ArrayList<>();
        List<ClosureActivityItem> closureActivityItems= closureActivityItemMapper.getExpensePoolClosure(activityItemCodes,Arrays.asList("AR Deduction on Invoice", "Free Goods Settlement"));
        // No matching closure items returns an empty list before the split query.
        if(CollUtil.isEmpty(closureActivityItems)){
            return activityClosureListVOS;
        }
        List<Long> closureItemIds=closureActivityItems.stream().map(EntityImpl::getId).collect(Collectors.toList());
        List<ClosureActivitySplit> closureActivitySplits= closureActivitySplitMapper.selectList(Wrappers.<ClosureActivitySplit>lambdaQuery()
                .in(ClosureActivitySplit::getClosureItemId,closureItemIds)
                .eq(ClosureActivitySplit::getSplitType,"MONTH"));
        Map<String,List<ClosureActivityItem>> closureActivityItemMap=closureActivityItems.stream().collect(Collectors.groupingBy(ClosureActivityItem::getActivityItemCode));
        for(Map.Entry<String,List<ClosureActivityItem>> entry:closureActivityItemMap.entrySet()){
            List<Long> closureItemIdList=entry.getValue().stream().map(EntityImpl::getId).collect(Collectors.toList());
            // Each code's splits are filtered from the shared split list by its closure item ids
            // and then grouped by month; two splits of 100 and 50 in one month give 150.
            Map<Integer,List<ClosureActivitySplit>> closureSplitMap=closureActivitySplits.stream().filter(item->closureItemIdList.contains(item.getClosureItemId())).collect(Collectors.groupingBy(ClosureActivitySplit::getExpenseMonth));
            ActivityClosureListVO activityClosureListVO = new ActivityClosureListVO();
            activityClosureListVO.setActivityItemCode(entry.getKey());
            List<ActivityClosureListVO.SplitVO> splitList = new ArrayList<>();
            for (Map.Entry<Integer,List<ClosureActivitySplit>> splitEntry:closureSplitMap.entrySet()){
                ActivityClosureListVO.SplitVO splitVO = new ActivityClosureListVO.SplitVO();
                splitVO.setExpenseYearMonth(splitEntry.getKey());
                splitVO.setClosureWithTaxAmount(splitEntry.getValue().stream().map(ClosureActivitySplit::getClosureWithTaxAmount).reduce(BigDecimal.ZERO,BigDecimal::add));
                splitVO.setClosureWithoutTaxAmount(splitEntry.getValue().stream().map(ClosureActivitySplit::getClosureWithoutTaxAmount).reduce(BigDecimal.ZERO,BigDecimal::add));
                splitList.add(splitVO);
            }
            activityClosureListVO.setSplitList(splitList);
            activityClosureListVOS.add(activityClosureListVO);
        }
        return activityClosureListVOS;
    }

    /**
     * Replaces only the file ids of an existing closure, and only when its status equals SUSPEND,
     * ignoring case.
     */
    @Override
    public ActivityClosureSaveResp updateAttachmentFile(ActivityClosureSaveDTO saveDTO) {
        ClosureInfo entity = closureInfoMapper.selectById(saveDTO.getId());
        // A missing closure and any other status both fail with ACCESS_ERROR before the update.
        if (entity == null || !StringUtils.equalsIgnoreCase(entity.getStatus(), ContractClosureStatusEnum.SUSPEND.getCode())) {
            Asserts.fail(BusinessErrorCode.ACCESS_ERROR);
        }
        entity.setFileIds(saveDTO.getFileIds());
        closureInfoMapper.updateById(entity);
        return new ActivityClosureSaveResp(entity.getId(), entity.getClosureCode());
    }
    /**
     * Builds the variable map for approval emails: closure header data, summed item amounts,
     * approval data from the task, today's date and the login URL.
     */
    @Override
    public Object getEmailVariable(TaskDTO taskDTO) {
        Long businessId = taskDTO.getBusinessKey();
        // The task's business key is used as the closure id.
        ClosureInfo closureInfo = closureInfoMapper.selectClosureInfoById(businessId);
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        BigDecimal closureWithAmount = BigDecimal.ZERO;
        BigDecimal closureWithOutAmount = BigDecimal.ZERO;
        // A null hierarchy SQL is passed here, unlike getDetail, which passes the SQL built for
        // the user.
        List<ClosureActivityItem> closureActivityItems = closureActivityItemMapper.mySelectList(businessId, null);
        for (ClosureActivityItem closureActivityItem : closureActivityItems) {
            closureWithAmount = closureWithAmount.add(closureActivityItem.getClosureWithTaxAmount());
            closureWithOutAmount = closureWithOutAmount.add(closureActivityItem.getClosureWithoutTaxAmount());
        }
        Map<String, Object> map = new HashMap<>();
        // requireNonNull throws NullPointerException when the closure type code has no name.
        String closureType = Objects.requireNonNull(ClosureTypeEnum.getNameByCode(closureInfo.getClosureType()));
        map.put("businessZoneName", buNameMap.get(closureInfo.getBusinessZoneId()));
        map.put("closureCode", closureInfo.getClosureCode());
        map.put("closureType", closureType);
        map.put("closureWithAmount", closureWithAmount);
        map.put("closureWithOutAmount", closureWithOutAmount);
        // Sold-to name is used when non-blank, otherwise the vendor name, otherwise an empty
        // string.
        map.put("soldToName", StringUtils.isNotBlank(closureInfo.getSoldToName()) ? closureInfo.getSoldToName()
                :(StringUtils.isNotBlank(closureInfo.getVendorName()) ? closureInfo.getVendorName():  ""));
        map.put("paymentMethod", closureInfo.getPaymentMethodName());
        map.put("applyUserName", closureInfo.getApplyUserName());
        map.put("applyTime", closureInfo.getApplyTime());
        map.put("approvalUserName", taskDTO.getAssigneeUserName());
        map.put("approvalTime", taskDTO.getApprovalTime());
        map.put("remark", taskDTO.getRemark());
        // Send time is today's date from the system clock in the default time zone.
        map.put("sendTime", LocalDate.now());
        map.put("url", tpmUrl);
        return map;
    }

    /**
     * Returns email variables and approver pairs so a pending closure can be chased; a missing
     * closure gives an empty map and any other status fails.
     */
    @Override
    public Map<String, Object> closureExpediting(Long businessKey) {

        Map<String, Object> map = new HashMap<>();
        ClosureInfo closureInfo = closureInfoMapper.selectById(businessKey);
        if (closureInfo == null) {
            return map;
        }

        if(closureInfo.getStatus().equals(ProjectStatusEnum.PENDING.getCode())) {

            // The task has an empty first argument and the closure id as business key, so the
            // approval fields in the email map come from that bare task.
            TaskDTO  taskDTO = new TaskDTO("", businessKey);
            Object object = getEmailVariable(taskDTO);

            map.put("emailVariable", object);
            // Approver ids and names are stored as comma-separated strings; a blank string gives
            // an empty list.
            List<String> approvalUserIdStrings = StringUtils.isBlank(closureInfo.getApprovalUserIds()) ? Collections.emptyList() :
                    Arrays.asList(closureInfo.getApprovalUserIds().split(","));

            List<String> approvalUserNames = StringUtils.isBlank(closureInfo.getApprovalUserNames()) ? Collections.emptyList()
                    : Arrays.asList(closureInfo.getApprovalUserNames().split(","));

            // Blank ids are skipped and the rest trimmed and parsed; a non-numeric id throws
            // NumberFormatException.
            List<Long> approvalUserIds = approvalUserIdStrings.stream()
                    .filter(StringUtils::isNotBlank)
                    .map(String::trim)
                    .map(Long::valueOf)
                    .collect(Collectors.toList());

            // Ids and names are paired by position up to the shorter list: ids "1,2,3" with names
            // "A,B" give two pairs.
            int size = Math.min(approvalUserIds.size(), approvalUserNames.size());
            List<BaseIdNameVO> baseIdNameVOList = IntStream.range(0, size)
                    .mapToObj(i -> new BaseIdNameVO(approvalUserIds.get(i), approvalUserNames.get(i).trim()))
                    .collect(Collectors.toList());

            map.put("approvalUsers", baseIdNameVOList);
        }
        else {
            Asserts.fail("ERROR-无法进行催办");
        }
        return map;
    }

    /**
     * Maps each activity item code to its closure TS, with-tax when the parameter equals "1",
     * otherwise without-tax.
     */
    @Override
    public Map<String, BigDecimal> queryClosureTs(List<String> activityItemCodes) {
        List<ClosureActivityItem> closureActivityItems =  closureActivityItemMapper.selectClosureTsByActivityItemCodes(activityItemCodes);
        String isHaveTax = FeignUtil.data(sysClient.getParamValueByCode("setAmountIncludesTax"));
        // toMap has no merge function, so each code must appear once in the mapper result or the
        // collector throws IllegalStateException.
        return closureActivityItems.stream()
                .collect(Collectors.toMap(ClosureActivityItem::getActivityItemCode,item-> "1".equals(isHaveTax)? item.getClosureWithTaxAmount(): item.getClosureWithoutTaxAmount()));
    }
}

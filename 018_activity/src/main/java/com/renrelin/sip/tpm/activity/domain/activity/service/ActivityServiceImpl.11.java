package com.renrelin.sip.tpm.activity.domain.activity.service;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.map.MapUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.excel.exception.ExcelDataConvertException;
import com.alibaba.excel.read.metadata.holder.ReadRowHolder;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.mapper.HierarchyQueryEnum;
import com.renrelin.sip.base.mapper.HierarchySqlBuilder;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.feign.ActivityClosureClient;
import com.renrelin.sip.closure.vo.ActivityClosureListVO;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.application.ActivityDataSupportService;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialAccrual;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.repository.ActivityFinancialAccrualSplitMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectService;
import com.renrelin.sip.tpm.activity.dto.query.ActivityItemClosureQuery;
import com.renrelin.sip.tpm.activity.enums.AccrualOperationTypeEnum;
import com.renrelin.sip.tpm.activity.enums.AccrualTypeEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityStoreImportVO;
import com.renrelin.sip.tpm.activity.vo.ActivityVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportMechanismVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureDetailVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;
import com.renrelin.sip.tpm.payment.feign.client.PaymentClient;
import com.renrelin.sip.tpm.payment.vo.PaymentActivityPaidDetailVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 活动 服务类
 */
@Slf4j
@Service
public class ActivityServiceImpl extends MyBaseService<ActivityInfoMapper, ActivityInfo> implements ActivityService {

    @Resource
    private ActivityItemMapper activityItemMapper;
    @Resource
    private ActivityFinancialAccrualSplitMapper activityFinancialAccrualSplitMapper;
    @Resource
    private DictUtil dictUtil;
    @Resource
    private SysClient sysClient;
    @Resource
    private ProjectService projectService;
    @Resource
    ActivityDataSupportService activityDataSupportService;
    @Resource
    private PaymentClient paymentClient;
    @Resource
    private ActivityClosureClient activityClosureClient;
    @Resource
    private BusinessZoneProperties businessZoneProperties;

    @Override
    public List<ActivityStoreImportVO> importStore(String soldToCode, String accountGroupCode, String hierarchyCode, String projectCode, String expenseCode, MultipartFile file) {
        List<ActivityStoreImportVO> importList = new ArrayList<>();
        // 返回消息List
        List<String> msgList = new ArrayList<>();
        // 获取可选门店
        Map<String, StoreVO> storeMap = activityDataSupportService.getStoreList(null, soldToCode, accountGroupCode, hierarchyCode, projectCode, expenseCode).stream().collect(Collectors.toMap(StoreVO::getStoreCode, Function.identity(), (k1, k2) -> k1));
        // Maps mechanism name to code. If two mechanisms share a name, the first one wins, so an
        // imported name always resolves to that first code.
        Map<String, String> activityMechanismMap = activityDataSupportService.getActivityMechanism(expenseCode).stream().collect(Collectors.toMap(DataSupportMechanismVO::getActivityMechanismName, DataSupportMechanismVO::getActivityMechanismCode, (o1, o2) -> o1));
        String isHaveTax = FeignUtil.data(sysClient.getParamValueByCode("setAmountIncludesTax"));
        try {
            //读取监听
            AnalysisEventListener<ActivityStoreImportVO> importDataListener = new AnalysisEventListener<ActivityStoreImportVO>() {
                private boolean isEnd = false;

                @Override
                public void invoke(ActivityStoreImportVO data, AnalysisContext context) {
                    if (StringUtils.isNotBlank(data.getStoreCode())) {
                        ReadRowHolder readRowHolder = context.readRowHolder();
                        // 记录当条数据的错误信息
                        StringBuilder msg = new StringBuilder();
                        StoreVO storeVO;
                        // 校验门店是否存在
                        if ((storeVO = storeMap.get(data.getStoreCode())) != null) {
                            data.setStoreName(storeVO.getStoreLocalName());
                            data.setRetailAttribute(storeVO.getRetailAttribute());
                            data.setRetailAttributeName(storeVO.getRetailAttributeName());
                            data.setCityLevel(storeVO.getCityLevel());
                            data.setCityLevelName(storeVO.getCityLevelName());
                            data.setAreaLevel(storeVO.getAreaLevel());
                            data.setAreaLevelName(storeVO.getAreaLevelName());
                            data.setLocationAttribute(storeVO.getLocationAttribute());
                            data.setLocationAttributeName(storeVO.getLocationAttributeName());
                        } else {
                            // The entry ends with "、" as a separator, so a row with several errors
                            // lists them all in one message.
                            msg.append(MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("storeCode")) + "、");
                        }
                        if (StringUtils.isNotBlank(data.getDisplayActivityMechanism())) {
                            if (!activityMechanismMap.containsKey(data.getDisplayActivityMechanism())) {
                                msg.append(MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("displayActivityMechanism")) + "、");
                            } else {
                                // The sheet holds the mechanism name. It is kept as the display
                                // name and then replaced by its code, so the name must be saved
                                // before it is overwritten.
                                data.setDisplayActivityMechanismName(data.getDisplayActivityMechanism());
                                data.setDisplayActivityMechanism(activityMechanismMap.get(data.getDisplayActivityMechanism()));
                            }
                        }
                        if (data.getDisplayQty() != null && data.getDisplayPrice() != null) {
                            // The total must equal quantity times price exactly. compareTo ignores
                            // scale, so 2 × 10.5 = 21.0 matches a cell value of 21. Any other
                            // value, or a blank total, is reported as an error for this row.
                            if (data.getTotalAmount() == null || data.getTotalAmount().compareTo(data.getDisplayQty().multiply(data.getDisplayPrice())) != 0) {
                                msg.append(MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("totalAmount")) + "、");
                            }
                        }
                        // The system parameter decides which amount field the sheet total goes
                        // into. Only the value "1" treats it as tax-inclusive; any other value, or
                        // no value, stores it as the tax-exclusive amount.
                        if ("1".equals(isHaveTax)) {
                            data.setAmountWithTax(data.getTotalAmount());
                        } else {
                            data.setAmountWithoutTax(data.getTotalAmount());
                        }
                        if (msg.length() > 0) {
                            // Rows with errors are still added to importList. The whole import is
                            // rejected later through msgList, not by skipping those rows.
                            msgList.add(MessageFormat.format(I18nUtil.getMessage("第{0}行:"), readRowHolder.getRowIndex().intValue() + 1) + msg);
                        }
                        importList.add(data);
                    }
                    // Marks the end of the sheet once a row has both store code and store name
                    // blank, so hasNext stops the read there. A row that has only a store name is
                    // not imported, yet reading continues past it.
                    isEnd = StringUtils.isBlank(data.getStoreCode() + data.getStoreName());
                }

                @Override
                public void doAfterAllAnalysed(AnalysisContext context) {
                }

                @Override
                public boolean hasNext(AnalysisContext context) {
                    return !isEnd;
                }

                @Override
                public void onException(Exception exception, AnalysisContext context) {
                    // This only records an error for the row; hasNext still controls whether
                    // reading continues, so one bad cell does not stop the sheet.
                    log.error("解析失败，但是继续解析下一行:{}", exception.getMessage());
                    if (exception instanceof ExcelDataConvertException excelDataConvertException) {
                        log.error("第{}行，第{}列解析异常，数据为:{}", excelDataConvertException.getRowIndex(),
                                excelDataConvertException.getColumnIndex(), excelDataConvertException.getCellData());
                    }
                    ReadRowHolder readRowHolder = context.readRowHolder();
                    // The row index is zero-based and counts the header row, so with one header
                    // row the first data row is index 1 and is reported as row 2.
                    msgList.add(MessageFormat.format(I18nUtil.getMessage("第{0}行: 数据解析失败，请检查单元格格式"), readRowHolder.getRowIndex() + 1));
                }
            };

            EasyExcel.read(file.getInputStream(), ActivityStoreImportVO.class, importDataListener)
                    //表头是几行或者传几个表头类
                    .headRowNumber(1)
                    //表格参数
                    .sheet(0).doRead();
        } catch (Exception e) {
            log.error("门店导入失败: {}", ExceptionUtils.getStackTrace(e));
        }
        // Row errors are checked before the empty-file check. If every row failed, the user sees
        // the per-row messages rather than an empty-file error.
        Asserts.fail(CollUtil.isNotEmpty(msgList), CollUtil.join(msgList, ","));
        Asserts.fail(CollUtil.isEmpty(importList), "空文件,请检查!");
        // 验证门店重复
        List<String> repeat = importList.stream().collect(Collectors.groupingBy(ActivityStoreImportVO::getStoreCode)).values().stream().filter(item -> item.size() > 1).flatMap(Collection::stream).map(item -> item.getStoreCode() + "/" + item.getStoreName()).distinct().collect(Collectors.toList());
        Asserts.fail(CollUtil.isNotEmpty(repeat), MessageFormat.format(I18nUtil.getMessage("门店{0}重复"), CollUtil.join(repeat, ",")));
        return importList;
    }


    /**
     * 获取当前用户的权限的数据范围的活动条款List
     *
     * @param functionCode 功能码
     * @param activityId   活动id
     * @return 活动条款List
     */
    public List<ActivityItem> getAuthActivityItem(String functionCode, Long activityId) {
        // Only items whose hierarchy falls under one of the user's permitted chain codes for this
        // function are returned. If the user has no chain codes, the result is empty and no query
        // is run.
        List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(Arrays.asList(functionCode), getTokenUser().getUserId()).getData();
        if (CollUtil.isEmpty(hierarchyChainCodes)) {
            return Collections.emptyList();
        }
        // 生成层级SQL
        String sql = HierarchySqlBuilder.buildHierarchySql("activity_item.hierarchy_code",
                hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);
        // The hierarchy condition is raw SQL built from the chain codes and applied on top of the
        // activity id filter.
        return activityItemMapper.selectList(Wrappers.<ActivityItem>lambdaQuery().eq(ActivityItem::getActivityId, activityId).apply(sql));

    }


    @Override
    public List<PaymentActivityPaidDetailVO> queryPaymentDetailList(String activityCode) {
        ActivityInfo activityInfo = getCalculateData(activityCode);
        if (activityInfo == null) {
            return Collections.emptyList();
        }
        // Both the payment and closure lists are limited to the items the user may see. If none
        // are visible, an empty list is returned without calling the remote service.
        List<ActivityItem> activityItemList = getAuthActivityItem("4020103", activityInfo.getId());
        if (CollUtil.isEmpty(activityItemList)) {
            return Collections.emptyList();
        }
        List<String> activityItemCodes = activityItemList.stream().map(ActivityItem::getActivityItemCode).collect(Collectors.toList());
        return FeignUtil.data(paymentClient.queryActivityPaymentList(null, activityItemCodes));
    }

    @Override
    public void exportPaymentDetailList(String activityCode, HttpServletResponse response) {
        List<PaymentActivityPaidDetailVO> paymentActivityPaidDetailVOS = queryPaymentDetailList(activityCode);
        EasyExcelExportUtils.export("核销记录", PaymentActivityPaidDetailVO.class, paymentActivityPaidDetailVOS, response);
    }


    @Override
    public List<ActivityClosureListVO> activityClosureList(String activityCode) {
        ActivityInfo activityInfo = getCalculateData(activityCode);
        if (activityInfo == null) {
            return Collections.emptyList();
        }
        List<ActivityItem> activityItemList = getAuthActivityItem("4020103", activityInfo.getId());
        if (CollUtil.isEmpty(activityItemList)) {
            return Collections.emptyList();
        }
        List<String> activityItemCodes = activityItemList.stream().map(ActivityItem::getActivityItemCode).collect(Collectors.toList());
        return FeignUtil.data(activityClosureClient.getActivityClosureLog(activityCode, activityItemCodes));
    }

    @Override
    public void exportActivityClosureList(String activityCode, HttpServletResponse response) {
        List<ActivityClosureListVO> activityClosureListVOS = activityClosureList(activityCode);
        EasyExcelExportUtils.export("结案记录", ActivityClosureListVO.class, activityClosureListVOS, response);
    }

    /**
     * Returns only the version of the activity flagged as calculated. selectOne expects at most
     * one such row per activity code.
     */
    @Override
    public ActivityInfo getCalculateData(String activityCode) {
        return baseMapper.selectOne(Wrappers.<ActivityInfo>lambdaQuery()
                .eq(ActivityInfo::getActivityCode, activityCode)
                .eq(ActivityInfo::getIsCalculate, true));
    }

    @Override
    public Boolean isSkip(ActivityInfo activityInfo) {
        // Compares the new version against the stored calculated version. Returning true means
        // recalculation can be skipped.
        ActivityInfo lastActivityInfo = getCalculateData(activityInfo.getActivityCode());
        if (lastActivityInfo == null) {
            return false;
        }
        List<ActivityItem> lastActivityItemList = activityItemMapper.selectByActivityId(lastActivityInfo.getId());
        List<ActivityItem> activityItemList = activityItemMapper.selectByActivityId(activityInfo.getId());
        Map<String, ActivityItem> activityItemMap = activityItemList.stream().collect(Collectors.toMap(ActivityItem::getActivityItemCode, Function.identity(), (v1, v2) -> v1));
        for (ActivityItem lastActivityItem : lastActivityItemList) {
            ActivityItem activityItem = activityItemMap.get(lastActivityItem.getActivityItemCode());
            // Every item of the calculated version must still exist in the new version; removing
            // an item fails here instead of returning false.
            Asserts.fail(activityItem == null, "活动条款不能删除");
            // 已开始的条款改了日期或税率则不跳过
            if (lastActivityItem.getExpenseStartDate().isBefore(LocalDate.now())) {
                if (!lastActivityItem.getExpenseStartDate().equals(activityItem.getExpenseStartDate()) || !lastActivityItem.getExpenseEndDate().equals(activityItem.getExpenseEndDate()) || !Objects.equals(activityItem.getTaxRate(), lastActivityItem.getTaxRate())) {
                    return false;
                }
            }
            // A change of sold-to on any item always forces recalculation, whether or not the item
            // has started.
            if (!StringUtils.equals(lastActivityItem.getSoldToCode(), activityItem.getSoldToCode())) {
                return false;
            }
        }
        // Any new item added to the activity forces recalculation. Items are matched by code, so a
        // larger count means new codes were added.
        if (activityItemList.size() > lastActivityItemList.size()) {
            return false;
        }
        return true;
    }

    @Override
    public ActivityVO getInfoByActivityCode(String activityCode) {
        ActivityInfo activityInfo = this.getCalculateData(activityCode);
        if (activityInfo != null) {
            return getActivityById(activityInfo.getId());
        }
        return null;
    }

    @Override
    public ActivityClosureDetailVO getActivityClosureDetail(String activityCode) {
        ActivityClosureDetailVO activityClosureDetailVO = this.baseMapper.selectActivityClosureDetail(activityCode);
        // A project is looked up only when a project code is present.
        if (StringUtils.isNotBlank(activityClosureDetailVO.getProjectCode())) {
            ProjectInfo projectInfo = projectService.getProjectInfo(activityClosureDetailVO.getProjectCode());
            activityClosureDetailVO.setProjectId(projectInfo.getId());
            activityClosureDetailVO.setProjectStartDate(projectInfo.getProjectStartDate());
            activityClosureDetailVO.setProjectEndDate(projectInfo.getProjectEndDate());
        }
        // 查询业务域名称
        if (null != activityClosureDetailVO.getBusinessZoneId()) {
            BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
            activityClosureDetailVO.setBusinessZoneName(buNameMap.get(activityClosureDetailVO.getBusinessZoneId()));
        }
        return activityClosureDetailVO;
    }

    @Override
    public List<ActivityClosureItemDetailVO> getActivityItemClosureDetail(ActivityItemClosureQuery query) {
        // 查询activityItem信息
        List<ActivityClosureItemDetailVO> activityClosureItemDetailVOS = this.activityItemMapper.selectActivityItemClosureDetail(query);
        if (CollUtil.isNotEmpty(activityClosureItemDetailVOS)) {
            List<String> activityItemCodes = activityClosureItemDetailVOS.stream().map(ActivityClosureItemDetailVO::getActivityItemCode).collect(Collectors.toList());
            // 查询条款所有的预提信息
            List<ActivityFinancialAccrual> activityFinancialAccruals = activityFinancialAccrualSplitMapper.selectList(Wrappers.<ActivityFinancialAccrual>lambdaQuery()
                    .in(ActivityFinancialAccrual::getActivityItemCode, activityItemCodes));
            Map<String, List<ActivityFinancialAccrual>> accrualsMap = activityFinancialAccruals.stream()
                    .collect(Collectors.groupingBy(s -> (s.getActivityItemCode() + "-" + s.getExpenseYearMonth())));
            // The months are collected across all items. Each item then skips the months in which
            // it has no accruals.
            List<Integer> expenseYearMonths = activityFinancialAccruals.stream().map(ActivityFinancialAccrual::getExpenseYearMonth)
                    .distinct().collect(Collectors.toList());
            // 查询计算基数
            Map<String, String> salesBaseMap = dictUtil.getValueNameMap("sales_base");
            for (ActivityClosureItemDetailVO activityClosureItemDetailVO : activityClosureItemDetailVOS) {
                activityClosureItemDetailVO.setCalcSalesBasisName(MapUtil.getStr(salesBaseMap, activityClosureItemDetailVO.getCalcSalesBasis()));
                List<ActivityClosureItemDetailVO.FinancialAccrual> accrualList = new ArrayList<>();
                BigDecimal totalSalesWithTax = BigDecimal.ZERO;
                // 系统预估核销金额(含税)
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
                        // Only added or updated records of the reverse or initial accrual types
                        // count toward the monthly planned amount; all other records are ignored.
                        if (Arrays.asList(AccrualOperationTypeEnum.ADD.getCode(), AccrualOperationTypeEnum.UPDATE.getCode())
                                .contains(activityFinancialAccrual.getOperationType())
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
                // Items with a fixed amount use the item's tax-inclusive amount. For every other
                // calculation type this stays at zero, because nothing in the loop adds to it.
                activityClosureItemDetailVO.setSystemCulClosureWithTaxAmount("固定金额".equals(activityClosureItemDetailVO.getCalculationType()) ?
                        activityClosureItemDetailVO.getAmountWithTax() : systemCulClosureWithTaxAmount);
                // Material data is added only when the query explicitly asks for it; a null flag
                // counts as false.
                if (null != query.getMaterialSelect() && query.getMaterialSelect()) {
                    setMaterialData(activityClosureItemDetailVO);
                }
            }
        }
        return activityClosureItemDetailVOS;
    }

}

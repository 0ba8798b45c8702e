package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import com.renrelin.excel.config.Constants;
import com.renrelin.excel.data.CodeNameVO;
import com.renrelin.excel.data.HeaderObj;
import com.renrelin.excel.data.SheetData;
import com.renrelin.excel.data.WorkBookData;
import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.common.client.ExcelClient;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.client.PaymentRelatedClient;
import com.renrelin.sip.dataCenter.client.ProjectThemeClient;
import com.renrelin.sip.dataCenter.dto.ChannelQueryDTO;
import com.renrelin.sip.dataCenter.dto.DcPaymentDto;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.ActivityMetadataVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.PaymentMethodVo;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.BusinessZoneVO;
import com.renrelin.sip.tpm.activity.domain.activity.excel.component.SseEmitterManager;
import com.renrelin.sip.tpm.activity.domain.activity.excel.data.BudgetControlData;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityImportLogServiceImpl;
import com.renrelin.sip.tpm.activity.enums.ProjectImportSheetEnum;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.budget.dto.BudgetControlListQueryDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlTimeTsVO;
import com.renrelin.sip.tpm.budget.vo.BudgetPageTitleVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.RedisUtils;
import com.renrelin.sip.utils.WorkflowUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;
import java.time.LocalDate;
import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;

@Slf4j
@Service
public class ProjectBatchImportServiceImpl implements TokenService {

    @Resource
    private DictUtil dictUtil;

    @Resource
    private SysClient sysClient;

    @Resource
    private ExcelClient excelClient;

    @Resource
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Resource
    private ExpenseRelatedClient expenseRelatedClient;

    @Resource
    private CustomerRelatedClient customerRelatedClient;

    @Resource
    private MaterialRelatedClient materialRelatedClient;

    @Resource
    private MaterialSeriesClient materialSeriesClient;

    @Resource
    private BudgetClient budgetClient;

    @Resource
    private PaymentRelatedClient paymentRelatedClient;

    @Resource
    private ProjectThemeClient projectThemeClient;

    @Resource
    private ProjectService projectService;

    @Resource
    private SseEmitterManager sseEmitterManager;

    @Resource
    private PlatformTransactionManager transactionManager;

    @Resource
    private ActivityImportLogServiceImpl activityImportLogServiceImpl;

    @Resource
    private SqlSessionFactory sqlSessionFactory;

    @Resource
    private RedisUtils redisUtils;

    @Resource
    private WorkflowUtil workflowUtil;

    public static String PROJECT_APPLY_SHEET_NAME = "基本信息";

    public static String PROJECT_APPLY = "project_apply";

    public static String PROJECT_SPLIT = "project_split";

    public static String PROJECT_SPLIT_SHEET_NAME = "拆分信息";

    @Value("${excel-password.budgetImport:123456}")
    private String protectSheetPassword;

    /**
     * 生成模板
     *
     * @param response   HttpServletResponse
     * @param budgetYear 预算年
     */
    public void exportToExcel(HttpServletResponse response, final String budgetYear) {
        long startTime = System.currentTimeMillis();
        /** 方案模板信息 */
        WorkBookData workBookData = FeignUtil.data(excelClient.selectExcelTemplate(PROJECT_APPLY));
        List<HeaderObj> headerObjs = FeignUtil.data(excelClient.selectExcelHeader(PROJECT_APPLY_SHEET_NAME));
        Asserts.fail(ObjectUtil.isEmpty(workBookData) || CollUtil.isEmpty(headerObjs), "模板配置异常,请联系管理员!");
        log.debug("查询方案模板信息耗时：{}", System.currentTimeMillis() - startTime);
        //多个线程同时写入，需线程安全
        List<SheetData> sheetDataList = Collections.synchronizedList(new ArrayList<>());
        try {
            /** 查询方案费用字典数据 */
            List<ExpenseVO> expenseList = this.getExpenseVO(List.of());
            //存在sheet数据源的sheet数量
            long count = headerObjs.stream().map(item -> ProjectImportSheetEnum.getSheetData(item.getObjectField())).filter(ObjectUtil::isNotEmpty).count();
            // The latch counts only headers whose objectField maps to a ProjectImportSheetEnum,
            // which is the same test toDealSheetData uses before submitting a task. Each submitted
            // task counts down once in its finally block. If these two tests drift apart, await()
            // either hangs or returns before the sheets are written.
            final CountDownLatch downLatch = new CountDownLatch((int) count);
            // Every header is passed through, including those with no enum match. toDealSheetData
            // ignores those, so no task runs and the latch is not counted down for them.
            for (HeaderObj headerObj : headerObjs) {
                final ProjectImportSheetEnum sheetData = ProjectImportSheetEnum.getSheetData(headerObj.getObjectField());
                this.toDealSheetData(budgetYear, headerObj, sheetData, sheetDataList, expenseList, downLatch);
            }
            //等待线程执行完毕
            downLatch.await();
            log.debug("多线程处理方案数据源sheet页耗时：{}", System.currentTimeMillis() - startTime);
            //写入基本信息sheet页
            SheetData applySheetData = new SheetData();
            applySheetData.setHeaders(headerObjs);
            applySheetData.setSheetName(PROJECT_APPLY_SHEET_NAME);
            // The sheet is prefilled with 2000 blank rows. This is also the most rows a user can
            // enter through the template.
            applySheetData.setPrefillRowCount(2000);
            applySheetData.setProtectSheetPassword(protectSheetPassword);
            sheetDataList.add(applySheetData);
            // sheetDataList was filled by concurrent tasks in whatever order they finished.
            // Sorting by ProjectImportSheetEnum.getSortId puts the sheets into a fixed order,
            // whatever the thread timing was.
            workBookData.setSheetDataList(sheetDataList.stream().sorted(Comparator.comparing(item -> ProjectImportSheetEnum.getSortId(item.getSheetName()))).collect(Collectors.toList()));
            // Response headers for the file name are set before the workbook is streamed. After
            // writing starts, they can no longer be changed.
            EasyExcelExportUtils.responseHandle(workBookData.getFileName(), response);
            workBookData.createExcelWriter(response.getOutputStream());
            log.debug("写入方案sheet页耗时：{}", System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            log.error("生成方案批量导入模板异常: ", e);
            Asserts.fail(I18nUtil.getMessage("生成方案批量导入模板异常: " + e.getMessage()));
        }
    }

    /**
     * Queues one pool task that builds the data source for a sheet-backed header. When sheetData
     * is empty, it does nothing and does not touch the latch, which matches how exportToExcel
     * counts. Results go one of two ways: extra sheets are added to the shared synchronized list,
     * or selector options are set directly on headerObj.
     */
    private void toDealSheetData(String budgetYear, HeaderObj headerObj, ProjectImportSheetEnum sheetData, List<SheetData> sheetDataList,
                                 List<ExpenseVO> expenseList, CountDownLatch downLatch) {
        //字典提取
        if (ObjectUtil.isNotEmpty(sheetData)) {
            // The countDown in finally runs whether the switch succeeds or throws. Without it, a
            // failing task would leave exportToExcel blocked in await() forever.
            threadPoolTaskExecutor.execute(() -> {
                try {
                    switch (sheetData) {
                        case BUDGET_CODE:
                            // budgetYear must be a numeric year, otherwise parseInt throws inside
                            // the task. The query then covers the whole calendar year: for 2024,
                            // that is 2024-01-01 to 2024-12-31, and Year.length() returns 366 for
                            // that leap year.
                            int yearInt = Integer.parseInt(budgetYear);
                            LocalDate startDate = Year.of(yearInt).atDay(1);
                            LocalDate endDate = Year.of(yearInt).atDay(Year.of(yearInt).length());
                            BudgetControlListQueryDTO budgetControlListQueryDTO = new BudgetControlListQueryDTO(
                                    startDate, endDate, "190102");
                            //预算表头
                            List<BudgetPageTitleVO> titleList = FeignUtil.data(budgetClient.budgetControlTitleList(budgetControlListQueryDTO));
                            //预算编码序号
                            AtomicInteger budgetCount = new AtomicInteger(1);
                            //预算行数据
                            List<BudgetControlData> dataList = ((PageResult<?>) FeignUtil.data(budgetClient.budgetControlList(budgetControlListQueryDTO)))
                                    .getDatas().stream().map(item -> {
                                BudgetControlData data = BeanUtil.copyProperties(item, BudgetControlData.class);
                                // Budget codes are numbered sequentially in the order the rows
                                // come back, starting at 1: Budget-1, Budget-2, and so on. The
                                // AtomicInteger is there because a lambda cannot change a local
                                // int.
                                data.setBudgetCode("Budget-" + budgetCount.getAndIncrement());
                                return data;
                            }).collect(Collectors.toList());
                            List<HeaderObj> headerObjList = getBudgetHeaderObjList(titleList);
                            List<List<Object>> contentList = new ArrayList<>();
                            dataList.forEach(data -> {
                                List<Object> contents = new ArrayList<>();
                                headerObjList.forEach(budgetObj -> {
                                    //分级标题：分隔符前为分配时间，取对应时间段的数据
                                    if (budgetObj.getName().contains(Constants.TITLE_SEPARATOR)) {
                                        String[] split = budgetObj.getName().split(Constants.TITLE_SEPARATOR);
                                        String parentKey = split[0];
                                        // Only the first tsList entry with an equal allocation
                                        // time is used. If there is none, the cell is written as
                                        // an empty string, which keeps each row the same width as
                                        // the header list.
                                        BudgetControlTimeTsVO budgetControlTimeTsVO = data.getTsList().stream().filter(item -> StringUtils.equals(parentKey, item.getAllocationTime())).findFirst().orElse(null);
                                        if (budgetControlTimeTsVO == null) {
                                            contents.add("");
                                        } else {
                                            // The allocation-time prefix is stripped from
                                            // objectField to get the property name on
                                            // BudgetControlTimeTsVO. Note that replace removes
                                            // every occurrence of that text, not just the leading
                                            // one.
                                            contents.add(this.getFieldValue(budgetControlTimeTsVO, budgetObj.getObjectField().replace(parentKey, "")));
                                        }
                                    } else {
                                        contents.add(this.getFieldValue(data, budgetObj.getObjectField()));
                                    }
                                });
                                contentList.add(contents);
                            });
                            //预算编码数据源
                            SheetData budgetSheetData = new SheetData();
                            budgetSheetData.setSheetName(sheetData.getSheetNameList().get(0));
                            budgetSheetData.setHeaders(headerObjList);
                            budgetSheetData.setContentList(contentList);
                            // The prefill row count equals the number of budget rows, so the sheet
                            // has no blank trailing rows.
                            budgetSheetData.setPrefillRowCount(contentList.size());
                            // A null password leaves this budget sheet unprotected, unlike the
                            // basic-info sheet.
                            budgetSheetData.setProtectSheetPassword(null);
                            sheetDataList.add(budgetSheetData);
                            break;
                        case PAYMENT_METHOD:
                            // The payment-method sheet is added only when there are expense codes.
                            // With an empty expense list, no sheet is added for this enum at all.
                            if (CollUtil.isNotEmpty(expenseList)) {
                                List<String> expenseCodes = expenseList.stream().map(ExpenseVO::getExpenseCode).collect(Collectors.toList());
                                List<CommonVO> paymentMethodData = this.getPaymentMethodData(expenseCodes);
                                sheetDataList.add(this.getSheetData(sheetData.getSheetNameList().get(0), List.of("核销方式编码/名称"), paymentMethodData.stream().map(item -> {
                                    List<Object> objects = new ArrayList<>();
                                    // Each option is written as code and name joined by
                                    // CODE_NAME_SEPARATOR. Whatever parses the filled template has
                                    // to split on that same separator.
                                    objects.add(item.getCode() + Constants.CODE_NAME_SEPARATOR + item.getName());
                                    return objects;
                                }).collect(Collectors.toList())));
                            }
                            break;
                        case HIERARCHY:
                            List<HierarchyVO> hierarchyData = this.getHierarchyData(List.of(), false);
                            sheetDataList.add(this.getHierarchySheet(hierarchyData, sheetData));
                            break;
                        case MATERIAL_RANGE:
                            List<MaterialSeriesVO> materialSeries = this.getMaterialSeries();
                            sheetDataList.add(this.getMaterialSeriesSheet(materialSeries, sheetData));

                            MaterialTagScopeVO materialTag = this.getMaterialTag();
                            // MATERIAL_RANGE produces three sheets: material series, material tag,
                            // and the material list. The material list uses the third entry of the
                            // enum's sheet name list, so that list needs at least three names.
                            sheetDataList.add(this.getMaterialTagSheet(materialTag, sheetData));

                            List<MaterialVO> materialData = this.getMaterialData();
                            sheetDataList.add(this.getSheetData(sheetData.getSheetNameList().get(2), List.of("产品编码", "产品名称"), materialData.stream().map(item -> {
                                List<Object> objects = new ArrayList<>();
                                objects.add(item.getMaterialCode());
                                objects.add(item.getMaterialLocalName());
                                return objects;
                            }).collect(Collectors.toList())));
                            break;
                        case CHANNEL_RANGE:
                            List<CodeNameVO> codeNames = FeignUtil.data(customerRelatedClient.queryChannel(new ChannelQueryDTO())).stream().map(item -> new CodeNameVO(item.getChannelCode(), item.getChannelLocalName())).collect(Collectors.toList());
                            sheetDataList.add(this.getSheetData(sheetData.getSheetNameList().get(0), List.of("渠道编码", "渠道名称"), codeNames.stream().map(item -> {
                                List<Object> objects = new ArrayList<>();
                                objects.add(item.getCode());
                                objects.add(item.getName());
                                return objects;
                            }).collect(Collectors.toList())));
                            break;
                        case DISTRIBUTOR_TYPE_RANGE:
                            final Map<String, String> valueNameMap = dictUtil.getValueNameMap("distributor_type");
                            sheetDataList.add(this.getSheetData(sheetData.getSheetNameList().get(0), List.of("经销商分类编码", "经销商分类名称"),
                                    valueNameMap.entrySet().stream().map(item -> {
                                        List<Object> objects = new ArrayList<>();
                                        objects.add(item.getKey());
                                        objects.add(item.getValue());
                                        return objects;
                                    }).collect(Collectors.toList())));
                            break;
                        case ACCOUNT_GROUP_RANGE:
                            List<ActivityMetadataVO> accountGroupDataList = this.getAccountGroupData(List.of());
                            sheetDataList.add(this.getSheetData(sheetData.getSheetNameList().get(0), List.of("KA系统/平台编码", "KA系统/平台名称"), accountGroupDataList.stream().map(item -> {
                                List<Object> objects = new ArrayList<>();
                                objects.add(item.getAccountGroupCode());
                                objects.add(item.getAccountGroupName());
                                return objects;
                            }).collect(Collectors.toList())));
                            break;
                        case SOLD_TO_RANGE:
                            List<CustomerVO> soldToData = this.getSoldToData(List.of());
                            sheetDataList.add(this.getSheetData(sheetData.getSheetNameList().get(0), List.of("经销商编码", "经销商名称"), soldToData.stream().map(item -> {
                                List<Object> objects = new ArrayList<>();
                                objects.add(item.getSoldToCode());
                                objects.add(item.getSoldToLocalName());
                                return objects;
                            }).collect(Collectors.toList())));
                            break;
                        case STORE_RETAIL_ATTRIBUTE_RANGE:
                            final Map<String, String> retailAttributeMap = dictUtil.getValueNameMap("retail_attributes");
                            this.setSheetDataList(sheetDataList, sheetData, retailAttributeMap);
                            break;
                        case STORE_CITY_LEVEL_RANGE:
                            final Map<String, String> storeCityMap = dictUtil.getValueNameMap("store_city_level");
                            this.setSheetDataList(sheetDataList, sheetData, storeCityMap);
                            break;
                        case STORE_AREA_LEVEL_RANGE:
                            final Map<String, String> storeAreaMap = dictUtil.getValueNameMap("store_area_level");
                            this.setSheetDataList(sheetDataList, sheetData, storeAreaMap);
                            break;
                        case STORE_STATS_RANGE:
                            final Map<String, String> storeStatsMap = dictUtil.getValueNameMap("store_location_attribute");
                            this.setSheetDataList(sheetDataList, sheetData, storeStatsMap);
                            break;
                        case BUSINESS_ZONE_ID:
                            List<CodeNameVO> codeNameVOList = new ArrayList<>();
                            List<BusinessZoneVO> businessZoneList = FeignUtil.data(sysClient.selectListAndChild(true));
                            for (BusinessZoneVO businessZoneVO : businessZoneList) {
                                String key = String.valueOf(businessZoneVO.getBusinessZoneId());
                                String value = businessZoneVO.getBusinessZoneName();
                                // A business zone whose id is "0" is left out of the options.
                                if (!StringUtils.equals(key, "0")) {
                                    codeNameVOList.add(new CodeNameVO(key, value));
                                }
                            }
                            //业务区域下拉选项，排除ID为0的节点
                            headerObj.getSelectorData().setData(codeNameVOList);
                            break;
                        case PROJECT_THEME:
                            List<ProjectThemeVO> projectThemeList = FeignUtil.data(projectThemeClient.getList(List.of()));
                            headerObj.getSelectorData().setData(projectThemeList.stream().map(item -> new CodeNameVO(item.getCode(), item.getName())).collect(Collectors.toList()));
                            break;
                        case TAX_RATE:
                            // Tax rates are collected only from payment methods linked to
                            // expenses. Expenses with no payment methods are skipped, and
                            // duplicate methods are removed before the lookup.
                            final List<DcPaymentDto> data = this.getDcPaymentDtos(expenseList.stream().filter(item -> CollUtil.isNotEmpty(item.getPaymentMethodDto()))
                                    .flatMap(item -> item.getPaymentMethodDto().stream()).map(PaymentMethodVo::getPaymentMethod).distinct().collect(Collectors.toList()));
                            // If no payment data comes back, the header's selector options are
                            // left as they are.
                            if (CollUtil.isNotEmpty(data)) {
                                Map<String, String> taxRateMap = dictUtil.getValueNameMap("tax_rate");
                                final List<CodeNameVO> collect = data.stream()
                                        .filter(item -> StringUtils.isNotBlank(item.getTaxRateCode()))
                                        .map(item -> item.getTaxRateCode().split(","))
                                        .flatMap(Arrays::stream).map(item -> new CodeNameVO(item, taxRateMap.getOrDefault(item, item))).distinct().collect(Collectors.toList());
                                headerObj.getSelectorData().setData(collect);
                            }
                            break;
                        case EXPENSE_TYPE:
                            headerObj.getSelectorData().setData(expenseList.stream().map(item -> new CodeNameVO(item.getExpenseCode(), item.getExpenseName())).collect(Collectors.toList()));
                            break;
                        case EXECUTIVE_SYSTEM:
                            final Map<String, String> executiveSystemMap = dictUtil.getValueNameMap("executive_system");
                            headerObj.getSelectorData().setData(executiveSystemMap.entrySet().stream().map(item -> new CodeNameVO(item.getKey(), item.getValue())).collect(Collectors.toList()));
                            break;
                        case EXECUTION_TEMPLATE:
                            final Map<String, String> executionTemplateMap = dictUtil.getValueNameMap("execution_template");
                            headerObj.getSelectorData().setData(executionTemplateMap.entrySet().stream().map(item -> new CodeNameVO(item.getKey(), item.getValue())).collect(Collectors.toList()));
                            break;
                        case MATERIAL_TAG_TYPE:
                        // Both material tag enums use the same material scope list.
                        case MATERIAL_TAG_TYPE_RANGE:
                            final var materialScopeList = FeignUtil.data(materialSeriesClient.selectMaterialScopeTab());
                            headerObj.getSelectorData().setData(materialScopeList.stream().map(item -> new CodeNameVO(item.getCode(), item.getName())).collect(Collectors.toList()));
                            break;
                        case SPLIT_DOWN_TO_LEVEL:
                            final Map<String, String> projectHierarchyLevelMap = dictUtil.getValueNameMap("project_hierarchy_level");
                            headerObj.getSelectorData().setData(projectHierarchyLevelMap.entrySet().stream().map(item -> new CodeNameVO(item.getKey(), item.getValue())).collect(Collectors.toList()));
                            break;
                        case IS_SPECIAL_FUND:
                        // Both yes/no columns list every YesOrNo constant as their options.
                        case NEED_SPLIT_DOWN:
                            headerObj.getSelectorData().setData(Arrays.stream(YesOrNo.values()).map(item -> new CodeNameVO(item.getCode(), item.getName())).collect(Collectors.toList()));
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    log.error("写入数据源异常: ", e);
                    // Rethrowing here stays on the pool thread, so the error does not reach
                    // exportToExcel. The export goes ahead without this sheet or without these
                    // selector options.
                    Asserts.fail(e.getMessage());
                } finally {
                    downLatch.countDown();
                }
            });
        }
    }

}

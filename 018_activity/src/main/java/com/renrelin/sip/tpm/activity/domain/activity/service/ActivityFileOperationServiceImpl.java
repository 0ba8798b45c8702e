/*
 * Builds and reads the Excel workbook used to apply for activities in bulk. exportToExcel loads
 * the template and header configuration, fills lookup sheets and header dropdowns in parallel from
 * master-data services, and streams the workbook to the HTTP response. importToExcel returns an
 * SSE emitter at once; on its own thread it reads the rows, groups them into activities and items
 * in analyzeImportData, validates them against looked-up master data, saves them in a manual
 * transaction and, for applications, checks budget and guidelines before committing and starting
 * workflows. At every failing stage toDealErrVo writes the messages into a copy of the upload and
 * reports it over the SSE channel keyed by the upload version code, and the transaction is rolled
 * back.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.exception.ExcelCommonException;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.renrelin.excel.config.Constants;
import com.renrelin.excel.data.CodeNameVO;
import com.renrelin.excel.data.ExcelRowObj;
import com.renrelin.excel.data.HeaderObj;
import com.renrelin.excel.data.SheetData;
import com.renrelin.excel.data.WorkBookData;
import com.renrelin.excel.read.DataWithHeaderListener;
import com.renrelin.excel.write.ErrorMsgWriteHandler;
import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.closure.dto.query.ClosureActivityRuleSettingPageQuery;
import com.renrelin.sip.closure.feign.ActivityClosureClient;
import com.renrelin.sip.closure.vo.ClosureActivityRuleSettingVO;
import com.renrelin.sip.common.client.ExcelClient;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.client.PaymentRelatedClient;
import com.renrelin.sip.dataCenter.dto.AccountGroupDataQueryDTO;
import com.renrelin.sip.dataCenter.dto.ChannelQueryDTO;
import com.renrelin.sip.dataCenter.dto.CustomerQueryDTO;
import com.renrelin.sip.dataCenter.dto.DcPaymentDto;
import com.renrelin.sip.dataCenter.dto.HierarchyQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.dto.ShipQueryDTO;
import com.renrelin.sip.dataCenter.dto.StoreQueryDTO;
import com.renrelin.sip.dataCenter.dto.VendorDTO;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.enums.MaterialTagEnum;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.ActivityMetadataVO;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.PaymentMethodVo;
import com.renrelin.sip.dataCenter.vo.ShipVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.dataCenter.vo.VendorVO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.BaseVO;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.AttachmentFileVO;
import com.renrelin.sip.tpm.activity.application.ActivityDataSupportService;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.service.ActivityFinancialPeriodSettingService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityBudgetOccupyTs;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityImportLog;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivitySplitTs;
import com.renrelin.sip.common.sse.SseEmitterManagerProvider;
import com.renrelin.sip.tpm.activity.domain.activity.excel.data.ActivityImportData;
import com.renrelin.sip.tpm.activity.domain.activity.excel.data.ActivitySaveData;
import com.renrelin.sip.tpm.activity.domain.activity.strategy.ActivityDetailStrategy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectRange;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectRangeMapper;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectService;
import com.renrelin.sip.tpm.activity.dto.ActivityCheckDataContainerDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityInfoDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemStoreDTO;
import com.renrelin.sip.tpm.activity.dto.CodeNameDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectOccupyDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectOccupyItemDTO;
import com.renrelin.sip.tpm.activity.dto.TsSplitByDateDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityImportSheetEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityInfoParamsTypeEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityTemplateEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityBatchImportResultVO;
import com.renrelin.sip.tpm.activity.vo.ActivityCanUseProjectVO;
import com.renrelin.sip.tpm.activity.vo.ActivityCheckWarnVO;
import com.renrelin.sip.tpm.activity.vo.ActivityInfoVO;
import com.renrelin.sip.tpm.activity.vo.ActivityItemVO;
import com.renrelin.sip.tpm.activity.vo.ActivityVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportMechanismVO;
import com.renrelin.sip.tpm.activity.vo.ProjectBatchImportResultVO;
import com.renrelin.sip.tpm.activity.vo.ProjectDataSupportVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemHierarchySplitVO;
import com.renrelin.sip.tpm.activity.vo.PromotionGuidelineCheckVO;
import com.renrelin.sip.tpm.guideline.feign.client.PromotionGuidelineClient;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.RedisUtils;
import com.renrelin.sip.utils.WorkflowUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * <p>
 * 存放文件操作方法
 * </p>
 *
 */
@Slf4j
@Service
public class ActivityFileOperationServiceImpl implements ActivityFileOperationService, TokenService {

    @Resource
    private ProjectInfoMapper projectInfoMapper;
    @Resource
    private ProjectRangeMapper projectRangeMapper;
    @Resource
    private ProjectItemHierarchyMapper projectItemHierarchyMapper;
    @Resource
    private SysClient sysClient;
    @Resource
    private ExcelClient excelClient;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    @Resource
    private MaterialRelatedClient materialRelatedClient;
    @Resource
    private BusinessZoneProperties businessZoneProperties;
    @Resource
    private ActivitySettingService settingService;
    @Resource
    private PaymentRelatedClient paymentRelatedClient;
    @Resource
    private DictUtil dictUtil;
    /**
     * Spring fills this map with every ActivityDetailStrategy bean keyed by bean name; the import
     * looks up the entry for the "general" template and calls its checkData, so that bean must
     * exist or the lookup returns null.
     */
    @Resource
    private Map<String, ActivityDetailStrategy> activityDetailMap = new ConcurrentHashMap<>();
    /**
     * Shared pool used both for building lookup sheets on export and for parsing activity groups
     * on import; every task submitted to it counts down a CountDownLatch in its finally block, so
     * the caller's await always gets one countdown per task.
     */
    @Resource
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;
    @Resource
    private ActivityDataSupportService activityDataSupportService;
    @Resource
    private ActivityClosureClient activityClosureClient;
    @Resource
    private ActivityImportLogServiceImpl activityImportLogServiceImpl;
    @Resource
    private ActivityService activityService;
    @Resource
    private ProjectService projectService;
    @Resource
    private ActivityBudgetOccupyService activityBudgetOccupyService;
    @Resource
    private ActivityFinancialPeriodSettingService activityFinancialPeriodSettingServiceImpl;
    /**
     * Keeps one SSE emitter per upload version code; the import thread pushes progress through it,
     * and updateGuidelineWarnFlag and cancelActivityImport use its subscription state to talk to a
     * running import.
     */
    @Resource
    private SseEmitterManagerProvider sseEmitterManager;
    /**
     * Used for a manual transaction because the import runs on its own thread, outside any
     * transaction the request thread might hold; each exit path of the import either commits or
     * rolls back the status it obtains.
     */
    @Resource
    private PlatformTransactionManager transactionManager;
    @Resource
    private SqlSessionFactory sqlSessionFactory;
    @Resource
    private PromotionGuidelineClient promotionGuidelineClient;
    /**
     * Holds the user's answer to a soft guideline warning under the upload version code as the
     * string "true" or "false"; the import thread polls this key and deletes it when it finishes.
     */
    @Resource
    private RedisUtils redisUtils;
    @Resource
    private WorkflowUtil workflowUtil;
    /**
     * Name of the data sheet; it is used to look up the header configuration, to read rows on
     * import and to write error messages back into the same sheet.
     */
    public static String ACTIVITY_APPLY_SHEET_NAME = "活动申请";
    /**
     * Template code passed to the Excel service to fetch the workbook layout for both export and
     * import.
     */
    public static String ACTIVITY_APPLY = "activity_apply";
    /**
     * Read from configuration and applied only to the activity application sheet on export; lookup
     * sheets built by getSheetData are left without protection.
     */
    @Value("${excel-password.budgetImport:123456}")
    private String protectSheetPassword;

    /**
     * Joins a code and a name in lookup cells and dropdown text ("code/name") on export, and is
     * used on import to split the chosen value back into its code.
     */
    public static String SEPARATOR = "/";
    /**
     * Wildcard part of a closure-rule key, letting a rule match any expense type or any channel
     * within a business zone.
     */
    public static String ALL = "all";

    /**
     * Builds the import template: the configured workbook plus one lookup sheet per data-source
     * header and dropdown options set on the headers, then writes it to the response. Any error,
     * including one from a worker thread, ends in a single failure carrying the message.
     */
    @Override
    public void exportToExcel(HttpServletResponse response) {
        long currentTimeMillis = System.currentTimeMillis();
        // 获取模板数据
        WorkBookData workBookData = FeignUtil.data(excelClient.selectExcelTemplate(ACTIVITY_APPLY));
        // Header definitions of the application sheet; each header's objectField decides which
        // lookup sheet or dropdown it needs.
        List<HeaderObj> headerObjs = FeignUtil.data(excelClient.selectExcelHeader(ACTIVITY_APPLY_SHEET_NAME));
        // Stops before any worker is started when either the template or its header list is
        // missing.
        Asserts.fail(ObjectUtil.isEmpty(workBookData) || CollUtil.isEmpty(headerObjs), "模板配置异常,请联系管理员!");
        log.debug("查询模板信息耗时：{}", (System.currentTimeMillis() - currentTimeMillis));
        try {
            // Synchronized because several pool threads add their sheets to it at the same time.
            List<SheetData> sheetDataList = Collections.synchronizedList(new ArrayList<>());
            // Projects come from the user's permitted project list, and the expense types they use
            // drive the mechanism, payment-method, tax-rate and calculation-type options below, so
            // these are loaded once and shared by all workers.
            List<ActivityCanUseProjectVO> projectInfos = getProjectInfoByAuth();
            List<ExpenseVO> expenseList = getExpenseVO(projectInfos.stream().map(ActivityCanUseProjectVO::getExpenseTypeCode).collect(Collectors.toList()));
            log.debug("查询项目和费用信息耗时：{}", (System.currentTimeMillis() - currentTimeMillis));

            // The latch is sized as the number of headers that carry selector data plus one; each
            // worker submitted below counts it down exactly once in its finally block.
            long count = headerObjs.stream().filter(item -> ObjectUtil.isNotEmpty(item.getSelectorData())).count();
            CountDownLatch downLatch = new CountDownLatch((int) count + 1);
            // Keeps only the first worker failure: compareAndSet from null ignores later ones, and
            // the message of that first one is reported after all workers finish.
            AtomicReference<Exception> workerError = new AtomicReference<>();
            for (HeaderObj headerObj : headerObjs) {
                // Maps the header's object field to a sheet enum; headers with no matching enum
                // get no worker and keep whatever selector data the template gave them.
                ActivityImportSheetEnum sheetData = ActivityImportSheetEnum.getSheetData(headerObj.getObjectField());
                if (ObjectUtil.isNotEmpty(sheetData)) {
                    // Every case either adds a finished SheetData to the shared list or fills the
                    // header's own selector data in place; the latch await below makes these
                    // writes visible to the request thread before the sheets are assembled.
                    threadPoolTaskExecutor.execute(() -> {
                        try {
                            switch (sheetData) {
                                //项目申请范围
                                case PROJECT -> {
                                    SheetData projectSheetData = getProjectSheetData(projectInfos, sheetData);
                                    sheetDataList.add(projectSheetData);
                                }
                                //活动形式
                                case ACTIVITY_MECHANISM -> {
                                    SheetData activityMechanismSheet = getActivityMechanismSheet(expenseList, sheetData);
                                    sheetDataList.add(activityMechanismSheet);
                                }
                                //KA系统/平台
                                case ACCOUNT_GROUP -> {
                                    // Passing null leaves the account-group filter unset, so the
                                    // query is not narrowed to any codes.
                                    List<ActivityMetadataVO> accountGroupDataList = this.getAccountGroupData(null);
                                    sheetDataList.add(getSheetData(sheetData.getSheetNameList().get(0), List.of("KA系统/平台编码/KA系统平台名称"),
                                            accountGroupDataList.stream().map(item -> {
                                                List<Object> objects = new ArrayList<>();
                                                objects.add(item.getAccountGroupCode() + SEPARATOR + item.getAccountGroupName());
                                                return objects;
                                            }).collect(Collectors.toList())));
                                }
                                //经销商/成本中心
                                case SOLD_TO -> {
                                    // Sold-to rows are limited to the user's hierarchy chain; if
                                    // the user has none, getSoldToData returns an empty list and
                                    // the sheet only has its header row.
                                    List<CustomerVO> soldToData = this.getSoldToData(null);
                                    sheetDataList.add(getSheetData(sheetData.getSheetNameList().get(0), List.of("经销商编码/名称", "成本中心编码/名称"),
                                            soldToData.stream().map(item -> {
                                                List<Object> objects = new ArrayList<>();
                                                objects.add(item.getSoldToCode() + SEPARATOR + item.getSoldToLocalName());
                                                // The cost-center cell is added only when the
                                                // customer has one, so rows may hold one or two
                                                // cells.
                                                if (StringUtils.isNotBlank(item.getCostCenter())) {
                                                    objects.add(item.getCostCenter() + SEPARATOR + item.getCostCenterName());
                                                }
                                                return objects;
                                            }).collect(Collectors.toList())));
                                }
                                //供应商
                                case VENDOR -> {
                                    List<VendorVO> vendorData = this.getVendorData(null);
                                    sheetDataList.add(getSheetData(sheetData.getSheetNameList().get(0), List.of("供应商编码/名称"),
                                            vendorData.stream().map(item -> {
                                                List<Object> objects = new ArrayList<>();
                                                objects.add(item.getVendorCode() + SEPARATOR + item.getVendorName());
                                                return objects;
                                            }).collect(Collectors.toList())));
                                }
                                //送达方
                                case SHIP_TO -> {
                                    List<ShipVO> shipList = this.getShipList(null);
                                    sheetDataList.add(getSheetData(sheetData.getSheetNameList().get(0), List.of("送达方编码/名称"),
                                            shipList.stream().map(item -> {
                                                List<Object> objects = new ArrayList<>();
                                                objects.add(item.getShipToCode() + SEPARATOR + item.getShipToLocalName());
                                                return objects;
                                            }).collect(Collectors.toList())));
                                }
                                //层级
                                case HIERARCHY -> {
                                    List<HierarchyVO> hierarchyData = this.getHierarchyData(null);
                                    sheetDataList.add(getHierarchySheet(hierarchyData, sheetData));
                                }
                                //参与产品
                                case MATERIAL_RANGE -> {
                                    // This case builds three sheets, using names 0, 1 and 2 of the
                                    // enum's sheet-name list for series, tags and single products,
                                    // in that order.
                                    List<MaterialSeriesVO> materialSeries = getMaterialSeries();
                                    sheetDataList.add(getMaterialSeriesSheet(materialSeries, sheetData));
                                    MaterialTagScopeVO materialTag = getMaterialTag();
                                    sheetDataList.add(getMaterialTagSheet(materialTag, sheetData));
                                    List<MaterialVO> materialData = getMaterialData();
                                    sheetDataList.add(getSheetData(sheetData.getSheetNameList().get(2), List.of("产品编码", "产品名称"),
                                            materialData.stream().map(item -> {
                                                List<Object> objects = new ArrayList<>();
                                                objects.add(item.getMaterialCode());
                                                objects.add(item.getMaterialLocalName());
                                                return objects;
                                            }).collect(Collectors.toList())));
                                }
                                //核销方式
                                case PAYMENT_METHOD -> {
                                    // With no expense types there are no payment methods to look
                                    // up, so no payment-method sheet is added at all.
                                    if (CollUtil.isNotEmpty(expenseList)) {
                                        List<String> expenseCodes = expenseList.stream().map(ExpenseVO::getExpenseCode).collect(Collectors.toList());
                                        List<CommonVO> paymentMethodData = getPaymentMethodData(expenseCodes);
                                        sheetDataList.add(getSheetData(sheetData.getSheetNameList().get(0), List.of("核销方式编码/名称"),
                                                paymentMethodData.stream().map(item -> {
                                                    List<Object> objects = new ArrayList<>();
                                                    objects.add(item.getCode() + SEPARATOR + item.getName());
                                                    return objects;
                                                }).collect(Collectors.toList())));
                                    }
                                }
                                case MATERIAL_TAG_TYPE -> {
                                    // Writes the dropdown options straight onto the header object,
                                    // which later becomes part of the application sheet, so no
                                    // separate sheet is created for this case.
                                    headerObj.getSelectorData().setData(
                                            FeignUtil.data(materialSeriesClient.selectMaterialScopeTab())
                                                    .stream()
                                                    .map(item -> new CodeNameVO(item.getCode(), item.getName()))
                                                    .collect(Collectors.toList())
                                    );
                                }
                                //渠道
                                case CHANNEL -> {
                                    List<CodeNameVO> codeNames = FeignUtil.<List<ChannelVO>>data(customerRelatedClient.queryChannel(new ChannelQueryDTO()))
                                            .stream()
                                            .map(item -> new CodeNameVO(item.getChannelCode(), item.getChannelLocalName()))
                                            .collect(Collectors.toList());
                                    headerObj.getSelectorData().setData(codeNames);
                                }
                                //税率编码
                                case TAX_RATE -> {
                                    // Collects the distinct payment-method codes across all
                                    // expense types, loads their payment definitions, then splits
                                    // each comma-separated tax-rate code list into one option per
                                    // code. For example, a definition with "A,B" gives two
                                    // options, each named from the tax_rate dictionary or by its
                                    // own code when the dictionary lacks it.
                                    List<DcPaymentDto> data = getDcPaymentDtos(expenseList.stream()
                                            .filter(item -> CollUtil.isNotEmpty(item.getPaymentMethodDto()))
                                            .flatMap(item -> item.getPaymentMethodDto().stream())
                                            .map(PaymentMethodVo::getPaymentMethod)
                                            .distinct()
                                            .collect(Collectors.toList()));
                                    if (CollUtil.isNotEmpty(data)) {
                                        Map<String, String> taxRateMap = dictUtil.getValueNameMap("tax_rate");
                                        List<CodeNameVO> collect = data.stream()
                                                .filter(item -> StringUtils.isNotBlank(item.getTaxRateCode()))
                                                .map(item -> item.getTaxRateCode().split(","))
                                                .flatMap(Arrays::stream)
                                                .map(item -> new CodeNameVO(item, taxRateMap.getOrDefault(item, item)))
                                                .distinct()
                                                .collect(Collectors.toList());
                                        // Setting data only when definitions were found leaves the
                                        // template's own options in place otherwise.
                                        headerObj.getSelectorData().setData(collect);
                                    }
                                }
                                //计算方式
                                case CALCULATION_TYPE ->
                                        headerObj.getSelectorData().setData(expenseList.stream()
                                                .filter(item -> CollUtil.isNotEmpty(item.getExpenseConditionList()))
                                                .flatMap(item -> item.getExpenseConditionList().stream())
                                                .map(item -> new CodeNameVO(item.getCalculationType(), item.getCalculationType()))
                                                .distinct()
                                                .collect(Collectors.toList()));
                                //计算销量依据
                                case CALC_SALES_BASIS ->
                                        headerObj.getSelectorData().setData(this.dictUtil.getValueNameMap("sales_base").entrySet().stream()
                                                .map(item -> new CodeNameVO(item.getKey(), item.getValue()))
                                                .collect(Collectors.toList()));
                                //门店渠道
                                case STORE_CHANNEL ->
                                        headerObj.getSelectorData().setData(this.dictUtil.getValueNameMap("store_channel").entrySet().stream()
                                                .map(item -> new CodeNameVO(item.getKey(), item.getValue()))
                                                .collect(Collectors.toList()));
                                //门店零售属性
                                case STORE_RETAIL_ATTRIBUTE ->
                                        headerObj.getSelectorData().setData(this.dictUtil.getValueNameMap("retail_attributes").entrySet().stream()
                                                .map(item -> new CodeNameVO(item.getKey(), item.getValue()))
                                                .collect(Collectors.toList()));
                                //门店城市级别
                                case STORE_CITY_LEVEL ->
                                        headerObj.getSelectorData().setData(this.dictUtil.getValueNameMap("store_city_level").entrySet().stream()
                                                .map(item -> new CodeNameVO(item.getKey(), item.getValue()))
                                                .collect(Collectors.toList()));
                                //门店地区级别
                                case STORE_AREA_LEVEL ->
                                        headerObj.getSelectorData().setData(this.dictUtil.getValueNameMap("store_area_level").entrySet().stream()
                                                .map(item -> new CodeNameVO(item.getKey(), item.getValue()))
                                                .collect(Collectors.toList()));
                                //门店点位属性
                                case STORE_LOCATION_ATTRIBUTE ->
                                        headerObj.getSelectorData().setData(this.dictUtil.getValueNameMap("store_location_attribute").entrySet().stream()
                                                .map(item -> new CodeNameVO(item.getKey(), item.getValue()))
                                                .collect(Collectors.toList()));
                                // Enums not listed here still get a worker, which ends at once and
                                // counts down the latch.
                                default -> {}
                            }
                        } catch (Exception e) {
                            log.error("写入数据源异常: ", e);
                            workerError.compareAndSet(null, e);
                        } finally {
                            downLatch.countDown();
                        }
                    });
                }
            }
            // Waits until every worker has counted down; without it the sheets could be sorted and
            // written while workers are still adding to the list.
            downLatch.await();
            // A worker failure is turned into a failure here, which the surrounding catch then
            // reports with the template-generation prefix.
            if (workerError.get() != null) {
                Asserts.fail(workerError.get().getMessage());
            }
            log.debug("多线程处理数据源sheet页耗时：{}", (System.currentTimeMillis() - currentTimeMillis));

            SheetData applySheetData = new SheetData();
            applySheetData.setHeaders(headerObjs);
            applySheetData.setSheetName(ACTIVITY_APPLY_SHEET_NAME);
            // Pre-fills 2000 rows of the data sheet; this layout is repeated on import so the
            // error workbook matches the template.
            applySheetData.setPrefillRowCount(2000);
            applySheetData.setProtectSheetPassword(protectSheetPassword);
            sheetDataList.add(applySheetData);
            // Lookup sheets finish in any order, so they are sorted by the sort id that the sheet
            // enum gives each sheet name before writing.
            workBookData.setSheetDataList(sheetDataList.stream()
                    .sorted(Comparator.comparing(item -> ActivityImportSheetEnum.getSortId(item.getSheetName())))
                    .collect(Collectors.toList()));
            // 输出
            EasyExcelExportUtils.responseHandle(workBookData.getFileName(), response);
            // Response headers are set first by responseHandle, then the whole workbook is written
            // to the response stream.
            workBookData.createExcelWriter(response.getOutputStream());
            log.debug("写入sheet页耗时：{}", System.currentTimeMillis() - currentTimeMillis);
        } catch (Exception e) {
            log.error("生成活动批量导入模板异常: ", e);
            Asserts.fail(I18nUtil.getMessage("生成活动批量导入模板异常: " + e.getMessage()));
        }
    }

    /**
     * Null mechanism and channel leave those filters open, so every payment method of the given
     * expense codes is returned.
     */
    private List<CommonVO> getPaymentMethodData(List<String> expenseCodes) {
        return FeignUtil.data(expenseRelatedClient.queryPayByExpenseAndMechanismAndChannel(expenseCodes, null, null));
    }

    /**
     * Loads the projects the current user may use for activities; with no permitted projects it
     * returns an empty list without calling the mapper with an empty code list.
     */
    private List<ActivityCanUseProjectVO> getProjectInfoByAuth() {
        List<ProjectDataSupportVO> projectList = activityDataSupportService.getProjectList("40101", null);
        if (CollUtil.isNotEmpty(projectList)) {
            return projectInfoMapper.selectCanUseProject(projectList.stream()
                    .map(ProjectDataSupportVO::getProjectCode).collect(Collectors.toList()));
        }
        return List.of();
    }

    /**
     * Returns usable project rows for the given codes, each enriched with its split hierarchy and
     * range. A range defined on the project item wins over one defined on the project; with
     * neither, an empty ProjectRange is copied so the range fields stay unset.
     */
    private List<ActivityCanUseProjectVO> getProjectInfo(List<String> projectCodes) {
        if (CollUtil.isNotEmpty(projectCodes)) {
            List<ActivityCanUseProjectVO> canUseProjectList = projectInfoMapper.selectCanUseProject(projectCodes);
            if (CollUtil.isNotEmpty(canUseProjectList)) {
                List<Long> projectIds = canUseProjectList.stream().map(ActivityCanUseProjectVO::getProjectId).collect(Collectors.toList());
                List<Long> projectItemIds = canUseProjectList.stream().map(ActivityCanUseProjectVO::getProjectItemId).collect(Collectors.toList());
                //方案明细维度范围
                Map<Long, ProjectRange> itemRangeMap = projectRangeMapper.selectList(new LambdaQueryWrapper<ProjectRange>().in(ProjectRange::getProjectItemId, projectItemIds))
                        .stream()
                        .collect(Collectors.toMap(ProjectRange::getProjectItemId, Function.identity(), (v1, v2) -> v1));
                //方案维度范围
                Map<Long, ProjectRange> infoRangeMap = projectRangeMapper.selectList(new LambdaQueryWrapper<ProjectRange>().in(ProjectRange::getProjectId, projectIds))
                        .stream()
                        .collect(Collectors.toMap(ProjectRange::getProjectId, Function.identity(), (v1, v2) -> v1));
                //拆分维度数据
                Map<Long, List<ProjectItemHierarchySplitVO>> projectSplitMap = projectItemHierarchyMapper.selectList(
                        new LambdaQueryWrapper<ProjectItemHierarchy>()
                                .in(ProjectItemHierarchy::getItemId, projectItemIds)
                                .eq(ProjectItemHierarchy::getIsAvailable, 1)
                        ).stream()
                        .collect(Collectors.groupingBy(ProjectItemHierarchy::getItemId,
                                Collectors.collectingAndThen(Collectors.toList(),
                                        list -> list.stream()
                                                .map(item -> BeanUtil.copyProperties(item, ProjectItemHierarchySplitVO.class))
                                                .collect(Collectors.toList()))));
                for (ActivityCanUseProjectVO item : canUseProjectList) {
                    item.setSplitHierarchyList(projectSplitMap.getOrDefault(item.getProjectItemId(), new ArrayList<>()));
                    // For example, an item with no range of its own but whose project has one
                    // takes the project's range; the id fields are excluded from the copy so the
                    // row's own projectId and projectItemId are kept.
                    ProjectRange projectRange = itemRangeMap.getOrDefault(item.getProjectItemId(), infoRangeMap.getOrDefault(item.getProjectId(), new ProjectRange()));
                    BeanUtil.copyProperties(projectRange, item, "projectId", "projectItemId");
                }
                return canUseProjectList;
            }
        }
        return List.of();
    }

    /**
     * Starts the bulk import on a background thread and returns the SSE emitter at once. Progress
     * goes out in steps (0%, 20%, 40%, 60%, then 75%/85%/90% for applications, then 100%); the
     * first stage that finds errors sends a result with an error workbook, rolls back and stops.
     */
    @Override
    @SneakyThrows
    public SseEmitter importToExcel(Boolean isApply, String uploadVersionCode, MultipartFile upload) {
        // The upload is copied into an in-memory file because the background thread reads it
        // several times (backup upload, Excel parsing, error-workbook template) after the request
        // has returned.
        MultipartFile file = new MockMultipartFile(upload.getName(), upload.getOriginalFilename(), upload.getContentType(), upload.getBytes());
        AtomicReference<ActivityBatchImportResultVO> resultVo = new AtomicReference<>();
        // 1、定义sse对象
        SseEmitter sseEmitter = sseEmitterManager.getSseEmitter(uploadVersionCode);
        // A new single-thread executor per import, shut down in the finally block once the task
        // ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            SqlSession sqlSession = sqlSessionFactory.openSession();
            DefaultTransactionDefinition def = new DefaultTransactionDefinition();
            //手动事务
            TransactionStatus transactionStatus = transactionManager.getTransaction(def);
            try {
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ActivityBatchImportResultVO("0%", "开始执行活动批量导入!"));
                // The original file is stored first so the import log can point to a backup copy
                // whatever the outcome.
                AttachmentFileVO fileVO = uploadFile(file).get(0);
                ActivityImportLog activityImportLog = new ActivityImportLog();
                activityImportLog.setUploadVersionCode(uploadVersionCode);
                activityImportLog.setIsApply(isApply);
                activityImportLog.setExcelBackupUrl(fileVO.getFileUrl());

                // 获取模板和表头信息
                WorkBookData workBookData = FeignUtil.data(excelClient.selectExcelTemplate(ACTIVITY_APPLY));
                List<HeaderObj> headerObjs = FeignUtil.data(excelClient.selectExcelHeader(ACTIVITY_APPLY_SHEET_NAME));
                Asserts.fail(ObjectUtil.isEmpty(workBookData) || CollUtil.isEmpty(headerObjs), "模板配置异常,请联系管理员!");
                // This SheetData copies the export layout (headers and 2000 pre-filled rows); it
                // sets the header row count used for reading and tells ErrorMsgWriteHandler where
                // to write messages.
                SheetData applySheetData = new SheetData();
                applySheetData.setHeaders(headerObjs);
                applySheetData.setSheetName(ACTIVITY_APPLY_SHEET_NAME);
                applySheetData.setPrefillRowCount(2000);
                List<ActivityImportData> importDataList = new ArrayList<>();
                //当前用户有权限的可用方案
                List<ActivityCanUseProjectVO> projectInfoList = getProjectInfoByAuth();
                // A project code can map to several usable rows, one per project item;
                // analyzeImportData picks the row whose expense type matches the sheet.
                Map<String, List<ActivityCanUseProjectVO>> projectMap = projectInfoList.stream().collect(Collectors.groupingBy(ActivityCanUseProjectVO::getProjectCode));
                //方案相关费用维度
                List<ExpenseVO> expenseList = getExpenseVO(projectInfoList.stream().map(ActivityCanUseProjectVO::getExpenseTypeCode).collect(Collectors.toList()));
                // Expense types keyed by code; when codes repeat the first one is kept.
                Map<String, ExpenseVO> expenseMap = expenseList.stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, Function.identity(), (v1, v2) -> v1));
                //方案预算是否含税
                String budgetIsHaveTax = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
                // 读取Excel数据
                DataWithHeaderListener<ActivityImportData> listener = new DataWithHeaderListener<>(ActivityImportData.class, importDataList::addAll, headerObjs);
                EasyExcel.read(file.getInputStream(), listener)
                        .ignoreEmptyRow(true)
                        .sheet(applySheetData.getSheetName())
                        .headRowNumber(applySheetData.getHeaderRowCount())
                        .doRead();
                //处理解析报错数据
                if (CollUtil.isNotEmpty(listener.getErrorMsgMap())) {
                    listener.getErrorMsgMap().forEach((rowIndex, errorMsg) -> {
                        importDataList.stream()
                                .filter(data -> Objects.equals(data.getRowIndex(), rowIndex))
                                .findFirst()
                                .ifPresent(projectSplitImportData -> projectSplitImportData.getMessageList().add(errorMsg));
                    });
                    // toDealErrVo sets resultVo only when some row has messages, so the return
                    // happens only when an error workbook was produced.
                    toDealErrVo(file, importDataList, resultVo, applySheetData, activityImportLog);
                    if (Objects.nonNull(resultVo.get())) {
                        transactionManager.rollback(transactionStatus);
                        sseEmitterManager.sendMessageTo(uploadVersionCode, resultVo.get());
                        return;
                    }
                }
                // A sheet with no data rows ends the import with a business error before any
                // lookup is done.
                Asserts.fail(CollUtil.isEmpty(importDataList), "未解析到有效数据, 请检查!");
                if (Objects.nonNull(resultVo.get())) {
                    transactionManager.rollback(transactionStatus);
                    sseEmitterManager.sendMessageTo(uploadVersionCode, resultVo.get());
                    return;
                }
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ActivityBatchImportResultVO("20%", "excel读取完成!"));
                // 数据处理
                TokenUser tokenUser = this.getTokenUser();
                LocalDateTime dateTimeNow = LocalDateTime.now();
                LocalDate dateNow = LocalDate.now();
                //查询所有的核销截至规则
                ClosureActivityRuleSettingPageQuery closureActivityRuleSettingPageQuery = new ClosureActivityRuleSettingPageQuery();
                closureActivityRuleSettingPageQuery.nonPagination();
                // Closure rules are keyed by expense type, channel and business zone joined with
                // no delimiter; analyzeImportData builds its lookup keys the same way, wildcards
                // included.
                Map<String, ClosureActivityRuleSettingVO> closeRuleSettingMap = FeignUtil.<PageResult<ClosureActivityRuleSettingVO>>data(activityClosureClient.rulePage(closureActivityRuleSettingPageQuery)).getDatas()
                        .stream()
                        .collect(Collectors.toMap(item -> item.getExpenseTypeCode() + item.getChannelCode() + item.getBusinessZoneId(),
                                Function.identity(), (v1, v2) -> v1));
                //查询多语系字段
                Map<String, Map<String, String>> dictMap = dictUtil.getValueNameMapMay(List.of(
                        "tax_rate", "sales_base", "store_channel",
                        "retail_attributes", "store_city_level",
                        "store_area_level", "store_location_attribute"));
                // Attachments uploaded under the same version code, grouped by file name; a name
                // uploaded twice maps to both file ids, and all of them are attached.
                List<AttachmentFileVO> attachmentFileList = FeignUtil.data(sysClient.getFilesByVersion(uploadVersionCode));
                Map<String, List<String>> attachmentFileMap = new HashMap<>();
                if (CollUtil.isNotEmpty(attachmentFileList)) {
                    attachmentFileMap.putAll(attachmentFileList.stream().collect(Collectors.groupingBy(AttachmentFileVO::getFileName,
                            Collectors.collectingAndThen(Collectors.toList(), list -> list.stream().map(item -> String.valueOf(item.getId())).collect(Collectors.toList())))));
                }
                //主数据维度拆分
                Map<String, Map<String, List<ActivityImportData>>> importDataMap = importDataList.stream()
                        .collect(Collectors.groupingBy(ActivityImportData::getMainInfoDimension,
                                Collectors.collectingAndThen(Collectors.toList(),
                                        list -> list.stream().collect(Collectors.groupingBy(ActivityImportData::getDetailDimension)))));
                // Sized by activity count and synchronized because parser threads add to it
                // concurrently.
                List<ActivityDTO> activityDTOList = Collections.synchronizedList(new ArrayList<>(importDataMap.size()));
                analyzeImportData(importDataMap, projectMap, tokenUser, dateTimeNow, dateNow, attachmentFileMap, closeRuleSettingMap, budgetIsHaveTax, dictMap, activityDTOList);
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ActivityBatchImportResultVO("40%", "读取数据解析完成!"));
                // First error stage: messages set while parsing (project, dates, attachments,
                // stores, exceptions) are written back to their rows.
                toDealErrorFile(file, activityDTOList, importDataList, resultVo, applySheetData, activityImportLog);
                if (Objects.nonNull(resultVo.get())) {
                    transactionManager.rollback(transactionStatus);
                    sseEmitterManager.sendMessageTo(uploadVersionCode, resultVo.get());
                    return;
                }

                //活动信息数据校验,包含基础字段及子活动,以及参与门店
                List<ActivityItemDTO> itemDTOList = activityDTOList.stream()
                        .map(ActivityDTO::getActivityItemList)
                        .flatMap(Collection::stream)
                        .collect(Collectors.toList());
                //账户组
                Map<String, String> accountGroupDataMap = new HashMap<>();
                // For each code type below, blank codes are dropped, duplicates removed, the
                // service is called only when codes remain, and duplicate results keep the first
                // entry; with no codes the map stays empty.
                List<String> accountGroupCodes = itemDTOList.stream()
                        .map(ActivityItemDTO::getAccountGroupCode)
                        .filter(StringUtils::isNotBlank)
                        .distinct()
                        .collect(Collectors.toList());
                if (CollUtil.isNotEmpty(accountGroupCodes)) {
                    accountGroupDataMap = this.getAccountGroupData(accountGroupCodes).stream()
                            .collect(Collectors.toMap(ActivityMetadataVO::getAccountGroupCode, ActivityMetadataVO::getAccountGroupName, (v1, v2) -> v1));
                }
                //客户
                Map<String, CustomerVO> soldToDataMap = new HashMap<>();
                Map<String, List<String>> soldToAndHierarchyChainMap = new HashMap<>();
                List<String> soldCodes = itemDTOList.stream()
                        .map(ActivityItemDTO::getSoldToCode)
                        .filter(StringUtils::isNotBlank)
                        .distinct()
                        .collect(Collectors.toList());
                if (CollUtil.isNotEmpty(soldCodes)) {
                    soldToDataMap = getSoldToData(soldCodes).stream()
                            .collect(Collectors.toMap(CustomerVO::getSoldToCode, Function.identity(), (v1, v2) -> v1));
                    // Hierarchy chain for each sold-to customer; checkData receives it to match
                    // items against customer hierarchies.
                    soldToAndHierarchyChainMap = FeignUtil.data(customerRelatedClient.getHierarchyChainByCustomer(soldCodes));
                }
                // 供应商
                Map<String, VendorVO> vendorDataMap = new HashMap<>();
                List<String> vendorCodes = itemDTOList.stream()
                        .map(ActivityItemDTO::getVendorCode)
                        .filter(StringUtils::isNotBlank)
                        .distinct()
                        .collect(Collectors.toList());
                if (CollUtil.isNotEmpty(vendorCodes)) {
                    vendorDataMap = getVendorData(vendorCodes).stream()
                            .collect(Collectors.toMap(VendorVO::getVendorCode, Function.identity(), (v1, v2) -> v1));
                }
                //送达方
                Map<String, ShipVO> shipDataMap = new HashMap<>();
                List<String> shipCodes = itemDTOList.stream()
                        .map(ActivityItemDTO::getShipToCode)
                        .filter(StringUtils::isNotBlank)
                        .distinct()
                        .collect(Collectors.toList());
                if (CollUtil.isNotEmpty(shipCodes)) {
                    shipDataMap = getShipList(shipCodes).stream()
                            .collect(Collectors.toMap(ShipVO::getShipToCode, Function.identity(), (v1, v2) -> v1));
                }
                //层级
                Map<String, HierarchyVO> hierarchyMap = new HashMap<>();
                List<String> hierarchyCodes = itemDTOList.stream()
                        .map(ActivityItemDTO::getHierarchyCode)
                        .filter(StringUtils::isNotBlank)
                        .distinct()
                        .collect(Collectors.toList());
                if (CollUtil.isNotEmpty(hierarchyCodes)) {
                    hierarchyMap = getHierarchyData(hierarchyCodes).stream()
                            .collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (v1, v2) -> v1));
                }
                //活动形式
                Map<String, String> activityMechanismMap = settingService.getActivityMechanism().stream()
                        .collect(Collectors.toMap(DataSupportMechanismVO::getActivityMechanismCode, DataSupportMechanismVO::getActivityMechanismName, (v1, v2) -> v1));
                //渠道
                Map<String, String> channelMap = FeignUtil.<List<ChannelVO>>data(customerRelatedClient.queryChannel(new ChannelQueryDTO()))
                        .stream()
                        .collect(Collectors.toMap(ChannelVO::getChannelCode, ChannelVO::getChannelLocalName, (v1, v2) -> v1));
                //税率编码
                List<DcPaymentDto> paymentTaxRate = getDcPaymentDtos(expenseList.stream()
                        .filter(item -> CollUtil.isNotEmpty(item.getPaymentMethodDto()))
                        .flatMap(item -> item.getPaymentMethodDto().stream())
                        .map(PaymentMethodVo::getPaymentMethod)
                        .distinct()
                        .collect(Collectors.toList()));
                // Payment definitions grouped by payment code, so checkData can match the tax rate
                // of each payment method.
                Map<String, List<DcPaymentDto>> taxRateMap = paymentTaxRate.stream()
                        .collect(Collectors.groupingBy(DcPaymentDto::getPaymentCode));
                //参与产品维度
                Map<String, String> materialTypeMap = FeignUtil.data(materialSeriesClient.selectMaterialScopeTab())
                        .stream()
                        .collect(Collectors.toMap(CommonVO::getCode, CommonVO::getName, (v1, v2) -> v1));
                //参与产品
                Map<String, Map<String, MaterialSeriesVO>> materialSeriesScopeMap = new HashMap<>();
                Map<Long, TagVO> tagMap = new HashMap<>();
                Map<String, MaterialVO> materialMap = new HashMap<>();
                // Fills the three material maps in place; see processMaterialData for when each is
                // loaded.
                processMaterialData(itemDTOList, materialSeriesScopeMap, tagMap, materialMap);
                //门店信息
                Map<String, StoreVO> storeMap = new HashMap<>();
                // Store codes come from the item store info filled during parsing, where comma
                // lists have already been split.
                List<String> storeCodes = itemDTOList.stream()
                        .filter(item -> item.getStoreInfo() != null && CollUtil.isNotEmpty(item.getStoreInfo().getStoreList()))
                        .flatMap(item -> item.getStoreInfo().getStoreList().stream())
                        .distinct()
                        .collect(Collectors.toList());
                if (CollUtil.isNotEmpty(storeCodes)) {
                    StoreQueryDTO storeQueryDTO = new StoreQueryDTO();
                    storeQueryDTO.nonPagination();
                    storeQueryDTO.setStoreCodes(storeCodes);
                    storeMap = FeignUtil.<PageResult<StoreVO>>data(customerRelatedClient.storeList(storeQueryDTO))
                            .getDatas().stream()
                            .collect(Collectors.toMap(StoreVO::getStoreCode, Function.identity(), (v1, v2) -> v1));
                }
                //项目
                Map<String, ActivityCanUseProjectVO> useProjectMap = getProjectInfo(activityDTOList.stream()
                        .map(item -> item.getActivityInfo().getProjectCode())
                        .collect(Collectors.toList()))
                        .stream()
                        .collect(Collectors.toMap(item -> item.getProjectCode() + item.getExpenseTypeCode(), Function.identity(), (v1, v2) -> v1));
                //校验数据
                activityDetailMap.get(ActivityTemplateEnum.queryByCode("general").getTemplate())
                        .checkData(activityDTOList, new ActivityCheckDataContainerDTO(expenseMap, useProjectMap,
                                activityMechanismMap, accountGroupDataMap, soldToDataMap, vendorDataMap,
                                shipDataMap, hierarchyMap, taxRateMap, channelMap,
                                materialTypeMap, materialSeriesScopeMap, materialMap,
                                tagMap, soldToAndHierarchyChainMap, storeMap)
                        );
                // Second error stage: validation messages from checkData.
                toDealErrorFile(file, activityDTOList, importDataList, resultVo, applySheetData, activityImportLog);
                if (Objects.nonNull(resultVo.get())) {
                    transactionManager.rollback(transactionStatus);
                    sseEmitterManager.sendMessageTo(uploadVersionCode, resultVo.get());
                    return;
                }
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ActivityBatchImportResultVO("60%", "数据有效性校验完成!"));
                // Saves activities, items and splits inside the open transaction; the saved
                // entities are used for the budget and guideline checks.
                List<ActivitySaveData> activitySaveDataList = activityService.batchSave(activityDTOList, isApply);
                // Only applications go through budget, guideline and workflow steps; drafts commit
                // right after saving.
                if (Boolean.TRUE.equals(isApply)) {
                    // Budget occupation failures come back keyed by raw row index, the key
                    // toDealErrorFile uses for its row lookup.
                    Map<Integer, List<String>> integerListMap = checkBudgetOccupy(activitySaveDataList, expenseMap, tokenUser);
                    toDealErrorFile(file, integerListMap, importDataList, resultVo, applySheetData, activityImportLog);
                    if (Objects.nonNull(resultVo.get())) {
                        transactionManager.rollback(transactionStatus);
                        sseEmitterManager.sendMessageTo(uploadVersionCode, resultVo.get());
                        return;
                    }
                    sseEmitterManager.sendMessageTo(uploadVersionCode, new ActivityBatchImportResultVO("75%", "预算校验完成!"));
                    // Builds one view object per saved activity with its item splits grouped by
                    // item id and attached as guideline check entries; items with no splits get an
                    // empty list.
                    List<ActivityCheckWarnVO> dataList = FeignUtil.data(promotionGuidelineClient.batchCheckGuideline(activitySaveDataList.stream().map(item -> {
                        ActivityVO activityVO = new ActivityVO();
                        activityVO.setActivityInfo(BeanUtil.copyProperties(item.getActivityInfo(), ActivityInfoVO.class));
                        Map<Long, List<ActivitySplitTs>> collect = item.getActivitySplitTs().stream()
                                .collect(Collectors.groupingBy(ActivitySplitTs::getActivityItemId));
                        activityVO.setActivityItemList(item.getActivityItems().stream()
                                .map(activityItem -> {
                                    ActivityItemVO activityItemVO = BeanUtil.copyProperties(activityItem, ActivityItemVO.class);
                                    activityItemVO.setPromotionGuidelineCheckVOList(collect.getOrDefault(activityItemVO.getId(), new ArrayList<>()).stream()
                                            .map(split -> BeanUtil.copyProperties(split, PromotionGuidelineCheckVO.class))
                                            .collect(Collectors.toList()));
                                    return activityItemVO;
                                })
                                .collect(Collectors.toList()));
                        return activityVO;
                    }).collect(Collectors.toList())));
                    if (CollUtil.isNotEmpty(dataList)) {
                        // Any hard-control warning blocks the import: all warnings are written to
                        // the error workbook and the transaction is rolled back.
                        ActivityCheckWarnVO activityCheckWarnVO = dataList.stream().filter(item -> Boolean.TRUE.equals(item.getIsHardControl()))
                                .findFirst().orElse(null);
                        if (Objects.nonNull(activityCheckWarnVO)) {
                            toDealGuidelineFile(file, dataList, importDataList, resultVo, applySheetData, activityImportLog);
                            transactionManager.rollback(transactionStatus);
                            sseEmitterManager.sendMessageTo(uploadVersionCode, resultVo.get());
                            return;
                        }
                        // Soft warnings are sent to the client keyed by 1-based row number (raw
                        // index plus one, as in toDealErrVo); a row named by several warnings
                        // keeps only the last message.
                        Map<Integer, List<String>> errMap = new HashMap<>();
                        for (ActivityCheckWarnVO activityCheckWarn : dataList) {
                            activityCheckWarn.getRowIndexList().forEach(rowIndex -> errMap.put(rowIndex + 1, List.of(activityCheckWarn.getErrMsg().replaceAll("<br/>", ""))));
                        }
                        sseEmitterManager.sendMessageTo(uploadVersionCode, new ActivityBatchImportResultVO(null, null, null, "85%", "触发商贸政策弱控校验!", errMap));
                        // Waits, holding the transaction open, for updateGuidelineWarnFlag to
                        // store "true" or "false" under the version code, checking once a second.
                        // If the client's subscription ends first, for instance through
                        // cancelActivityImport, the loop rolls back and stops.
                        while (true) {
                            // 检查连接是否断开
                            if (!sseEmitterManager.checkSubscribe(uploadVersionCode)) {
                                log.error("连接断开，方法执行结束");
                                transactionManager.rollback(transactionStatus);
                                return;
                            }
                            String value = (String) redisUtils.get(uploadVersionCode);
                            if ("true".equals(value)) {
                                sseEmitterManager.sendMessageTo(uploadVersionCode, new ActivityBatchImportResultVO("86%", "用户确认继续提交!"));
                                break;
                            } else if ("false".equals(value)) {
                                sseEmitterManager.sendMessageTo(uploadVersionCode, new ActivityBatchImportResultVO("86%", "用户取消提交!"));
                                transactionManager.rollback(transactionStatus);
                                return;
                            }
                            // 每次循环延时1秒
                            log.info("批次: {}, 延时1秒，等待用户确认/取消操作", uploadVersionCode);
                            Thread.sleep(1000);
                        }
                    }
                    sseEmitterManager.sendMessageTo(uploadVersionCode, new ActivityBatchImportResultVO("90%", "商贸政策校验完成!"));
                    // Workflow tasks are prepared before commit but started after it, so a
                    // workflow is only started for activities already committed.
                    List<TaskDTO> taskList = new ArrayList<>();
                    activitySaveDataList.forEach(activitySaveData -> {
                        ActivityInfo activityInfo = activitySaveData.getActivityInfo();
                        TaskDTO taskDTO = new TaskDTO("activity", activityInfo.getId());
                        Map<String, Object> params = new HashMap<>();
                        // Each task carries the tax-exclusive apply amount, an empty hierarchy
                        // code and isSkip false as custom parameters.
                        params.put("applyAmount", activityInfo.getApplyAmountWithoutTax());
                        params.put("hierarchyCode", "");
                        params.put("isSkip", false);
                        taskDTO.setCustomParams(params);
                        taskList.add(taskDTO);
                    });
                    transactionManager.commit(transactionStatus);
                    taskList.forEach(task -> workflowUtil.start(task));
                } else {
                    transactionManager.commit(transactionStatus);
                }
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ActivityBatchImportResultVO(
                        Boolean.TRUE, null, null, "100%", "活动批量导入完成!", null));
            } catch (TypeMismatchException e) {
                log.error("", e);
                transactionManager.rollback(transactionStatus);
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO(Boolean.FALSE, "导入数据类型错误，请检查数据！", null, null, "上传失败!", null));
            } catch (ExcelCommonException e) {
                log.error("", e);
                transactionManager.rollback(transactionStatus);
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO(Boolean.FALSE, "模板异常, 请检查!", null, null, "上传失败!", null));
            } catch (BusinessException e) {
                log.error("业务异常: ", e);
                transactionManager.rollback(transactionStatus);
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ActivityBatchImportResultVO(Boolean.FALSE, e.getMessage(), null, null, e.getMessage(), null));
            } catch (Exception e) {
                log.error("批量导入活动执行异常: ", e);
                transactionManager.rollback(transactionStatus);
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ActivityBatchImportResultVO(Boolean.FALSE, e.getMessage(), null, null, "上传失败!", null));
            } finally {
                sqlSession.close();
                if (sseEmitterManager.checkSubscribe(uploadVersionCode)) {
                    sseEmitterManager.complete(uploadVersionCode, null);
                }
                redisUtils.del(new String[]{uploadVersionCode});
                executor.shutdown();
            }
        });
        return sseEmitter;
    }

    /**
     * Records the user's answer to soft guideline warnings for a running import; it fails if the
     * emitter is no longer subscribed. A null or false operation is stored as "false", which makes
     * the waiting import roll back.
     */
    @Override
    public Boolean updateGuidelineWarnFlag(String uploadVersionCode, Boolean operation) {
        Asserts.fail(!sseEmitterManager.checkSubscribe(uploadVersionCode), "请求已超时,请重新上传!");
        if (Boolean.TRUE.equals(operation)) {
            redisUtils.set(uploadVersionCode, String.valueOf(Boolean.TRUE));
        } else {
            redisUtils.set(uploadVersionCode, String.valueOf(Boolean.FALSE));
        }
        return Boolean.TRUE;
    }

    /**
     * Completes the emitter for this upload; the import thread checks the subscription through
     * checkSubscribe while waiting for confirmation, and its finally block completes the emitter
     * only if still subscribed.
     */
    @Override
    public Boolean cancelActivityImport(String uploadVersionCode) {
        log.debug("用户取消活动批量导入: {}", uploadVersionCode);
        sseEmitterManager.complete(uploadVersionCode, null);
        return Boolean.TRUE;
    }

    /**
     * Occupies budget for saved applications and returns error messages keyed by raw row index.
     * Each activity with a project code has its splits converted to occupation records and
     * occupied; then project occupations are grouped per project, and a business error for one
     * project adds its message to every row of that project, while any other error aborts the
     * check.
     */
    private Map<Integer, List<String>> checkBudgetOccupy(List<ActivitySaveData> activitySaveDataList, Map<String, ExpenseVO> expenseMap, TokenUser tokenUser) {
        Map<Integer, List<String>> errMap = new HashMap<>();
        //项目占用
        List<ProjectOccupyDTO> projectOccupyList = new ArrayList<>();
        // The activity fiscal period is read once and used when every split is converted to an
        // occupation record.
        Integer activityFiscalPeriod = activityFinancialPeriodSettingServiceImpl.getActivityFinancialPeriod();
        for (ActivitySaveData activitySaveData : activitySaveDataList) {
            ActivityInfo activityInfo = activitySaveData.getActivityInfo();
            List<ActivityItem> activityItems = activitySaveData.getActivityItems();
            List<ActivitySplitTs> activitySplitTes = activitySaveData.getActivitySplitTs();

            // Special-fund status comes from the project and is passed to realBudgetOccupy;
            // activities without a project code stay non-special.
            Boolean isSpecialFund = Boolean.FALSE;
            if (StringUtils.isNotEmpty(activityInfo.getProjectCode())) {
                // 获取项目信息
                ProjectInfo projectInfo = projectService.getProjectInfo(activityInfo.getProjectCode());
                if (Boolean.TRUE.equals(projectInfo.getIsSpecialFund())) {
                    isSpecialFund = true;
                }
            }

            // Item codes must be unique within an activity: toMap without a merge function throws
            // IllegalStateException on a duplicate key.
            Map<String, ActivityItem> collect = activityItems.stream()
                    .collect(Collectors.toMap(ActivityItem::getActivityItemCode, item -> item));
            List<ActivityBudgetOccupyTs> currentOccupyTs = new ArrayList<>();
            for (ActivitySplitTs activitySplitTs : activitySplitTes) {
                ActivityItem activityItem = collect.get(activitySplitTs.getActivityItemCode());
                ActivityBudgetOccupyTs activityBudgetOccupyTs = activitySplitTs.toBudgetOccupyTs(activityInfo, activityItem, activityFiscalPeriod);
                activityBudgetOccupyTs.setPaymentMethod(activityItem.getPaymentMethod());
                // The budget type is set only when the item's expense type is in the loaded
                // expense map; otherwise it stays unset.
                if (expenseMap.containsKey(activityItem.getExpenseTypeCode())) {
                    activityBudgetOccupyTs.setBudgetTypeCode(expenseMap.get(activityItem.getExpenseTypeCode()).getBudgetTypeCode());
                }
                activityBudgetOccupyTs.setRowIndexList(activityItem.getRowIndexList());
                activityBudgetOccupyTs.setOperationUser(tokenUser);
                activityBudgetOccupyTs.setBusinessZoneId(activityInfo.getBusinessZoneId());
                currentOccupyTs.add(activityBudgetOccupyTs);
            }
            // Activities without a project code get occupation records built but do not take part
            // in real budget occupation or project occupation.
            if (StringUtils.isNotBlank(activityInfo.getProjectCode())) {
                List<ActivityBudgetOccupyTs> activityBudgetOccupyTsList = activityBudgetOccupyService.realBudgetOccupy(List.of(), currentOccupyTs, isSpecialFund, activityInfo);

                List<ActivityItem> activityItemList = activitySaveData.getActivityItems();
                // 明细行
                Map<String, ActivityItem> activityItemMap = activityItemList
                        .stream()
                        .collect(Collectors.toMap(ActivityItem::getActivityItemCode, Function.identity()));
                ProjectOccupyDTO projectOccupyDTO = new ProjectOccupyDTO();
                projectOccupyDTO.setProjectCode(activityInfo.getProjectCode());
                projectOccupyDTO.setActivityCode(activityInfo.getActivityCode());
                projectOccupyDTO.setActivityName(activityInfo.getActivityName());
                projectOccupyDTO.setApplyUserId(activityInfo.getApplyUserId());
                projectOccupyDTO.setApplyUserName(activityInfo.getApplyUserName());
                projectOccupyDTO.setStatus(ActivityStatusEnum.PENDING.getCode());
                List<ProjectOccupyItemDTO> projectOccupyItemDTOList = activityBudgetOccupyTsList.stream().map(item -> {
                            ProjectOccupyItemDTO projectOccupyItemDTO = new ProjectOccupyItemDTO();
                            ActivityItem activityItem = activityItemMap.get(item.getActivityItemCode());
                            projectOccupyItemDTO.setActivityItemCode(item.getActivityItemCode());
                            projectOccupyItemDTO.setActivityHierarchyCode(item.getHierarchyCode());
                            projectOccupyItemDTO.setExpenseTypeCode(item.getExpenseTypeCode());
                            projectOccupyItemDTO.setItemStartDate(item.getExpenseStartDate());
                            projectOccupyItemDTO.setItemEndDate(item.getExpenseEndDate());
                            // Fiscal year is the year-month integer divided by 100, so 202403
                            // gives 2024.
                            projectOccupyItemDTO.setFiscalYear(item.getExpenseYearMonth() / 100);
                            projectOccupyItemDTO.setYearMonth(item.getExpenseYearMonth());
                            projectOccupyItemDTO.setActivityAmountWithoutTax(item.getAmountWithoutTax());
                            projectOccupyItemDTO.setActivityAmountWithTax(item.getAmountWithTax());
                            projectOccupyItemDTO.setProjectSplitCode(activityItem.getProjectSplitCode());
                            projectOccupyItemDTO.setProjectItemCode(activityItem.getProjectItemCode());
                            projectOccupyItemDTO.setMaterialTagType(activityItem.getMaterialTagType());
                            projectOccupyItemDTO.setMaterialSeriesRange(activityItem.getMaterialSeriesRange());
                            projectOccupyItemDTO.setMaterialRange(activityItem.getMaterialRange());
                            projectOccupyItemDTO.setMaterialTag(activityItem.getMaterialTag());
                            projectOccupyItemDTO.setRowIndexList(item.getRowIndexList());
                            return projectOccupyItemDTO;
                        })
                        .collect(Collectors.toList());
                projectOccupyDTO.setProjectOccupyItemDTOList(projectOccupyItemDTOList);
                projectOccupyList.add(projectOccupyDTO);
            }
        }
        // Grouping by project makes occupyProject run once per project with all its activities, so
        // a failure is reported against all rows of that project only.
        Map<String, List<ProjectOccupyDTO>> occupyGroupByProject = projectOccupyList.stream().collect(Collectors.groupingBy(ProjectOccupyDTO::getProjectCode));
        for (Map.Entry<String, List<ProjectOccupyDTO>> stringListEntry : occupyGroupByProject.entrySet()) {
            try {
                projectService.occupyProject(stringListEntry.getValue());
            } catch (BusinessException e) {
                String message = e.getMessage();
                log.error("预算校验业务执行失败: {}", message);
                // Row indexes come from each occupation item's rowIndexList, and the same message
                // is appended to every row it names.
                stringListEntry.getValue()
                        .stream()
                        .flatMap(occ -> occ.getProjectOccupyItemDTOList().stream())
                        .flatMap(item -> item.getRowIndexList().stream())
                        .forEach(item -> {
                            List<String> orDefault = errMap.getOrDefault(item, new ArrayList<>());
                            orDefault.add(message);
                            errMap.put(item, orDefault);
                        });
            } catch (Exception e) {
                log.error("预算校验程序异常: {}", e.getMessage(), e);
                Asserts.fail("预算校验程序异常, 请联系管理员!");
            }
        }
        return errMap;
    }

    /**
     * Turns each main-dimension group into an ActivityDTO on the shared pool and blocks until all
     * are done. Each task always adds its DTO in finally, even after an exception, so importList
     * ends with one DTO per group, in completion order rather than sheet order.
     */
    private void analyzeImportData(Map<String, Map<String, List<ActivityImportData>>> importDataMap, Map<String, List<ActivityCanUseProjectVO>> projectMap,
                                   TokenUser tokenUser, LocalDateTime dateTimeNow, LocalDate dateNow, Map<String, List<String>> attachmentFileMap,
                                   Map<String, ClosureActivityRuleSettingVO> closeRuleSettingMap, String budgetIsHaveTax,
                                   Map<String, Map<String, String>> dictMap, List<ActivityDTO> importList) {
        //多线程处理各批次数据
        // 创建 CountDownLatch，计数为任务总数
        int taskCount = importDataMap.size();
        CountDownLatch downLatch = new CountDownLatch(taskCount);
        log.info("开始解析数据，总任务数：{}", taskCount);

        for (Map.Entry<String, Map<String, List<ActivityImportData>>> entry : importDataMap.entrySet()) {
            // The DTO is created before the task is submitted so the finally block can add it,
            // with its messages, even when parsing throws.
            ActivityDTO activityDTO = new ActivityDTO();
            Map<String, List<ActivityImportData>> mainInfoMap = entry.getValue();
            activityDTO.setIsTemporary(Boolean.FALSE);
            activityDTO.setParamsType(ActivityInfoParamsTypeEnum.new_activity);
            // 使用线程池提交任务
            threadPoolTaskExecutor.execute(() -> {
                try {
                log.debug("正在处理批次，键值为：{}", entry.getKey());

                ActivityInfoDTO activityInfo = new ActivityInfoDTO();
                activityInfo.setType("ACTIVITY");
                // Header fields of the activity come from the first row of the first detail group;
                // other rows of the group may differ in these fields without being checked here.
                ActivityImportData activityImportData = mainInfoMap.values().iterator().next().get(0);
                List<Integer> rowIndexList = mainInfoMap.values().stream().flatMap(Collection::stream).map(ExcelRowObj::getRowIndex).collect(Collectors.toList());
                activityInfo.setRowIndexList(rowIndexList);
                activityDTO.setActivityInfo(activityInfo);
                // Only the part before the first separator is used, so "EXP1/Name" gives "EXP1";
                // the project cell is split the same way below.
                String expenseTypeCode = activityImportData.getExpenseType().split(SEPARATOR)[0];
                // A usable project row must match both the project code and the expense type;
                // exactly one match is required, and zero or several matches fall to the "not
                // usable" message in the else branch.
                List<ActivityCanUseProjectVO> projectList = projectMap.getOrDefault(activityImportData.getProject().split(SEPARATOR)[0], new ArrayList<>())
                        .stream().filter(item -> StringUtils.equals(expenseTypeCode, item.getExpenseTypeCode()))
                        .collect(Collectors.toList());
                if (!CollUtil.isEmpty(projectList) && projectList.size() <= 1) {
                    ActivityCanUseProjectVO canUseProjectVO = projectList.get(0);
                    if (activityImportData.getActivityEndDate().isBefore(activityImportData.getActivityStartDate())) {
                        activityInfo.getMessageList().add(I18nUtil.getMessage("活动结束时间不能大于活动开始时间"));
                    }
                    // Both the activity start and end must lie within the project's start and end
                    // dates, both ends inclusive.
                    if (!areDatesInRange(canUseProjectVO.getStartDate(), canUseProjectVO.getEndDate(), activityImportData.getActivityStartDate(), activityImportData.getActivityEndDate())) {
                        activityInfo.getMessageList().add(I18nUtil.getMessage("活动开始结束时间不在方案区间内"));
                    }
                    activityInfo.setBusinessZoneId(canUseProjectVO.getBusinessZoneId());
                    // The code comes from the cell, but the name is then replaced by the project's
                    // stored name, so the typed name has no effect.
                    setDimensionFields(activityImportData.getProject(), activityInfo::setProjectCode, activityInfo::setProjectName);
                    activityInfo.setProjectName(canUseProjectVO.getProjectName());
                    activityInfo.setActivityName(activityImportData.getActivityName());
                    activityInfo.setActivityStartDate(activityImportData.getActivityStartDate());
                    activityInfo.setActivityEndDate(activityImportData.getActivityEndDate());
                    activityInfo.setExpenseStartDate(activityImportData.getActivityStartDate());
                    activityInfo.setExpenseEndDate(activityImportData.getActivityEndDate());
                    activityInfo.setDateBackReason(activityImportData.getDateBackReason());
                    activityInfo.setRemark(activityImportData.getRemark());
                    activityInfo.setApplyUserId(tokenUser.getUserId());
                    activityInfo.setApplyUserName(tokenUser.getUserName());
                    activityInfo.setApplyTime(dateTimeNow);
                    // Marked as dated back when the start date is before today.
                    activityInfo.setIsDateBack(activityInfo.getActivityStartDate().isBefore(dateNow));
                    //附件
                    List<String> attachmentFileNames = mainInfoMap.values().stream().flatMap(Collection::stream)
                            .map(ActivityImportData::getAttachment)
                            .filter(StringUtils::isNotBlank)
                            .map(item -> item.split(","))
                            .flatMap(Arrays::stream)
                            .collect(Collectors.toList());
                    List<String> notFindFileNames = attachmentFileNames.stream().filter(item -> !attachmentFileMap.containsKey(item)).collect(Collectors.toList());
                    if (CollUtil.isNotEmpty(notFindFileNames)) {
                        activityInfo.getMessageList().add(I18nUtil.getMessage("附件:") + String.join(",", notFindFileNames) + I18nUtil.getMessage("不存在"));
                    } else {
                        List<String> attachmentFileIds = attachmentFileNames.stream().map(attachmentFileMap::get).flatMap(Collection::stream).collect(Collectors.toList());
                        activityInfo.setAttachmentFileIds(attachmentFileIds);
                    }

                    List<ActivityItemDTO> activityItemList = new ArrayList<>();
                    // The index numbers only items that pass the store checks below; rejected
                    // items are added without an index.
                    int index = 1;
                    for (Map.Entry<String, List<ActivityImportData>> detailEntry : mainInfoMap.entrySet()) {
                        // 处理子任务
                        {
                            ActivityItemDTO activityItem = new ActivityItemDTO();
                            List<ActivityImportData> detailInfoList = detailEntry.getValue();
                            ActivityImportData detailImportData = detailInfoList.get(0);
                            List<Integer> detailIndexList = detailInfoList.stream().map(ExcelRowObj::getRowIndex).collect(Collectors.toList());
                            activityItem.setRowIndexList(detailIndexList);
                            activityItem.setProjectItemCode(canUseProjectVO.getProjectItemCode());

                            List<String> storeList = detailInfoList.stream()
                                    .map(ActivityImportData::getStoreCode)
                                    .collect(Collectors.toList());
                            // A comma list of stores is allowed only when the item has a single
                            // row, and blank and filled store cells may not be mixed. For example,
                            // rows "S1,S2" and "S3" in one item fail the first check; rows "S1"
                            // and blank fail the second.
                            boolean hasCommaSeparatedStoresWithMultipleRows = CollUtil.isNotEmpty(storeList)
                                    && storeList.size() > 1
                                    && storeList.stream().anyMatch(item -> item.contains(","));
                            boolean hasMixedBlankAndNonBlankStores = storeList.stream().anyMatch(StringUtils::isBlank) &&
                                    storeList.stream().anyMatch(StringUtils::isNotBlank);
                            if (hasCommaSeparatedStoresWithMultipleRows) {
                                activityItem.getMessageList().add(I18nUtil.getMessage("门店数据不合法：同一维度下存在逗号分隔的门店和多行门店汇总的情况"));
                                activityItemList.add(activityItem);
                                continue;
                            } else if (hasMixedBlankAndNonBlankStores) {
                                activityItem.getMessageList().add(I18nUtil.getMessage("门店数据不合法：同一维度下同时存在空白和非空白门店"));
                                activityItemList.add(activityItem);
                                continue;
                            }


                            activityItem.setIndex(index++);
                            activityItem.setActivityTemplateCode(ActivityTemplateEnum.GENERAL.getTemplate());
                            activityItem.setProjectCode(activityInfo.getProjectCode());
                            setDimensionFields(detailImportData.getExpenseType(), activityItem::setExpenseTypeCode, activityItem::setExpenseTypeName);
                            setDimensionFields(detailImportData.getActivityMechanism(), activityItem::setActivityMechanism, activityItem::setActivityMechanismName);
                            setDimensionFields(detailImportData.getCostCenter(), activityItem::setCostCenterCode, activityItem::setCostCenterName);
                            setDimensionFields(detailImportData.getChannel(), activityItem::setChannelCode, activityItem::setChannelName);
                            activityItem.setCalculationType(detailImportData.getCalculationType());
                            activityItem.setCalcSalesBasis(detailImportData.getCalcSalesBasis());
                            setDimensionFields(detailImportData.getCalcSalesBasis(), activityItem::setCalcSalesBasis, null);
                            List<String> paymentMethod = new ArrayList<>();
                            // Payment methods are comma-separated "code/name" values; each is cut
                            // to its code and duplicates are removed.
                            List.of(detailImportData.getPaymentMethod().split(",")).forEach(item -> setDimensionFields(item, paymentMethod::add, null));
                            activityItem.setPaymentMethod(paymentMethod.stream().distinct().collect(Collectors.toList()));
                            activityItem.setActivityStartDate(detailImportData.getActivityStartDate());
                            activityItem.setActivityEndDate(detailImportData.getActivityEndDate());
                            activityItem.setExpenseStartDate(detailImportData.getActivityStartDate());
                            activityItem.setExpenseEndDate(detailImportData.getActivityEndDate());

                            // Closure rules are looked up from most to least specific:
                            // expense+channel, expense+ALL, ALL+expense, then ALL+ALL, all within
                            // the project's business zone; the first hit wins.
                            List<String> keys = List.of(activityItem.getExpenseTypeCode() + activityItem.getChannelCode() + canUseProjectVO.getBusinessZoneId(),
                                    activityItem.getExpenseTypeCode() + ALL + canUseProjectVO.getBusinessZoneId(),
                                    ALL + activityItem.getExpenseTypeCode() + canUseProjectVO.getBusinessZoneId(),
                                    ALL + ALL + canUseProjectVO.getBusinessZoneId());
                            ClosureActivityRuleSettingVO closureActivityRuleSettingVO = keys.stream()
                                    .map(closeRuleSettingMap::get)
                                    .filter(Objects::nonNull)
                                    .findFirst()
                                    .orElse(null);
                            // With a rule, the deadline is the item end date plus the rule's
                            // buffer days (null counts as zero), so a 15-day buffer puts it 15
                            // days after the end date; without a rule the deadline is the end date
                            // itself.
                            activityItem.setConclusionDeadlineDate(closureActivityRuleSettingVO != null ? detailImportData.getActivityEndDate().plusDays(Optional.ofNullable(closureActivityRuleSettingVO.getBufferDays()).orElse(0).intValue()) : detailImportData.getActivityEndDate());
                            activityItem.setActivityDescription(detailImportData.getItemRemark());
                            setDimensionFields(detailImportData.getAccountGroup(), activityItem::setAccountGroupCode, activityItem::setAccountGroupName);
                            setDimensionFields(detailImportData.getHierarchy(), activityItem::setHierarchyCode, null);
                            setDimensionFields(detailImportData.getSoldTo(), activityItem::setSoldToCode, activityItem::setSoldToName);
                            setDimensionFields(detailImportData.getVendor(), activityItem::setVendorCode, activityItem::setVendorName);
                            setDimensionFields(detailImportData.getShipTo(), activityItem::setShipToCode, activityItem::setShipToName);
                            setDimensionFields(detailImportData.getMaterialTagType(), activityItem::setMaterialTagType, null);
                            // For any type other than ALL, the range cell is split on commas and
                            // each part cut to its code; TAG stores them as Long ids, SKU as
                            // product codes and any other type as series codes. A non-numeric tag
                            // id throws, which the task catch turns into a parse message.
                            if (!MaterialScopeTabEnum.ALL.code.equals(activityItem.getMaterialTagType())) {
                                List<String> materialSeriesRange = new ArrayList<>();
                                if (StringUtils.isNotBlank(detailImportData.getMaterialRange())) {
                                    List.of(detailImportData.getMaterialRange().split(",")).forEach(item -> setDimensionFields(item, materialSeriesRange::add, null));
                                }
                                if (MaterialScopeTabEnum.TAG.code.equals(activityItem.getMaterialTagType())) {
                                    activityItem.setMaterialTag(materialSeriesRange.stream().distinct().map(Long::valueOf).collect(Collectors.toList()));
                                } else if (MaterialScopeTabEnum.SKU.code.equals(activityItem.getMaterialTagType())) {
                                    activityItem.setMaterialRange(materialSeriesRange.stream().distinct().collect(Collectors.toList()));
                                } else {
                                    activityItem.setMaterialSeriesRange(materialSeriesRange.stream().distinct().collect(Collectors.toList()));
                                }
                            }
                            activityItem.setRatio(detailImportData.getRatio());
                            activityItem.setTaxRate(detailImportData.getTaxRate());
                            activityItem.setSalesForecast(detailImportData.getSalesForecast());
                            // The item amount is the sum of all its rows, which lets one item be
                            // spread over several store rows.
                            BigDecimal totalAmount = detailInfoList.stream()
                                    .map(ActivityImportData::getAmount)
                                    .reduce(BigDecimal.ZERO, BigDecimal::add);
                            // With tax-inclusive budgets, a total of 113 at rate 0.13 gives 113
                            // with tax and 113 / 1.13 = 100.00 without; otherwise a total of 100
                            // gives 100 without tax and 100 × 1.13 = 113.00 with tax. Both sides
                            // are rounded to 2 decimals HALF_UP.
                            if (StringUtils.equals(budgetIsHaveTax, "1")) {
                                activityItem.setAmountWithTax(totalAmount);
                                activityItem.setAmountWithoutTax(totalAmount.divide(BigDecimal.ONE.add(detailImportData.getTaxRate()), 2, RoundingMode.HALF_UP));
                            } else {
                                activityItem.setAmountWithoutTax(totalAmount);
                                activityItem.setAmountWithTax(totalAmount.multiply(BigDecimal.ONE.add(detailImportData.getTaxRate())).setScale(2, RoundingMode.HALF_UP));
                            }
                            // Month splits use the item dates and the two amounts just computed.
                            activityItem.setTsSplitByDate(distributeAmountByMonth(detailImportData.getActivityStartDate(), detailImportData.getActivityEndDate(), activityItem.getAmountWithTax(), activityItem.getAmountWithoutTax()));
                            // A ratio from the sheet wins; otherwise the ratio is total / forecast
                            // × 100, e.g. 50 / 1000 = 0.0500 → 5.00, and a missing or zero
                            // forecast gives 0.
                            if (ObjectUtil.isNotEmpty(detailImportData.getRatio())) {
                                activityItem.setEstimateRatio(detailImportData.getRatio());
                            } else {
                                activityItem.setEstimateRatio(activityItem.getSalesForecast() != null && activityItem.getSalesForecast().compareTo(BigDecimal.ZERO) != 0 ?
                                        totalAmount.divide(activityItem.getSalesForecast(), 4, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100)).setScale(2, RoundingMode.HALF_UP) : BigDecimal.ZERO);
                            }
                            ActivityItemStoreDTO itemStore = new ActivityItemStoreDTO();
                            // The channel name in the cell is replaced by the dictionary name when
                            // the dictionary knows the code.
                            if (StringUtils.isNotBlank(detailImportData.getStoreChannel())) {
                                setDimensionFields(detailImportData.getStoreChannel(), itemStore::setStoreChannel, itemStore::setStoreChannelName);
                                itemStore.setStoreChannelName(dictMap.getOrDefault("store_channel", new HashMap<>()).getOrDefault(itemStore.getStoreChannel(), itemStore.getStoreChannelName()));
                            }
                            if (StringUtils.isNotBlank(detailImportData.getStoreRetailAttribute())) {
                                itemStore.setStoreRetailAttribute(List.of(getDictEntity(detailImportData.getStoreRetailAttribute(), dictMap, "retail_attributes")));
                            }
                            if (StringUtils.isNotBlank(detailImportData.getStoreCityLevel())) {
                                itemStore.setStoreCityLevel(List.of(getDictEntity(detailImportData.getStoreCityLevel(), dictMap, "store_city_level")));
                            }
                            if (StringUtils.isNotBlank(detailImportData.getStoreAreaLevel())) {
                                itemStore.setStoreAreaLevel(List.of(getDictEntity(detailImportData.getStoreAreaLevel(), dictMap, "store_area_level")));
                            }
                            if (StringUtils.isNotBlank(detailImportData.getStoreLocationAttribute())) {
                                itemStore.setStoreLocationAttribute(List.of(getDictEntity(detailImportData.getStoreLocationAttribute(), dictMap, "store_location_attribute")));
                            }
                            itemStore.setStoresQty(detailImportData.getStoresQty());
                            // The store count becomes the number of distinct codes after splitting
                            // comma lists. When every row names a single store, each row also
                            // becomes its own store split carrying that row's amount, converted
                            // for tax the same way as the item total.
                            if (storeList.stream().anyMatch(StringUtils::isNotBlank)) {
                                List<String> storeCodes = storeList.stream()
                                        .map(item -> item.split(","))
                                        .flatMap(Arrays::stream)
                                        .distinct()
                                        .collect(Collectors.toList());
                                itemStore.setStoreList(storeCodes);
                                itemStore.setStoresQty(storeCodes.size());
                                if (storeList.stream().noneMatch(item -> item.contains(","))) {
                                    List<ActivityItemStoreDTO> storeSplitList = new ArrayList<>();
                                    detailInfoList.forEach(item -> {
                                        ActivityItemStoreDTO storeSplit = BeanUtil.copyProperties(itemStore, ActivityItemStoreDTO.class);
                                        storeSplit.setStoreList(List.of(item.getStoreCode()));
                                        if (StringUtils.equals(budgetIsHaveTax, "1")) {
                                            storeSplit.setAmountWithTax(item.getAmount());
                                            storeSplit.setAmountWithoutTax(item.getAmount().divide(BigDecimal.ONE.add(detailImportData.getTaxRate()), 2, RoundingMode.HALF_UP));
                                        } else {
                                            storeSplit.setAmountWithoutTax(item.getAmount());
                                            storeSplit.setAmountWithTax(item.getAmount().multiply(BigDecimal.ONE.add(detailImportData.getTaxRate())).setScale(2, RoundingMode.HALF_UP));
                                        }
                                        storeSplitList.add(storeSplit);
                                    });
                                    activityItem.setTsSplitByStoreList(storeSplitList);
                                }
                            } else {
                                // An item without stores gets an empty store split list, not null.
                                activityItem.setTsSplitByStoreList(new ArrayList<>());
                            }
                            activityItem.setStoreInfo(itemStore);
                            activityItemList.add(activityItem);
                        }
                    }
                    // Only the tax-inclusive apply amount is set here; items with no amount, such
                    // as those rejected by the store checks, are skipped in the sum.
                    if (CollUtil.isNotEmpty(activityItemList)) {
                        activityInfo.setApplyAmountWithTax(activityItemList.stream().map(ActivityItemDTO::getAmountWithTax).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add));
                    }
                    activityDTO.setActivityInfo(activityInfo);
                    activityDTO.setActivityItemList(activityItemList);
                } else {
                    // Reached when no usable project row, or more than one, matches the project
                    // code and expense type.
                    activityInfo.getMessageList().add(I18nUtil.getMessage("方案不可使用,或不存在"));
                    activityDTO.setActivityInfo(activityInfo);
                }
                log.debug("成功处理批次：{}", entry.getKey());
                } catch (Exception e) {
                    log.error("多线程解析数据异常:{} ", entry.getKey(), e);
                    // Any exception becomes a message on the DTO itself; toDealErrorFile writes
                    // such messages to every row of the activity.
                    activityDTO.getMessageList().add("解析数据异常, 请联系管理员! {" + e.getMessage() + "}");
                } finally {
                    importList.add(activityDTO);
                    downLatch.countDown();  // 每个任务完成时减少计数
                }
            });
        }
        // 等待所有异步任务完成
        try {
            // An interrupt while waiting is rethrown unchecked and ends up in the import's general
            // catch.
            downLatch.await();  // 等待所有任务完成
            log.info("数据解析完成，所有任务已完成");
        } catch (InterruptedException e) {
            log.error("多线程等待异常: ", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Pushes messages held at activity, activity-info and item level back onto the parsed rows
     * they came from, then lets toDealErrVo build the error workbook from all rows in row order.
     * It does nothing when no DTO carries a message, leaving resultVo unset.
     */
    private void toDealErrorFile(MultipartFile file, List<ActivityDTO> importList,
                                 List<ActivityImportData> importDataList, AtomicReference<ActivityBatchImportResultVO> resultVo, SheetData applySheetData, ActivityImportLog activityImportLog) {
        List<ActivityDTO> errorList = importList.stream()
                .filter(item -> CollUtil.isNotEmpty(item.getMessageList())
                        || CollUtil.isNotEmpty(item.getActivityInfo().getMessageList())
                        || CollUtil.isNotEmpty(item.getActivityItemList().stream().map(ActivityItemDTO::getMessageList).flatMap(Collection::stream).collect(Collectors.toList())))
                .collect(Collectors.toList());
        if (CollUtil.isNotEmpty(errorList)) {
            // Rows are keyed by raw row index, the same index stored in each DTO's rowIndexList;
            // duplicate indexes keep the first row.
            Map<Integer, ActivityImportData> importDataMapByRowIndex = importDataList.stream()
                    .collect(Collectors.toMap(ExcelRowObj::getRowIndex, Function.identity(), (v1, v2) -> v1));
            // 写入错误信息
            errorList.forEach(error -> {
                if (CollUtil.isNotEmpty(error.getMessageList())) {
                    error.getActivityInfo().getRowIndexList().forEach(index -> importDataMapByRowIndex.get(index)
                            .getMessageList().addAll(error.getMessageList()));
                }
                if (ObjectUtil.isNotEmpty(error.getActivityInfo()) && CollUtil.isNotEmpty(error.getActivityInfo().getMessageList())) {
                    error.getActivityInfo().getRowIndexList().forEach(index -> importDataMapByRowIndex.get(index)
                            .getMessageList().addAll(error.getActivityInfo().getMessageList()));
                }
                if (CollUtil.isNotEmpty(error.getActivityItemList())) {
                    error.getActivityItemList().forEach(item -> {
                        if (CollUtil.isNotEmpty(item.getMessageList())) {
                            item.getRowIndexList().forEach(index -> importDataMapByRowIndex.get(index)
                                    .getMessageList().addAll(item.getMessageList()));
                        }
                    });
                }
            });
            toDealErrVo(file, importDataMapByRowIndex.values().stream()
                    .sorted(Comparator.comparing(ExcelRowObj::getRowIndex))
                    .collect(Collectors.toList()), resultVo, applySheetData, activityImportLog);
        }
    }

    /**
     * Same as the list variant but takes messages already keyed by raw row index, as returned by
     * checkBudgetOccupy; an empty map leaves resultVo unset.
     */
    private void toDealErrorFile(MultipartFile file, Map<Integer, List<String>> errMap,
                                 List<ActivityImportData> importDataList, AtomicReference<ActivityBatchImportResultVO> resultVo, SheetData applySheetData, ActivityImportLog activityImportLog) {
        if (CollUtil.isNotEmpty(errMap)) {
            Map<Integer, ActivityImportData> importDataMapByRowIndex = importDataList.stream()
                    .collect(Collectors.toMap(ExcelRowObj::getRowIndex, Function.identity(), (v1, v2) -> v1));
            for (Map.Entry<Integer, List<String>> integerListEntry : errMap.entrySet()) {
                importDataMapByRowIndex.get(integerListEntry.getKey()).getMessageList().addAll(integerListEntry.getValue());
            }
            toDealErrVo(file, importDataMapByRowIndex.values().stream()
                    .sorted(Comparator.comparing(ExcelRowObj::getRowIndex))
                    .collect(Collectors.toList()), resultVo, applySheetData, activityImportLog);
        }
    }

    /**
     * Writes every guideline warning to each of its rows, turning "<br/>" separators into "、" so
     * the cell holds one line.
     */
    private void toDealGuidelineFile(MultipartFile file, List<ActivityCheckWarnVO> warnList,
                                     List<ActivityImportData> importDataList, AtomicReference<ActivityBatchImportResultVO> resultVo, SheetData applySheetData, ActivityImportLog activityImportLog) {
        if (CollUtil.isNotEmpty(warnList)) {
            Map<Integer, ActivityImportData> importDataMapByRowIndex = importDataList.stream()
                    .collect(Collectors.toMap(ExcelRowObj::getRowIndex, Function.identity(), (v1, v2) -> v1));
            warnList.forEach(error -> {
                error.getRowIndexList().forEach(index -> importDataMapByRowIndex.get(index)
                        .getMessageList().add(error.getErrMsg().replaceAll("<br/>", "、")));
            });
            toDealErrVo(file, importDataMapByRowIndex.values().stream()
                    .sorted(Comparator.comparing(ExcelRowObj::getRowIndex))
                    .collect(Collectors.toList()), resultVo, applySheetData, activityImportLog);
        }
    }

    /**
     * Builds a code/name pair from a "code/name" cell and prefers the dictionary name for the code
     * in the given category; a blank cell returns an empty pair.
     */
    private CodeNameDTO getDictEntity(String field, Map<String, Map<String, String>> dictMap, String categoryCode) {
        CodeNameDTO codeNameDTO = new CodeNameDTO();
        if (StringUtils.isNotBlank(field)) {
            setDimensionFields(field, codeNameDTO::setCode, codeNameDTO::setName);
            codeNameDTO.setName(dictMap.getOrDefault(categoryCode, new HashMap<>()).getOrDefault(codeNameDTO.getCode(), codeNameDTO.getName()));
        }
        return codeNameDTO;
    }

    //按照子活动开始结束时间拆分发生额
    public List<TsSplitByDateDTO> distributeAmountByMonth(LocalDate startDate, LocalDate endDate, BigDecimal totalTaxAmount, BigDecimal totalWithoutAmount) {
        // Splits the two amounts over calendar months in proportion to days, keyed "yyyyMM". For
        // example, 300 over 30 days (the last 10 of one month and the first 20 of the next) gives
        // a daily 10, so the first month gets 100.00 and the last gets the remaining 200.00.
        List<TsSplitByDateDTO> resultList = new ArrayList<>();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMM");

        // If the start date is after the end date, return an empty list
        if (startDate.isAfter(endDate)) {
            // A start after the end gives no months rather than negative day counts.
            return resultList;
        }

        // Calculate the total number of days between start and end date
        int totalDays = (int) (endDate.toEpochDay() - startDate.toEpochDay() + 1);

        // Calculate the daily amount for tax and without tax
        BigDecimal dailyTaxAmount = totalTaxAmount.divide(BigDecimal.valueOf(totalDays), 8, RoundingMode.HALF_UP);
        // Daily rates keep 8 decimals so rounding to 2 happens only on each month's total.
        BigDecimal dailyWithoutAmount = totalWithoutAmount.divide(BigDecimal.valueOf(totalDays), 8, RoundingMode.HALF_UP);

        LocalDate current = startDate;
        // 记录累计发生额
        BigDecimal accumulatedTaxAmount = BigDecimal.ZERO;
        BigDecimal accumulatedWithoutAmount = BigDecimal.ZERO;

        // 按月分配
        while (!current.isAfter(endDate)) {
            YearMonth currentMonth = YearMonth.of(current.getYear(), current.getMonth());
            // Days counted in this month run from the current day to the earlier of month end and
            // the overall end date, both inclusive.
            int effectiveDays = (int) (Math.min(endDate.toEpochDay(), currentMonth.atEndOfMonth().toEpochDay()) - current.toEpochDay() + 1);


            // 当前月的发生额
            BigDecimal monthTaxAmount;
            BigDecimal monthWithoutAmount;

            // 如果是最后一个月，补足减少误差
            if (currentMonth.equals(YearMonth.from(endDate))) {
                // The last month takes whatever the earlier rounded months left, so the month
                // amounts always add up exactly to the totals.
                monthTaxAmount = totalTaxAmount.subtract(accumulatedTaxAmount);
                monthWithoutAmount = totalWithoutAmount.subtract(accumulatedWithoutAmount);
            } else {
                // 否则按天数分配
                monthTaxAmount = dailyTaxAmount.multiply(BigDecimal.valueOf(effectiveDays)).setScale(2, RoundingMode.HALF_UP);
                monthWithoutAmount = dailyWithoutAmount.multiply(BigDecimal.valueOf(effectiveDays)).setScale(2, RoundingMode.HALF_UP);
                accumulatedTaxAmount = accumulatedTaxAmount.add(monthTaxAmount);
                accumulatedWithoutAmount = accumulatedWithoutAmount.add(monthWithoutAmount);
            }

            // 添加到结果列表
            resultList.add(new TsSplitByDateDTO(currentMonth.format(formatter), monthTaxAmount, monthWithoutAmount));

            // 移动到下一个月
            current = currentMonth.plusMonths(1).atDay(1);
        }

        return resultList;
    }


    /**
     * True only when both input dates lie within the range, both ends inclusive; an input period
     * that only overlaps the range is rejected.
     */
    public boolean areDatesInRange(LocalDate startDate, LocalDate endDate, LocalDate inputStartDate, LocalDate inputEndDate) {
        // 检查输入开始日期是否在 [startDate, endDate] 范围内
        boolean isStartInRange = (inputStartDate.isEqual(startDate) || inputStartDate.isAfter(startDate)) &&
                (inputStartDate.isEqual(endDate) || inputStartDate.isBefore(endDate));

        // 检查输入结尾日期是否在 [startDate, endDate] 范围内
        boolean isEndInRange = (inputEndDate.isEqual(startDate) || inputEndDate.isAfter(startDate)) &&
                (inputEndDate.isEqual(endDate) || inputEndDate.isBefore(endDate));
        return isStartInRange && isEndInRange;
    }


    /**
     * Splits "code/name" at the separator: "C1/Tea/Green" sets code "C1" and name "Tea/Green",
     * "C1" sets code "C1" and an empty name, and "" sets both to empty. Null or whitespace-only
     * input sets nothing; a null name setter means only the code is wanted.
     */
    private void setDimensionFields(String field, Consumer<String> setCode, Consumer<String> setName) {
        if (StringUtils.isNotBlank(field)) {
            String[] parts = field.split(SEPARATOR);
            if (parts.length >= 2) {
                setCode.accept(parts[0]);
                if (Objects.nonNull(setName)) {
                    setName.accept(String.join(SEPARATOR, Arrays.copyOfRange(parts, 1, parts.length)));
                }
            } else {
                setCode.accept(parts[0]);
                if (Objects.nonNull(setName)) {
                    setName.accept("");
                }
            }
        } else if (Objects.nonNull(field) && StringUtils.equals(field, "")) {
            setCode.accept("");
            if (Objects.nonNull(setName)) {
                setName.accept("");
            }
        }
    }


    /**
     * If any row carries messages, writes them into a copy of the upload, uploads it, records the
     * error text and file URL on the import log, saves the log and stores a failed result in
     * resultVo. Rows are shown 1-based (raw index plus one) and messages are joined with "、" per
     * row and "；" between rows.
     */
    private void toDealErrVo(MultipartFile file, List<ActivityImportData> list,
                             AtomicReference<ActivityBatchImportResultVO> resultVo, SheetData applySheetData, ActivityImportLog activityImportLog) {
        List<ActivityImportData> errorList = list.stream().filter(item -> CollUtil.isNotEmpty(item.getMessageList())).collect(Collectors.toList());
        String errMsg = errorList.stream().map(item -> MessageFormat.format(I18nUtil.getMessage("第{0}行:"), item.getRowIndex() + 1) + CollUtil.join(item.getMessageList(), "、")).collect(Collectors.joining("；"));
        if (StringUtils.isNotBlank(errMsg)) {
            AttachmentFileVO fileVO = uploadFile(writeErrorMsgToErrMsg(list, applySheetData, file)).get(0);
            activityImportLog.setErrorMsg(errMsg);
            activityImportLog.setExcelErrorUrl(fileVO.getFileUrl());
            Map<Integer, List<String>> collect = errorList.stream().collect(
                    Collectors.toMap(item -> item.getRowIndex() + 1, ActivityImportData::getMessageList, (v1, v2) -> {
                        v1.addAll(v2);
                        return v1;
                    }));
            resultVo.set(new ActivityBatchImportResultVO(Boolean.FALSE, null, fileVO.getId(), null, "上传失败!", collect));
            // 保存失败日志
            activityImportLogServiceImpl.insert(activityImportLog);
        }
    }

    /**
     * Reopens the original upload as a template and lets ErrorMsgWriteHandler write one joined
     * message string per row into the application sheet, in the order of importDataList. For
     * example, "plan.xlsx" becomes "plan-错误信息.xlsx"; any failure becomes a RuntimeException.
     */
    private MultipartFile writeErrorMsgToErrMsg(List<ActivityImportData> importDataList, SheetData applySheetData, MultipartFile file) {
        try (
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                InputStream inputStream = file.getInputStream();
                ExcelWriter excelWriter = EasyExcel.write(outputStream)
                        .withTemplate(inputStream)
                        .inMemory(Boolean.TRUE)
                        .build()
        ) {
            // 确保 errorMessages 不为空
            List<String> errorMessages = importDataList.stream()
                    .filter(Objects::nonNull)
                    .map(item -> String.join("、", Optional.ofNullable(item.getMessageList()).orElse(Collections.emptyList())))
                    .collect(Collectors.toList());

            // 将错误信息写入活动申请sheet
            WriteSheet errorSheet = EasyExcel.writerSheet(ACTIVITY_APPLY_SHEET_NAME)
                    .registerWriteHandler(new ErrorMsgWriteHandler(applySheetData, errorMessages))
                    .useDefaultStyle(Boolean.FALSE)
                    .build();
            // Filling an empty list writes no data but triggers the sheet handler that writes the
            // error messages.
            excelWriter.fill(new ArrayList<>(), errorSheet);

            // 完成写入
            excelWriter.finish();

            // 生成新的文件名
            int dotIndex = Objects.requireNonNull(file.getOriginalFilename()).lastIndexOf(".");
            // A name without a dot keeps the whole name and gets no extension.
            String baseName = dotIndex != -1 ? file.getOriginalFilename().substring(0, dotIndex) : file.getOriginalFilename();
            String extension = dotIndex != -1 ? file.getOriginalFilename().substring(dotIndex) : "";
            String newFilename = baseName + "-错误信息" + extension;

            // 创建新的 MultipartFile
            return new MockMultipartFile(
                    newFilename,
                    newFilename,
                    file.getContentType(),
                    new ByteArrayInputStream(outputStream.toByteArray())
            );
        } catch (Exception e) {
            log.error("写出错误文件异常, 文件名: {}, 错误: {}", file.getOriginalFilename(), e.getMessage(), e);
            throw new RuntimeException("生成错误文件失败", e);
        }
    }

    /**
     * Uploads one file to the "activity" category; callers use only the first returned entry.
     */
    private List<AttachmentFileVO> uploadFile(MultipartFile file) {
        return FeignUtil.data(sysClient.uploadFile(0, null, "activity", new MultipartFile[]{file}));

    }

    /**
     * Loads only the material data the items need into the given maps. Series data is fetched,
     * grouped by level and then by code, only when some item uses a type other than ALL, TAG or
     * SKU; tags and products are fetched only for ids and codes actually used. Series codes must
     * be unique within a level, since that toMap has no merge function.
     */
    public void processMaterialData(
            List<ActivityItemDTO> itemDTOList,
            Map<String, Map<String, MaterialSeriesVO>> materialSeriesScopeMap,
            Map<Long, TagVO> tagMap,
            Map<String, MaterialVO> materialMap) {
        List<String> list = Arrays.asList(MaterialScopeTabEnum.ALL.code, MaterialScopeTabEnum.TAG.code, MaterialScopeTabEnum.SKU.code);
        List<String> typeList = itemDTOList.stream().map(ActivityItemDTO::getMaterialTagType).distinct().filter(item -> !list.contains(item)).collect(Collectors.toList());
        if (CollUtil.isNotEmpty(typeList)) {
            materialSeriesScopeMap.putAll(FeignUtil.<List<MaterialSeriesVO>>data(materialSeriesClient.getParentDataByCodeAndLevel(null, null)).stream()
                    .collect(Collectors.groupingBy(item -> item.getLevel().toString(), Collectors.collectingAndThen(Collectors.toList(), list1 -> list1.stream()
                            .collect(Collectors.toMap(MaterialSeriesVO::getCode, Function.identity()))
                    ))));
        }
        List<Long> materialTags = itemDTOList.stream()
                .filter(item -> CollUtil.isNotEmpty(item.getMaterialTag()))
                .flatMap(i -> i.getMaterialTag().stream())
                .distinct()
                .collect(Collectors.toList());
        List<String> materialRanges = itemDTOList.stream()
                .filter(item -> CollUtil.isNotEmpty(item.getMaterialRange()))
                .flatMap(h -> h.getMaterialRange().stream())
                .distinct()
                .collect(Collectors.toList());
        if (CollUtil.isNotEmpty(materialTags)) {
            MaterialTagScopeVO tagData = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO(materialTags, null)));
            if (Objects.nonNull(tagData)) {
                // Only company tags are loaded into the map, so tag ids typed from the
                // personal-tag list are not found here.
                tagMap.putAll(tagData.getCompanyTagList().stream().collect(Collectors.toMap(BaseVO::getId, Function.identity(), (v1, v2) -> v1)));
            }
        }
        if (CollUtil.isNotEmpty(materialRanges)) {
            MaterialQueryDTO queryDTO = new MaterialQueryDTO();
            queryDTO.nonPagination();
            queryDTO.setMaterialCodeList(materialRanges);
            materialMap.putAll(FeignUtil.<PageResult<MaterialVO>>data(materialRelatedClient.materialList(queryDTO)).getDatas().stream().collect(Collectors.toMap(MaterialVO::getMaterialCode, Function.identity(), (v1, v2) -> v1)));
        }
    }

    /**
     * Loads payment definitions for the given codes in one unpaged query.
     */
    private List<DcPaymentDto> getDcPaymentDtos(List<String> paymentCodes) {
        DcPaymentDto dcPaymentDto = new DcPaymentDto();
        dcPaymentDto.nonPagination();
        dcPaymentDto.setPaymentCodes(paymentCodes);
        return FeignUtil.data(paymentRelatedClient.query(dcPaymentDto));
    }

    /**
     * All enabled products, unpaged, for the single-product lookup sheet.
     */
    private List<MaterialVO> getMaterialData() {
        MaterialQueryDTO materialQueryDTO = new MaterialQueryDTO();
        materialQueryDTO.nonPagination();
        materialQueryDTO.setStatus(BaseStatus.ENABLED);
        return FeignUtil.<PageResult<MaterialVO>>data(materialRelatedClient.materialList(materialQueryDTO)).getDatas();
    }

    /**
     * An empty query DTO leaves the tag scope unfiltered; the result feeds both company and
     * personal tag rows.
     */
    private MaterialTagScopeVO getMaterialTag() {
        MaterialTagScopeDTO materialTagScopeDTO = new MaterialTagScopeDTO();
        return FeignUtil.data(materialRelatedClient.selectMaterialTagScope(materialTagScopeDTO));
    }

    private List<MaterialSeriesVO> getMaterialSeries() {
        SeriesQueryDTO seriesQueryDTO = new SeriesQueryDTO();
        return FeignUtil.data(materialSeriesClient.query(seriesQueryDTO));
    }

    /**
     * Chain ordering is requested; with a null code list the query is not narrowed to any codes.
     */
    private List<HierarchyVO> getHierarchyData(List<String> hierarchyCodes) {
        HierarchyQueryDTO hierarchyQueryDTO = new HierarchyQueryDTO();
        hierarchyQueryDTO.setIsChainOrder(Boolean.TRUE);
        hierarchyQueryDTO.setHierarchyCodes(hierarchyCodes);
        return FeignUtil.data(customerRelatedClient.queryHierarchyList(hierarchyQueryDTO));
    }


    public List<ShipVO> getShipList(List<String> shipCodes) {
        ShipQueryDTO shipQueryDTO = new ShipQueryDTO();
        shipQueryDTO.setStatus(BaseStatus.ENABLED);
        shipQueryDTO.setShipToCodes(shipCodes);
        shipQueryDTO.nonPagination();
        return FeignUtil.<PageResult<ShipVO>>data(customerRelatedClient.queryShipList(shipQueryDTO)).getDatas();
    }

    private List<VendorVO> getVendorData(List<String> codes) {
        VendorDTO vendorDTO = new VendorDTO();
        vendorDTO.setVendorCodes(codes);
        vendorDTO.setStatus(BaseStatus.ENABLED);
        vendorDTO.nonPagination();
        return FeignUtil.<PageResult<VendorVO>>data(customerRelatedClient.queryVendorList(vendorDTO)).getDatas();
    }

    /**
     * Customers are limited to the user's hierarchy chain codes; a user without any gets an empty
     * list and no customer query is sent.
     */
    private List<CustomerVO> getSoldToData(List<String> soldCodes) {
        List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(List.of("1902"), this.getTokenUser().getUserId()).getData();
        if (CollUtil.isEmpty(hierarchyChainCodes)) {
            return Collections.emptyList();
        }
        CustomerQueryDTO customerQueryDTO = new CustomerQueryDTO();
        customerQueryDTO.setSoldToCodeList(soldCodes);
        customerQueryDTO.setStatus(BaseStatus.ENABLED);
        customerQueryDTO.setHierarchyChainCodes(hierarchyChainCodes);
        customerQueryDTO.nonPagination();
        return FeignUtil.data(customerRelatedClient.queryCustomer(customerQueryDTO));
    }

    /**
     * Codes narrow the query only when some are given; null or empty means no code filter.
     */
    private List<ActivityMetadataVO> getAccountGroupData(List<String> codes) {
        AccountGroupDataQueryDTO dto = new AccountGroupDataQueryDTO();
        if (CollUtil.isNotEmpty(codes)) {
            dto.setAccountGroupCodes(codes);
        }
        return FeignUtil.data(customerRelatedClient.accountGroupData(dto));
    }

    @NotNull
    private SheetData getProjectSheetData(List<ActivityCanUseProjectVO> projectInfos, ActivityImportSheetEnum sheetEnum) {
        List<List<Object>> contentList = new ArrayList<>();
        if (CollUtil.isNotEmpty(projectInfos)) {
            Map<String, ExpenseVO> expenseMap = FeignUtil.data(expenseRelatedClient.getExpenseVoMap(projectInfos.stream().map(ActivityCanUseProjectVO::getExpenseTypeCode).collect(Collectors.toList())));
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            projectInfos.forEach(item -> {
                ExpenseVO level1 = expenseMap.getOrDefault(item.getExpenseTypeCode(), new ExpenseVO());
                ExpenseVO level2 = level1.getChildImportUse();
                ExpenseVO level3 = level2.getChildImportUse();
                contentList.add(List.of(
                        businessZoneProperties.getBuNameMap().get(item.getBusinessZoneId()),
                        item.getProjectCode() + SEPARATOR + item.getProjectName(),
                        item.getStartDate() + "-" + item.getEndDate(),
                        item.getApplyEndDate().format(dateTimeFormatter),
                        level1.getExpenseName(),
                        level2.getExpenseName(),
                        level3.getExpenseCode() + SEPARATOR + level3.getExpenseName())
                );
            });
        }
        return getSheetData(sheetEnum.getSheetNameList().get(0),
                List.of("业务单元", "项目方案编码/名称", "项目起止时间", "活动申请截止时间", "费用大类名称", "费用类别名称", "费用科目"),
                contentList);
    }

    /**
     * Expense types usable for activities at level 3 for the given codes.
     */
    public List<ExpenseVO> getExpenseVO(List<String> expenseCodes) {
        return FeignUtil.data(expenseRelatedClient.getExpenseTypeByActivityTypeAndLevel("ACTIVITY", expenseCodes, null, 3));
    }

    /**
     * One row per expense type and mechanism pair; a mechanism code missing from the configured
     * mechanisms is shown as "code/null".
     */
    public SheetData getActivityMechanismSheet(List<ExpenseVO> expenseCodes, ActivityImportSheetEnum sheetEnum) {
        List<List<Object>> objectList = new ArrayList<>();

        Map<String, String> activityMechanismMap = settingService.getActivityMechanism().stream()
                .collect(Collectors.toMap(DataSupportMechanismVO::getActivityMechanismCode,
                        DataSupportMechanismVO::getActivityMechanismName, (v1, v2) -> v1));
        if (CollUtil.isNotEmpty(expenseCodes)) {
            expenseCodes.forEach(item -> {
                if (CollUtil.isNotEmpty(item.getActivityMechanismCode())) {
                    item.getActivityMechanismCode().forEach(code -> {
                        objectList.add(new ArrayList<>(List.of(item.getExpenseName(), code + SEPARATOR + activityMechanismMap.get(code))));
                    });
                }
            });
        }
        return getSheetData(sheetEnum.getSheetNameList().get(0), List.of("费用科目", "活动形式编码/名称"), objectList);
    }

    /**
     * Company tags are listed before personal tags, each as "id/name", on the second sheet name of
     * the enum.
     */
    public SheetData getMaterialTagSheet(MaterialTagScopeVO materialTag, ActivityImportSheetEnum sheetEnum) {
        List<List<Object>> contentList = new ArrayList<>();
        if (CollUtil.isNotEmpty(materialTag.getCompanyTagList())) {
            contentList.addAll(materialTag.getCompanyTagList().stream().map(item -> {
                List<Object> objects = new ArrayList<>();
                objects.add(MaterialTagEnum.COMPANY_TAG.name);
                objects.add(item.getId() + SEPARATOR + item.getTagName());
                return objects;
            }).collect(Collectors.toList()));
        }
        if (CollUtil.isNotEmpty(materialTag.getPersonalTagList())) {
            contentList.addAll(materialTag.getPersonalTagList().stream().map(item -> {
                List<Object> objects = new ArrayList<>();
                objects.add(MaterialTagEnum.PERSONAL_TAG.name);
                objects.add(item.getId() + SEPARATOR + item.getTagName());
                return objects;
            }).collect(Collectors.toList()));
        }
        return getSheetData(sheetEnum.getSheetNameList().get(1), List.of("标签类型", "标签名称"), contentList);
    }

    /**
     * Headers are the hierarchy level names from the dictionary without key "-1". Only nodes at
     * the deepest level are walked up through parent code plus business zone until level 0 or a
     * missing parent, then reversed root-first; a level-3 leaf gives [L1, L2, L3]. Paths of
     * shallower branches do not appear, and duplicate paths are dropped.
     */
    public SheetData getHierarchySheet(List<HierarchyVO> hierarchyData, ActivityImportSheetEnum sheetEnum) {
        List<List<Object>> contentList = new ArrayList<>();
        List<String> hierarchyLevel = dictUtil.getValueNameMap("level_alias_hierarchy").entrySet().stream()
                .filter(item -> !"-1".equals(item.getKey()))
                .map(Map.Entry::getValue)
                .collect(Collectors.toList());

        if (CollUtil.isNotEmpty(hierarchyData)) {
            Map<String, HierarchyVO> hierarchyCodeMap = hierarchyData.stream().collect(Collectors.toMap(
                    item -> item.getHierarchyCode() + Constants.CODE_NAME_SEPARATOR + item.getBusinessZoneId(),
                    Function.identity(), (v1, v2) -> v1));
            final int maxLevel = hierarchyData.stream().mapToInt(HierarchyVO::getLevel).max().orElse(1);

            Function<HierarchyVO, List<Object>> getHierarchyPath = (vo) -> {
                List<Object> path = new ArrayList<>();
                HierarchyVO current = vo;
                while (current != null && !ObjectUtil.equals(current.getLevel(), 0)) {
                    path.add(current.getHierarchyCode() + SEPARATOR + current.getHierarchyName());
                    current = hierarchyCodeMap.get(current.getParentCode() + Constants.CODE_NAME_SEPARATOR + current.getBusinessZoneId());
                }
                return path;
            };

            hierarchyData.stream()
                    .filter(item -> item.getLevel() == maxLevel)
                    .forEach(item -> {
                        List<Object> hierarchyPath = getHierarchyPath.apply(item);
                        contentList.add(ListUtil.reverse(hierarchyPath));
                    });
        }
        return getSheetData(sheetEnum.getSheetNameList().get(0), hierarchyLevel,
                contentList.stream().distinct().collect(Collectors.toList()));
    }

    /**
     * Headers come in code/name pairs per dictionary level. Each deepest node is walked up by
     * parent code, adding name then code; reversing turns [n2, c2, n1, c1] into [c1, n1, c2, n2],
     * matching the header order. Parents are looked up by code alone, unlike the hierarchy sheet.
     */
    public SheetData getMaterialSeriesSheet(List<MaterialSeriesVO> materialSeries, ActivityImportSheetEnum sheetEnum) {
        List<List<Object>> contentList = new ArrayList<>();
        List<String> materialSeriesLevel = dictUtil.getValueNameMap("level_material_series").entrySet().stream()
                .filter(item -> !"-1".equals(item.getKey()))
                .map(item -> List.of(item.getValue() + "编码", item.getValue() + "名称"))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        if (CollUtil.isNotEmpty(materialSeries)) {
            Map<String, MaterialSeriesVO> materialSeriesMap = materialSeries.stream()
                    .collect(Collectors.toMap(MaterialSeriesVO::getCode, Function.identity(), (v1, v2) -> v1));
            final int maxLevel = materialSeries.stream().mapToInt(MaterialSeriesVO::getLevel).max().orElse(1);

            Function<MaterialSeriesVO, List<Object>> getMaterialSeriesPath = (vo) -> {
                List<Object> path = new ArrayList<>();
                MaterialSeriesVO current = vo;
                while (current != null && !ObjectUtil.equals(current.getLevel(), 0)) {
                    path.add(current.getName());
                    path.add(current.getCode());
                    current = materialSeriesMap.get(current.getParentCode());
                }
                return path;
            };

            materialSeries.stream()
                    .filter(item -> item.getLevel() == maxLevel)
                    .forEach(item -> {
                        List<Object> hierarchyPath = getMaterialSeriesPath.apply(item);
                        contentList.add(ListUtil.reverse(hierarchyPath));
                    });
        }
        return getSheetData(sheetEnum.getSheetNameList().get(0), materialSeriesLevel,
                contentList.stream().distinct().collect(Collectors.toList()));
    }

    /**
     * Builds a plain lookup sheet: each header string is its own code, name and field, width 25,
     * sorted in list order from 0; rows pre-filled equal the content size, and the sheet is left
     * without protection.
     */
    @NotNull
    private SheetData getSheetData(String sheetName, List<String> headerList, List<List<Object>> contentList) {
        SheetData sheetData = new SheetData();
        sheetData.setSheetName(sheetName);
        AtomicInteger sort = new AtomicInteger();
        sheetData.setHeaders(headerList.stream()
                .map(item -> HeaderObj.builder()
                        .objectField(item)
                        .templateSheetName(sheetData.getSheetName())
                        .code(item)
                        .name(item)
                        .width(25)
                        .sortId(sort.getAndIncrement())
                        .build())
                .collect(Collectors.toList()));
        sheetData.setContentList(contentList);
        sheetData.setPrefillRowCount(contentList.size());
        sheetData.setProtectSheetPassword(null);
        return sheetData;
    }

}

/*
 * Generates the project batch-import Excel templates and imports filled workbooks back into
 * project data. Template export loads the template and header config, then submits one pool task
 * per header that maps to a ProjectImportSheetEnum value. Each task builds a lookup sheet or fills
 * that header's dropdown options, and a CountDownLatch makes the export wait for all of them
 * before the sheets are written in enum order. The two imports each run on their own single-thread
 * executor, report progress over the SseEmitter keyed by uploadVersionCode, and parse rows into
 * ProjectFullDTO trees that are checked against remote lookups. At each checkpoint, errors are
 * written into a copy of the uploaded workbook, which is uploaded and logged, and the run stops.
 * The main import saves inside a programmatic transaction and can pause on a Redis flag that
 * updateBatchImportWarnFlag sets once the user confirms a weak budget warning.
 */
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
import com.renrelin.sip.common.sse.SseEmitterManagerProvider;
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
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import com.renrelin.sip.tpm.activity.domain.activity.excel.data.ProjectSplitImportData;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDTO;
import java.time.format.DateTimeFormatter;
import java.util.Optional;
import java.util.function.Function;
import cn.hutool.core.date.DateUtil;
import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.exception.ExcelCommonException;
import com.renrelin.excel.data.ExcelRowObj;
import com.renrelin.excel.read.DataWithHeaderListener;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.sys.vo.AttachmentFileVO;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityImportLog;
import com.renrelin.sip.tpm.activity.vo.MaterialSeriesScopeRangeVO;
import com.renrelin.sip.tpm.activity.vo.ProjectBatchImportResultVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitMonthVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitVO;
import com.renrelin.sip.tpm.activity.vo.ProjectMaterialVO;
import com.renrelin.sip.tpm.activity.vo.ProjectTagVO;
import com.renrelin.sip.utils.JsonFormatUtil;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.TypeMismatchException;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import com.alibaba.fastjson.JSON;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.dataCenter.dto.StoreQueryDTO;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.model.BaseVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.activity.excel.data.ProjectImportData;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchySplit;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectRange;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectSpecialFundEntity;
import com.renrelin.sip.tpm.activity.dto.ProjectRangeDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityBatchImportResultVO;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsControlVerifyVO;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionsControlVO;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import org.apache.ibatis.session.SqlSession;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import com.renrelin.sip.tpm.activity.dto.DimensionWithoutTimeDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectInfoDTO;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.tpm.activity.domain.activity.excel.data.ExcelMessageObj;
import cn.hutool.core.lang.TypeReference;
import cn.hutool.json.JSONUtil;
import com.renrelin.sip.tpm.activity.enums.ProjectInfoParamsTypeEnum;
import cn.hutool.core.collection.ListUtil;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.builder.ExcelWriterSheetBuilder;
import com.renrelin.excel.write.ErrorMsgWriteHandler;
import com.renrelin.sip.dataCenter.dto.AccountGroupDataQueryDTO;
import com.renrelin.sip.dataCenter.dto.CustomerQueryDTO;
import com.renrelin.sip.dataCenter.dto.HierarchyQueryDTO;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.enums.MaterialTagEnum;
import com.renrelin.sip.enums.BaseStatus;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.function.Consumer;
import org.springframework.mock.web.MockMultipartFile;
import org.jetbrains.annotations.NotNull;

@Slf4j
@Service
public class ProjectBatchImportServiceImpl implements TokenService {

    /**
     * Dictionary lookups returned as value-to-name maps; they supply both the dropdown sheets in
     * the template and the code sets used to check imported values.
     */
    @Resource
    private DictUtil dictUtil;

    @Resource
    private SysClient sysClient;

    @Resource
    private ExcelClient excelClient;

    /**
     * Shared Spring pool used for the template sheet tasks, for the per-project parsing in
     * analyzeImportData and for the per-project checks in checkData; each of those callers waits
     * on its own latch.
     */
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

    /**
     * Persists the parsed projects inside the transaction opened by importToExcel, filling the
     * entity lists that the caller passes in.
     */
    @Resource
    private ProjectService projectService;

    /**
     * Holds the SseEmitter for each uploadVersionCode; the import tasks push progress through it,
     * and checkSubscribe tells them whether the client is still listening.
     */
    @Resource
    private SseEmitterManagerProvider sseEmitterManager;

    /**
     * Used for programmatic transactions, so the background import thread can begin a transaction,
     * roll it back on any early return and commit only at the end.
     */
    @Resource
    private PlatformTransactionManager transactionManager;

    /**
     * Stores the import log entry, but only when a run produced an error workbook.
     */
    @Resource
    private ActivityImportLogServiceImpl activityImportLogServiceImpl;

    /**
     * Opens a session at the start of importToExcel; the task's finally block closes it.
     */
    @Resource
    private SqlSessionFactory sqlSessionFactory;

    /**
     * Under the uploadVersionCode key it holds the user's "true"/"false" answer to a weak budget
     * warning; the import deletes that key when it ends.
     */
    @Resource
    private RedisUtils redisUtils;

    /**
     * Starts one approval workflow per saved project after the import transaction has committed.
     */
    @Resource
    private WorkflowUtil workflowUtil;

    /**
     * Name of the main sheet, which carries the project rows; it is also the key used to load that
     * sheet's header config, and the reader and the error writer use it too.
     */
    public static String PROJECT_APPLY_SHEET_NAME = "基本信息";

    /**
     * Template code for the main project import workbook.
     */
    public static String PROJECT_APPLY = "project_apply";

    /**
     * Template code for the split import workbook.
     */
    public static String PROJECT_SPLIT = "project_split";

    /**
     * Name of the split sheet; like the main sheet name, it is used both to look up headers and to
     * read the uploaded file.
     */
    public static String PROJECT_SPLIT_SHEET_NAME = "拆分信息";

    /**
     * Password applied only to the editable main or split sheet; the generated lookup sheets are
     * written with no protection.
     */
    @Value("${excel-password.budgetImport:123456}")
    private String protectSheetPassword;

    /**
     * 生成模板
     *
     * @param response   HttpServletResponse
     * @param budgetYear 预算年
     */
    public void exportToExcel(HttpServletResponse response, final String budgetYear) {
        // Each debug log below reports the time elapsed since this point, so the numbers grow
        // across the steps.
        long startTime = System.currentTimeMillis();
        /** 方案模板信息 */
        WorkBookData workBookData = FeignUtil.data(excelClient.selectExcelTemplate(PROJECT_APPLY));
        // The headers of the main sheet come from config; a header's objectField decides whether
        // it gets a lookup sheet or dropdown options.
        List<HeaderObj> headerObjs = FeignUtil.data(excelClient.selectExcelHeader(PROJECT_APPLY_SHEET_NAME));
        // Aborts with the message when the template or its headers are missing, before any pool
        // task is submitted.
        Asserts.fail(ObjectUtil.isEmpty(workBookData) || CollUtil.isEmpty(headerObjs), "模板配置异常,请联系管理员!");
        // Logs how long the template lookup took.
        log.debug("查询方案模板信息耗时：{}", System.currentTimeMillis() - startTime);
        //多个线程同时写入，需线程安全
        List<SheetData> sheetDataList = Collections.synchronizedList(new ArrayList<>());
        // Any failure while building or writing the workbook is logged and raised again as a
        // localized message through Asserts.fail.
        try {
            /** 查询方案费用字典数据 */
            List<ExpenseVO> expenseList = this.getExpenseVO(List.of());
            //存在sheet数据源的sheet数量
            long count = headerObjs.stream().map(item -> ProjectImportSheetEnum.getSheetData(item.getObjectField())).filter(ObjectUtil::isNotEmpty).count();
            // The latch count is the number of headers whose objectField maps to an enum value;
            // toDealSheetData applies the same test before it submits a task, so every task counts
            // down exactly once and await returns only after all of them have finished.
            final CountDownLatch downLatch = new CountDownLatch((int) count);
            // Each header is handled once; headers without an enum value submit nothing, and this
            // matches the latch count.
            for (HeaderObj headerObj : headerObjs) {
                // A null result means the header has no data source and toDealSheetData skips it.
                final ProjectImportSheetEnum sheetData = ProjectImportSheetEnum.getSheetData(headerObj.getObjectField());
                // Returns at once; the work runs on the pool and may add to sheetDataList or
                // change headerObj in place.
                this.toDealSheetData(budgetYear, headerObj, sheetData, sheetDataList, expenseList, downLatch);
            }
            //等待线程执行完毕
            downLatch.await();
            // From here on every worker has finished, so the headers already carry their dropdown
            // data and all lookup sheets are in the list.
            log.debug("多线程处理方案数据源sheet页耗时：{}", System.currentTimeMillis() - startTime);
            //写入基本信息sheet页
            SheetData applySheetData = new SheetData();
            // The main sheet reuses the same HeaderObj instances that the workers filled with
            // selector data, which is why it is built only after the await.
            applySheetData.setHeaders(headerObjs);
            applySheetData.setSheetName(PROJECT_APPLY_SHEET_NAME);
            // Pre-formats 2000 empty input rows so that dropdowns and formats apply to them.
            applySheetData.setPrefillRowCount(2000);
            // Only the input sheet is protected; the lookup sheets are left open.
            applySheetData.setProtectSheetPassword(protectSheetPassword);
            // Added last, but the sort below still places it by its enum sort id.
            sheetDataList.add(applySheetData);
            // Workers finish in any order, so the sheets are ordered by the sort id that
            // ProjectImportSheetEnum gives for each sheet name.
            workBookData.setSheetDataList(sheetDataList.stream().sorted(Comparator.comparing(item -> ProjectImportSheetEnum.getSortId(item.getSheetName()))).collect(Collectors.toList()));
            // Sets the download headers on the response before the workbook bytes are streamed.
            EasyExcelExportUtils.responseHandle(workBookData.getFileName(), response);
            // Writes every sheet straight into the servlet output stream.
            workBookData.createExcelWriter(response.getOutputStream());
            log.debug("写入方案sheet页耗时：{}", System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            // Worker failures do not reach this point, because they are caught inside the pool
            // tasks; only failures on this thread do.
            log.error("生成方案批量导入模板异常: ", e);
            // Turns the failure into a localized message for the client.
            Asserts.fail(I18nUtil.getMessage("生成方案批量导入模板异常: " + e.getMessage()));
        }
    }

    /**
     * Submits one pool task for a header whose enum value is not empty. The task either appends a
     * generated lookup sheet to the shared synchronized list or sets the header's own selectorData
     * options. The finally block always counts down the latch, so the caller's await still returns
     * when a case throws. Without an enum value nothing is submitted and the latch is not touched.
     */
    private void toDealSheetData(String budgetYear, HeaderObj headerObj, ProjectImportSheetEnum sheetData, List<SheetData> sheetDataList,
                                 List<ExpenseVO> expenseList, CountDownLatch downLatch) {
        //字典提取
        if (ObjectUtil.isNotEmpty(sheetData)) {
            // The task runs on the shared pool; sheetDataList is synchronized, but headerObj
            // belongs to this task alone.
            threadPoolTaskExecutor.execute(() -> {
                // A failure is caught below; the sheet or the options are then missing from the
                // workbook, and export goes on.
                try {
                    // Cases that build a sheet add it to sheetDataList; cases that build a
                    // dropdown write into headerObj.getSelectorData.
                    switch (sheetData) {
                        // Builds a sheet of budget rows for the whole budget year, with one column
                        // per budget title, so that users can pick a budget code that the import
                        // resolves again.
                        case BUDGET_CODE:
                            // Example: budgetYear "2024" gives the range 2024-01-01 to 2024-12-31,
                            // because Year.length is 366 and atDay(366) is the last day.
                            int yearInt = Integer.parseInt(budgetYear);
                            // First day of the year.
                            LocalDate startDate = Year.of(yearInt).atDay(1);
                            // Last day of the year, found from the year's length so that leap
                            // years are covered.
                            LocalDate endDate = Year.of(yearInt).atDay(Year.of(yearInt).length());
                            // Queries the budget titles and rows for this date range with a fixed
                            // code.
                            BudgetControlListQueryDTO budgetControlListQueryDTO = new BudgetControlListQueryDTO(
                                    startDate, endDate, "190102");
                            //预算表头
                            List<BudgetPageTitleVO> titleList = FeignUtil.data(budgetClient.budgetControlTitleList(budgetControlListQueryDTO));
                            //预算编码序号
                            AtomicInteger budgetCount = new AtomicInteger(1);
                            //预算行数据
                            List<BudgetControlData> dataList = ((PageResult<?>) FeignUtil.data(budgetClient.budgetControlList(budgetControlListQueryDTO)))
                                    .getDatas().stream().map(item -> {
                                // Copies each generic row into BudgetControlData so that
                                // getFieldValue can read its properties by name.
                                BudgetControlData data = BeanUtil.copyProperties(item, BudgetControlData.class);
                                // Codes run Budget-1, Budget-2 and so on, in row order; the import
                                // reads this sheet back and looks rows up by this code.
                                data.setBudgetCode("Budget-" + budgetCount.getAndIncrement());
                                return data;
                            }).collect(Collectors.toList());
                            // Two fixed leading columns, one column per title or child title, and
                            // two hidden columns that hold the dimension id maps.
                            List<HeaderObj> headerObjList = getBudgetHeaderObjList(titleList);
                            // One inner list per budget row, with cells in header order.
                            List<List<Object>> contentList = new ArrayList<>();
                            // Each row produces exactly one cell per header so the columns stay
                            // aligned.
                            dataList.forEach(data -> {
                                List<Object> contents = new ArrayList<>();
                                // Every header adds one cell to the row, and an empty string when
                                // data is missing.
                                headerObjList.forEach(budgetObj -> {
                                    //分级标题：分隔符前为分配时间，取对应时间段的数据
                                    if (budgetObj.getName().contains(Constants.TITLE_SEPARATOR)) {
                                        // A child header's name is built as parent key, separator,
                                        // child title; the part before the separator is the
                                        // allocation time that selects the period entry.
                                        String[] split = budgetObj.getName().split(Constants.TITLE_SEPARATOR);
                                        // The allocation time this column belongs to.
                                        String parentKey = split[0];
                                        // Finds the row's period entry for that allocation time;
                                        // the first match is used.
                                        BudgetControlTimeTsVO budgetControlTimeTsVO = data.getTsList().stream().filter(item -> StringUtils.equals(parentKey, item.getAllocationTime())).findFirst().orElse(null);
                                        // The row has no data for this period, so the cell is left
                                        // empty.
                                        if (budgetControlTimeTsVO == null) {
                                            contents.add("");
                                        } else {
                                            // The child key with the allocation-time text removed
                                            // gives the property name that is read from the period
                                            // entry.
                                            contents.add(this.getFieldValue(budgetControlTimeTsVO, budgetObj.getObjectField().replace(parentKey, "")));
                                        }
                                    } else {
                                        // Plain columns read the property named by objectField
                                        // straight from the row; an unknown property yields null.
                                        contents.add(this.getFieldValue(data, budgetObj.getObjectField()));
                                    }
                                });
                                // Adds the finished row after all header cells are filled.
                                contentList.add(contents);
                            });
                            //预算编码数据源
                            SheetData budgetSheetData = new SheetData();
                            // The budget sheet's name is the first entry of the enum's sheet name
                            // list.
                            budgetSheetData.setSheetName(sheetData.getSheetNameList().get(0));
                            // The generated headers, including the two hidden map columns.
                            budgetSheetData.setHeaders(headerObjList);
                            budgetSheetData.setContentList(contentList);
                            // Pre-fills exactly as many rows as there is data.
                            budgetSheetData.setPrefillRowCount(contentList.size());
                            // Left unprotected so that users can copy from it.
                            budgetSheetData.setProtectSheetPassword(null);
                            // The synchronized list allows concurrent adds from several workers.
                            sheetDataList.add(budgetSheetData);
                            break;
                        // Lists payment methods that are valid for the expense types, one
                        // "code<separator>name" cell per row; it is skipped when the expense list
                        // is empty.
                        case PAYMENT_METHOD:
                            // Also guards against a null expense list.
                            if (CollUtil.isNotEmpty(expenseList)) {
                                // Collects every expense code, so the payment query covers all
                                // expense types.
                                List<String> expenseCodes = expenseList.stream().map(ExpenseVO::getExpenseCode).collect(Collectors.toList());
                                // The payment methods valid for those expense types.
                                List<CommonVO> paymentMethodData = this.getPaymentMethodData(expenseCodes);
                                // A single column, whose cell text uses the same
                                // code-separator-name form that the import splits apart again.
                                sheetDataList.add(this.getSheetData(sheetData.getSheetNameList().get(0), List.of("核销方式编码/名称"), paymentMethodData.stream().map(item -> {
                                    List<Object> objects = new ArrayList<>();
                                    // Joins the code, the separator and the name into one cell.
                                    objects.add(item.getCode() + Constants.CODE_NAME_SEPARATOR + item.getName());
                                    return objects;
                                }).collect(Collectors.toList())));
                            }
                            break;
                        // Hierarchy lookup sheet built from all hierarchy data, with no
                        // user-authority filter.
                        case HIERARCHY:
                            // isAuth false, so no authority filter is applied.
                            List<HierarchyVO> hierarchyData = this.getHierarchyData(List.of(), false);
                            // getHierarchySheet lays out one column per level, one row per deepest
                            // node.
                            sheetDataList.add(this.getHierarchySheet(hierarchyData, sheetData));
                            break;
                        // This one enum value produces three sheets: material series (name index
                        // 0), tags (index 1) and products (index 2).
                        case MATERIAL_RANGE:
                            // Series nodes, later arranged into root-to-leaf paths.
                            List<MaterialSeriesVO> materialSeries = this.getMaterialSeries();
                            sheetDataList.add(this.getMaterialSeriesSheet(materialSeries, sheetData));

                            // Company and personal tags, each written as "id<separator>name".
                            MaterialTagScopeVO materialTag = this.getMaterialTag();
                            sheetDataList.add(this.getMaterialTagSheet(materialTag, sheetData));

                            // Only enabled materials, with no paging.
                            List<MaterialVO> materialData = this.getMaterialData();
                            // Product sheet with code and local name columns.
                            sheetDataList.add(this.getSheetData(sheetData.getSheetNameList().get(2), List.of("产品编码", "产品名称"), materialData.stream().map(item -> {
                                List<Object> objects = new ArrayList<>();
                                objects.add(item.getMaterialCode());
                                objects.add(item.getMaterialLocalName());
                                return objects;
                            }).collect(Collectors.toList())));
                            break;
                        // Channel lookup sheet with code and local name per channel.
                        case CHANNEL_RANGE:
                            // An empty ChannelQueryDTO requests all channels.
                            List<CodeNameVO> codeNames = FeignUtil.data(customerRelatedClient.queryChannel(new ChannelQueryDTO())).stream().map(item -> new CodeNameVO(item.getChannelCode(), item.getChannelLocalName())).collect(Collectors.toList());
                            sheetDataList.add(this.getSheetData(sheetData.getSheetNameList().get(0), List.of("渠道编码", "渠道名称"), codeNames.stream().map(item -> {
                                List<Object> objects = new ArrayList<>();
                                objects.add(item.getCode());
                                objects.add(item.getName());
                                return objects;
                            }).collect(Collectors.toList())));
                            break;
                        // Distributor types come from the dictionary as a two-column code/name
                        // sheet.
                        case DISTRIBUTOR_TYPE_RANGE:
                            // The dictionary's value-to-name map.
                            final Map<String, String> valueNameMap = dictUtil.getValueNameMap("distributor_type");
                            sheetDataList.add(this.getSheetData(sheetData.getSheetNameList().get(0), List.of("经销商分类编码", "经销商分类名称"),
                                    valueNameMap.entrySet().stream().map(item -> {
                                        List<Object> objects = new ArrayList<>();
                                        objects.add(item.getKey());
                                        objects.add(item.getValue());
                                        return objects;
                                    }).collect(Collectors.toList())));
                            break;
                        // An empty list leaves the code filter unset in getAccountGroupData, so
                        // all account groups are listed.
                        case ACCOUNT_GROUP_RANGE:
                            // Account groups, each with its code and name.
                            List<ActivityMetadataVO> accountGroupDataList = this.getAccountGroupData(List.of());
                            sheetDataList.add(this.getSheetData(sheetData.getSheetNameList().get(0), List.of("KA系统/平台编码", "KA系统/平台名称"), accountGroupDataList.stream().map(item -> {
                                List<Object> objects = new ArrayList<>();
                                objects.add(item.getAccountGroupCode());
                                objects.add(item.getAccountGroupName());
                                return objects;
                            }).collect(Collectors.toList())));
                            break;
                        // Sold-to lookup; getSoldToData returns an empty list when the current
                        // user has no hierarchy chain codes, which gives an empty sheet.
                        case SOLD_TO_RANGE:
                            // Enabled customers within the user's hierarchy chains.
                            List<CustomerVO> soldToData = this.getSoldToData(List.of());
                            sheetDataList.add(this.getSheetData(sheetData.getSheetNameList().get(0), List.of("经销商编码", "经销商名称"), soldToData.stream().map(item -> {
                                List<Object> objects = new ArrayList<>();
                                objects.add(item.getSoldToCode());
                                objects.add(item.getSoldToLocalName());
                                return objects;
                            }).collect(Collectors.toList())));
                            break;
                        // The four store attribute cases only differ in the dictionary type they
                        // load; setSheetDataList writes them all as code/name sheets.
                        case STORE_RETAIL_ATTRIBUTE_RANGE:
                            // Retail attribute dictionary entries.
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
                        // Business zones fill the header's dropdown instead of a sheet; each
                        // option pairs the zone id as text with the zone name.
                        case BUSINESS_ZONE_ID:
                            // Options collected in the order the service returns them.
                            List<CodeNameVO> codeNameVOList = new ArrayList<>();
                            // Each zone as returned by selectListAndChild(true).
                            List<BusinessZoneVO> businessZoneList = FeignUtil.data(sysClient.selectListAndChild(true));
                            // One option per zone.
                            for (BusinessZoneVO businessZoneVO : businessZoneList) {
                                String key = String.valueOf(businessZoneVO.getBusinessZoneId());
                                String value = businessZoneVO.getBusinessZoneName();
                                // The id is compared as a string, so the node with id 0 is the one
                                // left out.
                                if (!StringUtils.equals(key, "0")) {
                                    codeNameVOList.add(new CodeNameVO(key, value));
                                }
                            }
                            //业务区域下拉选项，排除ID为0的节点
                            headerObj.getSelectorData().setData(codeNameVOList);
                            break;
                        // Project themes fill the dropdown; an empty list is passed to the
                        // service.
                        case PROJECT_THEME:
                            // Theme list as returned by the service.
                            List<ProjectThemeVO> projectThemeList = FeignUtil.data(projectThemeClient.getList(List.of()));
                            headerObj.getSelectorData().setData(projectThemeList.stream().map(item -> new CodeNameVO(item.getCode(), item.getName())).collect(Collectors.toList()));
                            break;
                        // Tax rate options: the distinct payment methods of all expense types are
                        // looked up, each result's taxRateCode is a comma list that is split into
                        // single rates, and each rate is shown with its dictionary name or, when
                        // there is none, the code itself.
                        case TAX_RATE:
                            // Only expense types that have payment methods contribute codes.
                            final List<DcPaymentDto> data = this.getDcPaymentDtos(expenseList.stream().filter(item -> CollUtil.isNotEmpty(item.getPaymentMethodDto()))
                                    .flatMap(item -> item.getPaymentMethodDto().stream()).map(PaymentMethodVo::getPaymentMethod).distinct().collect(Collectors.toList()));
                            // Without payment data the dropdown stays as configured.
                            if (CollUtil.isNotEmpty(data)) {
                                // Maps each rate code to its display name.
                                Map<String, String> taxRateMap = dictUtil.getValueNameMap("tax_rate");
                                // Example: taxRateCode "a,b" yields two options, and distinct
                                // removes repeats across payment methods as far as CodeNameVO
                                // equality allows.
                                final List<CodeNameVO> collect = data.stream()
                                        .filter(item -> StringUtils.isNotBlank(item.getTaxRateCode()))
                                        .map(item -> item.getTaxRateCode().split(","))
                                        .flatMap(Arrays::stream).map(item -> new CodeNameVO(item, taxRateMap.getOrDefault(item, item))).distinct().collect(Collectors.toList());
                                // The dropdown lists exactly these rates.
                                headerObj.getSelectorData().setData(collect);
                            }
                            break;
                        // The expense type dropdown lists every expense as code and name.
                        case EXPENSE_TYPE:
                            // The expense types loaded once by the caller.
                            headerObj.getSelectorData().setData(expenseList.stream().map(item -> new CodeNameVO(item.getExpenseCode(), item.getExpenseName())).collect(Collectors.toList()));
                            break;
                        // Executive system and execution template both fill dropdowns from their
                        // dictionaries.
                        case EXECUTIVE_SYSTEM:
                            final Map<String, String> executiveSystemMap = dictUtil.getValueNameMap("executive_system");
                            headerObj.getSelectorData().setData(executiveSystemMap.entrySet().stream().map(item -> new CodeNameVO(item.getKey(), item.getValue())).collect(Collectors.toList()));
                            break;
                        case EXECUTION_TEMPLATE:
                            final Map<String, String> executionTemplateMap = dictUtil.getValueNameMap("execution_template");
                            headerObj.getSelectorData().setData(executionTemplateMap.entrySet().stream().map(item -> new CodeNameVO(item.getKey(), item.getValue())).collect(Collectors.toList()));
                            break;
                        // Both header kinds share one option list, taken from the material scope
                        // tabs.
                        case MATERIAL_TAG_TYPE:
                        case MATERIAL_TAG_TYPE_RANGE:
                            // The material scope tabs, as code and name.
                            final var materialScopeList = FeignUtil.data(materialSeriesClient.selectMaterialScopeTab());
                            headerObj.getSelectorData().setData(materialScopeList.stream().map(item -> new CodeNameVO(item.getCode(), item.getName())).collect(Collectors.toList()));
                            break;
                        // Dropdown of the hierarchy levels a project may require splitting down
                        // to.
                        case SPLIT_DOWN_TO_LEVEL:
                            final Map<String, String> projectHierarchyLevelMap = dictUtil.getValueNameMap("project_hierarchy_level");
                            headerObj.getSelectorData().setData(projectHierarchyLevelMap.entrySet().stream().map(item -> new CodeNameVO(item.getKey(), item.getValue())).collect(Collectors.toList()));
                            break;
                        // Both yes/no headers use the YesOrNo enum's codes and names.
                        case IS_SPECIAL_FUND:
                        case NEED_SPLIT_DOWN:
                            // One option per YesOrNo value.
                            headerObj.getSelectorData().setData(Arrays.stream(YesOrNo.values()).map(item -> new CodeNameVO(item.getCode(), item.getName())).collect(Collectors.toList()));
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    log.error("写入数据源异常: ", e);
                    // Raised inside the pool thread, so it does not reach exportToExcel; the
                    // workbook is produced without this sheet or these options.
                    Asserts.fail(e.getMessage());
                } finally {
                    // Always counts down, so the caller's await cannot wait forever on a failed
                    // task.
                    downLatch.countDown();
                }
            });
        }
    }






    // excel_template_config 项目拆分 表数据code


    public void exportSplitTemplate(HttpServletResponse response, ProjectFullDTO dto) {
        // Each debug log reports the time elapsed since this point.
        long lastTimeMillis = System.currentTimeMillis();
        //步骤1: 查询excelTemplateConfig配置templateCode对应的 数据
        WorkBookData workBookData = Optional.ofNullable(FeignUtil.data(excelClient.selectExcelTemplate(PROJECT_SPLIT))).orElse(null);
        // The split sheet's header config.
        List<HeaderObj> headerObjs = Optional.ofNullable(FeignUtil.data(excelClient.selectExcelHeader(PROJECT_SPLIT_SHEET_NAME))).orElse(null);
        // Aborts with the message when the split template or its headers are missing.
        Asserts.fail(ObjectUtil.isEmpty(workBookData) || CollUtil.isEmpty(headerObjs), "模板配置异常,请联系管理员!");
        log.debug("查询拆分模板信息耗时：{}", System.currentTimeMillis() - lastTimeMillis);
        //步骤2: 处理每个sheet页数据
        List<SheetData> sheetDataList = Collections.synchronizedList(new ArrayList<>());
        try {
            // The same enum filter that toDealSheetData applies, so the latch count matches the
            // tasks submitted.
            long taskNum = headerObjs.stream().map(headerObj -> ProjectImportSheetEnum.getSheetData(headerObj.getObjectField())).filter(ObjectUtil::isNotEmpty).count();
            // Counted down once by each submitted task.
            CountDownLatch downLatch = new CountDownLatch((int) taskNum);
            //将不同的sheet页数据放入多线程处理
            for (HeaderObj headerObj : headerObjs) {
                // Null when the header has no data source.
                ProjectImportSheetEnum sheetData = ProjectImportSheetEnum.getSheetData(headerObj.getObjectField());
                // No budget year and no expense list are passed here, unlike the main template.
                toDealSheetData(null, headerObj, sheetData, sheetDataList, null, downLatch);
            }
            // Waits until every lookup sheet and dropdown is ready.
            downLatch.await();
            log.debug("多线程处理拆分数据源sheet页耗时：{}", System.currentTimeMillis() - lastTimeMillis);
            //步骤3: 填充（拆分）数据，写入excel,导出
            SheetData applySheetData = new SheetData();
            // Same header instances the workers changed.
            applySheetData.setHeaders(headerObjs);
            applySheetData.setSheetName(PROJECT_SPLIT_SHEET_NAME);
            // Pre-formats 2000 empty rows for input.
            applySheetData.setPrefillRowCount(2000);
            // Only the split sheet is protected.
            applySheetData.setProtectSheetPassword(protectSheetPassword);
            // Typed rows that pre-fill the split sheet from the project's current items and
            // splits.
            List<ProjectSplitImportData> contents = new ArrayList<>();
            // 组装拆分数据
            Map<String, ExpenseVO> expenseCodeName = getExpenseVO(List.of()).stream()
                    .collect(Collectors.toMap(ExpenseVO::getExpenseCode, Function.identity(), (l, r) -> l));
            // Maps a scope tab code to "code<separator>name", the display form the import parses
            // back; on a duplicate code the first entry wins.
            Map<String, String> materialScopeTab = FeignUtil.data(materialSeriesClient.selectMaterialScopeTab())
                    .stream().collect(Collectors.toMap(CommonVO::getCode, commonVO -> commonVO.getCode() + Constants.CODE_NAME_SEPARATOR + commonVO.getName(), (l, r) -> l));
            // 是否含税
            String isHaveTax = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
            // Date cells are written as yyyy-MM-dd text.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            // Items of the project being edited, as sent by the client.
            List<ProjectItemDTO> itemList = dto.getItemDto();
            // The project-level tag type, used when an item has none.
            String projectMaterialTagType = dto.getProjectInfo().getMaterialTagType();
            // 根据项目的物料范围类型计算物料范围（SKU、MT、产品线品牌、物料系列）
            String materialRange = this.getMaterialRange(projectMaterialTagType,
                    dto.getProjectInfo().getMaterialTag(), dto.getProjectInfo().getMaterialRange(), dto.getProjectInfo().getMaterialSeriesRange(), null);
            // A chosen item with no splits gets one summary row; every other item goes through
            // getSplitContent, which writes rows only for split nodes marked chosen and not
            // displayed.
            for (ProjectItemDTO itemDTO : itemList) {
                // 选中批量拆分的行项目
                if (Boolean.TRUE.equals(itemDTO.getBatchSplitChoose())) {
                    // The item's current split tree, which may be empty.
                    var itemSplitVo = itemDTO.getItemSplitVo();
                    // 拆分数据为空，自己总计一行
                    if (CollUtil.isEmpty(itemSplitVo)) {
                        // Summary row for an item that has no splits yet.
                        ProjectSplitImportData splitImportData = new ProjectSplitImportData();
                        // The previous value is passed as fallback, so an item without a tag type
                        // keeps the project-level range, or whatever the last item computed,
                        // because the variable carries over between iterations.
                        materialRange = this.getMaterialRange(itemDTO.getMaterialTagType(),
                                itemDTO.getMaterialTag(), itemDTO.getMaterialRange(), itemDTO.getMaterialSeriesRange(), materialRange);
                        // 行项目序号
                        splitImportData.setDetailIndex(itemDTO.getDetailIndex());
                        // 开始时间 & 结束时间
                        splitImportData.setProjectStartDate(itemDTO.getStartDate().format(formatter));
                        // Same yyyy-MM-dd format as the start date.
                        splitImportData.setProjectEndDate(itemDTO.getEndDate().format(formatter));
                        // 费用分类名称
                        splitImportData.setExpenseTypeName(expenseCodeName.get(itemDTO.getExpenseTypeCode()).getExpenseName());
                        // 层次
                        splitImportData.setHierarchy( null);
                        // 物料范围类型
                        splitImportData.setMaterialTagType(materialScopeTab.get(Optional.ofNullable(itemDTO.getMaterialTagType()).orElse(projectMaterialTagType)));
                        // 物料范围
                        splitImportData.setMaterialRange(Optional.ofNullable(materialRange).orElse(""));
                        // 月份
                        splitImportData.setMonth(null);
                        // 金额
                        splitImportData.setAmount(null);
                        // Hierarchy, month and amount stay empty for the user to fill in.
                        contents.add(splitImportData);
                        // Skips getSplitContent, since there is no tree to walk.
                        continue;
                    }
                    // 拆分数据
                    getSplitContent(itemDTO, itemSplitVo, formatter, expenseCodeName, materialScopeTab, isHaveTax, contents);
                    // Chosen items with splits are emitted only through getSplitContent.
                    continue;
                }
                // 未选中批量拆分的行项目
                getSplitContent(itemDTO, itemDTO.getItemSplitVo(), formatter, expenseCodeName, materialScopeTab, isHaveTax, contents);
            }
            // The pre-filled rows of the split sheet.
            applySheetData.setContents(contents);
            // Added after the workers have finished, so no other thread writes to the list any
            // more.
            sheetDataList.add(applySheetData);
            //若按照枚举顺序排序 -- sheet页排序
            workBookData.setSheetDataList(sheetDataList.stream()
                    .sorted(Comparator.comparing(sheetData -> ProjectImportSheetEnum.getSortId(sheetData.getSheetName()))) // 根据ID排序
                    .collect(Collectors.toList()));
            //步骤4: 导出
            EasyExcelExportUtils.responseHandle(workBookData.getFileName(), response);
            // Streams the sorted sheets into the response.
            workBookData.createExcelWriter(response.getOutputStream());
            log.debug("写入拆分sheet页耗时：{}", System.currentTimeMillis() - lastTimeMillis);
        } catch (Exception e) {
            log.error("生成拆分批量导入模板异常: ", e);
            // Reported as a localized template-generation failure.
            Asserts.fail(I18nUtil.getMessage("生成拆分批量导入模板异常: " + e.getMessage()));
        }
    }




    /**
     * 方案批量拆分导入
     *
     * @param uploadVersionCode 批量导入code
     * @param dto               方案
     * @param upload            文件
     * @return sse
     */
    @SneakyThrows
    public SseEmitter projectSplitBatchImport(String uploadVersionCode, ProjectFullDTO dto, MultipartFile upload) {
        // Copies the upload into memory so the background task, and later the error-file writer,
        // can open fresh input streams after this method has returned.
        MultipartFile file = new MockMultipartFile(upload.getName(), upload.getOriginalFilename(), upload.getContentType(), upload.getBytes());
        // Set by toDealErrVo only when errors were found; a non-null value means the task reports
        // it and stops.
        AtomicReference<ProjectBatchImportResultVO> resultVo = new AtomicReference<>();
        // The emitter is returned to the caller at once, while the task below streams progress and
        // the final DTO through it.
        SseEmitter sseEmitter = sseEmitterManager.getSseEmitter(uploadVersionCode);
        // A new single-thread executor for each call; the finally block shuts it down after the
        // one task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Runs the whole split import off the request thread.
        executor.execute(() -> {
            try {
                // The first progress event, at 0%.
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO("0%", "开始方案批量拆分批量导入!"));
                // Backs up the original file; its URL is stored in the log that is written on
                // failure.
                AttachmentFileVO fileVO = uploadFile(file).get(0);
                // The log entry is inserted only by toDealErrVo, so successful runs leave no log.
                ActivityImportLog projectImportLog = new ActivityImportLog();
                projectImportLog.setUploadVersionCode(uploadVersionCode);
                // Split imports never submit for approval.
                projectImportLog.setIsApply(false);
                // Link to the backup copy.
                projectImportLog.setExcelBackupUrl(fileVO.getFileUrl());
                // Template and headers are loaded again inside the task, because the reader and
                // the error writer both need them.
                WorkBookData workBookData = FeignUtil.data(excelClient.selectExcelTemplate(PROJECT_SPLIT));
                List<HeaderObj> headerObjs = FeignUtil.data(excelClient.selectExcelHeader(PROJECT_SPLIT_SHEET_NAME));
                // Aborts with the message when the config is missing; the BusinessException branch
                // below reports it.
                Asserts.fail(ObjectUtil.isEmpty(workBookData) || CollUtil.isEmpty(headerObjs), "模板配置异常,请联系管理员!");
                // Carries the sheet name and header row count to the reader and to the error-file
                // writer.
                SheetData applySheetData = new SheetData();
                applySheetData.setHeaders(headerObjs);
                applySheetData.setSheetName(PROJECT_SPLIT_SHEET_NAME);
                applySheetData.setPrefillRowCount(2000);
                // Filled in batches by the listener, one object per non-empty row.
                List<ProjectSplitImportData> importDataList = new ArrayList<>();
                // The listener maps columns through the header config and keeps per-row conversion
                // errors in getErrorMsgMap.
                DataWithHeaderListener<ProjectSplitImportData> splitListener = new DataWithHeaderListener<>(
                        ProjectSplitImportData.class, importDataList::addAll, headerObjs);
                // Reads only the split sheet and skips empty rows; the header row count comes from
                // SheetData.
                EasyExcel.read(file.getInputStream(), splitListener).ignoreEmptyRow(true)
                        .sheet(applySheetData.getSheetName()).headRowNumber(applySheetData.getHeaderRowCount()).doRead();
                // Aborts when the sheet has no data rows.
                Asserts.fail(CollUtil.isEmpty(importDataList), "空文件,请检查!");
                // Negative amounts are flagged per row; null amounts pass here.
                importDataList.forEach(item -> {
                    // Comparison with zero only.
                    if (item.getAmount() != null && item.getAmount().compareTo(BigDecimal.ZERO) < 0) {
                        item.getMessageList().add(I18nUtil.getMessage("金额不能小于0"));
                    }
                });
                // Conversion errors are attached to the row with the same rowIndex so they show
                // next to that row.
                if (CollUtil.isNotEmpty(splitListener.getErrorMsgMap())) {
                    // The first row with a matching index gets the message.
                    splitListener.getErrorMsgMap().forEach((rowIndex, errorMsg) -> importDataList.stream()
                            .filter(data -> Objects.equals(data.getRowIndex(), rowIndex)).findFirst()
                            .ifPresent(projectSplitImportData -> projectSplitImportData.getMessageList().add(errorMsg)));
                }
                // First checkpoint: if any row has messages, an error file is produced and
                // resultVo is set.
                toDealErrVo(file, importDataList, resultVo, applySheetData, projectImportLog);
                // Stops after reporting the error result.
                if (resultVo.get() != null) {
                    sseEmitterManager.sendMessageTo(uploadVersionCode, resultVo.get());
                    return;
                }
                // 30% progress.
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO("30%", "excel读取完成!"));
                // 处理原方案Map
                Map<Integer, List<ProjectItemSplitVO>> splitMap = new HashMap<>();
                // Flattens each item's current split tree, parents first, so an imported dimension
                // can be matched against any node at any depth.
                for (ProjectItemDTO projectItemDTO : dto.getItemDto()) {
                    // One flat list per item.
                    List<ProjectItemSplitVO> splitVOList = new ArrayList<>();
                    // Pre-order flattening.
                    recursionGetSplit(projectItemDTO.getItemSplitVo(), splitVOList);
                    // Keyed by the item detailIndex that the split rows refer to.
                    splitMap.put(projectItemDTO.getDetailIndex(), splitVOList);
                }
                // Hierarchy code to hierarchy node, for the codes in the file and in the current
                // splits.
                Map<String, HierarchyVO> hierarchyMap = new HashMap<>();
                // The codes to look up.
                List<String> hierarchyCodes = new ArrayList<>();
                // Keeps only the code part of each "code<separator>name" cell.
                importDataList.forEach(item -> setDimensionFields(item.getHierarchy(), hierarchyCodes::add, null));
                // Adds the codes of every existing split node, at all depths, so those nodes can
                // get their code chains later.
                hierarchyCodes.addAll(getHierarchyCodeList(dto.getItemDto().stream()
                        .filter(item -> CollUtil.isNotEmpty(item.getItemSplitVo()))
                        .flatMap(item -> item.getItemSplitVo().stream()).collect(Collectors.toList()), new HashSet<>()));
                // Queried only when there are codes; isAuth TRUE drops codes outside the user's
                // authority, and such rows are later reported as invalid.
                if (CollUtil.isNotEmpty(hierarchyCodes)) {
                    // Keyed by code; the first node wins on a duplicate.
                    hierarchyMap = getHierarchyData(hierarchyCodes, Boolean.TRUE).stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (v1, v2) -> v1));
                }
                // 产品范围类型Map
                Map<String, String> materialTypeMap = FeignUtil.<List<CommonVO>>data(materialSeriesClient.selectMaterialScopeTab())
                        .stream().collect(Collectors.toMap(CommonVO::getCode, CommonVO::getName, (v1, v2) -> v1));
                // Material tag type (a series level) mapped to "code<separator>businessZoneId"
                // keys and series nodes.
                Map<String, Map<String, MaterialSeriesVO>> materialSeriesScopeMap = new HashMap<>();
                // The built-in scope types; any other tag type is a series level that needs series
                // data.
                List<String> materialScopeTabEnums = List.of(MaterialScopeTabEnum.ALL.code,
                        MaterialScopeTabEnum.TAG.code, MaterialScopeTabEnum.SKU.code);
                // The tag type codes found in the file.
                List<String> typeList = new ArrayList<>();
                // Code part of each type cell.
                importDataList.forEach(item -> setDimensionFields(item.getMaterialTagType(), typeList::add, null));
                // Only series-level types make processMaterialData load series data.
                List<String> filterTypes = typeList.stream().distinct().filter(item -> !materialScopeTabEnums.contains(item)).collect(Collectors.toList());
                // Tag id to tag, filled by processMaterialData.
                Map<Long, TagVO> tagMap = new HashMap<>();
                // 标签类型数据
                List<Long> materialTags = importDataList.stream()
                        .filter(item -> item.getMaterialTagType().contains(MaterialScopeTabEnum.TAG.code))
                        .flatMap(i -> {
                            // Rows of TAG type contribute ids only when every entry parses as a
                            // long; the others are reported later as invalid tags.
                            if (StringUtils.isNotBlank(i.getMaterialRange())) {
                                // Splits the range into entries.
                                List<String> collect = Arrays.stream(i.getMaterialRange().split(",")).collect(Collectors.toList());
                                // Accepts only numeric entries.
                                if (isLongValue(collect)) {
                                    // Converts them to ids.
                                    return collect.stream().map(Long::valueOf);
                                }
                            }
                            // Rows with an empty or non-numeric range contribute nothing.
                            return Stream.empty();
                        }).distinct().collect(Collectors.toList());
                // Material keyed by "code<separator>businessZoneId".
                Map<String, MaterialVO> materialMap = new HashMap<>();
                // sku 类型数据
                List<String> materialRanges = importDataList.stream().filter(item -> item.getMaterialTagType().contains(MaterialScopeTabEnum.SKU.code))
                        .flatMap(i -> StringUtils.isNotBlank(i.getMaterialRange()) ? Stream.of(i.getMaterialRange().split(",")) : Stream.empty())
                        .distinct().collect(Collectors.toList());
                // Fills the three maps with one remote call per kind of data present.
                processMaterialData(filterTypes, materialTags, materialRanges, materialSeriesScopeMap, tagMap, materialMap);

                // One node per imported dimension group.
                List<ProjectItemSplitVO> importSplitList = new ArrayList<>();
                // "1" means amounts in the file include tax.
                String budgetIsHaveTax = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
                // 处理数据
                Map<Integer, List<ProjectItemSplitVO>> oldSplitMap= new HashMap<>();
                // Keeps shallow copies of each item's top-level splits; BeanUtils copies
                // references, so child lists are shared. These copies are restored if any item
                // ends with errors.
                for (ProjectItemDTO projectItemDTO : dto.getItemDto()) {
                    // Items without splits map to null.
                    oldSplitMap.put(projectItemDTO.getDetailIndex(), projectItemDTO.getItemSplitVo() == null ? null : projectItemDTO.getItemSplitVo().stream().map(item -> {
                        ProjectItemSplitVO projectItemSplitVO = new ProjectItemSplitVO();
                        // Copies properties onto a fresh node.
                        BeanUtils.copyProperties(item,projectItemSplitVO);
                        return projectItemSplitVO;
                    }).collect(Collectors.toList()));
                }
                // Item lookup by detailIndex; the same objects are later sorted back into the DTO.
                Map<Integer, ProjectItemDTO> itemMap = dto.getItemDto().stream()
                        .collect(Collectors.toMap(ProjectItemDTO::getDetailIndex, Function.identity(), (v1, v2) -> v1));
                // Rows that share a main dimension form one split node, and each row in the group
                // is one month of it.
                Map<String, List<ProjectSplitImportData>> splitMainMap = importDataList.stream()
                        .collect(Collectors.groupingBy(ProjectSplitImportData::getMainDimension));
                // Makes detailIndex values generated in one run unique.
                AtomicInteger splitRowNum = new AtomicInteger();
                // Each group is validated and built separately.
                for (Map.Entry<String, List<ProjectSplitImportData>> mainEntry : splitMainMap.entrySet()) {
                    // The first row supplies the dimension fields for the whole group.
                    ProjectSplitImportData importData = mainEntry.getValue().get(0);
                    // The new split node for this group.
                    ProjectItemSplitVO importSplitVO = new ProjectItemSplitVO();
                    // 设置批量导入原行数
                    importSplitVO.setRowIndexList(mainEntry.getValue().stream().map(ExcelRowObj::getRowIndex).collect(Collectors.toList()));
                    // The row names an item that is not in the project.
                    if (!splitMap.containsKey(importData.getDetailIndex())) {
                        importSplitVO.getMessageList().add(I18nUtil.getMessage("条款不存在"));
                        importSplitList.add(importSplitVO);
                        continue;
                    }
                    // Present, because the containsKey check above passed.
                    ProjectItemDTO projectItem = itemMap.get(importData.getDetailIndex());
                    // 获取条款范围
                    List<Integer> monthsBetween = getMonthsBetween(projectItem.getStartDate(), projectItem.getEndDate());
                    // The item's rate, used for tax conversion.
                    BigDecimal taxRate = projectItem.getTaxRate();
                    // Example: a start date of 2024-03-15 gives 202403; rows with an empty month
                    // are assigned this month.
                    Integer startMonth = Integer.valueOf(DateUtil.format(projectItem.getStartDate().atStartOfDay(), "yyyyMM"));
                    // Links the node back to its item.
                    importSplitVO.setItemDetailIndex(importData.getDetailIndex());
                    // Example: 1700000000000 plus counter values 0, 1, 2 gives distinct ids within
                    // one run.
                    importSplitVO.setDetailIndex(System.currentTimeMillis() + splitRowNum.getAndIncrement());
                    // The rate is stored on the node.
                    importSplitVO.setTaxRate(taxRate);

                    // Takes the code and the name from the cell.
                    setDimensionFields(importData.getHierarchy(), importSplitVO::setHierarchyCode, importSplitVO::setHierarchyName);
                    // Unknown or unauthorized code.
                    if (!hierarchyMap.containsKey(importSplitVO.getHierarchyCode())) {
                        importSplitVO.getMessageList().add(I18nUtil.getMessage("组织无效"));
                    } else {
                        // The name, level and chain come from the master data.
                        HierarchyVO hierarchyVO = hierarchyMap.get(importSplitVO.getHierarchyCode());
                        importSplitVO.setHierarchyName(hierarchyVO.getHierarchyName());
                        importSplitVO.setHierarchyLevel(hierarchyVO.getLevel());
                        importSplitVO.setHierarchyCodeChain(hierarchyVO.getHierarchyCodeChain());
                        // With split-down on, a split may not be deeper than splitDownToLevel; a
                        // larger level number is deeper.
                        if (Boolean.TRUE.equals(dto.getProjectInfo().getNeedSplitDown()) && hierarchyVO.getLevel() > dto.getProjectInfo().getSplitDownToLevel()) {
                            importSplitVO.getMessageList().add(I18nUtil.getMessage("分解的组织层级不符合要求分解层级"));
                        }
                    }
                    // 构建产品Vo
                    List<String> materialSeriesRange = new ArrayList<>();
                    // Code part of the type cell.
                    setDimensionFields(importData.getMaterialTagType(), importSplitVO::setMaterialTagType, null);
                    // Unknown scope type.
                    if (!materialTypeMap.containsKey(importSplitVO.getMaterialTagType())) {
                        importSplitVO.getMessageList().add(I18nUtil.getMessage("产品范围类型无效"));
                    } else {
                        // 校验产品范围是否与方案一致
                        if (StringUtils.isBlank(projectItem.getMaterialTagType()) && StringUtils.isBlank(dto.getProjectInfo().getMaterialTagType()) && !StringUtils.equals(importSplitVO.getMaterialTagType(),MaterialScopeTabEnum.ALL.code)) {
                            // When neither item nor project limits the type, the split must be
                            // ALL.
                            importSplitVO.getMessageList().add(I18nUtil.getMessage("拆分层级的产品范围应与范围限定产品范围保持一致"));
                        }else if (StringUtils.isNotBlank(projectItem.getMaterialTagType()) || StringUtils.isNotBlank(dto.getProjectInfo().getMaterialTagType())){
                            // The item's type wins over the project's.
                            String materialTagType = StringUtils.isNotBlank(projectItem.getMaterialTagType()) ? projectItem.getMaterialTagType() : dto.getProjectInfo().getMaterialTagType();
                            // A limited type must be matched exactly.
                            if (!StringUtils.equals(materialTagType,importSplitVO.getMaterialTagType())){
                                importSplitVO.getMessageList().add(I18nUtil.getMessage("拆分层级的产品范围应与范围限定产品范围保持一致"));
                            }
                        }
                        // 处理标签与结构
                        if (!MaterialScopeTabEnum.ALL.code.equals(importSplitVO.getMaterialTagType())) {
                            // An empty range leaves the list empty, which fails the checks below.
                            if (StringUtils.isNotBlank(importData.getMaterialRange())) {
                                // Code part of each entry.
                                List.of(importData.getMaterialRange().split(",")).forEach(item -> setDimensionFields(item, materialSeriesRange::add, null));
                            }
                            // TAG ranges hold numeric tag ids.
                            if (MaterialScopeTabEnum.TAG.code.equals(importSplitVO.getMaterialTagType())) {
                                // Any non-numeric entry makes the whole range invalid.
                                if (!isLongValue(materialSeriesRange)) {
                                    importSplitVO.getMessageList().add(I18nUtil.getMessage("产品标签无效"));
                                } else {
                                    // Parsed tag ids.
                                    importSplitVO.setMaterialTag(materialSeriesRange.stream().map(Long::valueOf).collect(Collectors.toList()));
                                    // Every id must be a known tag.
                                    if (!CollUtil.isEmpty(importSplitVO.getMaterialTag()) && importSplitVO.getMaterialTag().stream().allMatch(tagMap::containsKey)) {
                                        importSplitVO.setMaterialTagVO(importSplitVO.getMaterialTag().stream().map(tagMap::get)
                                                .map(item -> new ProjectTagVO(item.getTagName(), item.getTagType(), item.getStatus(), item.getId())).collect(Collectors.toList()));
                                    } else {
                                        // The range is empty or holds an unknown tag.
                                        importSplitVO.getMessageList().add(I18nUtil.getMessage("产品标签为空或无效"));
                                    }
                                }
                            } else if (MaterialScopeTabEnum.SKU.code.equals(importSplitVO.getMaterialTagType())) {
                                // SKU codes, checked within the project's business zone.
                                importSplitVO.setMaterialRange(materialSeriesRange);
                                // Each code is keyed with the project's business zone id, as in
                                // materialMap.
                                if (!CollUtil.isEmpty(importSplitVO.getMaterialRange()) && importSplitVO.getMaterialRange().stream().map(item -> item + Constants.CODE_NAME_SEPARATOR + dto.getProjectInfo().getBusinessZoneId())
                                        .allMatch(materialMap::containsKey)) {
                                    // Copies each material into the split's material list.
                                    importSplitVO.setMaterialList(importSplitVO.getMaterialRange().stream()
                                            .map(item -> BeanUtil.copyProperties(materialMap.get(item + Constants.CODE_NAME_SEPARATOR + dto.getProjectInfo().getBusinessZoneId()), ProjectMaterialVO.class))
                                            .collect(Collectors.toList()));
                                } else {
                                    // The range is empty or holds an unknown material.
                                    importSplitVO.getMessageList().add(I18nUtil.getMessage("产品为空或无效"));
                                }
                            } else {
                                // Any other type is a series level.
                                importSplitVO.setMaterialSeriesRange(materialSeriesRange);
                                // Scope map for that level, keyed by code and zone.
                                Map<String, MaterialSeriesVO> seriesScopeMap = materialSeriesScopeMap.get(importSplitVO.getMaterialTagType());
                                // Every series code must exist in the project's zone at this
                                // level.
                                if (!CollUtil.isEmpty(importSplitVO.getMaterialSeriesRange()) && importSplitVO.getMaterialSeriesRange().stream().map(item -> item + Constants.CODE_NAME_SEPARATOR + dto.getProjectInfo().getBusinessZoneId()).allMatch(seriesScopeMap::containsKey)) {
                                    importSplitVO.setMaterialSeriesRangeList(importSplitVO.getMaterialSeriesRange().stream()
                                            .map(item -> BeanUtil.copyProperties(seriesScopeMap.get(item + Constants.CODE_NAME_SEPARATOR + dto.getProjectInfo().getBusinessZoneId()), MaterialSeriesScopeRangeVO.class))
                                            .collect(Collectors.toList()));
                                } else {
                                    // The range is empty or holds an unknown series.
                                    importSplitVO.getMessageList().add(I18nUtil.getMessage("产品结构为空或无效"));
                                }
                            }
                        }
                    }
                    
                    // 设置数据
                    List<ProjectItemSplitVO> webSplitList = splitMap.get(importData.getDetailIndex());
                    // Matches an existing node on hierarchy code, tag type and the same set of
                    // materials; the first match wins.
                    ProjectItemSplitVO webSplitVO = webSplitList.stream()
                            .filter(item -> equalSplitDimension(item, importSplitVO, getMaterials(importSplitVO, materialSeriesRange), getMaterials(item, new ArrayList<>())))
                            .findFirst().orElse(null);
                    // The matched node's month entries, by yearMonth.
                    Map<Integer, ProjectItemSplitMonthVO> webMonthMap = new HashMap<>();
                    // With no match, the node stays new.
                    if (webSplitVO != null) {
                        // Takes persisted fields such as id and flags from the match, but keeps
                        // this import's item index, row indexes, messages, chain and children.
                        BeanUtil.copyProperties(webSplitVO, importSplitVO, "itemDetailIndex", "rowIndexList", "messageList","hierarchyCodeChain","child");
                        // Months are reused so fields other than the amounts survive.
                        if (CollUtil.isNotEmpty(webSplitVO.getMonthVo())) {
                            // The first entry wins on a duplicate month.
                            webMonthMap.putAll(webSplitVO.getMonthVo().stream()
                                    .collect(Collectors.toMap(ProjectItemSplitMonthVO::getYearMonth, Function.identity(), (v1, v2) -> v1)));
                        }
                    }
                    // Groups are rebuilt and collected only when isCanModify is TRUE, a value
                    // taken from the matched node when there is one.
                    if (Boolean.TRUE.equals(importSplitVO.getIsCanModify())) {
                        // Collects one entry for every month of the term.
                        List<ProjectItemSplitMonthVO> monthList = new ArrayList<>();
                        // At most one row per group may leave the month empty.
                        if (mainEntry.getValue().stream().filter(item -> ObjectUtil.isEmpty(item.getMonth())).count() > 1) {
                            // Error for several empty months.
                            importSplitVO.getMessageList().add(I18nUtil.getMessage("同一维度下不允许存在多个为空的月份"));
                        } else if (mainEntry.getValue().stream().map(ProjectSplitImportData::getMonth).filter(ObjectUtil::isEmpty).count() <= 1 &&
                                !mainEntry.getValue().stream().filter(item -> ObjectUtil.isNotEmpty(item.getMonth())).collect(Collectors.groupingBy(ProjectSplitImportData::getMonth)).values().stream().anyMatch(list -> list.size() > 1)) {
                            // Every month, with an empty one counted as the start month, must fall
                            // inside the item's term.
                            if (!mainEntry.getValue().stream().map(item -> ObjectUtil.isNotEmpty(item.getMonth()) ? item.getMonth() : startMonth).allMatch(monthsBetween::contains)) {
                                importSplitVO.getMessageList().add(I18nUtil.getMessage("月份超出条款区间"));
                            } else {
                                // Safe without a merge function, because duplicate and multiple
                                // empty months were excluded above.
                                Map<Integer, ProjectSplitImportData> importMonthMap = mainEntry.getValue().stream()
                                        .collect(Collectors.toMap(item -> Optional.ofNullable(item.getMonth()).orElse(startMonth), Function.identity()));
                                // Every month of the term gets an entry; months missing from the
                                // file become zero.
                                monthsBetween.forEach(month -> {
                                    // Null when the file has no row for this month.
                                    ProjectSplitImportData importMonth = importMonthMap.get(month);
                                    // Reuses the existing month so its other fields are kept.
                                    ProjectItemSplitMonthVO splitMonth = webMonthMap.getOrDefault(month, new ProjectItemSplitMonthVO());
                                    splitMonth.setYearMonth(month);
                                    if (importMonth != null) {
                                        // Example with tax included: 113 at rate 0.13 gives 113
                                        // with tax and 100.00 without.
                                        if (StringUtils.equals(budgetIsHaveTax, "1")) {
                                            // The file amount is the amount with tax.
                                            splitMonth.setAmountWithTax(importMonth.getAmount());
                                            // Rounded half-up to two places.
                                            splitMonth.setAmountWithoutTax(importMonth.getAmount().divide(BigDecimal.ONE.add(taxRate), 2, RoundingMode.HALF_UP));
                                        } else {
                                            // Example without tax: 100 at rate 0.13 gives 113.00
                                            // with tax; zero stays zero.
                                            splitMonth.setAmountWithoutTax(importMonth.getAmount());
                                            // Rounded half-up to two places.
                                            splitMonth.setAmountWithTax(importMonth.getAmount().compareTo(BigDecimal.ZERO) != 0 ? importMonth.getAmount().multiply(BigDecimal.ONE.add(taxRate)).setScale(2, RoundingMode.HALF_UP) : BigDecimal.ZERO);
                                        }
                                    } else {
                                        // A month not in the file is set to zero in both amounts.
                                        splitMonth.setAmountWithTax(BigDecimal.ZERO);
                                        splitMonth.setAmountWithoutTax(BigDecimal.ZERO);
                                    }
                                    // Collected in term order.
                                    monthList.add(splitMonth);
                                });
                                // Replaces the node's month list.
                                importSplitVO.setMonthVo(monthList);
                                // The totals are the month sums.
                                importSplitVO.setAmountWithTax(monthList.stream().map(ProjectItemSplitMonthVO::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
                                importSplitVO.setAmountWithoutTax(monthList.stream().map(ProjectItemSplitMonthVO::getAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));
                                // True only when split-down is required and this node is still
                                // shallower than the target level.
                                if (importSplitVO.getHierarchyLevel() != null && Boolean.TRUE.equals(dto.getProjectInfo().getNeedSplitDown()) && importSplitVO.getHierarchyLevel() < dto.getProjectInfo().getSplitDownToLevel()) {
                                    importSplitVO.setNeedSplitDown(true);
                                } else {
                                    importSplitVO.setNeedSplitDown(false);
                                }
                            }
                        } else {
                            // Reached when a month is repeated within the group.
                            importSplitVO.getMessageList().add(I18nUtil.getMessage("同一维度下不允许存在多个相同的月份"));
                        }
                        // Failed nodes are collected too, so their messages reach the error file.
                        importSplitList.add(importSplitVO);
                    }
                }

                // 60% progress.
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO("60%", "数据校验完成!"));
                // Second checkpoint: node messages are copied to their rows.
                toDealSplitErrorFile(file, importSplitList, importDataList, resultVo, applySheetData, projectImportLog);
                // Stops after reporting.
                if (resultVo.get() != null) {
                    sseEmitterManager.sendMessageTo(uploadVersionCode, resultVo.get());
                    return;
                }
                
                // 处理拆分信息
                if(CollUtil.isNotEmpty(importSplitList)){
                    // 层导入分级
                    Map<Integer,List<ProjectItemSplitVO>> importMap = importSplitList.stream().collect(Collectors.groupingBy(ProjectItemSplitVO::getItemDetailIndex));
                    // Each item gets its tree rebuilt from its own imported nodes.
                    for (Map.Entry<Integer, List<ProjectItemSplitVO>> importEntry : importMap.entrySet()) {
                        // Nodes for this item.
                        List<ProjectItemSplitVO> importList = importEntry.getValue();
                        // The item as sent by the client.
                        ProjectItemDTO projectItem = itemMap.get(importEntry.getKey());
                        // Its current tree, possibly empty.
                        List<ProjectItemSplitVO> itemSplitList = projectItem.getItemSplitVo();
                        // Collects the detailIndex of every imported node that ends up in the
                        // tree.
                        List<Long> splitDetailIndexList = new ArrayList<>();
                        // Without split-down, the new nodes (those with no id) must all be on one
                        // hierarchy level.
                        if(Boolean.FALSE.equals(dto.getProjectInfo().getNeedSplitDown()) && importList.stream().filter(item -> ObjectUtil.isEmpty(item.getId()))
                                .map(ProjectItemSplitVO::getHierarchyLevel).distinct().count() > 1){
                            // The error is shown on every row of the item's nodes.
                            projectItem.setRowIndexList(importList.stream().map(ProjectItemSplitVO::getRowIndexList)
                                    .flatMap(Collection::stream).distinct().collect(Collectors.toList()));
                            // The item is skipped, and its tree is left unchanged.
                            projectItem.getMessageList().add(I18nUtil.getMessage("不允许存在多个组织层级"));
                            continue;
                        }
                        // Chains of all imported nodes; they decide which nodes are roots.
                        List<String> hierarchyCodeChains = importList.stream().map(ProjectItemSplitVO::getHierarchyCodeChain).distinct().collect(Collectors.toList());
                        // Attaches each node under its nearest ancestor import: among nodes whose
                        // chain is a proper prefix of its own and whose materials all appear in
                        // its materials, the one with the highest level wins. Example: chains
                        // "01", "0102" and "010203" give "010203" under "0102".
                        for (ProjectItemSplitVO projectItemSplitVO : importList) {
                            // This node's materials.
                            Set<String> equalsMaterials = new HashSet<>(getMaterials(projectItemSplitVO, new ArrayList<>()));
                            // Searches for the closest ancestor among the imports.
                            ProjectItemSplitVO parentProjectItemSplitVO = importList.stream()
                                    .filter(item -> equalsMaterials.containsAll(getMaterials(item, new ArrayList<>())) &&
                                            !projectItemSplitVO.getHierarchyCodeChain().equals(item.getHierarchyCodeChain()) &&
                                            projectItemSplitVO.getHierarchyCodeChain().startsWith(item.getHierarchyCodeChain()))
                                    .max(Comparator.comparingInt(ProjectItemSplitVO::getHierarchyLevel)).orElse(null);
                            // A node with no ancestor stays a root candidate.
                            if(parentProjectItemSplitVO != null){
                                // Creates the child list on first use.
                                if(parentProjectItemSplitVO.getChild() == null){
                                    List<ProjectItemSplitVO> list = new ArrayList<>();
                                    list.add(projectItemSplitVO);
                                    parentProjectItemSplitVO.setChild(list);
                                }else{
                                    parentProjectItemSplitVO.getChild().add(projectItemSplitVO);
                                }
                            }
                        }
                        // 构建树结构
                        if(CollUtil.isNotEmpty(itemSplitList)){
                            // Merges the imports into the existing tree through the chosen and
                            // modifiable flags.
                            List<ProjectItemSplitVO> afterDealSplitList = getProjectItemSplitList(dto, itemSplitList, importList,splitDetailIndexList, hierarchyMap, null, hierarchyCodeChains);
                            // Numbers the levels beneath each root and records the detailIndex of
                            // nested nodes.
                            afterDealSplitList.forEach(item ->{
                                if(CollUtil.isNotEmpty(item.getChild())){
                                    disposeOfAfterDealSplitList(item.getChild(),splitDetailIndexList,item);
                                }
                            });
                            // Replaces the item's tree.
                            projectItem.setItemSplitVo(afterDealSplitList);
                        }else{
                            // With no existing tree, only the roots are kept, and their subtrees
                            // hang below them.
                            List<ProjectItemSplitVO> afterDealSplitList = getProjectItemSplitList(dto, importList, splitDetailIndexList,hierarchyMap, null,hierarchyCodeChains);
                            projectItem.setItemSplitVo(afterDealSplitList);
                        }
                        
                        // 验证所有的维度信息是否存在
                        List<Integer> unableDetailIndexList = importList.stream().filter(item-> !splitDetailIndexList.contains(item.getDetailIndex())).map(ProjectItemSplitVO::getRowIndexList)
                                .flatMap(Collection::stream).distinct().collect(Collectors.toList());
                        // Imported nodes that did not land in the tree are reported on their rows.
                        if(CollUtil.isNotEmpty(unableDetailIndexList)){
                            // Row indexes of the nodes that did not land.
                            projectItem.setRowIndexList(unableDetailIndexList);
                            projectItem.getMessageList().add(I18nUtil.getMessage("维度不存在于条款中, 请检查!"));
                        }
                    }
                }
                // 90% progress.
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO("90%", "数据解析完成!"));
                // Third checkpoint, over the caller's DTO, for item-level messages.
                toDealErrorFile(file,List.of(dto),importDataList,resultVo,applySheetData,projectImportLog);
                // If any item has messages, every item gets its saved shallow copy of the splits
                // back.
                for (ProjectItemDTO projectItemDTO : dto.getItemDto()) {
                    if(CollUtil.isNotEmpty(projectItemDTO.getMessageList())){
                        // Restores all items, not just the one that failed.
                        dto.getItemDto().forEach(item ->item.setItemSplitVo(oldSplitMap.get(item.getDetailIndex())));
                        break;
                    }
                }
                // Stops after reporting.
                if (resultVo.get() != null) {
                    sseEmitterManager.sendMessageTo(uploadVersionCode, resultVo.get());
                    return;
                }
                // 100% progress with a success flag.
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO(Boolean.TRUE, "100%", "拆分批量导入完成!"));
                // The same item objects, ordered by detailIndex.
                dto.setItemDto(itemMap.values().stream().sorted(Comparator.comparing(ProjectItemDTO::getDetailIndex)).collect(Collectors.toList()));
            } catch (TypeMismatchException e) {
                // A cell could not be converted to its field type.
                log.error("导入数据类型错误:", e);
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO(
                        Boolean.FALSE, "导入数据类型错误，请检查数据！", null, null, "上传失败!", null));
            } catch (ExcelCommonException e) {
                log.error("模板异常:", e);
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO(
                        Boolean.FALSE, "模板异常, 请检查!", null, null, "上传失败!", null));
            } catch (BusinessException e) {
                log.error("业务异常: ", e);
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO(
                        Boolean.FALSE, e.getMessage(), null, null, e.getMessage(), null));
            } catch (Exception e) {
                log.error("拆分批量导入执行异常: ", e);
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO(
                        Boolean.FALSE, e.getMessage(), null, null, "上传失败!", null));
            }finally {
                // The final event carries the whole DTO as JSON, so the client receives the merged
                // splits, or the restored ones after errors.
                if(sseEmitterManager.checkSubscribe(uploadVersionCode)){
                    // Sent only while the client is still subscribed.
                    sseEmitterManager.complete(uploadVersionCode, JsonFormatUtil.objectToJson(dto));
                }
                // Clears any Redis flag stored under this code.
                redisUtils.del(uploadVersionCode);
                // Ends the per-call executor.
                executor.shutdown();
            }
        });
        // Returned before the task completes.
        return sseEmitter;
    }


    /**
     * Collects hierarchy codes depth-first from a split tree into the given set and returns that
     * same set.
     */
    private Set<String> getHierarchyCodeList(List<ProjectItemSplitVO> projectItemSplitVOTree, Set<String> set) {
        if (CollUtil.isNotEmpty(projectItemSplitVOTree)) {
            for (ProjectItemSplitVO projectItemSplitVO : projectItemSplitVOTree) {
                set.add(projectItemSplitVO.getHierarchyCode());
                getHierarchyCodeList(projectItemSplitVO.getChild(), set);
            }
        }
        return set;
    }

    /**
     * Rebuilds one level of an existing split tree. A chosen, modifiable node is replaced by its
     * matching import. A chosen, locked node is placed as itself. An unchosen node is kept and its
     * children are processed recursively. A node whose batchSplitChoose is neither TRUE nor FALSE
     * matches no branch and is not carried over.
     */
    @org.jetbrains.annotations.NotNull
    private List<ProjectItemSplitVO> getProjectItemSplitList(ProjectFullDTO dto, List<ProjectItemSplitVO> itemSplitList,
                                                             List<ProjectItemSplitVO> importList, List<Long> splitDetailIndexList,
                                                             Map<String, HierarchyVO> hierarchyMap, String parentHierarchyChain,
                                                             List<String> hierarchyCodeChains) {
        // 递归判断是否勾选层级
        List<ProjectItemSplitVO> afterDealSplitList = new ArrayList<>();
        // Processes the nodes in their existing order.
        for (ProjectItemSplitVO spiltVo : itemSplitList) {
            // Looks for the imported node with the same dimension.
            if (Boolean.TRUE.equals(spiltVo.getBatchSplitChoose()) && Boolean.TRUE.equals(spiltVo.getIsCanModify())) {
                // May be null, and then toDealSplitChild adds nothing.
                ProjectItemSplitVO equalsSplitVO = importList.stream()
                    .filter(item -> this.equalSplitDimension(item, spiltVo, getMaterials(spiltVo, new ArrayList<>()),
                        getMaterials(item, new ArrayList<>())))
                    .findFirst()
                    .orElse(null);
                // Places the import, with the imports beneath it as its children.
                toDealSplitChild(dto, importList, splitDetailIndexList, spiltVo, equalsSplitVO, afterDealSplitList,
                    hierarchyMap, hierarchyCodeChains);
            } else if (Boolean.TRUE.equals(spiltVo.getBatchSplitChoose()) && Boolean.FALSE.equals(spiltVo.getIsCanModify())) {
                // A locked node is passed as its own match, so it stays while gaining imported
                // children.
                toDealSplitChild(dto, importList, splitDetailIndexList, spiltVo, spiltVo, afterDealSplitList, hierarchyMap,
                    hierarchyCodeChains);
            } else if (Boolean.FALSE.equals(spiltVo.getBatchSplitChoose())) {
                // Unchosen nodes are kept unchanged at this level.
                afterDealSplitList.add(spiltVo);
                // Their subtrees are still searched for chosen nodes.
                if (CollUtil.isNotEmpty(spiltVo.getChild())) {
                    // The recursion replaces the child list.
                    spiltVo.setChild(getProjectItemSplitList(dto, spiltVo.getChild(), importList, splitDetailIndexList,
                        hierarchyMap, spiltVo.getHierarchyCodeChain(), hierarchyCodeChains));
                }
            }
        }
        // The rebuilt list for this level.
        return afterDealSplitList;
    }

    /**
     * For an item with no existing tree, keeps only the imported nodes that have no other imported
     * chain as a proper prefix; each root gets level 0, and every node placed is recorded in
     * splitDetailIndexList.
     */
    @org.jetbrains.annotations.NotNull
    private List<ProjectItemSplitVO> getProjectItemSplitList(ProjectFullDTO dto, List<ProjectItemSplitVO> importList,
                                                             List<Long> splitDetailIndexList, Map<String, HierarchyVO> hierarchyMap,
                                                             String parentHierarchyChain, List<String> hierarchyCodeChains) {
        // Filters out nested nodes.
        List<ProjectItemSplitVO> afterDealSplitList = importList.stream().filter(item -> {
            Boolean a = true;
            for (String hierarchyCodeChain : hierarchyCodeChains) {
                // A proper prefix means the node is nested under another import.
                if ((!item.getHierarchyCodeChain().equals(hierarchyCodeChain)) && item.getHierarchyCodeChain().startsWith(hierarchyCodeChain)) {
                    a = false;
                    break;
                }
            }
            return a;
        }).collect(Collectors.toList());
        // Numbers the roots and their descendants.
        afterDealSplitList.forEach(item -> {
            // Roots are level 0.
            item.setLevel(0);
            // Records the root.
            splitDetailIndexList.add(item.getDetailIndex());
            // Nested nodes are numbered by disposeOfAfterDealSplitList.
            if (CollUtil.isNotEmpty(item.getChild())) {
                disposeOfAfterDealSplitList(item.getChild(), splitDetailIndexList, item);
            }
        });
        return afterDealSplitList;

    }

    /**
     * Walks a subtree depth-first, sets each node's level to its parent's plus one and records
     * every non-null detailIndex, so the caller can tell which imported nodes were placed.
     */
    private void disposeOfAfterDealSplitList(List<ProjectItemSplitVO> afterDealSplitList, List<Long> splitDetailIndexList,
                                             ProjectItemSplitVO parentSplitVO) {
        // Processes the siblings in order.
        for (ProjectItemSplitVO projectItemSplitVO : afterDealSplitList) {
            // Existing nodes may not have an index.
            if (projectItemSplitVO.getDetailIndex() != null) {
                splitDetailIndexList.add(projectItemSplitVO.getDetailIndex());
            }
            // Example: a root at 0 gives children at 1 and grandchildren at 2.
            projectItemSplitVO.setLevel(parentSplitVO.getLevel() + 1);
            // Recurses into the children.
            if (CollUtil.isNotEmpty(projectItemSplitVO.getChild())) {
                disposeOfAfterDealSplitList(projectItemSplitVO.getChild(), splitDetailIndexList, projectItemSplitVO);
            }
        }
    }

    /**
     * Places a chosen node together with the imported nodes directly below it. This works only
     * when the project needs split-down; otherwise nothing is added, so the node is left out of
     * the rebuilt level.
     */
    private void toDealSplitChild(ProjectFullDTO dto, List<ProjectItemSplitVO> importList, List<Long> splitDetailIndexList,
                                  ProjectItemSplitVO spiltVo, ProjectItemSplitVO equalsSplitVO, List<ProjectItemSplitVO> afterDealSplitList,
                                  Map<String, HierarchyVO> hierarchyMap, List<String> hierarchyCodeChains) {
        // Everything below depends on split-down being on.
        if (Boolean.TRUE.equals(dto.getProjectInfo().getNeedSplitDown())) {
            // Fills a missing chain from the hierarchy data, or from the code when the node is
            // unknown.
            if (StringUtils.isBlank(spiltVo.getHierarchyCodeChain())) {
                // An empty node when the code is unknown.
                HierarchyVO hierarchyVO = hierarchyMap.getOrDefault(spiltVo.getHierarchyCode(), new HierarchyVO());
                // Falls back to the code.
                spiltVo.setHierarchyCodeChain(Optional.ofNullable(hierarchyVO.getHierarchyCodeChain()).orElse(spiltVo.getHierarchyCode()));
            }
            // Removes this node's own chain for a moment so that imports directly below it are not
            // treated as nested; it is added back at the end.
            hierarchyCodeChains.remove(spiltVo.getHierarchyCodeChain());
            // Keeps imports below this node that have no other import chain between them and it.
            List<ProjectItemSplitVO> topSplitList = importList.stream().filter(item -> {
                Boolean a = true;
                for (String hierarchyCodeChain : hierarchyCodeChains) {
                    if ((!item.getHierarchyCodeChain().equals(hierarchyCodeChain)) && item.getHierarchyCodeChain().startsWith(hierarchyCodeChain)) {
                        a = false;
                        break;
                    }
                }
                // Must be a proper descendant of this node.
                return a && item.getHierarchyCodeChain().startsWith(spiltVo.getHierarchyCodeChain()) &&
                        (!item.getHierarchyCodeChain().equals(spiltVo.getHierarchyCodeChain()));
            }).collect(Collectors.toList());
            // Without a match, nothing is added for this node.
            if (equalsSplitVO != null) {
                // Fills the matched node's chain the same way.
                if (StringUtils.isBlank(equalsSplitVO.getHierarchyCodeChain())) {
                    HierarchyVO hierarchyVO = hierarchyMap.getOrDefault(equalsSplitVO.getHierarchyCode(), new HierarchyVO());
                    equalsSplitVO.setHierarchyCodeChain(Optional.ofNullable(hierarchyVO.getHierarchyCodeChain())
                            .orElse(equalsSplitVO.getHierarchyCode()));
                }
                // The matched node's child list is replaced with the direct imports below it.
                equalsSplitVO.setChild(topSplitList);
                // Added to the rebuilt level.
                afterDealSplitList.add(equalsSplitVO);
                // Records it as placed.
                splitDetailIndexList.add(equalsSplitVO.getDetailIndex());
            }
            // Restores the chain for the later nodes.
            hierarchyCodeChains.add(spiltVo.getHierarchyCodeChain());
        }
    }

    /**
     * Two nodes have the same dimension when their hierarchy code and tag type match and, except
     * for ALL, their material lists hold the same entries with the same size. Example: [a,b]
     * matches [b,a]; [a,a] does not match [a,b].
     */
    private boolean equalSplitDimension(ProjectItemSplitVO item, ProjectItemSplitVO importSplitVO,
                                        List<String> materialSeriesRange, List<String> webMaterials) {
        // Null codes count as equal.
        boolean equalHierarchy = StringUtils.equals(item.getHierarchyCode(), importSplitVO.getHierarchyCode());
        // Same type code.
        boolean equalsMaterialType = StringUtils.equals(item.getMaterialTagType(), importSplitVO.getMaterialTagType());
        // For ALL, the type alone decides.
        boolean equalMaterials = equalsMaterialType && StringUtils.equals(item.getMaterialTagType(), MaterialScopeTabEnum.ALL.code);
        // For other types, the material lists decide.
        if (!MaterialScopeTabEnum.ALL.code.equals(item.getMaterialTagType())) {
            // Same size and inclusion both ways.
            equalMaterials = (webMaterials.size() == materialSeriesRange.size()) && new HashSet<>(materialSeriesRange).containsAll(webMaterials)
                    && new HashSet<>(webMaterials).containsAll(materialSeriesRange);
        }
        // All three must hold.
        return equalHierarchy && equalsMaterialType && equalMaterials;
    }

    /**
     * Returns the given list when it is not empty or the type is ALL. Otherwise it fills that same
     * mutable list from the node's tags, SKUs or series codes and returns it.
     */
    @org.jetbrains.annotations.NotNull
    private List<String> getMaterials(ProjectItemSplitVO item, List<String> materialSeriesRange) {
        // Only an empty list is filled.
        if (CollUtil.isEmpty(materialSeriesRange) && !MaterialScopeTabEnum.ALL.code.equals(item.getMaterialTagType())) {
            // A null list becomes a new one.
            materialSeriesRange = materialSeriesRange == null ? new ArrayList<>() : materialSeriesRange;
            // TAG ids become strings.
            if (MaterialScopeTabEnum.TAG.code.equals(item.getMaterialTagType())) {
                // The list is empty here, so isLongValue returns true and the tags are added.
                if (isLongValue(materialSeriesRange)) {
                    // Tag ids converted to strings.
                    materialSeriesRange.addAll(item.getMaterialTag().stream().map(String::valueOf).collect(Collectors.toList()));
                }
            } else if (MaterialScopeTabEnum.SKU.code.equals(item.getMaterialTagType())) {
                // The SKU codes.
                materialSeriesRange.addAll(item.getMaterialRange());
            } else {
                // Series codes, when present.
                if (CollUtil.isNotEmpty(item.getMaterialSeriesRange())) {
                    materialSeriesRange.addAll(item.getMaterialSeriesRange());
                }
            }
        }
        return materialSeriesRange;
    }


    /**
     * Flattens a split tree into the list in pre-order, parents before their children.
     */
    private void recursionGetSplit(List<ProjectItemSplitVO> itemSplitVo, List<ProjectItemSplitVO> splitVOList) {
        if (CollUtil.isNotEmpty(itemSplitVo)) {
            for (ProjectItemSplitVO projectItemSplitVO : itemSplitVo) {
                // The parent first.
                splitVOList.add(projectItemSplitVO);
                // Then its subtree.
                recursionGetSplit(projectItemSplitVO.getChild(), splitVOList);
            }
        }
    }

    /**
     * Writes the template rows for an item's split tree, recursing over every node. Only nodes
     * that are chosen and not displayed produce rows: one row per month with its amount, or one
     * row without month and amount when there are no months.
     */
    private void getSplitContent(ProjectItemDTO item, List<ProjectItemSplitVO> itemSplitList, DateTimeFormatter formatter
            , Map<String, ExpenseVO> expenseMap, Map<String, String> materialScopeTabMap, String budgetIsHaveTax,
                                 List<ProjectSplitImportData> contents) {
        // Empty subtrees end the recursion.
        if (CollUtil.isNotEmpty(itemSplitList)) {
            for (ProjectItemSplitVO projectItemSplitVO : itemSplitList) {
                // Both flags must hold; the children are still visited.
                if (Boolean.TRUE.equals(projectItemSplitVO.getBatchSplitChoose()) && Boolean.FALSE.equals(projectItemSplitVO.getIsDisplay())) {
                    // One row per stored month.
                    if (CollUtil.isNotEmpty(projectItemSplitVO.getMonthVo())) {
                        for (ProjectItemSplitMonthVO projectItemSplitMonthVO : projectItemSplitVO.getMonthVo()) {
                            // A pre-filled month row.
                            ProjectSplitImportData projectSplitImportData = new ProjectSplitImportData();
                            projectSplitImportData.setDetailIndex(item.getDetailIndex());
                            projectSplitImportData.setProjectStartDate(item.getStartDate().format(formatter));
                            projectSplitImportData.setProjectEndDate(item.getEndDate().format(formatter));
                            projectSplitImportData.setExpenseTypeName(expenseMap.get(item.getExpenseTypeCode()).getExpenseName());
                            // Written as "code<separator>name", the form setDimensionFields splits
                            // on import.
                            projectSplitImportData.setHierarchy(projectItemSplitVO.getHierarchyCode() + Constants.CODE_NAME_SEPARATOR + projectItemSplitVO.getHierarchyName());
                            // Display text "code<separator>name" for the type.
                            projectSplitImportData.setMaterialTagType(materialScopeTabMap.get(projectItemSplitVO.getMaterialTagType()));
                            // Comma list of the node's tags, SKUs or series codes.
                            projectSplitImportData.setMaterialRange(getMaterialRange(projectItemSplitVO.getMaterialTagType(),
                                    projectItemSplitVO.getMaterialTag(), projectItemSplitVO.getMaterialRange(),
                                    projectItemSplitVO.getMaterialSeriesRange(), null));
                            // yyyyMM integer.
                            projectSplitImportData.setMonth(projectItemSplitMonthVO.getYearMonth());
                            // Uses the amount with tax when the tax parameter is "1", so it
                            // matches how the import reads it.
                            projectSplitImportData.setAmount(StringUtils.equals(budgetIsHaveTax, "1") ? projectItemSplitMonthVO.getAmountWithTax() :
                                    projectItemSplitMonthVO.getAmountWithoutTax());
                            contents.add(projectSplitImportData);
                        }
                    } else {
                        // A node without months gets one open row.
                        ProjectSplitImportData projectSplitImportData = new ProjectSplitImportData();
                        projectSplitImportData.setDetailIndex(item.getDetailIndex());
                        projectSplitImportData.setProjectStartDate(item.getStartDate().format(formatter));
                        projectSplitImportData.setProjectEndDate(item.getEndDate().format(formatter));
                        projectSplitImportData.setExpenseTypeName(expenseMap.get(item.getExpenseTypeCode()).getExpenseName());
                        projectSplitImportData.setHierarchy(projectItemSplitVO.getHierarchyCode() + Constants.CODE_NAME_SEPARATOR + projectItemSplitVO.getHierarchyName());
                        projectSplitImportData.setMaterialTagType(materialScopeTabMap.get(projectItemSplitVO.getMaterialTagType()));
                        projectSplitImportData.setMaterialRange(getMaterialRange(projectItemSplitVO.getMaterialTagType(),
                                projectItemSplitVO.getMaterialTag(), projectItemSplitVO.getMaterialRange(),
                                projectItemSplitVO.getMaterialSeriesRange(), null));
                        // Month and amount are left empty.
                        contents.add(projectSplitImportData);
                    }
                }
                // Recurses whether or not this node wrote rows.
                getSplitContent(item, projectItemSplitVO.getChild(), formatter, expenseMap, materialScopeTabMap, budgetIsHaveTax, contents);
            }
        }
    }

    /**
     * Turns the range for a tag type into a comma list: empty for ALL, tag ids for TAG, SKU codes
     * for SKU, series codes otherwise. A blank type returns the fallback unchanged. Example: TAG
     * with [12,34] gives "12,34".
     */
    private String getMaterialRange(String materialTagType, List<Long> materialTag, List<String> skuRange, List<String> materialSeriesRange, String materialRange) {
        if (StringUtils.isNotBlank(materialTagType)) {
            // ALL covers everything, so it has no list.
            if (StringUtils.equals(materialTagType, MaterialScopeTabEnum.ALL.code)) {
                materialRange = "";
            } else if (StringUtils.equals(materialTagType, MaterialScopeTabEnum.TAG.code)) {
                // Joins the tag ids.
                materialRange = CollUtil.join(materialTag, ",");
            } else if (StringUtils.equals(materialTagType, MaterialScopeTabEnum.SKU.code)) {
                materialRange = CollUtil.join(skuRange, ",");
            } else {
                materialRange = CollUtil.join(materialSeriesRange, ",");
            }
        }
        // The fallback passes through for a blank type.
        return materialRange;
    }

    // Reads a property value through its getter by reflection
    private Object getFieldValue(Object data, String field) {
        // Example: field budgetCode calls getBudgetCode; the first character is upper-cased.
        try {
            // Only public getters are found.
            Method getterMethod = data.getClass().getMethod("get" + Character.toUpperCase(field.charAt(0)) + field.substring(1));
            return getterMethod.invoke(data);
        } catch (NoSuchMethodException e) {
            log.error("无效方法映射: {}", e.getMessage());
        } catch (IllegalAccessException | InvocationTargetException e) {
            log.error("Object: {} , field: {}", data, field);
            log.error("发生了异常: ", e);
        }
        // Null becomes the cell value.
        return null;
    }




    /**
     * Main project import; returns the emitter at once and runs the work in the background. It
     * reads the main and budget sheets, parses and checks projects, saves them in one transaction,
     * runs budget checks when isApply is TRUE and possibly waits for the user, then commits and
     * starts workflows.
     */
    @SneakyThrows
    public SseEmitter importToExcel(Boolean isApply, String uploadVersionCode
            , String projectType, String budgetYear, MultipartFile upload) {
        // In-memory copy, so streams can be reopened after the request returns.
        MultipartFile file = new MockMultipartFile(upload.getName(), upload.getOriginalFilename(), upload.getContentType(), upload.getBytes());
        // Set only when an error file was produced.
        AtomicReference<ProjectBatchImportResultVO> resultVo = new AtomicReference<>();
        // 获取 SseEmitter 对象
        final SseEmitter sseEmitter = sseEmitterManager.getSseEmitter(uploadVersionCode);
        // One executor per call, shut down in finally.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // 执行异步任务
        executor.execute(() -> {
            // 编程式事务管理
            final SqlSession sqlSession = sqlSessionFactory.openSession();
            // Default definition: required propagation and default isolation.
            DefaultTransactionDefinition def = new DefaultTransactionDefinition();
            // Begun on the worker thread, so each early return below rolls it back on this same
            // thread.
            TransactionStatus transactionStatus = transactionManager.getTransaction(def);
            // Each failure type is reported over SSE after a rollback.
            try {
                // 开始处理
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO("0%", "开始执行方案批量导入!"));
                // 先将上传文件备份
                AttachmentFileVO fileVO = uploadFile(file).get(0);
                // Inserted only when errors are found.
                ActivityImportLog projectImportLog = new ActivityImportLog();
                projectImportLog.setUploadVersionCode(uploadVersionCode);
                // Records whether this run submits for approval.
                projectImportLog.setIsApply(isApply);
                // Backup URL.
                projectImportLog.setExcelBackupUrl(fileVO.getFileUrl());
                // 根据 excel模板获取表头信息
                WorkBookData workBookData = FeignUtil.data(excelClient.selectExcelTemplate(PROJECT_APPLY));
                // Headers of the main sheet.
                List<HeaderObj> headerObjs = FeignUtil.data(excelClient.selectExcelHeader(PROJECT_APPLY_SHEET_NAME));
                // Aborts when the config is missing.
                Asserts.fail(ObjectUtil.isEmpty(workBookData) || CollUtil.isEmpty(headerObjs), "模板配置异常,请联系管理员!");
                // Sheet name and header row count for reading and for error writing.
                SheetData applySheetData = new SheetData();
                applySheetData.setHeaders(headerObjs);
                applySheetData.setSheetName(PROJECT_APPLY_SHEET_NAME);
                // Pre-fill setting kept for the error writer.
                applySheetData.setPrefillRowCount(2000);
                // Project rows, one object per non-empty row.
                List<ProjectImportData> importDataList = new ArrayList<>();
                // Rows of the budget sheet, matched by budget code.
                List<BudgetControlData> budgetControlDataList = new ArrayList<>();
                // Maps columns through the header config and keeps conversion errors per row.
                DataWithHeaderListener<ProjectImportData> projectListener = new DataWithHeaderListener<>(
                        ProjectImportData.class, importDataList::addAll, headerObjs);
                // Reads the main sheet and skips empty rows.
                EasyExcel.read(file.getInputStream(), projectListener).ignoreEmptyRow(true)
                        .sheet(applySheetData.getSheetName())
                        .headRowNumber(applySheetData.getHeaderRowCount()).doRead();
                // Aborts when the sheet has no data rows.
                Asserts.fail(CollUtil.isEmpty(importDataList), "空文件,请检查!");
                // 根据sheet页校验结果并处理错误文件和信息
                if (CollUtil.isNotEmpty(projectListener.getErrorMsgMap())) {
                    // Conversion errors are attached to the row with the same index.
                    projectListener.getErrorMsgMap().forEach((rowIndex, errorMsg) ->
                            importDataList.stream().filter(data -> Objects.equals(data.getRowIndex(), rowIndex))
                                    .findFirst()
                                    .ifPresent(projectSplitImportData -> projectSplitImportData.getMessageList()
                                            .add(errorMsg)));
                    // Error file for conversion errors only.
                    toDealErrVo(file, importDataList, resultVo, applySheetData, projectImportLog);
                    // Stops when there were errors.
                    if (resultVo.get() != null) {
                        // 批次进入错误处理
                        transactionManager.rollback(transactionStatus);
                        sseEmitterManager.sendMessageTo(uploadVersionCode, resultVo.get());
                        return;
                    }
                }
                // No header config, so the budget sheet is read by field binding alone.
                DataWithHeaderListener<BudgetControlData> budgetListener = new DataWithHeaderListener<>(
                        BudgetControlData.class, budgetControlDataList::addAll);
                // The budget sheet written by the template export, with Budget-n codes and hidden
                // dimension map columns.
                EasyExcel.read(file.getInputStream(), budgetListener).ignoreEmptyRow(true)
                        .sheet(ProjectImportSheetEnum.BUDGET_CODE.getSheetNameList().get(0))
                        .headRowNumber(applySheetData.getHeaderRowCount()).doRead();
                // sheet页读取之后 判断是否进入错误处理
                if (resultVo.get() != null) {
                    // resultVo is not set between the last check and here, so this branch is not
                    // taken.
                    transactionManager.rollback(transactionStatus);
                    sseEmitterManager.sendMessageTo(uploadVersionCode, resultVo.get());
                    return;
                }
                // 20% progress.
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO("20%", "excel读取完成!"));
                // 数据解析处理
                TokenUser tokenUser = getTokenUser();
                // One timestamp for the whole batch.
                LocalDateTime dateTimeNow = LocalDateTime.now();
                // A start date before this date marks the project as back-dated.
                LocalDate dateNow = LocalDate.now();

                // 是否含税
                String budgetIsHaveTax = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));

                // 预算信息
                Map<String, BudgetControlData> importBudgetMap = budgetControlDataList
                        .stream().collect(Collectors.toMap(
                                BudgetControlData::getBudgetCode, Function.identity(), (v1, v2) -> v1));

                // 查出当前批次的所有附件信息
                List<AttachmentFileVO> attachmentFileList = FeignUtil.data(sysClient.getFilesByVersion(uploadVersionCode));
                // Attachment file name to the ids already uploaded under this code; repeated names
                // give several ids.
                Map<String, List<String>> attachmentFileMap = new HashMap<>();
                // No attachments means the map stays empty.
                if (CollUtil.isNotEmpty(attachmentFileList)) {
                    // Groups by file name.
                    attachmentFileMap.putAll(
                            attachmentFileList
                                    .stream()
                                    .collect(Collectors.groupingBy(AttachmentFileVO::getFileName,
                                            Collectors.collectingAndThen(Collectors.toList(),
                                                    list -> list.stream()
                                                            .map(item -> String.valueOf(item.getId()))
                                                            .collect(Collectors.toList())))));
                }

                // Two levels of grouping: the main info dimension gives one project, and the
                // detail dimension inside it gives one item.
                Map<String, Map<String, List<ProjectImportData>>> importDataMap = importDataList.stream()
                        .collect(Collectors.groupingBy(ProjectImportData::getMainInfoDimension, Collectors.collectingAndThen(
                                Collectors.toList(), list -> list
                                        .stream().collect(Collectors.groupingBy(ProjectImportData::getDetailDimension)))));

                // key:业务范围名称 value:业务范围id
                Map<String, Long> buMap = FeignUtil.data(sysClient.selectListAndChild(true))
                        .stream().collect(Collectors.toMap(BusinessZoneVO::getBusinessZoneName,
                                BusinessZoneVO::getBusinessZoneId));

                // key:名称 value:字典值
                Map<String, String> hierarchyLevelMap = dictUtil.getValueNameMap("project_hierarchy_level")
                        .entrySet().stream().collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));

                // Synchronized because parsing tasks add to it at the same time.
                List<ProjectFullDTO> projectFullDTOList = Collections.synchronizedList(new ArrayList<>(importDataMap.size()));
                // Blocks until every project is parsed.
                analyzeImportData(importDataMap, tokenUser, dateTimeNow, dateNow, attachmentFileMap, importBudgetMap,
                        buMap, hierarchyLevelMap, budgetIsHaveTax, projectType, projectFullDTOList);
                // 40% progress.
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO("40%", "读取数据解析完成!"));
                // 处理解析后的数据
                toDealErrorFile(file, projectFullDTOList, importDataList, resultVo, applySheetData, projectImportLog);
                // Stops on parsing errors.
                if (resultVo.get() != null) {
                    transactionManager.rollback(transactionStatus);
                    sseEmitterManager.sendMessageTo(uploadVersionCode, resultVo.get());
                    return;
                }
                // 组合校验 call接口
                List<ProjectItemDTO> itemDTOList = projectFullDTOList.stream().map(ProjectFullDTO::getItemDto)
                        .flatMap(Collection::stream).collect(Collectors.toList());

                // 主信息校验需要数据
                // 执行组织
                Map<String, String> accountGroupDataMap = new HashMap<>();
                // Distinct account group codes across all items.
                List<String> accountGroupCodes = itemDTOList.stream()
                        .map(ProjectRangeDTO::getAccountGroupRange).filter(CollUtil::isNotEmpty)
                        .flatMap(Collection::stream).distinct().collect(Collectors.toList());
                // Queried only when there are codes.
                if (CollUtil.isNotEmpty(accountGroupCodes)) {
                    // Account group code to name.
                    accountGroupDataMap = getAccountGroupData(accountGroupCodes).stream()
                            .collect(Collectors.toMap(ActivityMetadataVO::getAccountGroupCode,
                                    ActivityMetadataVO::getAccountGroupName, (v1, v2) -> v1));
                }

                // 售达方
                Map<String, CustomerVO> soldToDataMap = new HashMap<>();
                // Sold-to codes across all items.
                List<String> soldCodes = itemDTOList.stream()
                        .map(ProjectRangeDTO::getSoldToRange).filter(CollUtil::isNotEmpty)
                        .flatMap(Collection::stream).distinct().collect(Collectors.toList());
                // Queried only when there are codes.
                if (CollUtil.isNotEmpty(soldCodes)) {
                    // Limited to the user's hierarchy chains.
                    soldToDataMap = getSoldToData(soldCodes).stream()
                            .collect(Collectors.toMap(CustomerVO::getSoldToCode,
                                    Function.identity(), (v1, v2) -> v1));
                }
                // 门店
                Map<String, StoreVO> storeMap = new HashMap<>();
                // Store codes across all items.
                List<String> storeCodes = itemDTOList.stream()
                        .map(ProjectRangeDTO::getStoreRange).filter(CollUtil::isNotEmpty)
                        .flatMap(Collection::stream).distinct().collect(Collectors.toList());
                // Queried only when there are codes.
                if (CollUtil.isNotEmpty(storeCodes)) {
                    StoreQueryDTO queryDTO = new StoreQueryDTO();
                    // All matching stores, without paging.
                    queryDTO.nonPagination();
                    queryDTO.setStoreCodes(storeCodes);
                    // Store code to store.
                    storeMap = FeignUtil.data(customerRelatedClient.storeList(queryDTO))
                            .getDatas().stream()
                            .collect(Collectors.toMap(StoreVO::getStoreCode, Function.identity(), (v1, v2) -> v1));
                }

                // 层级
                Map<Long, Map<String, HierarchyVO>> hierarchyMapByBu = new HashMap<>();
                // Hierarchy codes from the item range limits.
                List<String> hierarchyCodes = itemDTOList.stream()
                        .map(ProjectRangeDTO::getHierarchyRange).filter(CollUtil::isNotEmpty)
                        .flatMap(Collection::stream).distinct().collect(Collectors.toList());
                // Plus the hierarchy of every split.
                hierarchyCodes.addAll(itemDTOList.stream()
                        .flatMap(item -> item.getItemSplitVo().stream())
                        .map(ProjectItemSplitVO::getHierarchyCode).collect(Collectors.toList()));
                // Queried only when there are codes.
                if (CollUtil.isNotEmpty(hierarchyCodes)) {
                    // Grouped by business zone, so checkData resolves codes within the project's
                    // own zone.
                    hierarchyMapByBu = getHierarchyData(hierarchyCodes, true)
                            .stream().collect(Collectors.groupingBy(BaseBusinessZonePojo::getBusinessZoneId,
                                    Collectors.collectingAndThen(Collectors.toList(),
                                            list -> list.stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (v1, v2) -> v1)))));
                }
                // Only the expense types used.
                List<ExpenseVO> expenseList = getExpenseVO(itemDTOList.stream().map(ProjectItemDTO::getExpenseTypeCode).collect(Collectors.toList()));
                // The first entry wins on a duplicate code.
                Map<String, ExpenseVO> expenseMap = expenseList.stream().collect(Collectors
                        .toMap(ExpenseVO::getExpenseCode, Function.identity(), (v1, v2) -> v1));
                // All channels, by code.
                Map<String, String> channelMap = FeignUtil.data(customerRelatedClient.queryChannel(new ChannelQueryDTO()))
                        .stream().collect(Collectors.toMap(ChannelVO::getChannelCode, ChannelVO::getChannelLocalName, (v1, v2) -> v1));
                // Payment configs for every payment method of these expense types.
                List<DcPaymentDto> paymentTaxRate = getDcPaymentDtos(expenseList.stream().filter(item -> CollUtil.isNotEmpty(item.getPaymentMethodDto()))
                        .flatMap(item -> item.getPaymentMethodDto().stream()).map(PaymentMethodVo::getPaymentMethod).distinct().collect(Collectors.toList()));
                // Grouped by payment code for the tax rate check.
                Map<String, List<DcPaymentDto>> taxRateMap = paymentTaxRate.stream().collect(Collectors.groupingBy(DcPaymentDto::getPaymentCode));
                // 物料范围限制的品类
                Map<String, String> materialTypeMap = FeignUtil.data(materialSeriesClient.selectMaterialScopeTab())
                        .stream().collect(Collectors.toMap(CommonVO::getCode, CommonVO::getName, (v1, v2) -> v1));

                // 物料系列
                Map<String, Map<String, MaterialSeriesVO>> materialSeriesScopeMap = new HashMap<>();
                // Built-in scope types.
                List<String> list = List.of(MaterialScopeTabEnum.ALL.code,
                        MaterialScopeTabEnum.TAG.code, MaterialScopeTabEnum.SKU.code);
                // 物料品类
                List<String> typeList = itemDTOList.stream()
                        .flatMap(item -> item.getItemSplitVo().stream())
                        .map(ProjectItemSplitVO::getMaterialTagType)
                        .distinct().filter(item -> !list.contains(item)).collect(Collectors.toList());
                // 物料标签
                Map<Long, TagVO> tagMap = new HashMap<>();
                // Tag ids are collected from the splits.
                List<Long> materialTags = itemDTOList.stream()
                        .flatMap(item -> item.getItemSplitVo().stream())
                        .filter(item -> CollUtil.isNotEmpty(item.getMaterialTag()))
                        .flatMap(i -> i.getMaterialTag().stream())
                        .distinct().collect(Collectors.toList());
                // 物料
                Map<String, MaterialVO> materialMap = new HashMap<>();
                // SKU codes from the splits.
                List<String> materialRanges = itemDTOList.stream()
                        .flatMap(item -> item.getItemSplitVo().stream())
                        .filter(item -> CollUtil.isNotEmpty(item.getMaterialRange()))
                        .flatMap(h -> h.getMaterialRange().stream()).distinct()
                        .collect(Collectors.toList());
                // Loads series, tags and materials in batches.
                processMaterialData(typeList, materialTags, materialRanges,
                        materialSeriesScopeMap, tagMap, materialMap);
                // 预处理字典
                Map<String, Map<String, String>> dictMap = dictUtil.getValueNameMapMay(List.of("tax_rate",
                        "retail_attributes", "store_city_level", "store_area_level", "store_location_attribute",
                        "distributor_type", "executive_system", "execution_template"));
                // 方案主题
                Map<String, ProjectThemeVO> projectThemeMap = FeignUtil.data(projectThemeClient.getList(
                        projectFullDTOList.stream().map(item -> item.getProjectInfo().getProjectTheme())
                                .filter(StringUtils::isNotBlank).collect(Collectors.toList())))
                        .stream().collect(Collectors.toMap(ProjectThemeVO::getCode, Function.identity(), (v1, v2) -> v1));
                // 预算
                Map<Long, BudgetDimensionsControlVO> budgetMap = FeignUtil.data(budgetClient
                                .selectBudgetDimensionsControlList(new BudgetControlListQueryDTO(projectFullDTOList.stream()
                                        .flatMap(item -> item.getProjectSpecialFundList().stream())
                                        .map(ProjectSpecialFundDTO::getControlDimensionId)
                                        .distinct().collect(Collectors.toList()))))
                        .stream().collect(Collectors.toMap(BaseVO::getId, Function.identity(), (v1, v2) -> v1));

                // 是否启用共投参数
                String coInvestment = FeignUtil.data(sysClient.getParamValueByCode("CoInvestment"));
                // 数据校验
                checkData(projectFullDTOList, budgetMap, expenseMap, taxRateMap, materialTypeMap, materialSeriesScopeMap,
                        tagMap, materialMap, hierarchyMapByBu, channelMap, dictMap, accountGroupDataMap, soldToDataMap,
                        storeMap, coInvestment, projectThemeMap);
                // Writes check errors into the error file.
                toDealErrorFile(file, projectFullDTOList, importDataList, resultVo, applySheetData, projectImportLog);
                if (resultVo.get() != null) {
                    transactionManager.rollback(transactionStatus);
                    sseEmitterManager.sendMessageTo(uploadVersionCode, resultVo.get());
                    return;
                }
                // 60% progress.
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO("60%", "数据有效性校验完成!"));
                // Out lists that batchToDealSaveData fills for the budget and workflow steps.
                List<ProjectInfo> projectInfoList = new ArrayList<>();
                List<ProjectRange> projectRangeList = new ArrayList<>();
                List<ProjectSpecialFundEntity> projectSpecialFundEntityList = new ArrayList<>();
                List<ProjectItem> projectItemList = new ArrayList<>();
                List<ProjectItemHierarchy> itemSplitList = new ArrayList<>();
                List<ProjectItemHierarchySplit> hierarchySplitList = new ArrayList<>();
                // Saves inside the open transaction.
                projectService.batchToDealSaveData(projectFullDTOList, tokenUser, projectInfoList,
                        projectRangeList, projectSpecialFundEntityList, projectItemList, itemSplitList, hierarchySplitList, isApply);
                // The budget occupation check is done only for submissions.
                if (Boolean.TRUE.equals(isApply)) {
                    // Projects are checked one business zone at a time.
                    Map<Long, List<ProjectInfo>> projectMap =
                            projectInfoList.stream().collect(Collectors.groupingBy(BaseEntity::getBusinessZoneId));
                    // Special funds by project id.
                    Map<Long, List<ProjectSpecialFundEntity>> budgetSpecialFundMap =
                            projectSpecialFundEntityList.stream().collect(Collectors.groupingBy(ProjectSpecialFundEntity::getProjectId));
                    // Collects the results reported as usable.
                    List<BudgetAvailableTsControlVerifyVO> budgetCheckDataResult = new ArrayList<>();
                    // One budget call per zone.
                    for (Map.Entry<Long, List<ProjectInfo>> projectEntry : projectMap.entrySet()) {
                        // Called with the zone id before that zone's budget calls.
                        getTokenUserWithBuId(projectEntry.getKey());
                        List<BudgetOccupyTsDTO> budgetOccupyTsList = new ArrayList<>();
                        for (ProjectInfo projectInfo : projectEntry.getValue()) {
                            // One request per project.
                            BudgetOccupyTsDTO budgetOccupyTsDTO = new BudgetOccupyTsDTO(projectInfo.getProjectCode(), null, null);
                            // That project's saved funds.
                            List<ProjectSpecialFundEntity> specialFundEntityList = budgetSpecialFundMap.get(projectInfo.getId());
                            // Funds with the same dimension id and allocation time are merged, and
                            // the one with the larger ts is kept. The key joins the two as text,
                            // e.g. 5 and "202403" give "5202403". Tax is zero, and ts is sent both
                            // with and without tax.
                            List<BudgetOccupyTsDTO.Detailed> detailedList =
                                    specialFundEntityList.stream().collect(Collectors.toMap(
                                            item -> item.getControlDimensionId() + item.getAllocationTime(),
                                            item -> item, (v1, v2) -> v1.getTs().compareTo(v2.getTs()) > 0 ? v1 : v2))
                                            .values().stream().map(item -> {
                                                // One line per distinct key.
                                                BudgetOccupyTsDTO.Detailed detailed = new BudgetOccupyTsDTO.Detailed();
                                                detailed.setAllocationTime(item.getAllocationTime());
                                                detailed.setControlDimensionId(item.getControlDimensionId());
                                                detailed.setProjectBudgetIndex(item.getIndex());
                                                // The same amount is sent twice.
                                                detailed.setTsWithoutTax(item.getTs());
                                                detailed.setTsWithTax(item.getTs());
                                                // No tax is applied here.
                                                detailed.setTaxRate(BigDecimal.ZERO);
                                                return detailed;
                                            }).collect(Collectors.toList());
                            // Attached to the project request.
                            budgetOccupyTsDTO.setDetailedList(detailedList);
                            budgetOccupyTsList.add(budgetOccupyTsDTO);
                        }
                        // Logs the request.
                        log.info("预算校验传参: {}", JSON.toJSONString(budgetOccupyTsList));
                        // Only results with isUsable TRUE are kept; each of them becomes a warning
                        // below.
                        budgetCheckDataResult.addAll(FeignUtil.data(budgetClient.occupyGetAvailableTs(budgetOccupyTsList))
                                .stream().filter(item -> Boolean.TRUE.equals(item.getIsUsable())).collect(Collectors.toList()));
                    }
                    // No results means no warning.
                    if (CollUtil.isNotEmpty(budgetCheckDataResult)) {
                        // Projects grouped by their list of dimension ids.
                        Map<List<Long>, List<ProjectFullDTO>> projectWarnMap = projectFullDTOList.stream()
                                .collect(Collectors.groupingBy(item ->
                                        item.getProjectSpecialFundList().stream()
                                                .map(ProjectSpecialFundDTO::getControlDimensionId)
                                                .collect(Collectors.toList())));
                        // Each flagged dimension adds a message to every project that uses it.
                        for (BudgetAvailableTsControlVerifyVO
                                budgetAvailableTsControlVerifyVO : budgetCheckDataResult) {
                            // Checks every group.
                            for (Map.Entry<List<Long>, List<ProjectFullDTO>> listListEntry : projectWarnMap.entrySet()) {
                                // The group uses this dimension.
                                if (listListEntry.getKey().contains(budgetAvailableTsControlVerifyVO.getControlDimensionId())) {
                                    // The message states the control key and the remaining amount.
                                    listListEntry.getValue().forEach(item -> item.getMessageList().add(MessageFormat
                                            .format(I18nUtil.getMessage("{0}预算余额不足,剩余:{1}"), budgetAvailableTsControlVerifyVO.getControlKey()
                                                    , budgetAvailableTsControlVerifyVO.getAvailableTs())));
                                }
                            }
                        }
                        // Every project, including those without warnings.
                        List<ProjectFullDTO> checkAfterBudget = projectWarnMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
                        // 预算弱管控时由用户确认是否继续提交
                        BudgetAvailableTsControlVerifyVO strongCheck = budgetCheckDataResult.stream().filter(item -> "strong".equals(item.getControlType())).findFirst().orElse(null);
                        // No strong result means weak control: the user is asked to confirm.
                        if (strongCheck == null) {
                            // Row number to messages for the client.
                            Map<Integer, List<String>> errMap = new HashMap<>();
                            for (ProjectFullDTO budgetWarn : checkAfterBudget) {
                                // Example: row index 5 becomes key 8.
                                budgetWarn.getProjectInfo().getRowIndexList()
                                        .forEach(rowIndex -> errMap.put(rowIndex.intValue() + 3,
                                                budgetWarn.getMessageList()));
                            }
                            // Sends the warnings and waits for the user's answer.
                            sseEmitterManager.sendMessageTo(uploadVersionCode,
                                    new ActivityBatchImportResultVO(null,
                                            null, null,
                                            "75%", "触发预算弱管控校验!", errMap));
                            // 每秒轮询一次用户的确认/取消结果
                            while (true) {
                                // A lost subscriber ends the wait and rolls back.
                                if (!sseEmitterManager.checkSubscribe(uploadVersionCode)) {
                                    log.error("连接断开，方法执行结束");
                                    // Rollback before the return.
                                    transactionManager.rollback(transactionStatus);
                                    return;
                                }
                                // Written by updateBatchImportWarnFlag.
                                String value = (String) redisUtils.get(uploadVersionCode);
                                // Confirmed, so the import continues to the submit step.
                                if ("true".equals(value)) {
                                    sseEmitterManager.sendMessageTo(uploadVersionCode, new ActivityBatchImportResultVO("80%", "用户确认继续提交!"));
                                    break;
                                } else if ("false".equals(value)) {
                                    // Cancelled by the user.
                                    sseEmitterManager.sendMessageTo(uploadVersionCode, new ActivityBatchImportResultVO("80%", "用户取消提交!"));
                                    // Nothing is saved.
                                    transactionManager.rollback(transactionStatus);
                                    return;
                                } else {
                                    log.info("批次: {}, 延时1秒，等待用户确认/取消操作", uploadVersionCode);
                                    // Polls once per second until an answer arrives or the
                                    // subscriber disconnects.
                                    Thread.sleep(1000);
                                }
                            }
                        } else {
                            // Strong control: the warnings become errors on the rows of every
                            // project and the run fails.
                            toDealErrorFile(file, checkAfterBudget, importDataList, resultVo, applySheetData, projectImportLog);
                            if (resultVo.get() != null) {
                                transactionManager.rollback(transactionStatus);
                                sseEmitterManager.sendMessageTo(uploadVersionCode, resultVo.get());
                                return;
                            }
                        }
                    }
                    // 85% progress.
                    sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO("85%", "预算校验完成!"));
                }

                // 批量提交时 在事务提交后启动流程
                if (Boolean.TRUE.equals(isApply)) {
                    // 86% progress.
                    sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO("86%", "开始流程提交!"));
                    // Commits, then starts the workflows.
                    batchSubmit(projectInfoList, transactionManager, tokenUser, transactionStatus);
                } else {
                    // 提交事务
                    transactionManager.commit(transactionStatus);
                }
                // Success event.
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO(true, null, null, "100%"
                        , "方案批量导入完成!", null));
            } catch (TypeMismatchException e) {
                // Logged before the rollback.
                log.error("", e);
                // The rollback runs before the failure is reported.
                transactionManager.rollback(transactionStatus);
                sseEmitterManager.sendMessageTo(uploadVersionCode
                        , new ProjectBatchImportResultVO(false, "导入数据类型错误，请检查数据！", null,
                                null, "上传失败!", null));
            } catch (ExcelCommonException e) {
                log.error("", e);
                transactionManager.rollback(transactionStatus);
                sseEmitterManager.sendMessageTo(uploadVersionCode
                        , new ProjectBatchImportResultVO(false,
                                "模板异常, 请检查!", null, null, "上传失败!", null));
            } catch (BusinessException e) {
                log.error("业务异常: ", e);
                transactionManager.rollback(transactionStatus);
                sseEmitterManager.sendMessageTo(uploadVersionCode
                        , new ProjectBatchImportResultVO(false, e.getMessage(), null, null,
                                e.getMessage(), null));
            } catch (Exception e) {
                log.error("批量导入方案执行异常: ", e);
                // The rollback runs before the failure is reported.
                transactionManager.rollback(transactionStatus);
                sseEmitterManager.sendMessageTo(uploadVersionCode
                        , new ProjectBatchImportResultVO(false,
                                e.getMessage(), null, null, "上传失败!", null));
            } finally {
                // Closes the session opened at the start of the task.
                sqlSession.close();
                // Completes the stream with no payload while the client is still subscribed.
                if (sseEmitterManager.checkSubscribe(uploadVersionCode)) {
                    sseEmitterManager.complete(uploadVersionCode, null);
                }
                // Deletes the flag so a later run with the same code does not read this run's
                // answer.
                redisUtils.del(uploadVersionCode);
                // Ends the per-call executor.
                executor.shutdown();
            }
        });
        // Returned at once.
        return sseEmitter;
    }

    /**
     * Builds one workflow task per saved project with isSpecialFund as a custom parameter, commits
     * the transaction, and only then starts the tasks; a failure while starting happens after the
     * data is committed.
     */
    private void batchSubmit(List<ProjectInfo> projectInfoList, PlatformTransactionManager transactionManager
            , TokenUser tokenUser, TransactionStatus transactionStatus) {
        // One workflow task per saved project.
        List<TaskDTO> taskList = new ArrayList<>();
        projectInfoList.forEach(projectInfo -> {
            // The project id ties the workflow to the saved row.
            TaskDTO taskDTO = new TaskDTO("project", projectInfo.getId());
            Map<String, Object> map = new HashMap<>();
            // The only custom parameter.
            map.put("isSpecialFund", projectInfo.getIsSpecialFund());
            taskDTO.setCustomParams(map);
            taskList.add(taskDTO);
        });
        // Commits the save.
        transactionManager.commit(transactionStatus);
        // Starts each workflow in order.
        taskList.forEach(workflowUtil::start);
    }




    /**
     * Validates the projects concurrently on the thread pool and records the messages on each
     * project, its items and their splits; blocks until every project has been checked.
     */
    private void checkData(List<ProjectFullDTO> projectFullDTOList, Map<Long, BudgetDimensionsControlVO> budgetMap, Map<String, ExpenseVO> expenseMap, Map<String, List<DcPaymentDto>> taxRateMap, Map<String, String> materialTypeMap, Map<String, Map<String, MaterialSeriesVO>> materialSeriesScopeMap, Map<Long, TagVO> tagMap, Map<String, MaterialVO> materialMap, Map<Long, Map<String, HierarchyVO>> hierarchyMapByBu, Map<String, String> channelMap, Map<String, Map<String, String>> dictMap, Map<String, String> accountGroupDataMap, Map<String, CustomerVO> soldToDataMap, Map<String, StoreVO> storeMap, String coInvestment, Map<String, ProjectThemeVO> projectThemeMap) {
        //待校验数据
        int taskCount = projectFullDTOList.size();
        // One count per project; each task counts down in finally.
        CountDownLatch downLatch = new CountDownLatch(taskCount);
        // Logs the number of tasks.
        log.info("开始校验数据，总任务数：{}", taskCount);
        // Each project is checked on its own pool task.
        for (ProjectFullDTO projectFullDTO : projectFullDTOList) {
            // Each project is checked on its own thread.
            threadPoolTaskExecutor.execute(() -> {
                // A failure is recorded on the project.
                try {
                    // Main information of the project.
                    ProjectInfoDTO projectInfo = projectFullDTO.getProjectInfo();
                    // This zone's hierarchy nodes, or an empty map when the zone has none.
                    Map<String, HierarchyVO> hierarchyMap = hierarchyMapByBu.getOrDefault(projectInfo.getBusinessZoneId(), new HashMap<>());
                    // A back-dated project needs a reason.
                    if (Boolean.TRUE.equals(projectInfo.getIsDateBack()) && StringUtils.isBlank(projectInfo.getDateBackReason())) {
                        projectFullDTO.getProjectInfo().getMessageList().add(I18nUtil.getMessage("倒签时,倒签原因不能为空"));
                    }
                    //预算维度和预算方案
                    List<Long> controlDimensionIds = projectFullDTO.getProjectSpecialFundList().stream().map(ProjectSpecialFundDTO::getControlDimensionId).collect(Collectors.toList());
                    // Reported only when none of the ids is known.
                    if (controlDimensionIds.stream().noneMatch(budgetMap::containsKey)) {
                        projectFullDTO.getProjectInfo().getMessageList().add(I18nUtil.getMessage("预算维度不存在"));
                    } else {
                        // Copies budget dimension fields except id onto each fund.
                        for (ProjectSpecialFundDTO budget : projectFullDTO.getProjectSpecialFundList()) {
                            // The budget dimension for this fund.
                            BudgetDimensionsControlVO budgetDimensionsControlVO = budgetMap.get(budget.getControlDimensionId());
                            // Keeps the fund's own id.
                            BeanUtil.copyProperties(budgetDimensionsControlVO, budget, "id");
                            // The budget must belong to the project's zone.
                            if (!budgetDimensionsControlVO.getBusinessZoneId().equals(projectInfo.getBusinessZoneId())) {
                                projectFullDTO.getProjectInfo().getMessageList().add(I18nUtil.getMessage("单据业务空间与预算业务空间不一致"));
                            }
                        }
                        // compareTo ignores scale, so 100.0 equals 100.00.
                        if (projectFullDTO.getProjectSpecialFundList().stream().map(ProjectSpecialFundDTO::getTs).reduce(BigDecimal.ZERO, BigDecimal::add).compareTo(projectInfo.getApplyAmount()) != 0) {
                            projectFullDTO.getProjectInfo().getMessageList().add(I18nUtil.getMessage("预算的总金额不等于条款总金额"));
                        }
                        //共投
                        if (StringUtils.equals("0", coInvestment)) {
                            // With co-investment off, all funds must share one hierarchy code.
                            if (projectFullDTO.getProjectSpecialFundList().stream().map(DimensionWithoutTimeDTO::getHierarchyCode).distinct().count() > 1) {
                                projectFullDTO.getProjectInfo().getMessageList().add(I18nUtil.getMessage("方案预算不能共投"));
                            }
                        }
                    }
                    // A blank theme is allowed.
                    if (StringUtils.isNotBlank(projectInfo.getProjectTheme())) {
                        // Unknown theme.
                        if (!projectThemeMap.containsKey(projectInfo.getProjectTheme())) {
                            projectFullDTO.getProjectInfo().getMessageList().add(I18nUtil.getMessage("项目主题无效"));
                        }
                    }
                    // Every enum code; a type not in this list is a series level.
                    List<String> materialScopeTabTypes = Arrays.stream(MaterialScopeTabEnum.values()).map(item -> item.code).collect(Collectors.toList());
                    // Item-level checks.
                    for (ProjectItemDTO itemDTO : projectFullDTO.getItemDto()) {
                        //方案
                        ExpenseVO expenseVO = expenseMap.get(itemDTO.getExpenseTypeCode());
                        // A blank value passes; otherwise it must be a dictionary key.
                        if (StringUtils.isNotBlank(itemDTO.getExecutiveSystem()) && !dictMap.getOrDefault("executive_system", new HashMap<>()).containsKey(itemDTO.getExecutiveSystem())) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("执行系统无效"));
                        }
                        // Same rule for the template.
                        if (StringUtils.isNotBlank(itemDTO.getExecutionTemplate()) && !dictMap.getOrDefault("execution_template", new HashMap<>()).containsKey(itemDTO.getExecutionTemplate())) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("执行模板无效"));
                        }
                        // Unknown expense type.
                        if (expenseVO == null) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("方案类型无效"));
                        } else {
                            //核销方式和税率
                            List<String> paymentMethods = CollUtil.isNotEmpty(expenseVO.getPaymentMethodDto()) ? expenseVO.getPaymentMethodDto().stream().map(PaymentMethodVo::getPaymentMethod).collect(Collectors.toList()) : List.of();
                            // Every payment type must belong to the expense type.
                            if (CollUtil.isNotEmpty(itemDTO.getPaymentType()) && !new HashSet<>(paymentMethods).containsAll(itemDTO.getPaymentType())) {
                                itemDTO.getMessageList().add(I18nUtil.getMessage("核销方式无效"));
                            } else {
                                // Example: 0.1 gives "0.10", which must appear as written in a
                                // comma list of tax rates.
                                String taxRate = itemDTO.getTaxRate().setScale(2, RoundingMode.HALF_UP).toString();
                                // The first payment config that allows the rate wins.
                                DcPaymentDto dcPaymentDto = itemDTO.getPaymentType().stream().map(item -> taxRateMap.getOrDefault(item, List.of())).flatMap(Collection::stream).filter(item -> List.of(item.getTaxRateCode().split(",")).contains(taxRate)).findFirst().orElse(null);
                                // No payment config allows this rate.
                                if (dcPaymentDto == null) {
                                    itemDTO.getMessageList().add(I18nUtil.getMessage("税率无效"));
                                }
                            }
                        }
                        //金额
                        if (itemDTO.getAmountWithTax().compareTo(BigDecimal.ZERO) < 0 || itemDTO.getAmountWithoutTax().compareTo(BigDecimal.ZERO) < 0) {
                            // Negative amount.
                            itemDTO.getMessageList().add(I18nUtil.getMessage("申请金额不能小于0"));
                        }
                        //产品范围
                        if (StringUtils.isNotEmpty(itemDTO.getMaterialTagType()) && !materialTypeMap.containsKey(itemDTO.getMaterialTagType())) {
                            // Unknown type.
                            itemDTO.getMessageList().add(I18nUtil.getMessage("产品范围类型无效"));
                        } else if (StringUtils.isNotEmpty(itemDTO.getMaterialTagType())) {
                            // A series level.
                            if (!materialScopeTabTypes.contains(itemDTO.getMaterialTagType())) {
                                // Key by code and zone.
                                Map<String, MaterialSeriesVO> seriesScopeMap = materialSeriesScopeMap.get(itemDTO.getMaterialTagType());
                                // Needs a non-empty range of known series.
                                if (CollUtil.isEmpty(itemDTO.getMaterialSeriesRange()) || !itemDTO.getMaterialSeriesRange().stream().map(item -> item + Constants.CODE_NAME_SEPARATOR + projectInfo.getBusinessZoneId()).allMatch(seriesScopeMap::containsKey)) {
                                    itemDTO.getMessageList().add(I18nUtil.getMessage("产品结构为空或无效"));
                                }
                            } else if (StringUtils.equals(itemDTO.getMaterialTagType(), MaterialScopeTabEnum.TAG.code)) {
                                // Needs a non-empty range of known tags.
                                if (CollUtil.isEmpty(itemDTO.getMaterialTag()) || !itemDTO.getMaterialTag().stream().allMatch(tagMap::containsKey)) {
                                    itemDTO.getMessageList().add(I18nUtil.getMessage("产品标签为空或无效"));
                                }
                            } else if (StringUtils.equals(itemDTO.getMaterialTagType(), MaterialScopeTabEnum.SKU.code)) {
                                // Needs known SKUs in the zone.
                                if (CollUtil.isEmpty(itemDTO.getMaterialRange()) || !itemDTO.getMaterialRange().stream().map(item -> item + Constants.CODE_NAME_SEPARATOR + projectInfo.getBusinessZoneId()).allMatch(materialMap::containsKey)) {
                                    itemDTO.getMessageList().add(I18nUtil.getMessage("产品为空或无效"));
                                }
                            }
                        }
                        //组织范围
                        if (CollUtil.isNotEmpty(itemDTO.getHierarchyRange()) && itemDTO.getHierarchyRange().stream().anyMatch(item -> !hierarchyMap.containsKey(item))) {
                            // Every hierarchy code must be in the zone map.
                            itemDTO.getMessageList().add(I18nUtil.getMessage("所选组织范围存在无效数据"));
                        }
                        //渠道范围
                        if (CollUtil.isNotEmpty(itemDTO.getChannelRange()) && itemDTO.getChannelRange().stream().anyMatch(item -> !channelMap.containsKey(item))) {
                            // Unknown channel.
                            itemDTO.getMessageList().add(I18nUtil.getMessage("所选渠道范围存在无效数据"));
                        }
                        //经销商范围
                        if (CollUtil.isNotEmpty(itemDTO.getDistributorTypeRange()) && itemDTO.getDistributorTypeRange().stream().anyMatch(item -> !dictMap.getOrDefault("distributor_type", Map.of()).containsKey(item))) {
                            // Same rule for distributor types.
                            itemDTO.getMessageList().add(I18nUtil.getMessage("所选经销商分类存在无效数据"));
                        }
                        //系统范围
                        if (CollUtil.isNotEmpty(itemDTO.getAccountGroupRange()) && itemDTO.getAccountGroupRange().stream().anyMatch(item -> !accountGroupDataMap.containsKey(item))) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("所选系统范围存在无效数据"));
                        }
                        //客户清单范围
                        if (CollUtil.isNotEmpty(itemDTO.getSoldToRange()) && itemDTO.getSoldToRange().stream().anyMatch(item -> !soldToDataMap.containsKey(item))) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("所选客户清单存在无效数据"));
                        }
                        //门店零售属性范围
                        if (CollUtil.isNotEmpty(itemDTO.getStoreRetailAttributeRange()) && itemDTO.getStoreRetailAttributeRange().stream().anyMatch(item -> !dictMap.getOrDefault("retail_attributes", Map.of()).containsKey(item))) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("所选门店零售属性存在无效数据"));
                        }
                        //门店城市级别范围
                        if (CollUtil.isNotEmpty(itemDTO.getStoreCityLevelRange()) && itemDTO.getStoreCityLevelRange().stream().anyMatch(item -> !dictMap.getOrDefault("store_city_level", Map.of()).containsKey(item))) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("所选门店城市级别存在无效数据"));
                        }

                        //门店面积等级
                        if (CollUtil.isNotEmpty(itemDTO.getStoreAreaLevelRange()) && itemDTO.getStoreAreaLevelRange().stream().anyMatch(item -> !dictMap.getOrDefault("store_area_level", Map.of()).containsKey(item))) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("所选门店面积等级存在无效数据"));
                        }
                        //门店位置属性范围
                        if (CollUtil.isNotEmpty(itemDTO.getStoreStatsRange()) && itemDTO.getStoreStatsRange().stream().anyMatch(item -> !dictMap.getOrDefault("store_location_attribute", Map.of()).containsKey(item))) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("所选位置属性存在无效数据"));
                        }

                        //门店清单
                        if (CollUtil.isNotEmpty(itemDTO.getStoreRange()) && itemDTO.getStoreRange().stream().anyMatch(item -> !storeMap.containsKey(item))) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("所选门店清单存在无效数据"));
                        }

                        //拆分层级
                        for (ProjectItemSplitVO splitVO : itemDTO.getItemSplitVo()) {
                            // Checks each split in turn.
                            if (splitVO.getAmountWithTax().compareTo(BigDecimal.ZERO) < 0 || splitVO.getAmountWithoutTax().compareTo(BigDecimal.ZERO) < 0) {
                                splitVO.getMessageList().add(I18nUtil.getMessage("申请金额不能小于0"));
                            }
                            // Same type checks as for items.
                            if (!materialTypeMap.containsKey(splitVO.getMaterialTagType())) {
                                splitVO.getMessageList().add(I18nUtil.getMessage("产品范围类型无效"));
                            } else if (!materialScopeTabTypes.contains(splitVO.getMaterialTagType())) {
                                // Series scope for the level.
                                Map<String, MaterialSeriesVO> seriesScopeMap = materialSeriesScopeMap.get(splitVO.getMaterialTagType());
                                // Codes are checked with the project's zone.
                                if (CollUtil.isEmpty(splitVO.getMaterialSeriesRange()) || !splitVO.getMaterialSeriesRange().stream().map(item -> item + Constants.CODE_NAME_SEPARATOR + projectInfo.getBusinessZoneId()).allMatch(seriesScopeMap::containsKey)) {
                                    splitVO.getMessageList().add(I18nUtil.getMessage("产品结构为空或无效"));
                                }
                            } else if (StringUtils.equals(splitVO.getMaterialTagType(), MaterialScopeTabEnum.TAG.code)) {
                                // Tags.
                                if (CollUtil.isEmpty(splitVO.getMaterialTag()) || !splitVO.getMaterialTag().stream().allMatch(tagMap::containsKey)) {
                                    splitVO.getMessageList().add(I18nUtil.getMessage("产品标签为空或无效"));
                                }
                            } else if (StringUtils.equals(splitVO.getMaterialTagType(), MaterialScopeTabEnum.SKU.code)) {
                                // SKUs.
                                if (CollUtil.isEmpty(splitVO.getMaterialRange()) || !splitVO.getMaterialRange().stream().map(item -> item + Constants.CODE_NAME_SEPARATOR + projectInfo.getBusinessZoneId()).allMatch(materialMap::containsKey)) {
                                    splitVO.getMessageList().add(I18nUtil.getMessage("产品为空或无效"));
                                }
                            }
                            // Only the first hierarchy failure in this chain is reported.
                            HierarchyVO hierarchyVO = hierarchyMap.get(splitVO.getHierarchyCode());
                            // Unknown code in this zone.
                            if (hierarchyVO == null) {
                                splitVO.getMessageList().add(I18nUtil.getMessage("拆分组织无效"));
                            } else if (CollUtil.isNotEmpty(itemDTO.getHierarchyRange()) && !itemDTO.getHierarchyRange().contains(splitVO.getHierarchyCode())) {
                                // The split is outside the item's hierarchy range.
                                splitVO.getMessageList().add(I18nUtil.getMessage("拆分组织不在组织范围限定内"));
                            } else if (ObjectUtil.isNotEmpty(projectInfo.getSplitDownToLevel()) && hierarchyVO.getLevel() > projectInfo.getSplitDownToLevel()) {
                                // A larger level number is deeper than allowed.
                                splitVO.getMessageList().add(I18nUtil.getMessage("拆分组织颗粒度小于要求分解层级"));
                            } else {
                                //levelname
                                splitVO.setHierarchyLevel(hierarchyVO.getLevel());
                                // Level and name are set only when every check passed.
                                splitVO.setHierarchyName(hierarchyVO.getHierarchyName());
                            }
                            // A set item type must match exactly.
                            if (StringUtils.isNotBlank(itemDTO.getMaterialTagType()) && !StringUtils.equals(itemDTO.getMaterialTagType(), splitVO.getMaterialTagType())) {
                                splitVO.getMessageList().add(I18nUtil.getMessage("拆分产品类型和范围限定产品类型不一致"));
                            } else if (StringUtils.isBlank(itemDTO.getMaterialTagType()) && !StringUtils.equals(splitVO.getMaterialTagType(), MaterialScopeTabEnum.ALL.code)) {
                                // An unset item type requires ALL.
                                splitVO.getMessageList().add(I18nUtil.getMessage("拆分层级的产品范围应与范围限定产品范围保持一致"));
                            }
                            //范围限定不为空的情况下，拆分和范围限定必须有交集
                            if (!materialScopeTabTypes.contains(itemDTO.getMaterialTagType()) && CollUtil.isNotEmpty(itemDTO.getMaterialSeriesRange()) && itemDTO.getMaterialSeriesRange().stream().noneMatch(item -> splitVO.getMaterialSeriesRange().contains(item)) ||
                                    (StringUtils.equals(itemDTO.getMaterialTagType(), MaterialScopeTabEnum.TAG.code) && CollUtil.isNotEmpty(itemDTO.getMaterialTag()) && CollUtil.isNotEmpty(splitVO.getMaterialTag()) && itemDTO.getMaterialTag().stream().noneMatch(item -> splitVO.getMaterialTag().contains(item))) ||
                                    (StringUtils.equals(itemDTO.getMaterialTagType(), MaterialScopeTabEnum.SKU.code) && CollUtil.isNotEmpty(itemDTO.getMaterialRange()) && CollUtil.isNotEmpty(splitVO.getMaterialRange()) && itemDTO.getMaterialRange().stream().noneMatch(item -> splitVO.getMaterialRange().contains(item))
                                    )
                            ) {
                                // When the item limits products, the split must share at least
                                // one.
                                splitVO.getMessageList().add(I18nUtil.getMessage("拆分所选产品和范围限定产品不一致"));
                            }
                        }
                        // All split levels that are set must be the same.
                        if (itemDTO.getItemSplitVo().stream().map(ProjectItemSplitVO::getHierarchyLevel).filter(ObjectUtil::isNotEmpty).distinct().count() > 1) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("拆分组织不在同一层级"));
                        }
                    }
                    // Logs the project name after its checks.
                    log.debug("成功校验活动：{}", projectFullDTO.getProjectInfo().getProjectName());
                } catch (Exception e) {
                    // Logs the failure with the project name.
                    log.error("多线程校验活动异常:{} ", projectFullDTO.getProjectInfo().getProjectName(), e);
                    // Project-level message, so toDealErrorFile writes it to all of the project's
                    // rows.
                    projectFullDTO.getMessageList().add("校验数据异常, 请联系管理员! {" + projectFullDTO.getProjectInfo().getProjectName() + e.getMessage() + "}");
                } finally {
                    // Always counted down.
                    downLatch.countDown(); // 任务完成时计数减1
                }
            });
        }
        // Waits for all checks.
        try {
            // Blocks until every task has counted down.
            downLatch.await(); // 主线程在这里阻塞，直到计数变为0
            log.info("数据校验完成，所有任务已完成");
        } catch (InterruptedException e) {
            // Logs the interruption.
            log.error("多线程等待异常: ", e);
            // Raises the interruption as an unchecked exception.
            throw new RuntimeException(e);
        }
    }





    // 处理Vo集成版Excel导入错误文件
    private void toDealErrorFile(MultipartFile file, List<ProjectFullDTO> importList, List<? extends ExcelMessageObj> importDataList,
                                 AtomicReference<ProjectBatchImportResultVO> resultVo, SheetData applySheetData, ActivityImportLog activityImportLog) {
        // Excel导入集成版项目信息、项目明细信息、项目分摊明细信息（VO集成）
        List<ProjectFullDTO> errorList = importList.stream().filter(item ->
                CollUtil.isNotEmpty(item.getMessageList()) || CollUtil.isNotEmpty(item.getProjectInfo().getMessageList()) ||
                        CollUtil.isNotEmpty(item.getItemDto().stream().map(item1 -> {
                            // Item messages plus its top-level split messages.
                            List<String> messageList = new ArrayList<>(item1.getMessageList());
                            // Splits are checked when present.
                            if (CollUtil.isNotEmpty(item1.getItemSplitVo())) {
                                // Only top-level splits are included.
                                messageList.addAll(item1.getItemSplitVo().stream().map(ProjectItemSplitVO::getMessageList).flatMap(Collection::stream).collect(Collectors.toList()));
                            }
                            // An empty list counts as no error.
                            return messageList;
                        }).flatMap(Collection::stream).collect(Collectors.toList()))
        ).collect(Collectors.toList());
        // No errors means no file.
        if (CollUtil.isNotEmpty(errorList)) {
            // Row index to row; the first row wins.
            Map<Integer, ? extends ExcelMessageObj> importDataMapByRowIndex = importDataList.stream().collect(Collectors.toMap(ExcelRowObj::getRowIndex, Function.identity(), (v1, v2) -> v1));

            // 附上返回提示信息（项目明细，项目分摊明细）
            errorList.forEach(error -> {
                // DTO-level messages go to every row of the project.
                if (CollUtil.isNotEmpty(error.getMessageList())) {
                    // Writes to each row of the project.
                    error.getProjectInfo().getRowIndexList().forEach(index -> importDataMapByRowIndex.get(index).getMessageList().addAll(error.getMessageList()));
                }
                // 项目信息
                if (ObjectUtil.isNotEmpty(error.getProjectInfo()) && CollUtil.isNotEmpty(error.getProjectInfo().getMessageList())) {
                    // Project info messages go to the same rows.
                    error.getProjectInfo().getRowIndexList().forEach(index -> importDataMapByRowIndex.get(index).getMessageList().addAll(error.getProjectInfo().getMessageList()));
                }
                // Item messages go to the item's rows.
                if (CollUtil.isNotEmpty(error.getItemDto())) {
                    // 项目明细
                    error.getItemDto().forEach(item -> {
                        // Only items with messages.
                        if (CollUtil.isNotEmpty(item.getMessageList())) {
                            // Writes to the item's rows.
                            item.getRowIndexList().forEach(index -> importDataMapByRowIndex.get(index).getMessageList().addAll(item.getMessageList()));
                        }
                        // 项目分摊明细
                        if (CollUtil.isNotEmpty(item.getItemSplitVo())) {
                            // Split messages go to the split's rows.
                            item.getItemSplitVo().forEach(split -> {
                                if (CollUtil.isNotEmpty(split.getMessageList())) {
                                    // Writes to the split's rows.
                                    split.getRowIndexList().forEach(index -> importDataMapByRowIndex.get(index).getMessageList().addAll(split.getMessageList()));
                                }
                            });
                        }
                    });
                }
            });

            // 返回错误信息
            toDealErrVo(file, importDataMapByRowIndex.values().stream().sorted(Comparator.comparing(ExcelRowObj::getRowIndex)).collect(Collectors.toList()), resultVo, applySheetData, activityImportLog);
        }
    }

    // 处理Vo分摊明细Excel导入错误文件
    private void toDealSplitErrorFile(MultipartFile file, List<ProjectItemSplitVO> importList, List<ProjectSplitImportData> importDataList,
                                      AtomicReference<ProjectBatchImportResultVO> resultVo, SheetData applySheetData, ActivityImportLog activityImportLog) {

        // Excel分摊明细导入
        List<ProjectItemSplitVO> errorList = importList.stream().filter(item -> CollUtil.isNotEmpty(item.getMessageList())).collect(Collectors.toList());
        // Nodes that carry messages.
        if (CollUtil.isNotEmpty(errorList)) {
            // Row index to row; the first row wins.
            Map<Integer, ProjectSplitImportData> importDataMapByRowIndex = importDataList.stream().collect(Collectors.toMap(ExcelRowObj::getRowIndex, Function.identity(), (v1, v2) -> v1));
            // Each message is copied to every row of its group.
            errorList.forEach(error -> error.getRowIndexList().forEach(item ->
                    importDataMapByRowIndex.get(item).getMessageList().addAll(error.getMessageList())));

            // Sorted rows, so the positional messages line up with the sheet.
            toDealErrVo(file, importDataMapByRowIndex.values().stream().sorted(Comparator.comparing(ExcelRowObj::getRowIndex)).collect(Collectors.toList()), resultVo, applySheetData, activityImportLog);
        }
    }

    /**
     * Fills the caller's maps: series for every level when series types are used, company tags by
     * id, and materials by "code<separator>businessZoneId", with one remote call each and only
     * when there is input.
     */
    public void processMaterialData(List<String> typeList, List<Long> materialTags, List<String> materialRanges,
                                    Map<String, Map<String, MaterialSeriesVO>> materialSeriesScopeMap, Map<Long, TagVO> tagMap,
                                    Map<String, MaterialVO> materialMap) {
        // All series are loaded at once.
        if (CollUtil.isNotEmpty(typeList)) {
            // Grouped by the level as text, which is how tag types name series levels.
            materialSeriesScopeMap.putAll(FeignUtil.data(materialSeriesClient.getParentDataByCodeAndLevel(null, null)).stream().collect(Collectors.groupingBy(item -> item.getLevel().toString(),
                    Collectors.collectingAndThen(Collectors.toList(), list -> {
                        // Key by code and zone.
                        return list.stream().collect(Collectors.toMap(item -> item.getCode() + Constants.CODE_NAME_SEPARATOR + item.getBusinessZoneId(), Function.identity()));
                    }))));
        }

        // 查询标签
        if (CollUtil.isNotEmpty(materialTags)) {
            // Tags by id.
            MaterialTagScopeVO tagData = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO(materialTags, null)));
            // A null result adds nothing.
            if (tagData != null) {
                // Only company tags enter the map.
                tagMap.putAll(tagData.getCompanyTagList().stream().collect(Collectors.toMap(BaseVO::getId, Function.identity(), (v1, v2) -> v1)));
            }
        }

        // 查询物料
        if (CollUtil.isNotEmpty(materialRanges)) {
            // Materials by code.
            MaterialQueryDTO queryDTO = new MaterialQueryDTO();
            // All results, without paging.
            queryDTO.nonPagination();
            queryDTO.setMaterialCodeList(materialRanges);
            // Key by code and zone.
            materialMap.putAll(FeignUtil.<PageResult<MaterialVO>>data(materialRelatedClient.materialList(queryDTO)).getDatas().stream()
                    .collect(Collectors.toMap(item -> item.getMaterialCode() + Constants.CODE_NAME_SEPARATOR + item.getBusinessZoneId(), Function.identity(), (v1, v2) -> v1)));
        }
    }






    /**
     * 多线程解析数据
     */
    private void analyzeImportData(Map<String, Map<String, List<ProjectImportData>>> batchData, TokenUser user,
                                   LocalDateTime dateTime, LocalDate dateNow, Map<String, List<String>> fileMap, Map<String, BudgetControlData> controlMap,
                                   Map<String, Long> buMap, Map<String, String> hierarchyMap,
                                   String budgetIsHaveTax, String activityType, List<ProjectFullDTO> list
    ) {
        // 总任务数
        int totalTasks = batchData.size();
        // 用于生成拆分明细序号的计数器
        AtomicInteger counter = new AtomicInteger();
        // One count per project group.
        CountDownLatch downLatch = new CountDownLatch(totalTasks);
        // Logs the number of tasks.
        log.info("开始解析数据，总任务数：{}", totalTasks);
        // One task per project group.
        for (Map.Entry<String, Map<String, List<ProjectImportData>>> entry : batchData.entrySet()) {
            // Created on this thread, so the finally block always has an object to add.
            ProjectFullDTO projectFullDTO = new ProjectFullDTO();
            // The project's items.
            Map<String, List<ProjectImportData>> mainData = entry.getValue();
            // Marked as a new project.
            projectFullDTO.setParamsType(ProjectInfoParamsTypeEnum.new_project);
            //使用线程解析
            threadPoolTaskExecutor.execute(() -> {
                // Created before the try, so the catch can attach it with its row indexes.
                ProjectInfoDTO projectInfoDTO = new ProjectInfoDTO();
                // A failure adds a message.
                try {
                    log.debug("正在处理批次，键值为：{}", entry.getKey());
                    // The first row of the first item carries the project-level fields.
                    ProjectImportData first = mainData.values().iterator().next().get(0);
                    // Every row of the project.
                    List<Integer> rowIndexList = mainData.values().stream().flatMap(List::stream).map(ExcelRowObj::getRowIndex).collect(Collectors.toList());
                    projectInfoDTO.setRowIndexList(rowIndexList);

                    // The cell holds the zone name, which buMap turns into an id.
                    if (!buMap.containsKey(first.getBusinessZoneId())) {
                        projectInfoDTO.getMessageList().add(I18nUtil.getMessage("业务空间无效"));
                    } else {
                        // The zone id.
                        projectInfoDTO.setBusinessZoneId(buMap.get(first.getBusinessZoneId()));
                    }
                    // Type comes from the request.
                    projectInfoDTO.setProjectType(activityType);
                    projectInfoDTO.setProjectName(first.getProjectName());
                    // Theme code.
                    setDimensionFields(first.getProjectTheme(), projectInfoDTO::setProjectTheme, null);

                    // The earliest start date of all rows.
                    projectInfoDTO.setProjectStartDate(mainData.values().stream().flatMap(List::stream).min(Comparator.comparing(ProjectImportData::getStartDate)).orElse(new ProjectImportData()).getStartDate());
                    // The latest end date of all rows.
                    projectInfoDTO.setProjectEndDate(mainData.values().stream().flatMap(List::stream).max(Comparator.comparing(ProjectImportData::getEndDate)).orElse(new ProjectImportData()).getEndDate());
                    // The end is before the start.
                    if (projectInfoDTO.getProjectEndDate().isBefore(projectInfoDTO.getProjectStartDate())) {
                        projectInfoDTO.getMessageList().add(I18nUtil.getMessage("活动结束时间不能大于活动开始时间"));
                    } else if (projectInfoDTO.getProjectEndDate().getYear() != projectInfoDTO.getProjectStartDate().getYear()) {
                        // The project's dates span two years.
                        projectInfoDTO.getMessageList().add(I18nUtil.getMessage("方案不允许跨年"));
                    }
                    // Text yyyy-MM-dd.
                    projectInfoDTO.setApplyEndDate(projectInfoDTO.getProjectEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));

                    // Special-fund flag from the first row.
                    projectInfoDTO.setIsSpecialFund(first.getIsSpecialFund());

                    // Split-down flag from the first row.
                    projectInfoDTO.setNeedSplitDown(first.getNeedSplitDown());

                    // Split-down needs a level.
                    if (Boolean.TRUE.equals(projectInfoDTO.getNeedSplitDown())) {
                        // The level is missing.
                        if (ObjectUtil.isEmpty(first.getSplitDownToLevel())) {
                            projectInfoDTO.getMessageList().add(I18nUtil.getMessage("需要二次分解时,要求分解层级不能为空"));
                        } else if (!hierarchyMap.containsKey(first.getSplitDownToLevel())) {
                            // The cell holds the level name, which maps to its dictionary value.
                            projectInfoDTO.getMessageList().add(I18nUtil.getMessage("要求分解层级无效"));
                        } else {
                            // The dictionary value parsed as an int.
                            projectInfoDTO.setSplitDownToLevel(Integer.parseInt(hierarchyMap.get(first.getSplitDownToLevel())));
                        }
                    }
                    projectInfoDTO.setPurposeAndMechanism(first.getPurposeAndMechanism());

                    projectInfoDTO.setPlanGs(first.getPlanGs());

                    // Attachment names, comma-separated within a cell, from every row.
                    List<String> fileList = mainData.values().stream()
                            .flatMap(List::stream)
                            .map(ProjectImportData::getAttachment)
                            .filter(StringUtils::isNotBlank)
                            .map(s -> s.split(","))
                            .flatMap(Arrays::stream)
                            .collect(Collectors.toList());

                    // Names that were never uploaded.
                    List<String> notFindNameList = fileList.stream().filter(item -> !fileMap.containsKey(item)).collect(Collectors.toList());

                    // Any missing name fails the attachment step.
                    if (CollUtil.isNotEmpty(notFindNameList)) {
                        // Lists the missing names.
                        projectInfoDTO.getMessageList().add(I18nUtil.getMessage("附件:") + String.join(",", notFindNameList) + I18nUtil.getMessage("不存在"));
                    } else {
                        // All ids for each name, in order.
                        List<String> idList = fileList.stream().map(fileMap::get).flatMap(Collection::stream).collect(Collectors.toList());
                        // Stored only when every name is known.
                        projectInfoDTO.setAttachmentFileIds(idList);
                    }
                    // The importing user.
                    projectInfoDTO.setApplyUserId(user.getUserId());
                    projectInfoDTO.setApplyUserName(user.getUserName());
                    projectInfoDTO.setApplyTime(dateTime);
                    // A start before today means back-dated.
                    projectInfoDTO.setIsDateBack(projectInfoDTO.getProjectStartDate().isBefore(dateNow));
                    projectInfoDTO.setDateBackReason(first.getDateBackReason());


                    // The project's items.
                    List<ProjectItemDTO> projectItemListDTO = new ArrayList<>();
                    // Numbered from 1 within each project, in map order.
                    int itemsIndex = 1;
                    // 生成费用 活动data
                    for (Map.Entry<String, List<ProjectImportData>> mapEntry : mainData.entrySet()) {
                        // One item per detail group.
                        ProjectItemDTO projectItemDTO = new ProjectItemDTO();
                        List<ProjectImportData> value = mapEntry.getValue();
                        // The first row supplies the item fields.
                        ProjectImportData itemsData = value.get(0);
                        // The rows of this item.
                        List<Integer> rowIndexList1 = value.stream().map(ExcelRowObj::getRowIndex).collect(Collectors.toList());
                        projectItemDTO.setRowIndexList(rowIndexList1);
                        // The split import refers to this number.
                        projectItemDTO.setDetailIndex(itemsIndex++);

                        // Expense code.
                        setDimensionFields(itemsData.getExpenseType(), projectItemDTO::setExpenseTypeCode, null);
                        setDimensionFields(itemsData.getExecutiveSystem(), projectItemDTO::setExecutiveSystem, null);
                        setDimensionFields(itemsData.getExecutionTemplate(), projectItemDTO::setExecutionTemplate, null);

                        // Codes parsed from a comma list.
                        List<String> paymentMethod = new ArrayList<>();
                        // Code part of each entry.
                        List.of(itemsData.getPaymentMethod().split(",")).forEach(item -> setDimensionFields(item, paymentMethod::add, null));
                        // Duplicates removed.
                        projectItemDTO.setPaymentType(paymentMethod.stream().distinct().collect(Collectors.toList()));
                        projectItemDTO.setStartDate(itemsData.getStartDate());
                        projectItemDTO.setEndDate(itemsData.getEndDate());

                        // Stays empty when the dates are reversed, which turns off the month
                        // coverage check below.
                        List<Integer> month = new ArrayList<>();
                        // The end is before the start.
                        if (projectItemDTO.getEndDate().isBefore(projectItemDTO.getStartDate())) {
                            projectItemDTO.getMessageList().add(I18nUtil.getMessage("活动结束时间不能大于活动开始时间"));
                        } else {
                            // The item's term months.
                            month.addAll(getMonthsBetween(projectItemDTO.getStartDate(), projectItemDTO.getEndDate()));
                        }

                        // Application deadline.
                        projectItemDTO.setApplyEndDate(itemsData.getApplyEndDate());
                        // Inclusive at both ends.
                        if (!isDateInRange(projectItemDTO.getApplyEndDate(), projectItemDTO.getStartDate(), projectItemDTO.getEndDate())) {
                            projectItemDTO.getMessageList().add(I18nUtil.getMessage("活动申请截止时间需要在开始结束区间内"));
                        }
                        // Rate from the row.
                        projectItemDTO.setTaxRate(itemsData.getTaxRate());
                        projectItemDTO.setPlanGs(itemsData.getPlanGs());


                        // Entered amount.
                        BigDecimal amount = itemsData.getAmount();
                        // Example with tax included: 113 at 0.13 gives 100.00 without tax.
                        if (StringUtils.equals(budgetIsHaveTax, "1")) {
                            projectItemDTO.setAmountWithTax(amount);
                            // Rounded half-up to two places.
                            projectItemDTO.setAmountWithoutTax(amount.divide(BigDecimal.ONE.add(itemsData.getTaxRate()), 2, RoundingMode.HALF_UP));
                        } else {
                            // Example without tax: 100 at 0.13 gives 113.00 with tax.
                            projectItemDTO.setAmountWithoutTax(amount);
                            // Rounded half-up to two places.
                            projectItemDTO.setAmountWithTax(amount.multiply(BigDecimal.ONE.add(itemsData.getTaxRate())).setScale(2, RoundingMode.HALF_UP));
                        }

                        // Example: 25 over planGs 200 is 0.1250, so 12.50; a missing or zero
                        // planGs gives 0.
                        projectItemDTO.setPlanRatio(projectItemDTO.getPlanGs() == null || projectItemDTO.getPlanGs().compareTo(BigDecimal.ZERO) == 0
                                ? BigDecimal.ZERO
                                : amount.divide(projectItemDTO.getPlanGs(), 4, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100)).setScale(2, RoundingMode.HALF_UP));

                        // Hierarchy range codes.
                        if (StringUtils.isNotBlank(itemsData.getHierarchyRange())) {
                            List<String> hierRange = new ArrayList<>();
                            // Code part only.
                            List.of(itemsData.getHierarchyRange().split(",")).forEach(item -> setDimensionFields(item, hierRange::add, null));
                            projectItemDTO.setHierarchyRange(hierRange.stream().distinct().collect(Collectors.toList()));
                        }
                        // Channel codes are taken as written, without splitting code and name.
                        if (StringUtils.isNotBlank(itemsData.getChannelRange())) {
                            // Duplicates removed.
                            projectItemDTO.setChannelRange(Arrays.stream(itemsData.getChannelRange().split(",")).distinct().collect(Collectors.toList()));
                        }
                        if (StringUtils.isNotBlank(itemsData.getDistributorTypeRange())) {
                            projectItemDTO.setDistributorTypeRange(Arrays.stream(itemsData.getDistributorTypeRange().split(",")).distinct().collect(Collectors.toList()));
                        }
                        if (StringUtils.isNotBlank(itemsData.getAccountGroupRange())) {
                            projectItemDTO.setAccountGroupRange(Arrays.stream(itemsData.getAccountGroupRange().split(",")).distinct().collect(Collectors.toList()));
                        }
                        if (StringUtils.isNotBlank(itemsData.getSoldToRange())) {
                            projectItemDTO.setSoldToRange(Arrays.stream(itemsData.getSoldToRange().split(",")).distinct().collect(Collectors.toList()));
                        }
                        // Tag type code.
                        if (StringUtils.isNotBlank(itemsData.getMaterialTagTypeRange())) {// 产品范围类型传入是编码，直接存
                            // Code part.
                            setDimensionFields(itemsData.getMaterialTagTypeRange(), projectItemDTO::setMaterialTagType, null);
                        }
                        // Only non-ALL types read a range.
                        if (!MaterialScopeTabEnum.ALL.code.equals(projectItemDTO.getMaterialTagType()) && StringUtils.isNotBlank(itemsData.getMaterialSeriesRange())) {

                            // The parsed codes.
                            List<String> materialRange = new ArrayList<>();
                            // Code part of each entry.
                            List.of(itemsData.getMaterialSeriesRange().split(",")).forEach(item -> setDimensionFields(item, materialRange::add, null));
                            // TAG needs numeric ids.
                            if (MaterialScopeTabEnum.TAG.code.equals(projectItemDTO.getMaterialTagType())) {
                                // Any non-numeric entry fails.
                                if (!isLongValue(materialRange)) {
                                    projectItemDTO.getMessageList().add(I18nUtil.getMessage("产品标签无效"));
                                } else {
                                    // Unique tag ids.
                                    projectItemDTO.setMaterialTag(materialRange.stream().distinct().map(Long::valueOf).collect(Collectors.toList()));
                                }
                            } else if (MaterialScopeTabEnum.SKU.code.equals(projectItemDTO.getMaterialTagType())) {
                                // 活动的sku直接存
                                projectItemDTO.setMaterialRange(materialRange.stream().distinct().collect(Collectors.toList()));
                            } else {
                                // Series codes.
                                projectItemDTO.setMaterialSeriesRange(materialRange.stream().distinct().collect(Collectors.toList()));
                            }
                        }

                        // Store attributes are taken raw and made unique.
                        if (StringUtils.isNotBlank(itemsData.getStoreRetailAttributeRange())) {
                            projectItemDTO.setStoreRetailAttributeRange(Arrays.stream(itemsData.getStoreRetailAttributeRange().split(",")).distinct().collect(Collectors.toList()));
                        }
                        if (StringUtils.isNotBlank(itemsData.getStoreCityLevelRange())) {
                            projectItemDTO.setStoreCityLevelRange(Arrays.stream(itemsData.getStoreCityLevelRange().split(",")).distinct().collect(Collectors.toList()));
                        }
                        if (StringUtils.isNotBlank(itemsData.getStoreAreaLevelRange())) {
                            projectItemDTO.setStoreAreaLevelRange(Arrays.stream(itemsData.getStoreAreaLevelRange().split(",")).distinct().collect(Collectors.toList()));
                        }
                        if (StringUtils.isNotBlank(itemsData.getStoreStatsRange())) {
                            projectItemDTO.setStoreStatsRange(Arrays.stream(itemsData.getStoreStatsRange().split(",")).distinct().collect(Collectors.toList()));
                        }
                        if (StringUtils.isNotBlank(itemsData.getStoreRange())) {
                            projectItemDTO.setStoreRange(Arrays.stream(itemsData.getStoreRange().split(",")).distinct().collect(Collectors.toList()));
                        }

                        // Rows with the same split dimension form one split.
                        Map<String, List<ProjectImportData>> splitDimensionMap = mapEntry.getValue().stream().collect(Collectors.groupingBy(ProjectImportData::getSplitDimension));
                        // This item's splits.
                        List<ProjectItemSplitVO> projectItemSplitDTOList = new ArrayList<>();
                        // Each split group in turn.
                        for (Map.Entry<String, List<ProjectImportData>> splitDimensionEntry : splitDimensionMap.entrySet()) {
                            // 同一拆分维度下不允许重复定义同一个月份的数据
                            long count = splitDimensionEntry.getValue().stream().collect(Collectors.groupingBy(ProjectImportData::getSplitMonth)).entrySet().stream()
                                    .filter(item -> item.getValue().size() > 1).count();
                            // A repeated month drops this split entirely.
                            if (count > 0) {
                                // Recorded on the item.
                                projectItemDTO.getMessageList().add(I18nUtil.getMessage("相同维度下,不允许存在一样月份的拆分数据"));
                                // The next split.
                                continue;
                            }
                            // The first row supplies the dimension.
                            ProjectImportData splitData = splitDimensionEntry.getValue().get(0);
                            ProjectItemSplitVO projectItemSplit = new ProjectItemSplitVO();
                            List<Integer> rowIndexList2 = splitDimensionEntry.getValue().stream().map(ExcelRowObj::getRowIndex).collect(Collectors.toList());
                            projectItemSplit.setRowIndexList(rowIndexList2);
                            // Imported splits are flat.
                            projectItemSplit.setLevel(0);
                            // Code and name.
                            setDimensionFields(splitData.getHierarchy(), projectItemSplit::setHierarchyCode, projectItemSplit::setHierarchyName);

                            // The splitting user.
                            projectItemSplit.setSplitUserId(user.getUserId());
                            projectItemSplit.setSplitUserName(user.getUserName());
                            projectItemSplit.setSplitTime(dateTime);

                            // Sum of the split's month amounts.
                            BigDecimal sum = splitDimensionEntry.getValue().stream().map(ProjectImportData::getSplitAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
                            // Same tax conversion as for the item.
                            if (StringUtils.equals(budgetIsHaveTax, "1")) {
                                projectItemSplit.setAmountWithTax(sum);
                                // Rounded half-up to two places.
                                projectItemSplit.setAmountWithoutTax(sum.divide(BigDecimal.ONE.add(itemsData.getTaxRate()), 2, RoundingMode.HALF_UP));
                            } else {
                                projectItemSplit.setAmountWithoutTax(sum);
                                // Rounded half-up to two places.
                                projectItemSplit.setAmountWithTax(sum.multiply(BigDecimal.ONE.add(itemsData.getTaxRate())).setScale(2, RoundingMode.HALF_UP));
                            }
                            // The item's rate.
                            projectItemSplit.setTaxRate(itemsData.getTaxRate());


                            // Type code.
                            setDimensionFields(splitData.getMaterialTagType(), projectItemSplit::setMaterialTagType, null);

                            // Range parsing works as for the item.
                            if (!MaterialScopeTabEnum.ALL.code.equals(projectItemSplit.getMaterialTagType()) && StringUtils.isNotBlank(splitData.getMaterialRange())) {
                                List<String> materialRangeList = new ArrayList<>();
                                // Code part.
                                List.of(splitData.getMaterialRange().split(",")).forEach(item -> setDimensionFields(item, materialRangeList::add, null));
                                // TAG.
                                if (MaterialScopeTabEnum.TAG.code.equals(projectItemSplit.getMaterialTagType())) {
                                    // Any non-numeric entry fails.
                                    if (!isLongValue(materialRangeList)) {
                                        projectItemSplit.getMessageList().add(I18nUtil.getMessage("产品标签无效"));
                                    } else {
                                        // Unique ids.
                                        projectItemSplit.setMaterialTag(materialRangeList.stream().distinct().map(Long::valueOf).collect(Collectors.toList()));
                                    }
                                } else if (MaterialScopeTabEnum.SKU.code.equals(projectItemSplit.getMaterialTagType())) {
                                    // SKUs.
                                    projectItemSplit.setMaterialRange(materialRangeList.stream().distinct().collect(Collectors.toList()));
                                } else {
                                    // Series.
                                    projectItemSplit.setMaterialSeriesRange(materialRangeList.stream().distinct().collect(Collectors.toList()));
                                }
                            }

                            // One month entry per row.
                            List<ProjectItemSplitMonthVO> monthVo = splitDimensionEntry.getValue().stream().map(item -> {
                                ProjectItemSplitMonthVO monthVO = new ProjectItemSplitMonthVO();
                                // yyyyMM.
                                monthVO.setYearMonth(item.getSplitMonth());
                                if (StringUtils.equals(budgetIsHaveTax, "1")) {
                                    monthVO.setAmountWithTax(item.getSplitAmount());
                                    // Rounded half-up to two places.
                                    monthVO.setAmountWithoutTax(item.getSplitAmount().divide(BigDecimal.ONE.add(itemsData.getTaxRate()), 2, RoundingMode.HALF_UP));
                                } else {
                                    monthVO.setAmountWithoutTax(item.getSplitAmount());
                                    // Rounded half-up to two places.
                                    monthVO.setAmountWithTax(item.getSplitAmount().multiply(BigDecimal.ONE.add(itemsData.getTaxRate())).setScale(2, RoundingMode.HALF_UP));
                                }
                                return monthVO;
                            }).collect(Collectors.toList());
                            // The split's months.
                            projectItemSplit.setMonthVo(monthVo);
                            // Example: a term of Jan to Mar needs exactly 202401, 202402 and
                            // 202403; two months or a month outside the term fail.
                            if (CollUtil.isNotEmpty(month) && (projectItemSplit.getMonthVo().size() != month.size() || projectItemSplit.getMonthVo().stream().anyMatch(item -> !month.contains(item.getYearMonth())))) {
                                projectItemDTO.getMessageList().add(I18nUtil.getMessage("拆分数据没有涵盖费用区间所有月份或超过费用区间"));
                            }
                            // Millis plus a counter shared by all tasks, so ids stay unique.
                            projectItemSplit.setDetailIndex(System.currentTimeMillis() + counter.getAndIncrement());
                            projectItemSplitDTOList.add(projectItemSplit);
                        }
                        // The item's splits.
                        projectItemDTO.setItemSplitVo(projectItemSplitDTOList);
                        projectItemListDTO.add(projectItemDTO);
                    }

                    // Sum of the item amounts in the chosen tax mode.
                    projectInfoDTO.setApplyAmount(projectItemListDTO.stream()
                            .map(item -> (StringUtils.equals(budgetIsHaveTax, "1") ? item.getAmountWithTax() : item.getAmountWithoutTax()))
                            .reduce(BigDecimal.ZERO, BigDecimal::add));

                    // Same ratio rule as for items.
                    projectInfoDTO.setPlanRatio(projectInfoDTO.getPlanGs() == null || projectInfoDTO.getPlanGs().compareTo(BigDecimal.ZERO) == 0
                            ? BigDecimal.ZERO
                            : projectInfoDTO.getApplyAmount().divide(projectInfoDTO.getPlanGs(), 4, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100)).setScale(2, RoundingMode.HALF_UP));

                    // The row's Budget-n code selects the row read from the budget sheet.
                    BudgetControlData budgetControlData = controlMap.get(first.getBudgetCode());
                    // Unknown code.
                    if (budgetControlData == null) {
                        projectInfoDTO.getMessageList().add(I18nUtil.getMessage("预算维度不存在"));
                    } else {
                        // 解析按月份的控制维度、分配维度ID映射
                        Map<String, Long> controlMapData = ObjectUtil.isNotEmpty(budgetControlData.getControlDimensionIdMap())
                                ? JSONUtil.toBean(budgetControlData.getControlDimensionIdMap(), new TypeReference<Map<String, Long>>() {
                        }, true)
                                : Map.of();
                        // JSON map from allocation time to dimension id, taken from the hidden
                        // columns.
                        Map<String, Long> allocationMapData = ObjectUtil.isNotEmpty(budgetControlData.getAllocationDimensionIdMap())
                                ? JSONUtil.toBean(budgetControlData.getAllocationDimensionIdMap(), new TypeReference<Map<String, Long>>() {
                        }, true)
                                : Map.of();
                        // Example: splits with 40 and 60 in 202403 merge to 100 for that month.
                        Map<Integer, BigDecimal> map1 = projectItemListDTO.stream()
                                .flatMap(item -> item.getItemSplitVo().stream())
                                .flatMap(vo -> vo.getMonthVo().stream())
                                .collect(Collectors.toMap(ProjectItemSplitMonthVO::getYearMonth,
                                        item -> StringUtils.equals(budgetIsHaveTax, "1") ? item.getAmountWithTax() : item.getAmountWithoutTax(), BigDecimal::add));

                        // One fund per month.
                        List<ProjectSpecialFundDTO> collect2 = map1.entrySet().stream().map(item -> {
                            // Copies the budget row.
                            ProjectSpecialFundDTO projectSpecialFund = BeanUtil.copyProperties(budgetControlData, ProjectSpecialFundDTO.class);
                            // Index is always 0.
                            projectSpecialFund.setIndex(0);
                            // The yyyyMM text.
                            projectSpecialFund.setAllocationTime(String.valueOf(item.getKey()));
                            // Example: 202403 gives "M3".
                            projectSpecialFund.setAllocationTimeName(convertToMonthFormat(item.getKey()));
                            projectSpecialFund.setTs(item.getValue());
                            String allocationTime = projectSpecialFund.getAllocationTime();
                            // Both maps must have the month.
                            if (controlMapData.containsKey(allocationTime) && allocationMapData.containsKey(allocationTime)) {
                                projectSpecialFund.setControlDimensionId(controlMapData.get(allocationTime));
                                projectSpecialFund.setAllocationDimensionId(allocationMapData.get(allocationTime));
                            } else {
                                // No budget for this month.
                                projectInfoDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("所选预算维度不存在: {0}月份的预算"), projectSpecialFund.getAllocationTime()));
                            }
                            return projectSpecialFund;
                        }).collect(Collectors.toList());
                        // The project's funds.
                        projectFullDTO.setProjectSpecialFundList(collect2);
                    }

                    // Attached at the end of a successful parse.
                    projectFullDTO.setProjectInfo(projectInfoDTO);

                    projectFullDTO.setItemDto(projectItemListDTO);
                    log.debug("成功处理批次：{}", entry.getKey());
                } catch (Exception e) {
                    // Logs the group key with the failure.
                    log.error("多线程解析数据异常:{} ", entry.getKey(), e);
                    // Attaches what was parsed, with the row indexes if they were set.
                    projectFullDTO.setProjectInfo(projectInfoDTO);
                    // The message is shown on the project's rows.
                    projectFullDTO.getMessageList().add("解析数据异常, 请联系管理员! {" + e.getMessage() + "}");
                } finally {
                    // Always added, so the caller sees one DTO per group.
                    list.add(projectFullDTO);
                    // Lets the caller's await finish.
                    downLatch.countDown();
                }

            });
        }
        try {
            // Waits for all groups.
            downLatch.await();
            log.info("数据解析完成，所有任务已完成");
        } catch (InterruptedException e) {
            log.error("多线程等待异常: ", e);
            // Raises the interruption as an unchecked exception.
            throw new RuntimeException(e);
        }
    }





    /**
     * True for a null or empty list, or when every entry parses as a long after trimming. Example:
     * [" 12","34"] gives true, ["12","x"] gives false.
     */
    private boolean isLongValue(List<String> materialSeriesRange) {
        // Empty counts as valid.
        if (CollUtil.isEmpty(materialSeriesRange)) {
            return true;
        }
        // Every entry must parse.
        return materialSeriesRange.stream().allMatch(s -> {
            try {
                // Surrounding spaces are allowed.
                Long.parseLong(s.trim());
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        });
    }

    /**
     * Inclusive at both ends; dates must not be null.
     */
    public static boolean isDateInRange(LocalDate dateToCheck, LocalDate startDate, LocalDate endDate) {
        // Equal to either end, or strictly between.
        return dateToCheck.isEqual(startDate) || dateToCheck.isEqual(endDate) ||
                (dateToCheck.isAfter(startDate) && dateToCheck.isBefore(endDate));
    }

    /**
     * Example: 2024-11-15 to 2025-02-10 gives 202411, 202412, 202501, 202502.
     */
    public static List<Integer> getMonthsBetween(LocalDate startDate, LocalDate endDate) {
        List<Integer> months = new ArrayList<>();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMM");
        // Starts from the first of the month, so a partial first month counts.
        LocalDate currentDate = startDate.withDayOfMonth(1);
        // 遍历日期范围
        while (currentDate.isBefore(endDate) || currentDate.equals(endDate)) {
            // 格式化当前月份
            String formattedMonth = currentDate.format(formatter);
            // 将格式化后的日期添加到结果列表
            months.add(Integer.parseInt(formattedMonth));
            // 移到下一个月
            currentDate = currentDate.plusMonths(1);
        }
        // Months in order.
        return months;
    }

    /**
     * Example: 202403 % 100 = 3, giving "M3".
     */
    public static String convertToMonthFormat(Integer yearMonth) {
        // 从yyyyMM格式中提取月份
        int month = yearMonth % 100;
        // 转换成M1到M12格式
        return "M" + month;
    }

    /**
     * 设置维度字段
     */
    private void setDimensionFields(String field,
                                    Consumer<String> setCode,
                                    Consumer<String> setName) {
        // Splits "code<separator>name": the first part becomes the code, the rest, joined again,
        // becomes the name. With no separator, the whole value is the code and the name is empty.
        // A null or all-space field sets nothing; "" sets both to empty.
        if (StringUtils.isNotBlank(field)) {
            // Separator from Constants.
            String[] parts = field.split(Constants.CODE_NAME_SEPARATOR);
            // Code and name.
            if (parts.length >= 2) {
                // Code part.
                setCode.accept(parts[0]);
                if(setName!=null){
                    // The name may itself contain the separator.
                    setName.accept(String.join(Constants.CODE_NAME_SEPARATOR,
                            Arrays.copyOfRange(parts, 1, parts.length)));
                }
            } else {
                // Code only.
                setCode.accept(parts[0]);
                if(setName!=null){
                    setName.accept("");
                }
            }
        } else if (field != null && StringUtils.equals(field, "")) {
            // An empty field clears both.
            setCode.accept("");
            if(setName!=null){
                setName.accept("");
            }
        }
    }


    /**
     * Builds the error result when any row has messages: a text summary, an annotated copy of the
     * file that is uploaded, a result carrying the file id and per-row messages, and an inserted
     * log entry. Setting resultVo is what tells the callers to stop.
     */
    private void toDealErrVo(MultipartFile file, List<? extends ExcelMessageObj> list,
                             AtomicReference<ProjectBatchImportResultVO> resultVo, SheetData applySheetData, ActivityImportLog activityImportLog) {
        // Rows with messages.
        List<? extends ExcelMessageObj> errorList = list.stream().filter(item -> CollUtil.isNotEmpty(item.getMessageList())).collect(Collectors.toList());
        // Example: rows 2 and 4 give "第3行:a、b；第5行:c", using 1-based numbers.
        String errMsg = errorList.stream()
                .map(item -> MessageFormat.format(I18nUtil.getMessage("第{0}行:"), item.getRowIndex() + 1) + CollUtil.join(item.getMessageList(), "、"))
                .collect(Collectors.joining("；"));
        // Nothing is done when there are no errors.
        if (StringUtils.isNotBlank(errMsg)) {
            // The annotated copy of the workbook.
            MultipartFile multipartFile = writeErrorMsgToErrMsg(list, applySheetData, file);
            // Uploads it.
            AttachmentFileVO fileVO = uploadFile(multipartFile).get(0);
            // Summary text.
            activityImportLog.setErrorMsg(errMsg);
            activityImportLog.setExcelErrorUrl(fileVO.getFileUrl());
            //错误信息，Map<行号，List<错误信息>>
            Map<Integer, List<String>> collect = errorList.stream()
                    .collect(Collectors.toMap(item -> item.getRowIndex() + 1, ExcelMessageObj::getMessageList,
                            (v1, v2) -> {
                                // Merges rows with the same number.
                                v1.addAll(v2);
                                return v1;
                            }));
            // Signals the callers to stop.
            resultVo.set(new ProjectBatchImportResultVO(Boolean.FALSE, null, fileVO.getId(), null, "上传失败!", collect));
            // The log is inserted only on errors.
            activityImportLogServiceImpl.insert(activityImportLog);
        }
    }

    /**
     * Writes a copy of the uploaded workbook, used as template, with one message cell per row
     * added by ErrorMsgWriteHandler; the message list is positional, so callers pass the rows
     * sorted by index.
     */
    private MultipartFile writeErrorMsgToErrMsg(List<? extends ExcelMessageObj> importDataList, SheetData applySheetData, MultipartFile file) {
        // 使用 try-with-resources 来确保资源被正确释放
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
             InputStream inputStream = file.getInputStream();
             ExcelWriter excelWriter = EasyExcel.write(outputStream)
                     .withTemplate(inputStream)
                     .inMemory(true)
                     .build()) {
            // One entry per row, even an empty one.
            List<String> errorMessages = importDataList.stream()
                    .filter(Objects::nonNull)
                    .map(item -> String.join("、", Optional.ofNullable(item.getMessageList())
                            .orElse(Collections.emptyList())))
                    .collect(Collectors.toList());

            // 配置写入参数
            ExcelWriterSheetBuilder excelWriterSheetBuilder = EasyExcel.writerSheet(applySheetData.getSheetName())
                    .registerWriteHandler(new ErrorMsgWriteHandler(applySheetData, errorMessages))
                    .useDefaultStyle(false);

            // 执行写入操作
            excelWriter.fill(new ArrayList<>(), excelWriterSheetBuilder.build());
            // Finished before the bytes are read.
            excelWriter.finish();
            
            // 创建新的文件名（添加"-错误信息"标识）
            int dotIndex = Objects.requireNonNull(file.getOriginalFilename()).lastIndexOf(".");
            // The base name.
            String baseName = dotIndex != -1 ? file.getOriginalFilename().substring(0, dotIndex) : file.getOriginalFilename();
            // The extension, kept when there is one.
            String extension = dotIndex != -1 ? file.getOriginalFilename().substring(dotIndex) : "";
            // Example: "plan.xlsx" becomes "plan-错误信息.xlsx".
            String newFilename = baseName + "-错误信息" + extension;
            
            // 将 ByteArrayOutputStream 转换为 MultipartFile
            return new MockMultipartFile(
                newFilename, 
                newFilename,
                file.getContentType(),
                new ByteArrayInputStream(outputStream.toByteArray())
            );
        } catch (Exception e) {
            // Logs the file name and the cause.
            log.error("写出错误文件异常, 文件名: {}, 错误: {}", file.getOriginalFilename(), e.getMessage(), e);
            // Raises the failure, which the caller catches.
            throw new RuntimeException("生成错误文件失败", e);
        }
    }

    /**
     * Records the user's answer to a weak budget warning, which the waiting import polls.
     */
    public Boolean updateBatchImportWarnFlag(String uploadVersionCode,Boolean operation ) {
        // Fails when the stream has ended.
        Asserts.fail(!sseEmitterManager.checkSubscribe(uploadVersionCode),"请求已超时,请重新上传!");
        // Null counts as false.
        if (Boolean.TRUE.equals(operation)) {
            redisUtils.set(uploadVersionCode,String.valueOf(Boolean.TRUE));
        } else {
            redisUtils.set(uploadVersionCode,String.valueOf(Boolean.FALSE));
        }

        // Always TRUE.
        return Boolean.TRUE;
    }

    /**
     * 取消方案批量导入
     */
    public Boolean cancelProjectImport(String uploadVersionCode) {
        // Logs the cancellation.
        log.debug("用户取消方案批量导入: {}", uploadVersionCode);
        // The import task checks checkSubscribe while waiting and in its finally block.
        sseEmitterManager.complete(uploadVersionCode, null);
        return Boolean.TRUE;
    }
    /**
     * Budget headers: budget code and business unit first, then a column per title or per child
     * title, and last the two hidden, locked map columns that the import reads.
     */
    private List<HeaderObj> getBudgetHeaderObjList(List<BudgetPageTitleVO> titleList) {

        // Columns in order.
        List<HeaderObj> headerObjList = new ArrayList<>();
        // Sort ids follow insertion order.
        AtomicInteger sortId = new AtomicInteger();
        // The code that the main sheet refers to.
        headerObjList.add(HeaderObj.builder().objectField("budgetCode").code("budgetCode").name("预算编码").width(15).sortId(sortId.getAndIncrement()).fixed(false).hidden(false).locked(false).isRequired(false).dataFormat("@").build());
        headerObjList.add(HeaderObj.builder().objectField("businessZoneName").code("businessZoneName").name("业务单元").width(15).sortId(sortId.getAndIncrement()).fixed(false).hidden(false).locked(false).isRequired(false).dataFormat("@").build());
        // Titles in order.
        titleList.forEach(budgetPageTitleVO -> {
            // Children become one column each.
            if (CollUtil.isNotEmpty(budgetPageTitleVO.getChildren())) {
                budgetPageTitleVO.getChildren().forEach(child -> {
                    // The name is parent key, separator, child title, and the template export
                    // splits it on the separator.
                    HeaderObj budgetHeader = HeaderObj.builder().objectField(child.getKey()).code(child.getKey()).name(budgetPageTitleVO.getKey() + Constants.TITLE_SEPARATOR + child.getTitle()).width(15).sortId(sortId.getAndIncrement()).fixed(false).hidden(false).locked(false).isRequired(false).dataFormat("#,##0.00").build();
                    headerObjList.add(budgetHeader);
                });
            } else {
                // A plain text column.
                HeaderObj budgetHeader = HeaderObj.builder().objectField(budgetPageTitleVO.getKey()).code(budgetPageTitleVO.getKey()).name(budgetPageTitleVO.getTitle()).width(15).sortId(sortId.getAndIncrement()).fixed(false).hidden(false).locked(false).isRequired(false).dataFormat("@").build();
                headerObjList.add(budgetHeader);
            }
        });
        // Hidden JSON map from month to control dimension id.
        headerObjList.add(HeaderObj.builder().objectField("controlDimensionIdMap").code("controlDimensionIdMap").name("管控维度").width(15).sortId(sortId.getAndIncrement()).fixed(false).hidden(true).locked(true).isRequired(false).dataFormat("@").build());
        headerObjList.add(HeaderObj.builder().objectField("allocationDimensionIdMap").code("allocationDimensionIdMap").name("分配维度").width(15).sortId(sortId.getAndIncrement()).fixed(false).hidden(true).locked(true).isRequired(false).dataFormat("@").build());
        return headerObjList;
    }

    /**
     * A two-column code/name sheet from a dictionary map, named by the enum's first sheet name.
     */
    private void setSheetDataList(List<SheetData> sheetDataList, ProjectImportSheetEnum sheetData, Map<String, String> retailAttributeMap) {
        sheetDataList.add(getSheetData(sheetData.getSheetNameList().get(0), List.of("编码", "名称")
                , retailAttributeMap.entrySet().stream()
                        .map(item -> {
                            List<Object> objects = new ArrayList<>();
                            objects.add(item.getKey());
                            objects.add(item.getValue());
                            return objects;
                        }).collect(Collectors.toList())));
    }

    /**
     * 获取付款条件数据
     */
    private List<DcPaymentDto> getDcPaymentDtos(List<String> paymentCodes) {
        // Payment configs for the given codes.
        DcPaymentDto dcPaymentDto = new DcPaymentDto();
        // No paging.
        dcPaymentDto.nonPagination();
        dcPaymentDto.setPaymentCodes(paymentCodes);
        return FeignUtil.data(paymentRelatedClient.query(dcPaymentDto));
    }

    /**
     * 获取客户
     */
    private List<CustomerVO> getSoldToData(List<String> soldCodes) {
        // Hierarchy chains for the current user under a fixed function code.
        List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(List.of("1902"), getTokenUser().getUserId()).getData();
        // No chains means no customers.
        if (CollUtil.isEmpty(hierarchyChainCodes)) {
            return Collections.emptyList();
        }
        // Enabled customers within the chains.
        CustomerQueryDTO customerQueryDTO = new CustomerQueryDTO();
        customerQueryDTO.setSoldToCodeList(soldCodes);
        customerQueryDTO.setStatus(BaseStatus.ENABLED);
        customerQueryDTO.setHierarchyChainCodes(hierarchyChainCodes);
        // No paging.
        customerQueryDTO.nonPagination();
        return FeignUtil.data(customerRelatedClient.queryCustomer(customerQueryDTO));
    }

    /**
     * 获取会计组数据
     */
    private List<ActivityMetadataVO> getAccountGroupData(List<String> codes) {
        // Without codes, no filter is set.
        AccountGroupDataQueryDTO dto = new AccountGroupDataQueryDTO();
        // Filters by code when codes are given.
        if (CollUtil.isNotEmpty(codes)) {
            dto.setAccountGroupCodes(codes);
        }

        return FeignUtil.data(customerRelatedClient.accountGroupData(dto));
    }

    /**
     * 获取商品系列Sheet页
     */
    public SheetData getMaterialSeriesSheet(List<MaterialSeriesVO> materialSeries,
                                            ProjectImportSheetEnum sheetEnum) {

        // One row per deepest series path.
        List<List<Object>> contentList = new ArrayList<>();
        // Two columns per level except key "-1"; a level named v gives "v编码" and "v名称".
        List<String> materialSeriesLevel = dictUtil.getValueNameMap("level_material_series").entrySet().stream()
                .filter(item -> !"-1".equals(item.getKey()))
                .map(item -> List.of(item.getValue() + "编码", item.getValue() + "名称")).flatMap(Collection::stream)
                .collect(Collectors.toList());
        // No series gives headers only.
        if (CollUtil.isNotEmpty(materialSeries)) {

            // Parent lookup by code; the first node wins.
            Map<String, MaterialSeriesVO> materialSeriesMap = materialSeries.stream().collect(Collectors.toMap(MaterialSeriesVO::getCode, Function.identity(), (v1, v2) -> v1));

            // Only nodes at the deepest level start a path.
            int maxLevel = materialSeries.stream()
                    .mapToInt(MaterialSeriesVO::getLevel)
                    .max()
                    .orElse(1);
            // Walks upward and adds name then code until level 0.
            Function<MaterialSeriesVO, List<Object>> getMaterialSeriesPath = vo -> {
                List<Object> path = new ArrayList<>();
                MaterialSeriesVO current = vo;
                // Stops at the root level or at a missing parent.
                while (current != null && !ObjectUtil.equals(current.getLevel(), 0)) {
                    path.add(current.getName());
                    path.add(current.getCode());
                    // Moves to the parent.
                    current = materialSeriesMap.get(current.getParentCode());
                }
                return path;
            };
            // One path per deepest node.
            materialSeries.stream()
                    .filter(item -> item.getLevel() == maxLevel)
                    .forEach(item -> {
                        List<Object> hierarchyPath = getMaterialSeriesPath.apply(item);
                        // Example: leaf L2 under L1 gives [codeL1, nameL1, codeL2, nameL2].
                        contentList.add(ListUtil.reverse(hierarchyPath)); // 反转后再添加
                    });
        }

        // Duplicate rows removed.
        return getSheetData(sheetEnum.getSheetNameList().get(0), materialSeriesLevel, contentList.stream().distinct().collect(Collectors.toList()));

    }

    /**
     * 获取商品标签Sheet页
     */
    public SheetData getMaterialTagSheet(MaterialTagScopeVO materialTag, ProjectImportSheetEnum sheetEnum) {
        // Company tags first, then personal tags.
        List<List<Object>> contentList = new ArrayList<>();
        // Company tags.
        if (CollUtil.isNotEmpty(materialTag.getCompanyTagList())) {
            contentList.addAll(materialTag.getCompanyTagList().stream()
                    .map(item -> {
                        List<Object> objects = new ArrayList<>();
                        objects.add(MaterialTagEnum.COMPANY_TAG.name);
                        // Written "id<separator>name"; the import keeps the numeric id part.
                        objects.add(item.getId() + Constants.CODE_NAME_SEPARATOR + item.getTagName());
                        return objects;
                    }).collect(Collectors.toList()));
        }
        // Personal tags.
        if (CollUtil.isNotEmpty(materialTag.getPersonalTagList())) {
            contentList.addAll(materialTag.getPersonalTagList().stream()
                    .map(item -> {
                        List<Object> objects = new ArrayList<>();
                        objects.add(MaterialTagEnum.PERSONAL_TAG.name);
                        objects.add(item.getId() + Constants.CODE_NAME_SEPARATOR + item.getTagName());
                        return objects;
                    }).collect(Collectors.toList()));
        }

        // The second sheet name of the enum.
        return getSheetData(sheetEnum.getSheetNameList().get(1), List.of("标签类型", "标签名称"), contentList);

    }

    /**
     * 获取商品数据
     */
    private List<MaterialVO> getMaterialData() {
        // All enabled materials.
        MaterialQueryDTO materialQueryDTO = new MaterialQueryDTO();
        materialQueryDTO.nonPagination();
        // Enabled only.
        materialQueryDTO.setStatus(BaseStatus.ENABLED);
        return FeignUtil.data(materialRelatedClient.materialList(materialQueryDTO)).getDatas();
    }

    /**
     * 获取商品标签
     */
    private MaterialTagScopeVO getMaterialTag() {
        // An empty query.
        MaterialTagScopeDTO materialTagScopeDTO = new MaterialTagScopeDTO();
        return FeignUtil.data(materialRelatedClient.selectMaterialTagScope(materialTagScopeDTO));
    }

    /**
     * 获取商品系列数据
     */
    private List<MaterialSeriesVO> getMaterialSeries() {
        // An empty query.
        SeriesQueryDTO seriesQueryDTO = new SeriesQueryDTO();
        return FeignUtil.data(materialSeriesClient.query(seriesQueryDTO));
    }

    /**
     * 获取组织层级数据
     */
    private List<HierarchyVO> getHierarchyData(List<String> hierarchyCodes, Boolean isAuth) {
        // Hierarchy nodes in chain order; isAuth TRUE keeps only the codes of the user's
        // departments.
        HierarchyQueryDTO hierarchyQueryDTO = new HierarchyQueryDTO();
        // Chain order.
        hierarchyQueryDTO.setIsChainOrder(Boolean.TRUE);
        hierarchyQueryDTO.setHierarchyCodes(hierarchyCodes);
        List<HierarchyVO> data = FeignUtil.data(customerRelatedClient.queryHierarchyList(hierarchyQueryDTO));
        // Authority filter.
        if (Boolean.TRUE.equals(isAuth)) {
            // Fixed function code.
            List<String> hierarchyAuthCodes = FeignUtil.data(sysClient.getDeptCodesFromUserByFuncCodes(Collections.singletonList("1902"), getTokenUser().getUserId(), null));
            return data.stream().filter(item -> hierarchyAuthCodes.contains(item.getHierarchyCode())).collect(Collectors.toList());
        } else {
            return data;
        }
    }






    /**
     * One column per named level and one row per deepest node, from top level down, each cell
     * "code<separator>name".
     */
    public SheetData getHierarchySheet(List<HierarchyVO> hierarchyData, ProjectImportSheetEnum sheetEnum) {
        List<List<Object>> contentList = new ArrayList<>();
        // Level names except key "-1".
        List<String> hierarchyLevel = dictUtil.getValueNameMap("level_alias_hierarchy")
                .entrySet().stream()
                .filter(item -> !"-1".equals(item.getKey()))
                .map(Map.Entry::getValue)
                .collect(Collectors.toList());
        // No data gives headers only.
        if (CollUtil.isNotEmpty(hierarchyData)) {
            // Keyed by code and zone, so a parent is looked up within the node's own zone.
            Map<String, HierarchyVO> hierarchyCodeMap = hierarchyData
                    .stream()
                    .collect(Collectors.toMap(item -> item.getHierarchyCode() + Constants.CODE_NAME_SEPARATOR + item.getBusinessZoneId(),
                            Function.identity(),
                            (v1,v2) -> v1));
            // Only the deepest nodes start a path.
            int maxLevel = hierarchyData.stream().mapToInt(HierarchyVO::getLevel).max().orElse(1);
            // Walks from the given node up through its parents until the root level (0) is reached
            Function<HierarchyVO, List<Object>> getHierarchyPath = vo -> {
                List<Object>  path = new ArrayList<>();
                // Stops at level 0 or at a missing parent.
                while (vo != null && !ObjectUtil.equals(vo.getLevel(), 0)) {
                    path.add(vo.getHierarchyCode() + Constants.CODE_NAME_SEPARATOR + vo.getHierarchyName());
                    // Moves to the parent in the same zone.
                    vo = hierarchyCodeMap.get(vo.getParentCode() + Constants.CODE_NAME_SEPARATOR + vo.getBusinessZoneId());
                }
                return path;
            };
            // One path per deepest node.
            hierarchyData.stream().filter(item -> item.getLevel() == maxLevel).forEach(item -> {
                List<Object> hierarchyPath = getHierarchyPath.apply(item);
                // Reversed into top-down order.
                contentList.add(ListUtil.reverse(hierarchyPath));
            });
        }
        // Duplicate rows removed.
        return getSheetData(sheetEnum.getSheetNameList().get(0), hierarchyLevel, contentList.stream().distinct().collect(Collectors.toList()));
    }

    /**
     * A lookup sheet whose header texts double as field codes, with one pre-filled row per content
     * row and no protection.
     */
    @NotNull
    private SheetData getSheetData(String sheetName, List<String> headerList, List<List<Object>> contentList) {
        SheetData sheetData = new SheetData();
        sheetData.setSheetName(sheetName);
        // Columns numbered from 0.
        AtomicInteger sort = new AtomicInteger();
        // The header text is also used as objectField and code.
        sheetData.setHeaders(headerList.stream().map(item -> HeaderObj.builder()
                .objectField(item)
                .templateSheetName(sheetData.getSheetName())
                .code(item).name(item).width(25).sortId(sort.getAndIncrement())
                .build()).collect(Collectors.toList()));
        // The rows.
        sheetData.setContentList(contentList);
        // One pre-filled row per data row.
        sheetData.setPrefillRowCount(contentList.size());
        sheetData.setProtectSheetPassword(null);
        return sheetData;
    }

    /**
     * Expense types for the given codes, with fixed type and level arguments.
     */
    public List<ExpenseVO> getExpenseVO(List<String> expenseCodes) {
        return FeignUtil.data(expenseRelatedClient.getExpenseTypeByActivityTypeAndLevel("ACTIVITY", expenseCodes,
                null, 3));
    }

    /**
     * Payment methods for the expense types.
     */
    private List<CommonVO> getPaymentMethodData(List<String> expenseCodes) {
        return FeignUtil.data(expenseRelatedClient.queryPayByExpenseAndMechanismAndChannel(expenseCodes, null, null));
    }

    /**
     * Uploads one file; callers use the first result.
     */
    private List<AttachmentFileVO> uploadFile(MultipartFile file) {
        return FeignUtil.data(sysClient.uploadFile(0, null, "activity", new MultipartFile[]{file}));
    }
}

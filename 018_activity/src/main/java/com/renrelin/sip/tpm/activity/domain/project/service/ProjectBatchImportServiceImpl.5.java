package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.exception.ExcelCommonException;
import com.alibaba.fastjson.JSON;
import com.renrelin.excel.data.HeaderObj;
import com.renrelin.excel.data.SheetData;
import com.renrelin.excel.data.WorkBookData;
import com.renrelin.excel.read.DataWithHeaderListener;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.common.client.ExcelClient;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.client.ProjectThemeClient;
import com.renrelin.sip.dataCenter.dto.ChannelQueryDTO;
import com.renrelin.sip.dataCenter.dto.DcPaymentDto;
import com.renrelin.sip.dataCenter.dto.StoreQueryDTO;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.ActivityMetadataVO;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.PaymentMethodVo;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.model.BaseVO;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.AttachmentFileVO;
import com.renrelin.sip.sys.vo.BusinessZoneVO;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityImportLog;
import com.renrelin.sip.tpm.activity.domain.activity.excel.component.SseEmitterManager;
import com.renrelin.sip.tpm.activity.domain.activity.excel.data.BudgetControlData;
import com.renrelin.sip.tpm.activity.domain.activity.excel.data.ProjectImportData;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchySplit;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectRange;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectSpecialFundEntity;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectRangeDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectImportSheetEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityBatchImportResultVO;
import com.renrelin.sip.tpm.activity.vo.ProjectBatchImportResultVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitVO;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.budget.dto.BudgetControlListQueryDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsControlVerifyVO;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionsControlVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.RedisUtils;
import com.renrelin.sip.utils.WorkflowUtil;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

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
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    @Resource
    private BudgetClient budgetClient;
    @Resource
    private ProjectThemeClient projectThemeClient;
    @Resource
    private ProjectService projectService;
    @Resource
    private SseEmitterManager sseEmitterManager;
    @Resource
    private PlatformTransactionManager transactionManager;
    @Resource
    private SqlSessionFactory sqlSessionFactory;
    @Resource
    private RedisUtils redisUtils;
    @Resource
    private WorkflowUtil workflowUtil;

    public static String PROJECT_APPLY_SHEET_NAME = "基本信息";
    public static String PROJECT_APPLY = "project_apply";

    public SseEmitter importToExcel(Boolean isApply, String uploadVersionCode
            , String projectType, String budgetYear, MultipartFile file) {
        AtomicReference<ProjectBatchImportResultVO> resultVo = new AtomicReference<>();
        // 获取 SseEmitter 对象
        final SseEmitter sseEmitter = sseEmitterManager.getSseEmitter(uploadVersionCode);
        // Each import gets its own single-thread executor. It is shut down in the finally block,
        // so the thread ends with the task. The emitter is returned at once, and progress reaches
        // the client only through SSE messages.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // 执行异步任务
        executor.execute(() -> {
            // 编程式事务管理
            final SqlSession sqlSession = sqlSessionFactory.openSession();
            DefaultTransactionDefinition def = new DefaultTransactionDefinition();
            // Programmatic transaction. Every exit path below must either roll it back, commit it,
            // or hand it to batchSubmit, which commits it.
            TransactionStatus transactionStatus = transactionManager.getTransaction(def);
            try {
                // 开始处理
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO("0%", "开始执行方案批量导入!"));
                // 先将上传文件备份
                AttachmentFileVO fileVO = uploadFile(file).get(0);
                ActivityImportLog projectImportLog = new ActivityImportLog();
                projectImportLog.setUploadVersionCode(uploadVersionCode);
                projectImportLog.setIsApply(isApply);
                projectImportLog.setExcelBackupUrl(fileVO.getFileUrl());
                // 根据 excel模板获取表头信息
                WorkBookData workBookData = FeignUtil.data(excelClient.selectExcelTemplate(PROJECT_APPLY));
                List<HeaderObj> headerObjs = FeignUtil.data(excelClient.selectExcelHeader(PROJECT_APPLY_SHEET_NAME));
                Asserts.fail(ObjectUtil.isEmpty(workBookData) || CollUtil.isEmpty(headerObjs), "模板配置异常,请联系管理员!");
                SheetData applySheetData = new SheetData();
                applySheetData.setHeaders(headerObjs);
                applySheetData.setSheetName(PROJECT_APPLY_SHEET_NAME);
                // Prefill row count for the error sheet that is written back to the user.
                applySheetData.setPrefillRowCount(2000);
                List<ProjectImportData> importDataList = new ArrayList<>();
                List<BudgetControlData> budgetControlDataList = new ArrayList<>();
                DataWithHeaderListener<ProjectImportData> projectListener = new DataWithHeaderListener<>(
                        ProjectImportData.class, importDataList::addAll, headerObjs);
                // The upload stream is opened again for each sheet, because each EasyExcel read
                // uses up its stream.
                EasyExcel.read(file.getInputStream(), projectListener).ignoreEmptyRow(true)
                        .sheet(applySheetData.getSheetName())
                        .headRowNumber(applySheetData.getHeaderRowCount()).doRead();
                // A workbook whose main sheet has no data rows is rejected as an empty file.
                Asserts.fail(CollUtil.isEmpty(importDataList), "空文件,请检查!");
                // 根据sheet页校验结果并处理错误文件和信息
                if (CollUtil.isNotEmpty(projectListener.getErrorMsgMap())) {
                    projectListener.getErrorMsgMap().forEach((rowIndex, errorMsg) ->
                            importDataList.stream().filter(data -> Objects.equals(data.getRowIndex(), rowIndex))
                                    .findFirst()
                                    .ifPresent(projectSplitImportData -> projectSplitImportData.getMessageList()
                                            .add(errorMsg)));
                    // Parse errors from the listener are attached to the matching rows by row
                    // index. toDealErrVo sets resultVo only when an error file has to be produced,
                    // and the import then stops at this point.
                    toDealErrVo(file, importDataList, resultVo, applySheetData, projectImportLog);
                    if (resultVo.get() != null) {
                        // 批次进入错误处理
                        sseEmitterManager.sendMessageTo(uploadVersionCode, resultVo.get());
                        return;
                    }
                }
                DataWithHeaderListener<BudgetControlData> budgetListener = new DataWithHeaderListener<>(
                        BudgetControlData.class, budgetControlDataList::addAll);
                EasyExcel.read(file.getInputStream(), budgetListener).ignoreEmptyRow(true)
                        .sheet(ProjectImportSheetEnum.BUDGET_CODE.getSheetNameList().get(0))
                        .headRowNumber(applySheetData.getHeaderRowCount()).doRead();
                // sheet页读取之后 判断是否进入错误处理
                if (resultVo.get() != null) {
                    transactionManager.rollback(transactionStatus);
                    sseEmitterManager.sendMessageTo(uploadVersionCode, resultVo.get());
                    return;
                }
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO("20%", "excel读取完成!"));
                // 数据解析处理
                TokenUser tokenUser = getTokenUser();
                LocalDateTime dateTimeNow = LocalDateTime.now();
                LocalDate dateNow = LocalDate.now();

                // 是否含税
                String budgetIsHaveTax = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));

                // 预算信息
                Map<String, BudgetControlData> importBudgetMap = budgetControlDataList
                        .stream().collect(Collectors.toMap(
                                BudgetControlData::getBudgetCode, Function.identity(), (v1, v2) -> v1));

                // 查出当前批次的所有附件信息
                List<AttachmentFileVO> attachmentFileList = FeignUtil.data(sysClient.getFilesByVersion(uploadVersionCode));
                Map<String, List<String>> attachmentFileMap = new HashMap<>();
                if (CollUtil.isNotEmpty(attachmentFileList)) {
                    // Attachments are grouped by file name, and each name maps to the ids of every
                    // file with that name uploaded under this batch code.
                    attachmentFileMap.putAll(
                            attachmentFileList
                                    .stream()
                                    .collect(Collectors.groupingBy(AttachmentFileVO::getFileName,
                                            Collectors.collectingAndThen(Collectors.toList(),
                                                    list -> list.stream()
                                                            .map(item -> String.valueOf(item.getId()))
                                                            .collect(Collectors.toList())))));
                }

                // Rows are grouped twice: first by main-info dimension, which gives one project
                // each, then by detail dimension inside each project.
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

                List<ProjectFullDTO> projectFullDTOList = new ArrayList<>(importDataMap.size());
                analyzeImportData(importDataMap, tokenUser, dateTimeNow, dateNow, attachmentFileMap, importBudgetMap,
                        buMap, hierarchyLevelMap, budgetIsHaveTax, projectType, projectFullDTOList);
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO("40%", "读取数据解析完成!"));
                // 处理解析后的数据
                toDealErrorFile(file, projectFullDTOList, importDataList, resultVo, applySheetData, projectImportLog);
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
                List<String> accountGroupCodes = itemDTOList.stream()
                        .map(ProjectRangeDTO::getAccountGroupRange).filter(CollUtil::isNotEmpty)
                        .flatMap(Collection::stream).distinct().collect(Collectors.toList());
                // The lookup is skipped when no item names an execution organisation, which avoids
                // a remote call with an empty code list.
                if (CollUtil.isNotEmpty(accountGroupCodes)) {
                    accountGroupDataMap = getAccountGroupData(accountGroupCodes).stream()
                            .collect(Collectors.toMap(ActivityMetadataVO::getAccountGroupCode,
                                    ActivityMetadataVO::getAccountGroupName, (v1, v2) -> v1));
                }

                // 售达方
                Map<String, CustomerVO> soldToDataMap = new HashMap<>();
                List<String> soldCodes = itemDTOList.stream()
                        .map(ProjectRangeDTO::getSoldToRange).filter(CollUtil::isNotEmpty)
                        .flatMap(Collection::stream).distinct().collect(Collectors.toList());
                if (CollUtil.isNotEmpty(soldCodes)) {
                    soldToDataMap = getSoldToData(soldCodes).stream()
                            .collect(Collectors.toMap(CustomerVO::getSoldToCode,
                                    Function.identity(), (v1, v2) -> v1));
                }
                // 门店
                Map<String, StoreVO> storeMap = new HashMap<>();
                List<String> storeCodes = itemDTOList.stream()
                        .map(ProjectRangeDTO::getStoreRange).filter(CollUtil::isNotEmpty)
                        .flatMap(Collection::stream).distinct().collect(Collectors.toList());
                if (CollUtil.isNotEmpty(storeCodes)) {
                    StoreQueryDTO queryDTO = new StoreQueryDTO();
                    queryDTO.nonPagination();
                    queryDTO.setStoreCodes(storeCodes);
                    storeMap = FeignUtil.data(customerRelatedClient.storeList(queryDTO))
                            .getDatas().stream()
                            .collect(Collectors.toMap(StoreVO::getStoreCode, Function.identity(), (v1, v2) -> v1));
                }

                // 层级
                Map<Long, Map<String, HierarchyVO>> hierarchyMapByBu = new HashMap<>();
                List<String> hierarchyCodes = itemDTOList.stream()
                        .map(ProjectRangeDTO::getHierarchyRange).filter(CollUtil::isNotEmpty)
                        .flatMap(Collection::stream).distinct().collect(Collectors.toList());
                // Hierarchy codes from the item splits are added without a distinct step.
                // Duplicates are harmless because the merge function below keeps the first entry.
                hierarchyCodes.addAll(itemDTOList.stream()
                        .flatMap(item -> item.getItemSplitVo().stream())
                        .map(ProjectItemSplitVO::getHierarchyCode).collect(Collectors.toList()));
                if (CollUtil.isNotEmpty(hierarchyCodes)) {
                    // Hierarchies are indexed by business zone first, because the same hierarchy
                    // code can exist in several zones.
                    hierarchyMapByBu = getHierarchyData(hierarchyCodes, true)
                            .stream().collect(Collectors.groupingBy(BaseBusinessZonePojo::getBusinessZoneId,
                                    Collectors.collectingAndThen(Collectors.toList(),
                                            list -> list.stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (v1, v2) -> v1)))));
                }
                List<ExpenseVO> expenseList = getExpenseVO(itemDTOList.stream().map(ProjectItemDTO::getExpenseTypeCode).collect(Collectors.toList()));
                Map<String, ExpenseVO> expenseMap = expenseList.stream().collect(Collectors
                        .toMap(ExpenseVO::getExpenseCode, Function.identity(), (v1, v2) -> v1));
                Map<String, String> channelMap = FeignUtil.data(customerRelatedClient.queryChannel(new ChannelQueryDTO()))
                        .stream().collect(Collectors.toMap(ChannelVO::getChannelCode, ChannelVO::getChannelLocalName, (v1, v2) -> v1));
                List<DcPaymentDto> paymentTaxRate = getDcPaymentDtos(expenseList.stream().filter(item -> CollUtil.isNotEmpty(item.getPaymentMethodDto()))
                        .flatMap(item -> item.getPaymentMethodDto().stream()).map(PaymentMethodVo::getPaymentMethod).distinct().collect(Collectors.toList()));
                Map<String, List<DcPaymentDto>> taxRateMap = paymentTaxRate.stream().collect(Collectors.groupingBy(DcPaymentDto::getPaymentCode));
                // 物料范围限制的品类
                Map<String, String> materialTypeMap = FeignUtil.data(materialSeriesClient.selectMaterialScopeTab())
                        .stream().collect(Collectors.toMap(CommonVO::getCode, CommonVO::getName, (v1, v2) -> v1));

                // 物料系列
                Map<String, Map<String, MaterialSeriesVO>> materialSeriesScopeMap = new HashMap<>();
                // These scope tabs are not material categories. They are filtered out so that only
                // real category codes are sent to processMaterialData.
                List<String> list = List.of(MaterialScopeTabEnum.ALL.code,
                        MaterialScopeTabEnum.TAG.code, MaterialScopeTabEnum.SKU.code);
                // 物料品类
                List<String> typeList = itemDTOList.stream()
                        .flatMap(item -> item.getItemSplitVo().stream())
                        .map(ProjectItemSplitVO::getMaterialTagType)
                        .distinct().filter(item -> !list.contains(item)).collect(Collectors.toList());
                // 物料标签
                Map<Long, TagVO> tagMap = new HashMap<>();
                List<Long> materialTags = itemDTOList.stream()
                        .flatMap(item -> item.getItemSplitVo().stream())
                        .filter(item -> CollUtil.isNotEmpty(item.getMaterialTag()))
                        .flatMap(i -> i.getMaterialTag().stream())
                        .distinct().collect(Collectors.toList());
                // 物料
                Map<String, MaterialVO> materialMap = new HashMap<>();
                List<String> materialRanges = itemDTOList.stream()
                        .flatMap(item -> item.getItemSplitVo().stream())
                        .filter(item -> CollUtil.isNotEmpty(item.getMaterialRange()))
                        .flatMap(h -> h.getMaterialRange().stream()).distinct()
                        .collect(Collectors.toList());
                // processMaterialData fills the three maps passed in. They must exist before
                // checkData runs.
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
                // This is the second error pass, and it reports the validation results of
                // checkData.
                toDealErrorFile(file, projectFullDTOList, importDataList, resultVo, applySheetData, projectImportLog);
                if (resultVo.get() != null) {
                    transactionManager.rollback(transactionStatus);
                    sseEmitterManager.sendMessageTo(uploadVersionCode, resultVo.get());
                    return;
                }
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO("60%", "数据有效性校验完成!"));
                List<ProjectInfo> projectInfoList = new ArrayList<>();
                List<ProjectRange> projectRangeList = new ArrayList<>();
                List<ProjectSpecialFundEntity> projectSpecialFundEntityList = new ArrayList<>();
                List<ProjectItem> projectItemList = new ArrayList<>();
                List<ProjectItemHierarchy> itemSplitList = new ArrayList<>();
                List<ProjectItemHierarchySplit> hierarchySplitList = new ArrayList<>();
                projectService.batchToDealSaveData(projectFullDTOList, tokenUser, projectInfoList,
                        projectRangeList, projectSpecialFundEntityList, projectItemList, itemSplitList, hierarchySplitList, isApply);
                // The budget check runs only for applications. A plain import skips straight to
                // the commit.
                if (Boolean.TRUE.equals(isApply)) {
                    Map<Long, List<ProjectInfo>> projectMap =
                            projectInfoList.stream().collect(Collectors.groupingBy(BaseEntity::getBusinessZoneId));
                    Map<Long, List<ProjectSpecialFundEntity>> budgetSpecialFundMap =
                            projectSpecialFundEntityList.stream().collect(Collectors.groupingBy(ProjectSpecialFundEntity::getProjectId));
                    List<BudgetAvailableTsControlVerifyVO> budgetCheckDataResult = new ArrayList<>();
                    for (Map.Entry<Long, List<ProjectInfo>> projectEntry : projectMap.entrySet()) {
                        // The budget check runs once per business zone. The token user is switched
                        // to that zone before the budget client is called for the projects that
                        // belong to it.
                        getTokenUserWithBuId(projectEntry.getKey());
                        List<BudgetOccupyTsDTO> budgetOccupyTsList = new ArrayList<>();
                        for (ProjectInfo projectInfo : projectEntry.getValue()) {
                            BudgetOccupyTsDTO budgetOccupyTsDTO = new BudgetOccupyTsDTO(projectInfo.getProjectCode(), null, null);
                            List<ProjectSpecialFundEntity> specialFundEntityList = budgetSpecialFundMap.get(projectInfo.getId());
                            // Several special-fund rows can share one control dimension and
                            // allocation time. They are merged by a key built from those two
                            // values, and only the row with the larger ts is kept. For example,
                            // rows with ts 100 and 250 on the same key send only 250 to the budget
                            // check.
                            List<BudgetOccupyTsDTO.Detailed> detailedList =
                                    specialFundEntityList.stream().collect(Collectors.toMap(
                                            item -> item.getControlDimensionId() + item.getAllocationTime(),
                                            item -> item, (v1, v2) -> v1.getTs().compareTo(v2.getTs()) > 0 ? v1 : v2))
                                            .values().stream().map(item -> {
                                                BudgetOccupyTsDTO.Detailed detailed = new BudgetOccupyTsDTO.Detailed();
                                                detailed.setAllocationTime(item.getAllocationTime());
                                                detailed.setControlDimensionId(item.getControlDimensionId());
                                                detailed.setProjectBudgetIndex(item.getIndex());
                                                detailed.setTsWithoutTax(item.getTs());
                                                detailed.setTsWithTax(item.getTs());
                                                // The same ts is sent both with and without tax, and
                                                // the tax rate is zero. The budget service therefore
                                                // sees one amount and no tax split, whatever the
                                                // budgetIsHaveTax parameter says.
                                                detailed.setTaxRate(BigDecimal.ZERO);
                                                return detailed;
                                            }).collect(Collectors.toList());
                            budgetOccupyTsDTO.setDetailedList(detailedList);
                            budgetOccupyTsList.add(budgetOccupyTsDTO);
                        }
                        log.info("预算校验传参: {}", JSON.toJSONString(budgetOccupyTsList));
                        // Only results with isUsable set to true are kept. A non-empty list below
                        // is what triggers the shortfall messages and the strong or weak control
                        // handling.
                        budgetCheckDataResult.addAll(FeignUtil.data(budgetClient.occupyGetAvailableTs(budgetOccupyTsList))
                                .stream().filter(item -> Boolean.TRUE.equals(item.getIsUsable())).collect(Collectors.toList()));
                    }
                    if (CollUtil.isNotEmpty(budgetCheckDataResult)) {
                        // Projects are grouped by the full list of control dimension ids in their
                        // special funds. A shortfall on one dimension adds a message to every
                        // project whose list contains that id.
                        Map<List<Long>, List<ProjectFullDTO>> projectWarnMap = projectFullDTOList.stream()
                                .collect(Collectors.groupingBy(item ->
                                        item.getProjectSpecialFundList().stream()
                                                .map(ProjectSpecialFundDTO::getControlDimensionId)
                                                .collect(Collectors.toList())));
                        for (BudgetAvailableTsControlVerifyVO
                                budgetAvailableTsControlVerifyVO : budgetCheckDataResult) {
                            for (Map.Entry<List<Long>, List<ProjectFullDTO>> listListEntry : projectWarnMap.entrySet()) {
                                if (listListEntry.getKey().contains(budgetAvailableTsControlVerifyVO.getControlDimensionId())) {
                                    listListEntry.getValue().forEach(item -> item.getMessageList().add(MessageFormat
                                            .format(I18nUtil.getMessage("{0}预算余额不足,剩余:{1}"), budgetAvailableTsControlVerifyVO.getControlKey()
                                                    , budgetAvailableTsControlVerifyVO.getAvailableTs())));
                                }
                            }
                        }
                        List<ProjectFullDTO> checkAfterBudget = projectWarnMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
                        // 预算弱管控时由用户确认是否继续提交
                        BudgetAvailableTsControlVerifyVO strongCheck = budgetCheckDataResult.stream().filter(item -> "strong".equals(item.getControlType())).findFirst().orElse(null);
                        if (strongCheck == null) {
                            Map<Integer, List<String>> errMap = new HashMap<>();
                            for (ProjectFullDTO budgetWarn : checkAfterBudget) {
                                budgetWarn.getProjectInfo().getRowIndexList()
                                        .forEach(rowIndex -> errMap.put(rowIndex.intValue() + 3,
                                                budgetWarn.getMessageList()));
                            }
                            sseEmitterManager.sendMessageTo(uploadVersionCode,
                                    new ActivityBatchImportResultVO(null,
                                            null, null,
                                            "75%", "触发预算弱管控校验!", errMap));
                            // 每秒轮询一次用户的确认/取消结果
                            while (true) {
                                // If the SSE client is gone, nobody can answer. The import is
                                // rolled back instead of waiting forever.
                                if (!sseEmitterManager.checkSubscribe(uploadVersionCode)) {
                                    log.error("连接断开，方法执行结束");
                                    transactionManager.rollback(transactionStatus);
                                    return;
                                }
                                String value = (String) redisUtils.get(uploadVersionCode);
                                if ("true".equals(value)) {
                                    sseEmitterManager.sendMessageTo(uploadVersionCode, new ActivityBatchImportResultVO("80%", "用户确认继续提交!"));
                                    break;
                                } else if ("false".equals(value)) {
                                    sseEmitterManager.sendMessageTo(uploadVersionCode, new ActivityBatchImportResultVO("80%", "用户取消提交!"));
                                    transactionManager.rollback(transactionStatus);
                                    return;
                                } else {
                                    log.info("批次: {}, 延时1秒，等待用户确认/取消操作", uploadVersionCode);
                                    Thread.sleep(1000);
                                }
                            }
                        } else {
                            toDealErrorFile(file, checkAfterBudget, importDataList, resultVo, applySheetData, projectImportLog);
                            if (resultVo.get() != null) {
                                transactionManager.rollback(transactionStatus);
                                sseEmitterManager.sendMessageTo(uploadVersionCode, resultVo.get());
                                return;
                            }
                        }
                    }
                    sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO("85%", "预算校验完成!"));
                }

                // 批量提交时 在事务提交后启动流程
                if (Boolean.TRUE.equals(isApply)) {
                    sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO("86%", "开始流程提交!"));
                    batchSubmit(projectInfoList, transactionManager, tokenUser, transactionStatus);
                } else {
                    // 提交事务
                    transactionManager.commit(transactionStatus);
                }
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO(true, null, null, "100%"
                        , "方案批量导入完成!", null));
            } catch (TypeMismatchException e) {
                log.error("", e);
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
                transactionManager.rollback(transactionStatus);
                sseEmitterManager.sendMessageTo(uploadVersionCode
                        , new ProjectBatchImportResultVO(false,
                                e.getMessage(), null, null, "上传失败!", null));
            } finally {
                sqlSession.close();
                // Completes the emitter only while it is still subscribed, so a client that
                // already disconnected is not completed twice.
                if (sseEmitterManager.checkSubscribe(uploadVersionCode)) {
                    sseEmitterManager.complete(uploadVersionCode, null);
                }
                // Clears the confirmation flag so that a later run with the same batch code does
                // not read an old answer.
                redisUtils.del(uploadVersionCode);
                executor.shutdown();
            }
        });
        return sseEmitter;
    }

    /**
     * Commits the import transaction before any workflow is started. The workflow start calls
     * therefore run against committed rows, and a failure in one of them cannot roll back the
     * saved projects. The task list is built first so that the commit happens right before the
     * starts.
     */
    private void batchSubmit(List<ProjectInfo> projectInfoList, PlatformTransactionManager transactionManager
            , TokenUser tokenUser, TransactionStatus transactionStatus) {
        List<TaskDTO> taskList = new ArrayList<>();
        projectInfoList.forEach(projectInfo -> {
            TaskDTO taskDTO = new TaskDTO("project", projectInfo.getId());
            Map<String, Object> map = new HashMap<>();
            map.put("isSpecialFund", projectInfo.getIsSpecialFund());
            taskDTO.setCustomParams(map);
            taskList.add(taskDTO);
        });
        // Committing here ends the transaction passed in from importToExcel. The caller must not
        // commit or roll back the same status again after this method returns.
        transactionManager.commit(transactionStatus);
        taskList.forEach(workflowUtil::start);
    }

}

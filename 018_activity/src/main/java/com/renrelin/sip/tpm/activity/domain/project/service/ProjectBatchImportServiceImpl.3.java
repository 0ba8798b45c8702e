package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.exception.ExcelCommonException;
import com.renrelin.excel.config.Constants;
import com.renrelin.excel.data.ExcelRowObj;
import com.renrelin.excel.data.HeaderObj;
import com.renrelin.excel.data.SheetData;
import com.renrelin.excel.data.WorkBookData;
import com.renrelin.excel.read.DataWithHeaderListener;
import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.common.client.ExcelClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.AttachmentFileVO;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityImportLog;
import com.renrelin.sip.tpm.activity.domain.activity.excel.component.SseEmitterManager;
import com.renrelin.sip.tpm.activity.domain.activity.excel.data.ProjectSplitImportData;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDTO;
import com.renrelin.sip.tpm.activity.vo.MaterialSeriesScopeRangeVO;
import com.renrelin.sip.tpm.activity.vo.ProjectBatchImportResultVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitMonthVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitVO;
import com.renrelin.sip.tpm.activity.vo.ProjectMaterialVO;
import com.renrelin.sip.tpm.activity.vo.ProjectTagVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.JsonFormatUtil;
import com.renrelin.sip.utils.RedisUtils;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.TypeMismatchException;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Service
@Slf4j
public class ProjectBatchImportServiceImpl implements TokenService {
    @Resource
    private SysClient sysClient;
    @Resource
    private ExcelClient excelClient;
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    @Resource
    private SseEmitterManager sseEmitterManager;
    @Resource
    private RedisUtils redisUtils;

    public static String PROJECT_SPLIT = "project_split";
    public static String PROJECT_SPLIT_SHEET_NAME = "拆分信息";

    /**
     * 方案批量拆分导入
     *
     * @param uploadVersionCode 批量导入code
     * @param dto               方案
     * @param file              文件
     * @return sse
     */
    public SseEmitter projectSplitBatchImport(String uploadVersionCode, ProjectFullDTO dto, MultipartFile file) {
        AtomicReference<ProjectBatchImportResultVO> resultVo = new AtomicReference<>();
        SseEmitter sseEmitter = sseEmitterManager.getSseEmitter(uploadVersionCode);
        // A fresh single-thread executor is created per call and shut down in finally, so the SSE
        // emitter is returned at once while the import runs in the background.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO("0%", "开始方案批量拆分批量导入!"));
                AttachmentFileVO fileVO = uploadFile(file).get(0);
                ActivityImportLog projectImportLog = new ActivityImportLog();
                projectImportLog.setUploadVersionCode(uploadVersionCode);
                projectImportLog.setIsApply(false);
                projectImportLog.setExcelBackupUrl(fileVO.getFileUrl());
                WorkBookData workBookData = FeignUtil.data(excelClient.selectExcelTemplate(PROJECT_SPLIT));
                List<HeaderObj> headerObjs = FeignUtil.data(excelClient.selectExcelHeader(PROJECT_SPLIT_SHEET_NAME));
                Asserts.fail(ObjectUtil.isEmpty(workBookData) || CollUtil.isEmpty(headerObjs), "模板配置异常,请联系管理员!");
                SheetData applySheetData = new SheetData();
                applySheetData.setHeaders(headerObjs);
                applySheetData.setSheetName(PROJECT_SPLIT_SHEET_NAME);
                // Rows up to this count are treated as template rows. The header row count comes
                // from the SheetData default, since it is not set here.
                applySheetData.setPrefillRowCount(2000);
                List<ProjectSplitImportData> importDataList = new ArrayList<>();
                DataWithHeaderListener<ProjectSplitImportData> splitListener = new DataWithHeaderListener<>(
                        ProjectSplitImportData.class, importDataList::addAll, headerObjs);
                EasyExcel.read(file.getInputStream(), splitListener).ignoreEmptyRow(true)
                        .sheet(applySheetData.getSheetName()).headRowNumber(applySheetData.getHeaderRowCount()).doRead();
                // A file with no data rows is rejected with a business error. That error reaches
                // the client through the BusinessException handler.
                Asserts.fail(CollUtil.isEmpty(importDataList), "空文件,请检查!");
                importDataList.forEach(item -> {
                    if (item.getAmount() != null && item.getAmount().compareTo(BigDecimal.ZERO) < 0) {
                        item.getMessageList().add(I18nUtil.getMessage("金额不能小于0"));
                    }
                });
                // Row-level parse errors from the listener are attached to the matching row by
                // rowIndex. Errors for rows that were never read are dropped.
                if (CollUtil.isNotEmpty(splitListener.getErrorMsgMap())) {
                    splitListener.getErrorMsgMap().forEach((rowIndex, errorMsg) -> importDataList.stream()
                            .filter(data -> Objects.equals(data.getRowIndex(), rowIndex)).findFirst()
                            .ifPresent(projectSplitImportData -> projectSplitImportData.getMessageList().add(errorMsg)));
                }
                // Stage one: if any row carries messages, the error file is produced into resultVo
                // and the import stops before any project data is touched.
                toDealErrVo(file, importDataList, resultVo, applySheetData, projectImportLog);
                if (resultVo.get() != null) {
                    sseEmitterManager.sendMessageTo(uploadVersionCode, resultVo.get());
                    return;
                }
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO("30%", "excel读取完成!"));
                // 处理原方案Map
                Map<Integer, List<ProjectItemSplitVO>> splitMap = new HashMap<>();
                for (ProjectItemDTO projectItemDTO : dto.getItemDto()) {
                    List<ProjectItemSplitVO> splitVOList = new ArrayList<>();
                    recursionGetSplit(projectItemDTO.getItemSplitVo(), splitVOList);
                    splitMap.put(projectItemDTO.getDetailIndex(), splitVOList);
                }
                Map<String, HierarchyVO> hierarchyMap = new HashMap<>();
                List<String> hierarchyCodes = new ArrayList<>();
                importDataList.forEach(item -> setDimensionFields(item.getHierarchy(), hierarchyCodes::add, null));
                // Hierarchy codes from the file and from the existing splits are looked up in one
                // remote call. Duplicate codes keep the first result.
                hierarchyCodes.addAll(getHierarchyCodeList(dto.getItemDto().stream()
                        .filter(item -> CollUtil.isNotEmpty(item.getItemSplitVo()))
                        .flatMap(item -> item.getItemSplitVo().stream()).collect(Collectors.toList()), new HashSet<>()));
                if (CollUtil.isNotEmpty(hierarchyCodes)) {
                    hierarchyMap = getHierarchyData(hierarchyCodes, Boolean.TRUE).stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (v1, v2) -> v1));
                }
                // 产品范围类型Map
                Map<String, String> materialTypeMap = FeignUtil.<List<CommonVO>>data(materialSeriesClient.selectMaterialScopeTab())
                        .stream().collect(Collectors.toMap(CommonVO::getCode, CommonVO::getName, (v1, v2) -> v1));
                Map<String, Map<String, MaterialSeriesVO>> materialSeriesScopeMap = new HashMap<>();
                List<String> materialScopeTabEnums = List.of(MaterialScopeTabEnum.ALL.code,
                        MaterialScopeTabEnum.TAG.code, MaterialScopeTabEnum.SKU.code);
                List<String> typeList = new ArrayList<>();
                importDataList.forEach(item -> setDimensionFields(item.getMaterialTagType(), typeList::add, null));
                // Types other than ALL, TAG and SKU are product series scopes, loaded per distinct
                // type for the lookups below.
                List<String> filterTypes = typeList.stream().distinct().filter(item -> !materialScopeTabEnums.contains(item)).collect(Collectors.toList());
                Map<Long, TagVO> tagMap = new HashMap<>();
                // 标签类型数据
                List<Long> materialTags = importDataList.stream()
                        .filter(item -> item.getMaterialTagType().contains(MaterialScopeTabEnum.TAG.code))
                        .flatMap(i -> {
                            if (StringUtils.isNotBlank(i.getMaterialRange())) {
                                List<String> collect = Arrays.stream(i.getMaterialRange().split(",")).collect(Collectors.toList());
                                // Tag ranges that are not entirely numeric load nothing. The same
                                // rows are then reported as invalid tags during validation.
                                if (isLongValue(collect)) {
                                    return collect.stream().map(Long::valueOf);
                                }
                            }
                            return Stream.empty();
                        }).distinct().collect(Collectors.toList());
                Map<String, MaterialVO> materialMap = new HashMap<>();
                // sku 类型数据
                List<String> materialRanges = importDataList.stream().filter(item -> item.getMaterialTagType().contains(MaterialScopeTabEnum.SKU.code))
                        .flatMap(i -> StringUtils.isNotBlank(i.getMaterialRange()) ? Stream.of(i.getMaterialRange().split(",")) : Stream.empty())
                        .distinct().collect(Collectors.toList());
                processMaterialData(filterTypes, materialTags, materialRanges, materialSeriesScopeMap, tagMap, materialMap);

                List<ProjectItemSplitVO> importSplitList = new ArrayList<>();
                String budgetIsHaveTax = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
                // 处理数据
                Map<Integer, List<ProjectItemSplitVO>> oldSplitMap= new HashMap<>();
                for (ProjectItemDTO projectItemDTO : dto.getItemDto()) {
                    // A shallow copy of each existing split is kept so the project can be restored
                    // if later steps fail. Nested lists are shared with the originals.
                    oldSplitMap.put(projectItemDTO.getDetailIndex(), projectItemDTO.getItemSplitVo() == null ? null : projectItemDTO.getItemSplitVo().stream().map(item -> {
                        ProjectItemSplitVO projectItemSplitVO = new ProjectItemSplitVO();
                        BeanUtils.copyProperties(item,projectItemSplitVO);
                        return projectItemSplitVO;
                    }).collect(Collectors.toList()));
                }
                Map<Integer, ProjectItemDTO> itemMap = dto.getItemDto().stream()
                        .collect(Collectors.toMap(ProjectItemDTO::getDetailIndex, Function.identity(), (v1, v2) -> v1));
                // Rows are grouped by main dimension, and each group becomes one split. Only the
                // first row's dimension fields are read, while every row contributes its month and
                // amount.
                Map<String, List<ProjectSplitImportData>> splitMainMap = importDataList.stream()
                        .collect(Collectors.groupingBy(ProjectSplitImportData::getMainDimension));
                AtomicInteger splitRowNum = new AtomicInteger();
                for (Map.Entry<String, List<ProjectSplitImportData>> mainEntry : splitMainMap.entrySet()) {
                    ProjectSplitImportData importData = mainEntry.getValue().get(0);
                    ProjectItemSplitVO importSplitVO = new ProjectItemSplitVO();
                    // 设置批量导入原行数
                    importSplitVO.setRowIndexList(mainEntry.getValue().stream().map(ExcelRowObj::getRowIndex).collect(Collectors.toList()));
                    // A row whose item index is not among the submitted items is reported and
                    // collected without any further checks. Its later fields stay empty.
                    if (!splitMap.containsKey(importData.getDetailIndex())) {
                        importSplitVO.getMessageList().add(I18nUtil.getMessage("条款不存在"));
                        importSplitList.add(importSplitVO);
                        continue;
                    }
                    ProjectItemDTO projectItem = itemMap.get(importData.getDetailIndex());
                    // 获取条款范围
                    List<Integer> monthsBetween = getMonthsBetween(projectItem.getStartDate(), projectItem.getEndDate());
                    BigDecimal taxRate = projectItem.getTaxRate();
                    Integer startMonth = Integer.valueOf(DateUtil.format(projectItem.getStartDate().atStartOfDay(), "yyyyMM"));
                    importSplitVO.setItemDetailIndex(importData.getDetailIndex());
                    // The temporary split index is the current time plus a running counter, so
                    // splits built within the same millisecond still get distinct values.
                    importSplitVO.setDetailIndex(System.currentTimeMillis() + splitRowNum.getAndIncrement());
                    importSplitVO.setTaxRate(taxRate);

                    setDimensionFields(importData.getHierarchy(), importSplitVO::setHierarchyCode, importSplitVO::setHierarchyName);
                    if (!hierarchyMap.containsKey(importSplitVO.getHierarchyCode())) {
                        importSplitVO.getMessageList().add(I18nUtil.getMessage("组织无效"));
                    } else {
                        HierarchyVO hierarchyVO = hierarchyMap.get(importSplitVO.getHierarchyCode());
                        importSplitVO.setHierarchyName(hierarchyVO.getHierarchyName());
                        importSplitVO.setHierarchyLevel(hierarchyVO.getLevel());
                        importSplitVO.setHierarchyCodeChain(hierarchyVO.getHierarchyCodeChain());
                        // With breakdown required, a split may not sit below the target level. A
                        // larger level number means a deeper organisation level.
                        if (Boolean.TRUE.equals(dto.getProjectInfo().getNeedSplitDown()) && hierarchyVO.getLevel() > dto.getProjectInfo().getSplitDownToLevel()) {
                            importSplitVO.getMessageList().add(I18nUtil.getMessage("分解的组织层级不符合要求分解层级"));
                        }
                    }
                    // 构建产品Vo
                    List<String> materialSeriesRange = new ArrayList<>();
                    setDimensionFields(importData.getMaterialTagType(), importSplitVO::setMaterialTagType, null);
                    if (!materialTypeMap.containsKey(importSplitVO.getMaterialTagType())) {
                        importSplitVO.getMessageList().add(I18nUtil.getMessage("产品范围类型无效"));
                    } else {
                        // 校验产品范围是否与方案一致
                        if (StringUtils.isBlank(projectItem.getMaterialTagType()) && StringUtils.isBlank(dto.getProjectInfo().getMaterialTagType()) && !StringUtils.equals(importSplitVO.getMaterialTagType(),MaterialScopeTabEnum.ALL.code)) {
                            importSplitVO.getMessageList().add(I18nUtil.getMessage("拆分层级的产品范围应与范围限定产品范围保持一致"));
                        }else if (StringUtils.isNotBlank(projectItem.getMaterialTagType()) || StringUtils.isNotBlank(dto.getProjectInfo().getMaterialTagType())){
                            String materialTagType = StringUtils.isNotBlank(projectItem.getMaterialTagType()) ? projectItem.getMaterialTagType() : dto.getProjectInfo().getMaterialTagType();
                            if (!StringUtils.equals(materialTagType,importSplitVO.getMaterialTagType())){
                                importSplitVO.getMessageList().add(I18nUtil.getMessage("拆分层级的产品范围应与范围限定产品范围保持一致"));
                            }
                        }
                        // 处理标签与结构
                        if (!MaterialScopeTabEnum.ALL.code.equals(importSplitVO.getMaterialTagType())) {
                            if (StringUtils.isNotBlank(importData.getMaterialRange())) {
                                List.of(importData.getMaterialRange().split(",")).forEach(item -> setDimensionFields(item, materialSeriesRange::add, null));
                            }
                            if (MaterialScopeTabEnum.TAG.code.equals(importSplitVO.getMaterialTagType())) {
                                // Tag ranges must be all numeric IDs, and each ID must resolve in
                                // tagMap, which is loaded only from rows that passed the same
                                // numeric check.
                                if (!isLongValue(materialSeriesRange)) {
                                    importSplitVO.getMessageList().add(I18nUtil.getMessage("产品标签无效"));
                                } else {
                                    importSplitVO.setMaterialTag(materialSeriesRange.stream().map(Long::valueOf).collect(Collectors.toList()));
                                    if (!CollUtil.isEmpty(importSplitVO.getMaterialTag()) && importSplitVO.getMaterialTag().stream().allMatch(tagMap::containsKey)) {
                                        importSplitVO.setMaterialTagVO(importSplitVO.getMaterialTag().stream().map(tagMap::get)
                                                .map(item -> new ProjectTagVO(item.getTagName(), item.getTagType(), item.getStatus(), item.getId())).collect(Collectors.toList()));
                                    } else {
                                        importSplitVO.getMessageList().add(I18nUtil.getMessage("产品标签为空或无效"));
                                    }
                                }
                            } else if (MaterialScopeTabEnum.SKU.code.equals(importSplitVO.getMaterialTagType())) {
                                importSplitVO.setMaterialRange(materialSeriesRange);
                                // Material and series lookup keys append the project's business
                                // zone id after CODE_NAME_SEPARATOR, so entries loaded for another
                                // zone never match.
                                if (!CollUtil.isEmpty(importSplitVO.getMaterialRange()) && importSplitVO.getMaterialRange().stream().map(item -> item + Constants.CODE_NAME_SEPARATOR + dto.getProjectInfo().getBusinessZoneId())
                                        .allMatch(materialMap::containsKey)) {
                                    importSplitVO.setMaterialList(importSplitVO.getMaterialRange().stream()
                                            .map(item -> BeanUtil.copyProperties(materialMap.get(item + Constants.CODE_NAME_SEPARATOR + dto.getProjectInfo().getBusinessZoneId()), ProjectMaterialVO.class))
                                            .collect(Collectors.toList()));
                                } else {
                                    importSplitVO.getMessageList().add(I18nUtil.getMessage("产品为空或无效"));
                                }
                            } else {
                                importSplitVO.setMaterialSeriesRange(materialSeriesRange);
                                Map<String, MaterialSeriesVO> seriesScopeMap = materialSeriesScopeMap.get(importSplitVO.getMaterialTagType() + Constants.CODE_NAME_SEPARATOR + dto.getProjectInfo().getBusinessZoneId());
                                // seriesScopeMap is null when the type has no loaded entry, and
                                // this line then throws a NullPointerException. That exception is
                                // caught by the generic handler below.
                                if (!CollUtil.isEmpty(importSplitVO.getMaterialSeriesRange()) && importSplitVO.getMaterialSeriesRange().stream().allMatch(seriesScopeMap::containsKey)) {
                                    importSplitVO.setMaterialSeriesRangeList(importSplitVO.getMaterialSeriesRange().stream()
                                            .map(item -> BeanUtil.copyProperties(seriesScopeMap.get(item + Constants.CODE_NAME_SEPARATOR + dto.getProjectInfo().getBusinessZoneId()), MaterialSeriesScopeRangeVO.class))
                                            .collect(Collectors.toList()));
                                } else {
                                    importSplitVO.getMessageList().add(I18nUtil.getMessage("产品结构为空或无效"));
                                }
                            }
                        }
                    }
                    
                    // 设置数据
                    List<ProjectItemSplitVO> webSplitList = splitMap.get(importData.getDetailIndex());
                    // A row is matched to an existing split of the same item by hierarchy and
                    // product dimensions. Without a match, isCanModify stays unset and the row is
                    // dropped below.
                    ProjectItemSplitVO webSplitVO = webSplitList.stream()
                            .filter(item -> equalSplitDimension(item, importSplitVO, getMaterials(importSplitVO, materialSeriesRange), getMaterials(item, new ArrayList<>())))
                            .findFirst().orElse(null);
                    Map<Integer, ProjectItemSplitMonthVO> webMonthMap = new HashMap<>();
                    if (webSplitVO != null) {
                        // The existing split's fields, including id, monthVo and isCanModify,
                        // overwrite the imported ones. Import-only fields such as rowIndexList,
                        // messages, code chain and children are kept from the import.
                        BeanUtil.copyProperties(webSplitVO, importSplitVO, "itemDetailIndex", "rowIndexList", "messageList","hierarchyCodeChain","child");
                        if (CollUtil.isNotEmpty(webSplitVO.getMonthVo())) {
                            webMonthMap.putAll(webSplitVO.getMonthVo().stream()
                                    .collect(Collectors.toMap(ProjectItemSplitMonthVO::getYearMonth, Function.identity(), (v1, v2) -> v1)));
                        }
                    }
                    if (Boolean.TRUE.equals(importSplitVO.getIsCanModify())) {
                        // Months are checked only for rows whose matched split can be modified;
                        // rows matching no existing split, or one with isCanModify false, are
                        // never added to importSplitList, so they get no messages and are not
                        // applied.
                        List<ProjectItemSplitMonthVO> monthList = new ArrayList<>();
                        // Rule: at most one row per dimension may leave the month blank, since a
                        // blank month is treated as the item's start month. Two blank rows would
                        // collide on the same key.
                        if (mainEntry.getValue().stream().filter(item -> ObjectUtil.isEmpty(item.getMonth())).count() > 1) {
                            importSplitVO.getMessageList().add(I18nUtil.getMessage("同一维度下不允许存在多个为空的月份"));
                        } else if (mainEntry.getValue().stream().map(ProjectSplitImportData::getMonth).filter(ObjectUtil::isEmpty).count() <= 1 &&
                                !mainEntry.getValue().stream().filter(item -> ObjectUtil.isNotEmpty(item.getMonth())).collect(Collectors.groupingBy(ProjectSplitImportData::getMonth)).values().stream().anyMatch(list -> list.size() > 1)) {
                            // A blank month stands for the item's start month, so a blank row is
                            // valid only if that start month lies in the item's range.
                            if (!mainEntry.getValue().stream().map(item -> ObjectUtil.isNotEmpty(item.getMonth()) ? item.getMonth() : startMonth).allMatch(monthsBetween::contains)) {
                                importSplitVO.getMessageList().add(I18nUtil.getMessage("月份超出条款区间"));
                            } else {
                                // The key is the explicit month or, when blank, startMonth. A
                                // blank row and an explicit row for the start month would share a
                                // key here, and toMap would then throw IllegalStateException.
                                Map<Integer, ProjectSplitImportData> importMonthMap = mainEntry.getValue().stream()
                                        .collect(Collectors.toMap(item -> Optional.ofNullable(item.getMonth()).orElse(startMonth), Function.identity()));
                                // Every month in the item's range gets an entry. Months missing
                                // from the file are set to zero, so the split totals equal the sum
                                // of the imported rows only.
                                monthsBetween.forEach(month -> {
                                    ProjectSplitImportData importMonth = importMonthMap.get(month);
                                    // An existing month object from the matched web split is
                                    // reused and overwritten in place, which keeps its other
                                    // fields. The getDefault argument is built eagerly, even when
                                    // unused.
                                    ProjectItemSplitMonthVO splitMonth = webMonthMap.getOrDefault(month, new ProjectItemSplitMonthVO());
                                    splitMonth.setYearMonth(month);
                                    if (importMonth != null) {
                                        // When parameter ProjectBudgetIsHaveTax is "1", the file
                                        // holds tax-inclusive amounts. For example, 113 at taxRate
                                        // 0.13 gives 113 / 1.13 = 100.00 without tax.
                                        if (StringUtils.equals(budgetIsHaveTax, "1")) {
                                            splitMonth.setAmountWithTax(importMonth.getAmount());
                                            // taxRate must be non-null here, or this throws.
                                            // BigDecimal.ONE.add(taxRate) is never zero for
                                            // non-negative rates, so the division is safe for
                                            // them.
                                            splitMonth.setAmountWithoutTax(importMonth.getAmount().divide(BigDecimal.ONE.add(taxRate), 2, RoundingMode.HALF_UP));
                                        } else {
                                            splitMonth.setAmountWithoutTax(importMonth.getAmount());
                                            // Otherwise the file holds tax-exclusive amounts. For
                                            // example, 100 at 0.13 gives 113.00 with tax. A zero
                                            // amount skips the multiply and yields BigDecimal.ZERO
                                            // directly.
                                            splitMonth.setAmountWithTax(importMonth.getAmount().compareTo(BigDecimal.ZERO) != 0 ? importMonth.getAmount().multiply(BigDecimal.ONE.add(taxRate)).setScale(2, RoundingMode.HALF_UP) : BigDecimal.ZERO);
                                        }
                                    } else {
                                        splitMonth.setAmountWithTax(BigDecimal.ZERO);
                                        splitMonth.setAmountWithoutTax(BigDecimal.ZERO);
                                    }
                                    monthList.add(splitMonth);
                                });
                                importSplitVO.setMonthVo(monthList);
                                importSplitVO.setAmountWithTax(monthList.stream().map(ProjectItemSplitMonthVO::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
                                importSplitVO.setAmountWithoutTax(monthList.stream().map(ProjectItemSplitMonthVO::getAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));
                                // A split still needs further breakdown only while its level is
                                // above the required target level, meaning a smaller number. If
                                // the level is null or breakdown is off, it is marked false.
                                if (importSplitVO.getHierarchyLevel() != null && Boolean.TRUE.equals(dto.getProjectInfo().getNeedSplitDown()) && importSplitVO.getHierarchyLevel() < dto.getProjectInfo().getSplitDownToLevel()) {
                                    importSplitVO.setNeedSplitDown(true);
                                } else {
                                    importSplitVO.setNeedSplitDown(false);
                                }
                            }
                        } else {
                            importSplitVO.getMessageList().add(I18nUtil.getMessage("同一维度下不允许存在多个相同的月份"));
                        }
                        importSplitList.add(importSplitVO);
                    }
                }

                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO("60%", "数据校验完成!"));
                // Stage two: dimension and month errors are written back to their source rows. Any
                // error stops the import before the split trees are changed.
                toDealSplitErrorFile(file, importSplitList, importDataList, resultVo, applySheetData, projectImportLog);
                if (resultVo.get() != null) {
                    sseEmitterManager.sendMessageTo(uploadVersionCode, resultVo.get());
                    return;
                }
                
                // 处理拆分信息
                if(CollUtil.isNotEmpty(importSplitList)){
                    // 层导入分级
                    Map<Integer,List<ProjectItemSplitVO>> importMap = importSplitList.stream().collect(Collectors.groupingBy(ProjectItemSplitVO::getItemDetailIndex));
                    for (Map.Entry<Integer, List<ProjectItemSplitVO>> importEntry : importMap.entrySet()) {
                        List<ProjectItemSplitVO> importList = importEntry.getValue();
                        ProjectItemDTO projectItem = itemMap.get(importEntry.getKey());
                        List<ProjectItemSplitVO> itemSplitList = projectItem.getItemSplitVo();
                        List<Long> splitDetailIndexList = new ArrayList<>();
                        // When no breakdown is required, the new splits (those without an id)
                        // under one item must all share a single organisation level. Otherwise the
                        // whole item is reported and skipped.
                        if(Boolean.FALSE.equals(dto.getProjectInfo().getNeedSplitDown()) && importList.stream().filter(item -> ObjectUtil.isEmpty(item.getId()))
                                .map(ProjectItemSplitVO::getHierarchyLevel).distinct().count() > 1){
                            projectItem.setRowIndexList(importList.stream().map(ProjectItemSplitVO::getRowIndexList)
                                    .flatMap(Collection::stream).distinct().collect(Collectors.toList()));
                            projectItem.getMessageList().add(I18nUtil.getMessage("不允许存在多个组织层级"));
                            continue;
                        }
                        List<String> hierarchyCodeChains = importList.stream().map(ProjectItemSplitVO::getHierarchyCodeChain).distinct().collect(Collectors.toList());
                        // Each imported split is attached as a child of the deepest other imported
                        // split whose code chain is a prefix of its own and whose products it
                        // fully contains.
                        for (ProjectItemSplitVO projectItemSplitVO : importList) {
                            Set<String> equalsMaterials = new HashSet<>(getMaterials(projectItemSplitVO, new ArrayList<>()));
                            ProjectItemSplitVO parentProjectItemSplitVO = importList.stream()
                                    .filter(item -> equalsMaterials.containsAll(getMaterials(item, new ArrayList<>())) &&
                                            !projectItemSplitVO.getHierarchyCodeChain().equals(item.getHierarchyCodeChain()) &&
                                            projectItemSplitVO.getHierarchyCodeChain().startsWith(item.getHierarchyCodeChain()))
                                    .max(Comparator.comparingInt(ProjectItemSplitVO::getHierarchyLevel)).orElse(null);
                            if(parentProjectItemSplitVO != null){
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
                            List<ProjectItemSplitVO> afterDealSplitList = getProjectItemSplitList(dto, itemSplitList, importList,splitDetailIndexList, hierarchyMap, null, hierarchyCodeChains);
                            afterDealSplitList.forEach(item ->{
                                if(CollUtil.isNotEmpty(item.getChild())){
                                    disposeOfAfterDealSplitList(item.getChild(),splitDetailIndexList,item);
                                }
                            });
                            projectItem.setItemSplitVo(afterDealSplitList);
                        }else{
                            List<ProjectItemSplitVO> afterDealSplitList = getProjectItemSplitList(dto, importList, splitDetailIndexList,hierarchyMap, null,hierarchyCodeChains);
                            projectItem.setItemSplitVo(afterDealSplitList);
                        }
                        
                        // 验证所有的维度信息是否存在
                        List<Integer> unableDetailIndexList = importList.stream().filter(item-> !splitDetailIndexList.contains(item.getDetailIndex())).map(ProjectItemSplitVO::getRowIndexList)
                                .flatMap(Collection::stream).distinct().collect(Collectors.toList());
                        if(CollUtil.isNotEmpty(unableDetailIndexList)){
                            projectItem.setRowIndexList(unableDetailIndexList);
                            projectItem.getMessageList().add(I18nUtil.getMessage("维度不存在于条款中, 请检查!"));
                        }
                    }
                }
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO("90%", "数据解析完成!"));
                toDealErrorFile(file,List.of(dto),importDataList,resultVo,applySheetData,projectImportLog);
                for (ProjectItemDTO projectItemDTO : dto.getItemDto()) {
                    if(CollUtil.isNotEmpty(projectItemDTO.getMessageList())){
                        // If any item has errors, every item's splits are restored from the copies
                        // taken before import. This way a failed import leaves the submitted
                        // project unchanged.
                        dto.getItemDto().forEach(item ->item.setItemSplitVo(oldSplitMap.get(item.getDetailIndex())));
                        break;
                    }
                }
                if (resultVo.get() != null) {
                    sseEmitterManager.sendMessageTo(uploadVersionCode, resultVo.get());
                    return;
                }
                sseEmitterManager.sendMessageTo(uploadVersionCode, new ProjectBatchImportResultVO(Boolean.TRUE, "100%", "拆分批量导入完成!"));
                // Items are written back sorted by detail index. Only items present in itemMap
                // survive, and for duplicate indexes the first one wins.
                dto.setItemDto(itemMap.values().stream().sorted(Comparator.comparing(ProjectItemDTO::getDetailIndex)).collect(Collectors.toList()));
            } catch (TypeMismatchException e) {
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
                // The final project JSON is sent only if a client is still subscribed. The Redis
                // key for this upload code is always removed, and the one-off executor is shut
                // down.
                if(sseEmitterManager.checkSubscribe(uploadVersionCode)){
                    sseEmitterManager.complete(uploadVersionCode, JsonFormatUtil.objectToJson(dto));
                }
                redisUtils.del(uploadVersionCode);
                executor.shutdown();
            }
        });
        return sseEmitter;
    }

}

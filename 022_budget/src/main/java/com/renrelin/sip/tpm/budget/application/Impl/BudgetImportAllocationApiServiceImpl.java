/*
 * Imports budget allocation spreadsheets, builds the matching download templates and writes
 * data-check exports. Every path starts from getTableHeaderList, whose header lists set the column
 * order, dropdown values and formats used both to read uploaded sheets and to write new ones.
 * During one import or template export, dropdown lists are cached per thread in selectorLocalMap
 * and cleared in a finally block. An import reads the sales-target sheet before the amount sheet
 * and returns an annotated error file when a row fails. Otherwise it picks or creates a business
 * record, replaces that record's rows, saves new dimension combinations, and then runs approval,
 * reserve-ratio and cross-level checks.
 */
package com.renrelin.sip.tpm.budget.application.Impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.exception.ExcelCommonException;
import com.alibaba.excel.write.builder.ExcelWriterSheetBuilder;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.mapper.HierarchyQueryEnum;
import com.renrelin.sip.base.mapper.HierarchySqlBuilder;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.common.converter.LocalDateConverter;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.dataCenter.client.BudgetOwnerClient;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.mapper.BitmapSqlBuilder;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.AttachmentFileVO;
import com.renrelin.sip.tpm.budget.application.BudgetImportAllocationApiService;
import com.renrelin.sip.tpm.budget.constants.BudgetConstant;
import com.renrelin.sip.tpm.budget.domain.allBusiness.entity.BudgetAllBusiness;
import com.renrelin.sip.tpm.budget.domain.allBusiness.repository.BudgetAllBusinessMapper;
import com.renrelin.sip.tpm.budget.domain.allBusiness.service.BudgetAllBusinessService;
import com.renrelin.sip.tpm.budget.domain.available.aggregate.BudgetFullData;
import com.renrelin.sip.tpm.budget.domain.available.service.BudgetAvailableTsService;
import com.renrelin.sip.tpm.budget.domain.budgetTable.entity.BudgetTableHeader;
import com.renrelin.sip.tpm.budget.domain.budgetTable.service.BudgetTableHeaderService;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsAllocation;
import com.renrelin.sip.tpm.budget.domain.dimension.handler.DimensionHandlerStrategy;
import com.renrelin.sip.tpm.budget.domain.dimension.service.BudgetDimensionService;
import com.renrelin.sip.tpm.budget.domain.forecastGs.service.BudgetForecastActualGsService;
import com.renrelin.sip.tpm.budget.domain.importTs.entity.BudgetImportAllocationGs;
import com.renrelin.sip.tpm.budget.domain.importTs.entity.BudgetImportAllocationTs;
import com.renrelin.sip.tpm.budget.domain.importTs.excel.MyHorizontalCellStyleStrategy;
import com.renrelin.sip.tpm.budget.domain.importTs.excel.TableHeaderColumnWidthStyleStrategy;
import com.renrelin.sip.tpm.budget.domain.importTs.excel.TableHeaderWriteHandler;
import com.renrelin.sip.tpm.budget.domain.importTs.importData.BudgetImportData;
import com.renrelin.sip.tpm.budget.domain.importTs.importData.BudgetTemplateListener;
import com.renrelin.sip.tpm.budget.domain.importTs.service.BudgetImportAllocationService;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingControlRules;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingHierarchy;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingControlRulesServiceImpl;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingDimensionsServiceImpl;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingHierarchyServiceImpl;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingTemplateTypeServiceImpl;
import com.renrelin.sip.tpm.budget.dto.AllocationImportDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionListDTO;
import com.renrelin.sip.tpm.budget.dto.DimensionDTO;
import com.renrelin.sip.tpm.budget.dto.query.BudgetImportDataQueryDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetBusinessCodeEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetPageEnums;
import com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetVersionTypeEnum;
import com.renrelin.sip.tpm.budget.enums.ControlRulesParam;
import com.renrelin.sip.tpm.budget.vo.BudgetAllBusinessVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingHierarchyVO;
import com.renrelin.sip.tpm.budget.vo.DimensionSettingVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.TypeMismatchException;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 预算导入
 *
 */
@Slf4j
@Service
public class BudgetImportAllocationApiServiceImpl extends BaseApplicationService implements BudgetImportAllocationApiService {

    @Resource
    private BudgetImportAllocationService budgetImportAllocationService;
    @Resource
    private BudgetSettingControlRulesServiceImpl budgetSettingControlRulesService;
    @Resource
    private DimensionHandlerStrategy dimensionHandlerStrategy;
    @Resource
    private DictUtil dictUtil;
    @Resource
    private BudgetSettingHierarchyServiceImpl budgetSettingHierarchyServiceImpl;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private BudgetSettingDimensionsServiceImpl settingAllocationDimensionService;
    @Resource
    private BudgetAllBusinessService budgetAllBusinessService;
    @Resource
    private BudgetTableHeaderService tableHeaderService;
    @Resource
    private BudgetAllBusinessMapper budgetAllBusinessMapper;
    @Resource
    private BudgetDimensionService budgetDimensionService;
    @Resource
    private BudgetAvailableTsService budgetAvailableTsService;
    @Resource
    private SysClient sysClient;
    @Resource
    private SettingRelatedClient settingRelatedClient;
    /**
     * Pool used only by exportToExcel, which loads the data for each output sheet on its own task.
     */
    @Resource
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;
    /**
     * Per-thread cache keyed by dimension code, holding the first header built for that dimension.
     * Later headers for the same dimension share its selector list object, so additions made
     * through one header show up in all of them and in the selectorMap passed to checkRequired.
     * Both importToExcel and exportToExcel remove it in finally so a pooled request thread never
     * sees another call's lists.
     */
    private static final ThreadLocal<Map<String, BudgetTableHeader>> selectorLocalMap = ThreadLocal.withInitial(HashMap::new);
    /**
     * Separator in dropdown values of the form "code/name". setDimensionFields splits on it to get
     * the code and the name back.
     */
    private static final String SPLAT_CHAR = "/";
    @Resource
    private BudgetOwnerClient budgetOwnerClient;
    @Resource
    private BudgetForecastActualGsService budgetForecastActualGsService;
    @Resource
    private BudgetSettingTemplateTypeServiceImpl budgetSettingTemplateTypeService;

    /**
     * Returns level-3 children of the year in the time dimension. Callers treat the codes as month
     * numbers and combine them with the year as year*100+code.
     */
    @Override
    public List<BudgetDimensionListDTO> getMonth(String year) {
        return dimensionHandlerStrategy.getStrategy("time").
                getChildDataTreeByCodeAndLevel(year,3);
    }

    /**
     * Runs inside one transaction that rolls back on any Exception. The early error returns below
     * happen before any database write in this method.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BudgetAllBusinessVO importToExcel(MultipartFile file, AllocationImportDTO dto, Boolean isAllCover) {
        // Set by toDealErrVo from inside the listener callbacks. A non-null value after a sheet is
        // read means at least one row carried error messages.
        AtomicReference<BudgetAllBusinessVO> importResult = new AtomicReference<>();

        // Both stay null until a business record is chosen, and they are the only data in the
        // success result.
        String budgetBusinessCode = null;
        Long budgetBusinessId = null;
        // The upload happens before any parsing so its attachment id can be stored as the import
        // backup later. It is uploaded even when the import is later rejected.
        List<AttachmentFileVO> uploadedFiles = uploadFile(file);
        try {
            // With no hierarchy given, the first organisation the user may use for this function
            // code is taken. An empty list fails through Asserts.fail.
            if (StringUtils.isBlank(dto.getHierarchyCode())) {
                List<String> hierarchyCodes = FeignUtil.data(sysClient.getInitDeptCodes(Arrays.asList(dto.getFuncCode()), getTokenUser().getUserId()));
                Asserts.fail(CollUtil.isEmpty(hierarchyCodes), "用户未设置组织权限");
                dto.setHierarchyCode(hierarchyCodes.get(0));
            }
            // Resolves the template's display name from the budgetTemplate dimension list. When
            // codes repeat, the first name wins.
            if (StringUtils.isNotBlank(dto.getBudgetTemplate())) {
                Map<String, String> budgetTemplateMap = dimensionHandlerStrategy.getStrategy("budgetTemplate")
                        .getDataList(true).stream().collect(
                        Collectors.toMap(BudgetDimensionListDTO::getCode, BudgetDimensionListDTO::getName, (v1, v2) -> v1)
                );
                dto.setBudgetTemplateName(budgetTemplateMap.get(dto.getBudgetTemplate()));
            }
            // A null flag from the caller falls back to the year's CODE_10 control rule. The flag
            // is true only when the rule value equals the YES code.
            if (isAllCover == null) {
                BudgetSettingControlRules isAllCoverRules = budgetSettingControlRulesService.getRulesBySettingYearAndCode(dto.getYear(), ControlRulesParam.CODE_10.getParamCode());
                isAllCover = StringUtils.equals(isAllCoverRules.getValue(), YesOrNo.YES.getCode());
            }

            // Loads the amount-unit rule and its dictionary names (used for the total column's
            // label), plus two flags. isCoverPastTime allows editing and checking past months;
            // isContainSalesData adds the sales-target sheet.
            BudgetSettingControlRules amountUnitSetting = budgetSettingControlRulesService.getRulesBySettingYearAndCode(dto.getYear(), ControlRulesParam.CODE_3.getParamCode());
            Map<String, String> amountUnitMap = dictUtil.getValueNameMap(ControlRulesParam.CODE_3.getDictCode());
            String coverPastTimeSetting = budgetSettingControlRulesService.getRulesBySettingYearAndCode(dto.getYear(), ControlRulesParam.CODE_8.getParamCode()).getValue();
            boolean isCoverPastTime = StringUtils.equals(coverPastTimeSetting, YesOrNo.YES.getCode());
            String containSalesDataSetting = budgetSettingControlRulesService.getRulesBySettingYearAndCode(dto.getYear(), ControlRulesParam.CODE_9.getParamCode()).getValue();
            boolean isContainSalesData = StringUtils.equals(containSalesDataSetting, YesOrNo.YES.getCode());

            // The template-type setting decides between "ts" (absolute amounts) and "ratio"
            // (percentages of the sales target), and this value changes parsing, formats and the
            // total column throughout.
            String importType = budgetSettingTemplateTypeService.getSettingValue(dto.getYear(), dto.getVersionType(), dto.getBudgetTemplate(), dto.getBusinessZoneId());
            // Numeric multiplier applied to amounts read from the sheet. In ratio mode the TS rows
            // use 0.01 instead.
            BigDecimal amountUnit = budgetSettingControlRulesService.getAmountUnit(dto.getYear());
            // monthMap below keys each month name by year*100+code. For example, year "2024" and
            // code "3" give "202403", which is the form of the time field set on each record and
            // used by toDealTsList and toDealGsList for timeName.
            List<BudgetDimensionListDTO> monthList = getMonth(dto.getYear());
            // 只需要年月对应的kv即可
            Map<String, String> monthMap = monthList.stream().collect(
                    Collectors.toMap(
                            item -> String.valueOf(Integer.parseInt(dto.getYear()) * 100 + Integer.parseInt(item.getCode())), BudgetDimensionListDTO::getName, (v1, v2) -> v1)
            );
            // Settings for all budget owners, sorted by sortId. They drive header building and
            // give the GS dimension codes used to build the key that links each TS row to its
            // sales target.
            List<DimensionSettingVO> dimensionSettings = getSettings(dto.getYear(), dto.getVersionType(), dto.getBudgetTemplate(), "all");
            List<String> salesDimensionCodes = dimensionSettings.stream().filter(DimensionSettingVO::getIsGsDimension).map(DimensionSettingVO::getDimensionCode).collect(Collectors.toList());
            // 组装tsHeader
            List<BudgetTableHeader> budgetAmountHeaders = getTableHeaderList(BudgetConstant.TS, amountUnitMap.get(amountUnitSetting.getValue()), monthList, dimensionSettings, BudgetConstant.SHEET_TS, dto, isCoverPastTime, dto.getYear(), importType);
            //获取最近一次已审批的预算数据,如果有则补充下拉选择器
            List<BudgetImportData> lastApprovedBudgetData = getLastApprovedBudgetImportData(dto, null, true, true);
            // Records, per dimension code, the values appended from the last approved data.
            Map<String, List<String>> supplementaryDimensionMap = new HashMap<>();
            // Values used by the last approved business but missing from a dropdown are appended
            // to that list. Because the list object is shared through selectorLocalMap, the extra
            // values also reach the GS headers built next and the required-field checks during
            // parsing.
            if (CollUtil.isNotEmpty(lastApprovedBudgetData)) {
                for (BudgetTableHeader budgetTableHeader : budgetAmountHeaders) {
                    if (CollUtil.isNotEmpty(budgetTableHeader.getSelectorData())) {
                        List<String> missingDimensionValues = lastApprovedBudgetData.stream()
                                .map(item -> item.getSelectData(budgetTableHeader))
                                .filter(item -> StringUtils.isNotBlank(item) && !budgetTableHeader.getSelectorData().contains(item))
                                .distinct()
                                .collect(Collectors.toList());
                        if (CollUtil.isNotEmpty(missingDimensionValues)) {
                            budgetTableHeader.getSelectorData().addAll(missingDimensionValues);
                            // 记录补充的维度值到对应的维度code
                            supplementaryDimensionMap.put(budgetTableHeader.getCode(), missingDimensionValues);
                            // 重新生成验证约束
                            int selectorDataSize = budgetTableHeader.getSelectorData().size();
                            // The dropdown's validation range is rebuilt to cover the longer list.
                            // For example, sortId 2 gives column "C", and 5 values give "<dict
                            // sheet>!$C$1:$C$5".
                            String excelColumn = CellReference.convertNumToColString(budgetTableHeader.getSortId());
                            String validationConstraint = TableHeaderWriteHandler.DICT_SHEET_NAME + "!$" + excelColumn + "$1:$" + excelColumn + "$" + selectorDataSize;
                            budgetTableHeader.setValidationConstraint(validationConstraint);
                        }
                    }
                }
            }
            // Built after the TS headers are extended, so cached selector lists already hold the
            // appended values.
            List<BudgetTableHeader> salesTargetHeaders = getTableHeaderList(BudgetConstant.GS, amountUnitMap.get(amountUnitSetting.getValue()), monthList, dimensionSettings, BudgetConstant.SHEET_GS, dto, isCoverPastTime, dto.getYear(), importType);
            // 获取父级树形分配的金额
            List<BudgetImportData> parentBudgetDataList = new ArrayList<>();

            // Accumulators filled by the listener callbacks. dimensionAllocationsList later
            // collects the first row of each dimension key not yet stored.
            List<BudgetImportAllocationTs> budgetAmountList = new ArrayList<>();
            List<BudgetImportAllocationGs> salesTargetList = new ArrayList<>();
            List<BudgetDimensionsAllocation> dimensionAllocationsList = new ArrayList<>();

            // Per-template settings used by getMatchedDimension to decide, for each row's budget
            // owner, which dimension columns stay in effect.
            List<DimensionSettingVO> allocationDimensionSettings = settingAllocationDimensionService.queryListByYearAndBudgetTemplate(dto.getYear(), dto.getBudgetTemplate(), dto.getVersionType());

            // With a parent business, the parent's TS rows are loaded with ifParent true.
            // importToTs checks row keys against them, and checkReserveRatio compares totals with
            // them.
            if (StringUtils.isNotBlank(dto.getParentCode())) {
                parentBudgetDataList.addAll(selectImportData(false, dto, true, true));
            }

            // 1. 创建预算金额数据监听器lambda
            BudgetTemplateListener<BudgetImportData> tsDataListener = new BudgetTemplateListener<>(BudgetImportData.class,
                    list -> {
                        // Called with each parsed batch of the amount sheet. Ratio mode passes ONE
                        // here, but importToTs then uses 0.01 anyway. salesTargetList is read
                        // inside, so it must already hold the sales-target rows.
                        budgetAmountList.addAll(importToTs(budgetAmountHeaders, dto.getBudgetTemplate(), dto.getBusinessZoneId(), list, salesDimensionCodes, StringUtils.equals(importType, "ts") ? amountUnit : BigDecimal.ONE, parentBudgetDataList, importType, allocationDimensionSettings, salesTargetList));
                        //错误消息导出
                        toDealErrVo(file, list, importResult, BudgetConstant.SHEET_TS);
                    }
            );

            // 2. 创建销售目标数据监听器lambda
            BudgetTemplateListener<BudgetImportData> gsDataListener = new BudgetTemplateListener<>(BudgetImportData.class,
                    list -> {
                        // Called with each parsed batch of the sales-target sheet. Its amounts are
                        // always scaled by amountUnit, whatever the import type.
                        salesTargetList.addAll(importToGs(salesTargetHeaders, dto.getBudgetTemplate(), dto.getBusinessZoneId(), list, salesDimensionCodes, amountUnit, allocationDimensionSettings));
                        //错误消息导出
                        toDealErrVo(file, list, importResult, BudgetConstant.SHEET_GS);
                    }
            );
            try {
                // 读取销售目标sheet
                if (isContainSalesData) {
                    // The sales-target sheet is read first so that TS rows can be matched against
                    // salesTargetList by GS key. The header row count comes from the header list
                    // so parsing starts at the first data row.
                    EasyExcel.read(file.getInputStream(), gsDataListener).ignoreEmptyRow(true)
                            .sheet(BudgetConstant.SHEET_GS)
                            .headRowNumber(BudgetTableHeader.getHeaderRows(salesTargetHeaders))
                            .doRead();
                    // A row error on the sales sheet ends the import before the amount sheet is
                    // read. The result carries the message and the annotated file id.
                    if (importResult.get() != null) {
                        // 如果有错误数据,就提前返回了
                        return importResult.get();
                    }
                }

                // 读取预算金额sheet
                EasyExcel.read(file.getInputStream(), tsDataListener).ignoreEmptyRow(true)
                        .sheet(BudgetConstant.SHEET_TS)
                        .headRowNumber(BudgetTableHeader.getHeaderRows(budgetAmountHeaders))
                        .doRead();
                // The same early exit applies to errors on the amount sheet.
                if (importResult.get() != null) {
                    // 如果有错误数据,就提前返回了
                    return importResult.get();
                }

                // An amount sheet with no data rows fails, even when the sales sheet had rows.
                Asserts.fail(CollUtil.isEmpty(budgetAmountList), "未解析到有效数据,请检查!");

            } catch (TypeMismatchException e) {
                // Type conversion failures and template structure failures are logged and turned
                // into user-facing messages.
                log.error(String.valueOf(e));
                Asserts.fail("导入数据类型错误，请检查数据！");
            } catch (ExcelCommonException e) {
                log.error(String.valueOf(e));
                Asserts.fail("模板异常, 请检查!");
            }
            // 处理新业务信息
            Boolean hasBusinessCode = StringUtils.isNotBlank(dto.getBusinessCode());
            // selectBusinessInfo may fill dto.businessCode and dto.parentCode from the latest
            // record. It returns that record only if its status still allows editing.
            // hasBusinessCode was taken before this call, so it reflects only what the caller
            // sent.
            BudgetAllBusiness budgetAllBusiness = selectBusinessInfo(dto);
            // An existing record is reused and updated when cover-all is on, unless it is an
            // approved LE record.
            if (isAllCover && budgetAllBusiness != null && (!StringUtils.equals(dto.getVersionType(), BudgetVersionTypeEnum.LE.getCode()) || !StringUtils.equals(budgetAllBusiness.getStatus(), BudgetStatusEnum.APPROVED.getCode()))) {
                // 查询到了更新的业务信息
                budgetAllBusiness.setRemark(dto.getRemark());
                budgetAllBusiness.setOperationUser(getTokenUser(), false);
            } else {
                // When the existing record is not updated in place, its parent code is kept unless
                // the request set one.
                if (budgetAllBusiness != null && StringUtils.isEmpty(dto.getParentCode())) {
                    dto.setParentCode(budgetAllBusiness.getParentBusinessCode());
                }
                // A new record is created when none was found or the caller named no business
                // code. So without cover-all, an existing record is reused only when the request
                // named its code.
                if (budgetAllBusiness == null || !hasBusinessCode) {
                    budgetAllBusiness = toDealNewBusiness(dto);
                }
            }
            // The backup points at the file uploaded at the start of this method.
            budgetAllBusiness.setIsAllCover(isAllCover);
            budgetAllBusiness.setImportFileBackup(uploadedFiles.get(0).getId());

            // Saved for the success result returned at the end.
            budgetBusinessCode = budgetAllBusiness.getBusinessCode();
            budgetBusinessId = budgetAllBusiness.getId();

            // 清除该业务下已有的GS和TS数据
            budgetImportAllocationService.deleteGsByAllocationId(budgetAllBusiness.getId());
            // Together with the GS delete above, this clears every row stored under this record,
            // so the import replaces earlier data instead of adding to it.
            budgetImportAllocationService.deleteTsByAllocationId(budgetAllBusiness.getId());

            // Existing dimension combinations for the year and template, key to id, with the first
            // id kept on duplicates. toDealGsList runs before toDealTsList because it assigns the
            // gsId values that TS rows copy from their matching sales target.
            Map<String, Long> dimensionIdMap = budgetDimensionService.getBudgetDimensionsByYearAndTemplateCode(dto.getYear(), dto.getBudgetTemplate()).stream()
                    .collect(Collectors.toMap(BudgetDimensionsAllocation::getKey, EntityImpl::getId, (v1, v2) -> v1));
            // 转gsList
            toDealGsList(budgetAllBusiness, salesTargetList, monthMap, dto, dimensionIdMap, dimensionAllocationsList);
            // 转tsList
            toDealTsList(budgetAllBusiness, budgetAmountList, salesTargetList, monthMap, dto, dimensionIdMap, dimensionAllocationsList, importType);

            // 收集所有被使用的维度ID
            Set<Long> reservedDimensionIds = new HashSet<>();
            // Only TS rows with a plan amount are saved, and only their dimension ids are reserved
            // for insertion.
            if (CollUtil.isNotEmpty(budgetAmountList)) {
                // 收集budgetAmountList中使用的维度ID
                reservedDimensionIds.addAll(budgetAmountList.stream()
                        .filter(item -> Objects.nonNull(item.getOriginPlanTs()))
                        .map(BudgetImportAllocationTs::getAllocationDimensionId)
                        .collect(Collectors.toList()));

                List<BudgetImportAllocationTs> validTsDataList = budgetAmountList.stream().filter(item -> Objects.nonNull(item.getOriginPlanTs())).collect(Collectors.toList());

                // Maps each allocation dimension to a control dimension, with the first mapping
                // kept on duplicates. A missing mapping leaves the row's control id null.
                List<BudgetFullData> budgetFullDataList = budgetImportAllocationService.importTsToBudgetFullData(
                        validTsDataList, budgetAllBusiness.getBudgetYear(), budgetAllBusiness.getBudgetTemplate(), budgetAllBusiness.getBudgetOwner(), budgetAllBusiness.getVersionType());

                Map<Long, Long> allocationToControlMap = budgetFullDataList.stream()
                        .collect(Collectors.toMap(
                                DimensionDTO::getAllocationDimensionId,
                                DimensionDTO::getControlDimensionId,
                                (v1, v2) -> v1
                        ));

                validTsDataList.forEach(item -> {
                    item.setControlDimensionId(allocationToControlMap.get(item.getAllocationDimensionId()));
                });
                // Saved before the approval and reserve-ratio checks below. A failure in those
                // checks throws, and the transaction rolls the rows back.
                budgetImportAllocationService.batchSaveTs(validTsDataList);
            }

            // 交给流程校验
            budgetAllBusinessService.checkApply(budgetAllBusiness, budgetAmountList, isAllCover);

            // currentMonth is the calendar year times 100 plus the fiscal month. For example, 2024
            // and 5 give 202405, which checkReserveRatio compares with each row's time string.
            Integer currentFiscalMonth = FeignUtil.data(settingRelatedClient.getFiscalYearMonth());
            Integer currentMonth = LocalDate.now().getYear() * 100 + currentFiscalMonth;
            // 判断是否高于预留比例
            checkReserveRatio(dto, budgetAmountList, amountUnit, parentBudgetDataList, isCoverPastTime, currentMonth);

            // Stamps the applicant before saveOrUpdate, which inserts a new record or updates a
            // reused one.
            budgetAllBusiness.setApplyTime(LocalDateTime.now());
            budgetAllBusiness.setApplyUserId(getTokenUser().getUserId());
            budgetAllBusiness.setApplyUserName(getTokenUser().getUserName());
            budgetAllBusinessMapper.saveOrUpdate(budgetAllBusiness);
            // 保存GS数据
            if (CollUtil.isNotEmpty(salesTargetList)) {
                // Sales-target rows with a plan value add their dimension ids to the reserved set.
                // Only those rows are saved and passed on as plan GS.
                reservedDimensionIds.addAll(salesTargetList.stream()
                        .filter(item -> Objects.nonNull(item.getOriginPlanGs()))
                        .map(BudgetImportAllocationGs::getAllocationDimensionId)
                        .collect(Collectors.toList()));

                List<BudgetImportAllocationGs> validGsDataList = salesTargetList.stream().filter(item -> Objects.nonNull(item.getOriginPlanGs())).collect(Collectors.toList());
                budgetImportAllocationService.batchSaveGs(validGsDataList);
                budgetForecastActualGsService.savePlanGs(validGsDataList, getTokenUser());
            }

            // Of the new combinations gathered while converting rows, only those used by a saved
            // TS or GS row are inserted.
            if (CollUtil.isNotEmpty(dimensionAllocationsList)) {
                // The ids compared here are the row ids that computeIfAbsent stored as dimension
                // ids for new keys.
                List<BudgetDimensionsAllocation> validDimensionAllocations = dimensionAllocationsList.stream().filter(dim -> reservedDimensionIds.contains(dim.getId())).collect(Collectors.toList());
                budgetDimensionService.batchInsert(validDimensionAllocations);
            }

            // 判断是否有同层级分配和跨层级分配的冲突
            List<String> crossLevelErrors = budgetImportAllocationService.checkCrossLevelAllocation(budgetAmountList.stream().map(item -> (BudgetImportAllocationTs) item).collect(Collectors.toList()), dto.getYear(), dto.getHierarchyCode());
            // Conflicts between same-level and cross-level allocation are checked last, against
            // all TS rows, and are reported joined with <br/>.
            Asserts.fail(CollUtil.isNotEmpty(crossLevelErrors), StringUtils.join(crossLevelErrors, "<br/>"));
        } catch (Exception e) {
            e.printStackTrace();
            log.error(String.valueOf(e));
            // Every failure, including messages from earlier Asserts calls, is logged and raised
            // again with its message, so the transaction rolls back.
            Asserts.fail(e.getMessage());
        } finally {
            // Clears this thread's dropdown cache on every exit path.
            selectorLocalMap.remove();
        }

        // Success result: the code and id of the record, with no error message or file.
        return new BudgetAllBusinessVO(budgetBusinessCode, budgetBusinessId, null, null);
    }

    /**
     * Builds the error text for a batch. If any row has messages, it annotates the uploaded
     * workbook for that sheet, uploads the copy and stores the message (prefixed with the
     * translated sheet name) and file id in importResult.
     */
    @Override
    public void toDealErrVo(MultipartFile file, List<BudgetImportData> list, AtomicReference<BudgetAllBusinessVO> importResult, String sheetName) {
        //获取错误数据的描述信息
        String errMsg = toDealErrMsg(list);
        // A batch with no messages gives a blank string, and importResult is left as it was.
        if (StringUtils.isNotBlank(errMsg)) {
            // 有错误数据,标注好以后文件导出
            importResult.set(new BudgetAllBusinessVO(null, null, I18nUtil.getMessage(sheetName) + ": " + errMsg, uploadFile(modifyExcelFile(file, sheetName, list)).get(0).getId()));
        }
    }

    /**
     * Sends the file to the system service under a fixed folder. Callers use the first attachment
     * returned.
     */
    private List<AttachmentFileVO> uploadFile(MultipartFile file) {
        //文件上传
        return FeignUtil.data(sysClient.uploadFile(0, null, "sip-budget/budget/model/allocation", new MultipartFile[]{file}));
    }

    /**
     * Returns a copy of the uploaded workbook with an error column added to the named sheet, or
     * null when file is null. It opens the file as XSSF, so the upload must be an .xlsx workbook.
     */
    public static MultipartFile modifyExcelFile(MultipartFile file, String sheetName, List<BudgetImportData> dataList) {
        MockMultipartFile resultFile = null;
        ByteArrayOutputStream outputStream = null;
        if (file != null) {
            try {
                InputStream inputStream = file.getInputStream();
                // If the workbook has no sheet by this name, the null sheet leads to an exception
                // that the catch below turns into a failure message.
                Workbook workbook = new XSSFWorkbook(inputStream);

                // 创建单元格样式并设置背景色为红色
                CellStyle headerStyle = workbook.createCellStyle();
                // One style for the new header cell: solid red fill, centred, and a bold font
                // added after the cell is styled. The cell keeps a reference to the style object,
                // so the font still applies.
                headerStyle.setFillForegroundColor(IndexedColors.RED.getIndex());
                headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                headerStyle.setAlignment(HorizontalAlignment.CENTER);

                // 获取指定工作表
                Sheet sheet = workbook.getSheet(sheetName);

                // 获取第一行的列数
                int lastColumnIndex = sheet.getRow(0).getLastCellNum();

                // 在第二行插入新列的表头
                Row headerRow = sheet.getRow(1);
                // The error column starts after the last cell of the first row, and its title goes
                // into the second row, which is created if it is missing.
                if (headerRow == null) {
                    headerRow = sheet.createRow(1);
                }
                Cell newHeaderCell = headerRow.createCell(lastColumnIndex);
                newHeaderCell.setCellValue(I18nUtil.getMessage("错误信息"));
                newHeaderCell.setCellStyle(headerStyle);
                Font font = workbook.createFont();
                font.setBold(true);
                headerStyle.setFont(font);
                // 填充新列的数据行
                dataList.forEach(data -> {
                    // rowIndex is zero-based from the first data row, and data starts at sheet row
                    // index 2. rowIndex 0 therefore lands on sheet row 3, the same row
                    // toDealErrMsg reports as rowIndex+3.
                    int rowIndex = data.getRowIndex() + 2;
                    Row row = sheet.getRow(rowIndex);
                    if (row == null) {
                        row = sheet.createRow(rowIndex);
                    }
                    Cell newCell = row.createCell(lastColumnIndex);
                    // Rows without messages still get an empty cell in the error column.
                    String cellValue = CollUtil.isNotEmpty(data.getMessageList()) ? String.join(",", data.getMessageList()) : "";
                    newCell.setCellValue(cellValue);
                });

                // The workbook is written to memory and closed so the bytes can be wrapped as a
                // new in-memory file.
                outputStream = new ByteArrayOutputStream();
                workbook.write(outputStream);
                workbook.close();

                IOUtils.closeQuietly(inputStream);
                InputStream resultInputStream = new ByteArrayInputStream(outputStream.toByteArray());
                // 构建返回的MultipartFile对象
                // 获取原始文件名和后缀
                int dotIndex = file.getOriginalFilename().lastIndexOf(".");
                // The suffix goes before the extension. "plan.xlsx" becomes "plan-错误信息.xlsx", and
                // a name without a dot gets the suffix at its end.
                String baseName = dotIndex != -1 ? file.getOriginalFilename().substring(0, dotIndex) : file.getOriginalFilename();
                String extension = dotIndex != -1 ? file.getOriginalFilename().substring(dotIndex) : "";

                // 构建新的文件名
                String newFilename = baseName + "-错误信息" + extension;

                // The copy keeps the original content type.
                resultFile = new MockMultipartFile(newFilename, newFilename, file.getContentType(), resultInputStream);
            } catch (Exception e) {
                // Any failure while reading or writing the workbook fails the call with a generic
                // message.
                log.error(I18nUtil.getMessage("反写预算模板错误信息异常: {}"), e);
                Asserts.fail("反写预算模板错误信息异常,请联系管理员!");
            } finally {
                // 关闭ByteArrayOutputStream
                Optional.ofNullable(outputStream).filter(ObjectUtil::isNotEmpty).ifPresent(IOUtils::closeQuietly);
            }
        }
        // Null only when no file was passed in.
        return resultFile;
    }

    /**
     * Appends a duplicate message to every row whose key is shared with another row, naming the
     * other rows by their displayed number. Rows at rowIndex 0 and 4 with one key give row 0
     * "与第7行数据重复;" and row 4 "与第3行数据重复;".
     */
    private void checkRepeat(List<BudgetImportData> dataList) {
        if (CollUtil.isNotEmpty(dataList)) {
            Map<String, List<BudgetImportData>> repeatMap = dataList.stream()
                    .collect(Collectors.groupingBy(BudgetImportData::getKey));
            if (CollUtil.isNotEmpty(repeatMap)) {
                dataList.forEach(data -> {
                    // The row itself is left out of its own list by comparing rowIndex, and
                    // distinct drops repeated row numbers.
                    List<BudgetImportData> repeatList = repeatMap.getOrDefault(data.getKey(), List.of());
                    if (repeatList.size() > 1) {
                        String rowMessage = repeatList.stream()
                                .filter(item -> !item.getRowIndex().equals(data.getRowIndex()))
                                .map(o -> "与第" + (o.getRowIndex() + 3) + "行").distinct()
                                .collect(Collectors.joining("、"));
                        data.getMessageList().add(rowMessage + "数据重复;");
                    }
                });
            }
        }
    }

    /**
     * First setting for the hierarchy code, or null when that hierarchy has no setting.
     */
    private BudgetSettingHierarchy getBudgetSettingHierarchyVOByHierarchyCode(List<BudgetSettingHierarchy> hierarchySettingList, String hierarchyCode) {
        return hierarchySettingList.stream()
                .filter(item -> StringUtils.equals(item.getHierarchyCode(), hierarchyCode))
                .findFirst()
                .orElse(null);
    }

    /**
     * Returns the descendants of the given codes found in hierarchyVOList. A code counts when its
     * chain starts with a given code's chain and is longer. An empty input gives an empty list.
     */
    private List<String> getChildCodes(List<String> hierarchyCodes, List<HierarchyVO> hierarchyVOList) {
        if (CollUtil.isNotEmpty(hierarchyCodes)) {
            List<String> hierarchyCodeChains = hierarchyVOList.stream()
                    .filter(item -> hierarchyCodes.contains(item.getHierarchyCode()))
                    .map(HierarchyVO::getHierarchyCodeChain)
                    .collect(Collectors.toList());
            return hierarchyVOList.stream()
                    .filter(item -> {
                        for (String hierarchyCodeChain : hierarchyCodeChains) {
                            // The equality check keeps the given hierarchy out of its own child
                            // list.
                            if (item.getHierarchyCodeChain().startsWith(hierarchyCodeChain) && !StringUtils.equals(item.getHierarchyCodeChain(), hierarchyCodeChain)) {
                                return true;
                            }
                        }
                        return false;
                    })
                    .map(HierarchyVO::getHierarchyCode)
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * 判断是否高于预留比例
     *
     * @param dto            数据
     * @param tsList         TS数据
     * @param amountUnit     金额单位
     * @param parentDataList 父级层级组织的金额数据
     */
    private void checkReserveRatio(AllocationImportDTO dto, List<BudgetImportAllocationTs> tsList, BigDecimal amountUnit, List<BudgetImportData> parentDataList, Boolean isCoverTime, Integer currentMonth) {
        // Errors from every group and row are gathered so they can be reported together at the
        // end.
        List<String> errors = new ArrayList<>();
        // 拿到所有的层级设置
        List<BudgetSettingHierarchy> hierarchySettingList = budgetSettingHierarchyServiceImpl.queryNeedCheckRatioData(dto.getYear(), null);

        // With no hierarchy settings that need a ratio check, no check runs.
        if (CollUtil.isNotEmpty(hierarchySettingList)) {
            // hierarchyCode不参与分组 对层级组织的预留比例进行校验
            Map<String, List<BudgetImportAllocationTs>> budgetImportAllocationTsMap = tsList.stream().collect(Collectors.groupingBy(BudgetDimensionsAllocation::getAllocationKeyWithOutHierarchyCode));
            // Each group holds the rows that share every dimension except hierarchy. Comparing
            // within a group compares the same combination across organisations.
            for (Map.Entry<String, List<BudgetImportAllocationTs>> entry : budgetImportAllocationTsMap.entrySet()) {
                // 如果是历史月份，且不覆盖以前数据，则不做校验
                String time = entry.getValue().get(0).getTime();
                // The group's month comes from its first row. Past months are skipped when past
                // data may not be overwritten, for example time 202403 against current month
                // 202405.
                if (Boolean.FALSE.equals(isCoverTime) && currentMonth > Integer.parseInt(time)) {
                    continue;
                }
                // 校验向下的
                List<BudgetImportAllocationTs> budgetImportAllocationTsList = entry.getValue();
                // 处理一对多的，向下的层级分配校验，分配下去的总金额不能高于自身分配的金额
                if (CollUtil.isNotEmpty(parentDataList)) {
                    // The downward check runs only when parent data was loaded and the importing
                    // hierarchy has a reserve ratio.
                    BudgetSettingHierarchy parentBudgetSettingHierarchyVO = getBudgetSettingHierarchyVOByHierarchyCode(hierarchySettingList, dto.getHierarchyCode());
                    if (parentBudgetSettingHierarchyVO != null && parentBudgetSettingHierarchyVO.getReserveRatio() != null) {
                        // Sum of the group's plan amounts, already scaled by the amount unit
                        // during parsing.
                        BigDecimal totalTs = budgetImportAllocationTsList.stream().map(BudgetImportAllocationTs::getPlanTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                        // The matching parent amount is scaled by the same unit so both sides use
                        // one scale.
                        BigDecimal parentTotalTs = parentDataList.stream().map(item -> item.getTsByDimension(budgetImportAllocationTsList.get(0))).reduce(BigDecimal.ZERO, BigDecimal::add).multiply(amountUnit);
                        // Allocating more than the parent holds is an error on its own, separate
                        // from the ratio check.
                        if (totalTs.compareTo(parentTotalTs) > 0) {
                            errors.add(budgetImportAllocationTsList.get(0).getAllocationKeyNameWithoutHierarchy() + I18nUtil.getMessage("向下级分配金额不能大于自身分配金额"));
                        }
                        BigDecimal realRatio = BigDecimal.ZERO;
                        if (parentTotalTs.compareTo(BigDecimal.ZERO) != 0) {
                            // The kept share is (parent minus allocated) times 100 divided by
                            // parent, rounded down to 2 places. Parent 1000 and allocated 850 give
                            // 15.00, which fails a reserve ratio of 10. A zero parent gives 0.
                            realRatio = parentTotalTs.subtract(totalTs).multiply(BigDecimal.valueOf(100)).divide(parentTotalTs, 2, RoundingMode.DOWN);
                        }
                        if (realRatio.compareTo(parentBudgetSettingHierarchyVO.getReserveRatio()) > 0) {
                            errors.add(budgetImportAllocationTsList.get(0).getAllocationKeyNameWithoutHierarchy() + MessageFormat.format(I18nUtil.getMessage("预留比例不能高于{0}%"), parentBudgetSettingHierarchyVO.getReserveRatio()));
                        }
                    }
                }
                // 校验 跨层级分配向下的
                List<String> hierarchyCodes = tsList.stream().map(BudgetDimensionsAllocation::getHierarchyCode)
                        .distinct().collect(Collectors.toList());
                // Hierarchy chains for every organisation in the import, used to find which rows
                // are children of which.
                List<HierarchyVO> hierarchyVOList = customerRelatedClient.getHierarchyByCodes(hierarchyCodes).getData();

                // Cross-level check: each row whose organisation has a reserve ratio is compared
                // with the rows in the same group that belong to its descendants.
                for (BudgetImportAllocationTs budgetImportAllocationTs : budgetImportAllocationTsList) {
                    // 校验比例是不是不超过预留比例，只校验其跨层级分配的
                    BudgetSettingHierarchy budgetSettingHierarchyVO = getBudgetSettingHierarchyVOByHierarchyCode(hierarchySettingList, budgetImportAllocationTs.getHierarchyCode());
                    // Rows whose organisation has no setting or no ratio are not checked.
                    if (budgetSettingHierarchyVO != null && budgetSettingHierarchyVO.getReserveRatio() != null) {
                        // 计算该组织的子级层层级,如果有
                        List<String> childCodes = getChildCodes(List.of(budgetSettingHierarchyVO.getHierarchyCode()), hierarchyVOList);
                        if (CollUtil.isNotEmpty(childCodes)) {
                            // Only descendants present in this group count toward the child total.
                            BigDecimal childTotalTs = budgetImportAllocationTsList.stream().filter(item -> childCodes.contains(item.getHierarchyCode())).map(BudgetImportAllocationTs::getPlanTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                            // With nothing given to children, no ratio applies.
                            if (childTotalTs.compareTo(BigDecimal.ZERO) > 0) {
                                // 自身尽量保持跟子级层级分配的金额总和的实际比例
                                BigDecimal realRatio = budgetImportAllocationTs.getPlanTs().multiply(BigDecimal.valueOf(100)).divide(childTotalTs.add(budgetImportAllocationTs.getPlanTs()), 2, RoundingMode.DOWN);
                                // The row's own share is own times 100 divided by own plus
                                // children, rounded down to 2 places. Own 20 and children 180 give
                                // 10.00, which fails only if the reserve ratio is below 10.
                                if (realRatio.compareTo(budgetSettingHierarchyVO.getReserveRatio()) > 0) {
                                    errors.add(budgetImportAllocationTs.getAllocationKeyName() + MessageFormat.format(I18nUtil.getMessage("预留比例不能高于{0}%"), budgetSettingHierarchyVO.getReserveRatio()));
                                }
                            }
                        }
                    }
                }
            }
        }
        // All errors are reported together, joined with <br/>.
        if (CollUtil.isNotEmpty(errors)) {
            Asserts.fail(CollUtil.join(errors, "<br/>"));
        }
    }


    /**
     * 费比/预算金额（TS）
     */
    private void toDealTsList(BudgetAllBusiness budgetAllBusiness, List<BudgetImportAllocationTs> tsList, List<BudgetImportAllocationGs> gsList, Map<String, String> monthMap, AllocationImportDTO dto, Map<String, Long> dimensionMap, List<BudgetDimensionsAllocation> dimensionsList, String tsOrRatio) {
        // An empty list leaves the record's totalTs untouched.
        if (CollUtil.isNotEmpty(tsList)) {

            // 按gsKey索引销售目标
            Map<String, BudgetImportAllocationGs> gsKeyMap = gsList.stream().collect(
                    Collectors.toMap(BudgetImportAllocationGs::getGsKey, Function.identity(), (v1, v2) -> v1)
            );

            // 供应方式
            Map<String, String> supplyMap = new HashMap<>();
            // Supply type names are fetched once for the codes used, so each row can take its name
            // from the map.
            List<String> supplyTypeList = tsList.stream().filter(item1 -> StringUtils.isNotBlank(item1.getSupplyType())).map(BudgetDimensionsAllocation::getSupplyType).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(supplyTypeList)) {
                supplyMap = dimensionHandlerStrategy.getStrategy("supplyType").getDataByCode(
                        supplyTypeList
                ).stream().collect(
                        Collectors.toMap(BudgetDimensionListDTO::getCode, BudgetDimensionListDTO::getName, (v1, v2) -> v1)
                );
            }
            // The same user is stamped on every row.
            TokenUser tokenUser = getTokenUser();
            BigDecimal totalTs = BigDecimal.ZERO;
            for (BudgetImportAllocationTs item : tsList) {
                // Rows point at the business record by its id.
                item.setAllocationId(budgetAllBusiness.getId());
                item.setOperationUser(tokenUser, true);
                // The first row with an unknown key becomes the new dimension record, and its own
                // id becomes the dimension id that later rows with the same key reuse.
                Long dimensionsId = dimensionMap.computeIfAbsent(item.getKey(), k -> {
                    dimensionsList.add(item);
                    return item.getId();
                });

                item.setAllocationDimensionId(dimensionsId);
                // Each row gets a new generated id as its TS id.
                item.setTsId(IdWorker.getId(item));
                // 一般都是一对多，所以这里是get
                BudgetImportAllocationGs importGs = gsKeyMap.getOrDefault(item.getGsKey(), null);
                // 关联销售目标并计算费比
                if (importGs != null) {
                    // The TS row is linked to its sales target, using the gsId assigned in
                    // toDealGsList.
                    item.setGsId(importGs.getGsId());

                    if (StringUtils.equals(tsOrRatio, "ratio")) {
                        // In ratio mode planTs holds the fraction read from the sheet. A cell of 5
                        // is stored as 0.05, so a target of 2000 gives planTs 100 and ratio 5.00.
                        BigDecimal ratio = item.getPlanTs();
                        item.setPlanTs(Optional.ofNullable(importGs.getPlanGs()).orElse(BigDecimal.ZERO).multiply(ratio));
                        item.setRatio(ratio.multiply(BigDecimal.valueOf(100)));
                    } else {
                        // In amount mode the ratio is TS / GS to 4 places, times 100. For example,
                        // 50 / 1000 gives 0.0500, then 5.0000. A zero or blank GS, or a blank TS,
                        // gives a ratio of 0 instead of dividing by zero.
                        item.setRatio(
                                importGs.getPlanGs() == null || item.getPlanTs() == null || importGs.getPlanGs().compareTo(BigDecimal.ZERO) == 0 ?
                                        BigDecimal.ZERO :
                                        item.getPlanTs().divide(importGs.getPlanGs(), 4, RoundingMode.HALF_DOWN).multiply(BigDecimal.valueOf(100))
                        );
                    }
                }
                // Missing codes or months leave the name null.
                item.setSupplyTypeName(supplyMap.getOrDefault(item.getSupplyType(), null));
                item.setTimeName(monthMap.get(item.getTime()));
                item.setBudgetTemplateName(dto.getBudgetTemplateName());
                // Blank plan amounts count as zero in the record's total.
                totalTs = totalTs.add(Optional.ofNullable(item.getPlanTs()).orElse(BigDecimal.ZERO));
            }
            budgetAllBusiness.setTotalTs(totalTs);
        }
    }

    /**
     * 预算目标（GS）
     */
    private void toDealGsList(BudgetAllBusiness budgetAllBusiness, List<BudgetImportAllocationGs> gsList, Map<String, String> monthMap, AllocationImportDTO dto, Map<String, Long> dimensionMap, List<BudgetDimensionsAllocation> dimensionsList) {
        // An empty list leaves the record's totalGs untouched.
        if (CollUtil.isNotEmpty(gsList)) {
            // 供应方式
            Map<String, String> supplyMap = new HashMap<>();
            // Supply type names are fetched once for the codes used.
            List<String> supplyTypeList = gsList.stream().map(BudgetDimensionsAllocation::getSupplyType).filter(StringUtils::isNotBlank).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(supplyTypeList)) {
                supplyMap = dimensionHandlerStrategy.getStrategy("supplyType").getDataByCode(
                        supplyTypeList
                ).stream().collect(
                        Collectors.toMap(BudgetDimensionListDTO::getCode, BudgetDimensionListDTO::getName, (v1, v2) -> v1)
                );
            }
            TokenUser tokenUser = getTokenUser();
            BigDecimal totalGs = BigDecimal.ZERO;
            // Same steps as toDealTsList for rows, operator and dimension ids. It also assigns the
            // gsId that TS rows copy later, so it must run first.
            for (BudgetImportAllocationGs item : gsList) {
                item.setAllocationId(budgetAllBusiness.getId());
                item.setOperationUser(tokenUser, true);
                // A new dimension key registers this row as the combination to insert later, and
                // reuses its id as the dimension id.
                Long dimensionsId = dimensionMap.computeIfAbsent(item.getKey(), k -> {
                    dimensionsList.add(item);
                    return item.getId();
                });

                item.setAllocationDimensionId(dimensionsId);
                // New generated id per sales row, later matched by TS rows through the GS key.
                item.setGsId(IdWorker.getId(item));
                item.setSupplyTypeName(supplyMap.getOrDefault(item.getSupplyType(), null));
                item.setTimeName(monthMap.get(item.getTime()));
                item.setBudgetTemplateName(dto.getBudgetTemplateName());
                // Blank plan values count as zero.
                totalGs = totalGs.add(Optional.ofNullable(item.getPlanGs()).orElse(BigDecimal.ZERO));
            }
            budgetAllBusiness.setTotalGs(totalGs);
        }
    }

    /**
     * 错误消息处理
     */
    private String toDealErrMsg(List<BudgetImportData> list) {
        // Only rows with messages appear. Each becomes "第n行" plus its messages joined with <br/>,
        // and rows are joined the same way. No failing rows give an empty string.
        return list.stream().filter(item -> CollUtil.isNotEmpty(item.getMessageList())).map(item -> {
            StringBuilder message = new StringBuilder();
            // rowIndex+3 is the row number the user sees. rowIndex 0 is sheet row 3, below the two
            // header rows that modifyExcelFile also assumes.
            message.append(MessageFormat.format(I18nUtil.getMessage("第{0}行"), item.getRowIndex() + 3));
            message.append(CollUtil.join(item.getMessageList(), "<br/>"));
            return message.toString();
        }).collect(Collectors.joining("<br/>"));
    }


    /**
     * 处理新业务信息
     */
    private BudgetAllBusiness toDealNewBusiness(AllocationImportDTO dto) {
        // Builds a new, unsaved record from the request. The caller saves it later with
        // saveOrUpdate.
        BudgetAllBusiness budgetAllBusiness = new BudgetAllBusiness();

        // The business code prefix depends on whether the version type is AOP.
        budgetAllBusiness.setBusinessCode(BusinessCodeGenerator.generateCode(
                dto.getVersionType().equals(BudgetVersionTypeEnum.AOP.getCode()) ? BudgetBusinessCodeEnum.BUDGET_IMPORT_AOP : BudgetBusinessCodeEnum.BUDGET_IMPORT_LE
        ));
        budgetAllBusiness.setBusinessType(StringUtils.equals(dto.getVersionType(), BudgetVersionTypeEnum.AOP.getCode()) ? BudgetPageEnums.BUDGET_IMPORT_AOP.getCode() : BudgetPageEnums.BUDGET_IMPORT_LE.getCode());
        budgetAllBusiness.setVersionType(dto.getVersionType());
        budgetAllBusiness.setBudgetOwner(dto.getBudgetOwner());
        budgetAllBusiness.setBudgetTemplate(dto.getBudgetTemplate());
        budgetAllBusiness.setBudgetYear(dto.getYear());
        budgetAllBusiness.setRemark(dto.getRemark());
        // 目前只支持分配给当前所属的层级
        budgetAllBusiness.setHierarchyCode(dto.getHierarchyCode());
        // New LE records start as OPEN. Other version types get an empty status.
        budgetAllBusiness.setStatus(dto.getVersionType().equals(BudgetVersionTypeEnum.LE.getCode()) ? BudgetStatusEnum.OPEN.getCode() : "");

        // The parent code may have been filled in by selectBusinessInfo or by the caller.
        budgetAllBusiness.setParentBusinessCode(dto.getParentCode());
        budgetAllBusiness.setBusinessZoneId(dto.getBusinessZoneId());
        // Stamped as a new record, which differs from the update stamp used when a record is
        // reused.
        budgetAllBusiness.setOperationUser(getTokenUser(), true);

        return budgetAllBusiness;
    }

    /**
     * Converts one batch of amount-sheet rows into one TS record per month. Validation messages
     * are attached to the rows instead of thrown; the caller turns them into an error file.
     */
    private List<BudgetImportAllocationTs> importToTs(List<BudgetTableHeader> tsHeaderList, String budgetTemplateCode, Long businessZoneId, List<BudgetImportData> importList, List<String> gsDimensionCode, BigDecimal amountUnit, List<BudgetImportData> parentDataList, String tsOrRatio, List<DimensionSettingVO> dimensionSettingVOS, List<BudgetImportAllocationGs> gsList) {


        //处理在当前预算主体无效的维度信息，如果不在当前生效的分配维度中，则把该维度是下拉数据赋值为"". 将非生效维度或者gs维度的数据从导入的数据中置为空
        for (BudgetImportData budgetImportData : importList) {
            // Columns that are not allocation dimensions for this row's budget owner are cleared
            // first, so they take part in neither the duplicate check nor the row key.
            List<DimensionSettingVO> matchedDimension = getMatchedDimension(budgetTemplateCode, budgetImportData.getBudgetOwner(), dimensionSettingVOS);
            List<String> allocationDimensionCodes = matchedDimension.stream().filter(DimensionSettingVO::getIsAllocationDimension).map(DimensionSettingVO::getDimensionCode).distinct().collect(Collectors.toList());
            budgetImportData.clearNotAllocationDimensionOrGsDimensionData(allocationDimensionCodes);
        }

        // Duplicates are checked only within this batch, after clearing.
        checkRepeat(importList);
        List<BudgetImportAllocationTs> list = new ArrayList<>();
        // Shared dropdown lists, already extended with the last approved values.
        Map<String, BudgetTableHeader> selectorMap = selectorLocalMap.get();
        // Without parent data, every key is accepted.
        List<String> parentWithOutHierarchyKeyList = parentDataList.stream().map(BudgetImportData::getWithOutHierarchyKey).collect(Collectors.toList());

        // Sales targets are indexed by GS key with the first row kept. The list is complete
        // because the sales sheet is read first.
        Map<String, BudgetImportAllocationGs> gsKeyMap = gsList.stream().collect(
                Collectors.toMap(BudgetImportAllocationGs::getGsKey, Function.identity(), (v1, v2) -> v1)
        );

        // Rows with errors are still converted and returned. The error result set by the caller
        // stops them from being saved.
        for (BudgetImportData dto : importList) {
            dto.checkRequired(tsHeaderList, true, selectorMap);
            // A row whose dimensions, without hierarchy, are not in the parent data gets an error
            // message.
            if (CollUtil.isNotEmpty(parentWithOutHierarchyKeyList) && !parentWithOutHierarchyKeyList.contains(dto.getWithOutHierarchyKey())) {
                dto.getMessageList().add(I18nUtil.getMessage("分配维度不存在父级分配维度中,请检查;"));
            }

            // In ratio mode blank months become 0 and values above 100 are flagged once per row.
            if (StringUtils.equals(tsOrRatio, "ratio")) {
                for (Map.Entry<String, BigDecimal> entry : dto.getMonthlyAmountMap().entrySet()) {
                    // The map entry is changed in place, so the zero also reaches dtoToTsItem.
                    if (entry.getValue() == null) {
                        entry.setValue(BigDecimal.ZERO);
                    }
                    if (entry.getValue().compareTo(BigDecimal.valueOf(100)) > 0) {
                        dto.getMessageList().add(I18nUtil.getMessage("费比不能大于100%;"));
                        break;
                    }
                }
            }
            // 把每一个月数据拆成一条数据
            List<BudgetImportAllocationTs> collect = dto.getMonthlyAmountMap().entrySet().stream()
                    .map(item -> dtoToTsItem(budgetTemplateCode, businessZoneId, item.getKey(), dto, gsDimensionCode, StringUtils.equals(tsOrRatio, "ratio") ? BigDecimal.valueOf(0.01) : amountUnit))
                    .collect(Collectors.toList());

            // In ratio mode each month must have a sales target with the same GS key. The first
            // miss flags the row and stops that row's check.
            if (StringUtils.equals(tsOrRatio, "ratio")) {
                for (BudgetImportAllocationTs budgetImportAllocationTs : collect) {
                    if (!gsKeyMap.containsKey(budgetImportAllocationTs.getGsKey())) {
                        dto.getMessageList().add(I18nUtil.getMessage("没有找到匹配的销量目标;"));
                        break;
                    }
                }
            }
            // Every month in the row's map becomes a record, including months with no amount.
            list.addAll(collect);
        }
        return list;
    }

    /**
     * Converts one batch of sales-sheet rows into one GS record per month, after clearing
     * dimensions that are not GS dimensions for the row's owner and checking duplicates.
     */
    private List<BudgetImportAllocationGs> importToGs(List<BudgetTableHeader> salesHeaderList, String budgetTemplateCode, Long businessZoneId, List<BudgetImportData> importList, List<String> gsDimensionCode, BigDecimal amountUnit, List<DimensionSettingVO> dimensionSettingVOS) {
        //处理在当前预算主体无效的维度信息，如果不在当前生效的gs维度中，则把该维度是下拉数据赋值为"". 将非生效维度或者非分配维度的数据从导入的数据中置为空
        for (BudgetImportData budgetImportData : importList) {
            // Settings are matched per row, because each row can name a different budget owner.
            List<DimensionSettingVO> matchedDimension = getMatchedDimension(budgetTemplateCode, budgetImportData.getBudgetOwner(), dimensionSettingVOS);
            List<String> gsDimensionCodes = matchedDimension.stream().filter(DimensionSettingVO::getIsGsDimension).map(DimensionSettingVO::getDimensionCode).distinct().collect(Collectors.toList());
            budgetImportData.clearNotAllocationDimensionOrGsDimensionData(gsDimensionCodes);
        }
        // The duplicate check runs after clearing, so cleared columns cannot make two rows look
        // different.
        checkRepeat(importList);

        List<BudgetImportAllocationGs> list = new ArrayList<>();
        Map<String, BudgetTableHeader> selectorMap = selectorLocalMap.get();
        // checkRequired is called with false here and true in importToTs.
        for (BudgetImportData dto : importList) {
            // 校验必填项
            dto.checkRequired(salesHeaderList, false, selectorMap);
            // Each month in the row's map becomes one record.
            dto.getMonthlyAmountMap().forEach((month, amount) -> list.add(dtoToGsItem(budgetTemplateCode, businessZoneId, month, dto, gsDimensionCode, amountUnit)));
        }
        return list;
    }

    /**
     * 从配置的维度中尽可能的匹配到的配置维度,从上至下进行模糊匹配
     */
    private List<DimensionSettingVO> getMatchedDimension(String budgetTemplateCode, String boCode, List<DimensionSettingVO> dimensionSettingList) {
        // First choice: settings for both this template and this budget owner.
        boolean anyMatch = dimensionSettingList.stream().anyMatch(item -> StringUtils.equals(budgetTemplateCode, item.getBudgetTemplate()) && StringUtils.equals(boCode, item.getBudgetOwnerCode()));
        if (anyMatch) {
            return dimensionSettingList.stream().filter(item -> StringUtils.equals(budgetTemplateCode, item.getBudgetTemplate()) && StringUtils.equals(boCode, item.getBudgetOwnerCode())).collect(Collectors.toList());
        }
        // Next: this template with budget owner "all".
        boolean anyMatch1 = dimensionSettingList.stream().anyMatch(item -> StringUtils.equals(budgetTemplateCode, item.getBudgetTemplate()) && StringUtils.equals("all", item.getBudgetOwnerCode()));
        if (anyMatch1) {
            return dimensionSettingList.stream().filter(item -> StringUtils.equals(budgetTemplateCode, item.getBudgetTemplate()) && StringUtils.equals("all", item.getBudgetOwnerCode())).collect(Collectors.toList());
        }
        // Last: settings for template "all" and owner "all". This can be an empty list, which then
        // keeps no dimension columns.
        return dimensionSettingList.stream().filter(item -> StringUtils.equals("all", item.getBudgetTemplate()) && StringUtils.equals("all", item.getBudgetOwnerCode())).collect(Collectors.toList());
    }

    private BudgetImportAllocationGs dtoToGsItem(String budgetTemplateCode, Long businessZoneId, String yearMonth, BudgetImportData dto, List<String> gsDimensionCode, BigDecimal amountUnit) {
        // A null row fails at once instead of failing inside the field copies.
        Asserts.fail(dto == null, "DTO cannot be null");
        BudgetImportAllocationGs item = new BudgetImportAllocationGs();
        // 这一步是为了方便反写的时候找是那一行，不用再匹配
        item.setRowIndex(dto.getRowIndex());
        // Splits the row's "code/name" dimension cells into separate code and name fields.
        toDimension(dto, item);

        // The new-product flag is copied and its name looked up separately, outside toDimension.
        item.setNewProduct(dto.getNewProduct());
        item.setNewProductName(YesOrNo.getNameByCode(item.getNewProduct()));

        item.setBudgetTemplateCode(budgetTemplateCode);
        item.setBusinessZoneId(businessZoneId);
        // yearMonth is year*100+month as text, so "202403" gives budget year "2024".
        item.setBudgetYear(yearMonth.substring(0, 4));
        item.setTime(yearMonth);

        // A blank month leaves planGs null, which keeps the row out of the save.
        BigDecimal bigDecimal = dto.getMonthlyAmountMap().get(yearMonth);
        if (Objects.nonNull(bigDecimal)) {
            // The amount is multiplied by the unit, so a unit of 1000 turns 12.5 into 12500.
            item.setPlanGs(bigDecimal.multiply(amountUnit));
        }

        // The GS key links this record to TS records for the same month and GS dimensions.
        item.setGsKey(dto.getSalesKey(gsDimensionCode, yearMonth));
        return item;
    }

    /**
     * Copies the twelve "code/name" dimension cells shared by TS and GS rows onto the record.
     */
    private void toDimension(BudgetImportData dto, BudgetDimensionsAllocation item) {
        setDimensionFields(dto.getHierarchy(), item::setHierarchyCode, item::setHierarchyName);
        setDimensionFields(dto.getChannel(), item::setChannelCode, item::setChannelName);
        setDimensionFields(dto.getMaterialSeries(), item::setSeriesCode, item::setSeriesName);
        setDimensionFields(dto.getBudgetType(), item::setBudgetTypeCode, item::setBudgetTypeName);
        setDimensionFields(dto.getBudgetTemplate(), item::setBudgetTemplateCode, item::setBudgetTemplateName);
        setDimensionFields(dto.getBudgetOwner(), item::setBoCode, item::setBoName);
        setDimensionFields(dto.getSoldTo(), item::setDistributorCode, item::setDistributorName);
        setDimensionFields(dto.getAccountGroup(), item::setAccountGroupCode, item::setAccountGroupName);
        setDimensionFields(dto.getSku(), item::setSkuCode, item::setSkuName);
        setDimensionFields(dto.getExpenseType(), item::setExpenseTypeCode, item::setExpenseTypeName);
        setDimensionFields(dto.getProjectTheme(), item::setProjectThemeCode, item::setProjectThemeName);
        setDimensionFields(dto.getSupplyType(), item::setSupplyType, item::setSupplyTypeName);
    }

    /**
     * Splits "code/name" at the first separator and keeps the rest as the name. "C01/North/East"
     * gives code "C01" and name "North/East"; "C01" gives name "". An empty string sets both to
     * "", while null or whitespace sets nothing.
     */
    private void setDimensionFields(String field, Consumer<String> setCode, Consumer<String> setName) {
        if (StringUtils.isNotBlank(field)) {
            // split drops trailing empty parts, so "C01/" also gives one part and an empty name.
            String[] parts = field.split(SPLAT_CHAR);
            if (parts.length >= 2) {
                setCode.accept(parts[0]);
                setName.accept(String.join(SPLAT_CHAR, Arrays.copyOfRange(parts, 1, parts.length)));
            } else {
                setCode.accept(parts[0]);
                setName.accept("");
            }
        } else if (field != null && StringUtils.equals(field, "")) {
            setCode.accept("");
            setName.accept("");
        }
    }

    /**
     * Same steps as dtoToGsItem, for TS. amountUnit is 0.01 in ratio mode, so a cell of 5 becomes
     * 0.05.
     */
    private BudgetImportAllocationTs dtoToTsItem(String budgetTemplateCode, Long businessZoneId, String yearMonth, BudgetImportData dto, List<String> gsDimensionCode, BigDecimal amountUnit) {
        Asserts.fail(dto == null, "DTO cannot be null");
        BudgetImportAllocationTs item = new BudgetImportAllocationTs();
        // 这一步是为了方便反写的时候找是那一行，不用再匹配
        item.setRowIndex(dto.getRowIndex());
        toDimension(dto, item);

        item.setNewProduct(dto.getNewProduct());
        item.setNewProductName(YesOrNo.getNameByCode(item.getNewProduct()));

        item.setBudgetTemplateCode(budgetTemplateCode);
        item.setBusinessZoneId(businessZoneId);
        item.setBudgetYear(yearMonth.substring(0, 4));
        item.setTime(yearMonth);
        // A blank month leaves planTs null. In ratio mode importToTs has already replaced blanks
        // with 0.
        BigDecimal bigDecimal = dto.getMonthlyAmountMap().get(yearMonth);
        if (Objects.nonNull(bigDecimal)) {
            item.setPlanTs(bigDecimal.multiply(amountUnit));
        }
        // The GS key built here is the one toDealTsList looks up in the sales-target map.
        item.setGsKey(dto.getSalesKey(gsDimensionCode, yearMonth));
        return item;
    }

    /**
     * Deletes through the allocation domain service.
     */
    @Override
    public Boolean delete(Long id) {
        return budgetImportAllocationService.delete(id);
    }

    /**
     * Streams a template workbook filled with the current data, or the last approved data, for the
     * hierarchy. Timing is logged at debug after each step.
     */
    @Override
    public void exportToExcel(AllocationImportDTO dto, HttpServletResponse response) {

        Long startTime = System.currentTimeMillis();

        // 如果没有指定组织就获取第一个有权限的组织
        if (StringUtils.isBlank(dto.getHierarchyCode())) {
            // Same default hierarchy rule as the import.
            List<String> hierarchyCodes = FeignUtil.data(sysClient.getInitDeptCodes(Arrays.asList(dto.getFuncCode()), getTokenUser().getUserId()));
            Asserts.fail(CollUtil.isEmpty(hierarchyCodes), "用户未设置组织权限");
            dto.setHierarchyCode(hierarchyCodes.get(0));
        }
        log.debug("权限耗时：{}", System.currentTimeMillis() - startTime);

        // Called only for its side effects: it may fill dto.businessCode and dto.parentCode, and
        // the parent code decides whether the total sheets are added.
        if (StringUtils.isBlank(dto.getParentCode())) {
            selectBusinessInfo(dto);
            log.debug("查询父信息耗时：{}", System.currentTimeMillis() - startTime);
        }

        List<BudgetDimensionListDTO> monthList = getMonth(dto.getYear());

        // The four rules are read in one query and mapped by parameter code, keeping the first
        // value.
        List<BudgetSettingControlRules> budgetControlRules = budgetSettingControlRulesService.getRulesBySettingYearAndCodes(dto.getYear(),
                List.of(ControlRulesParam.CODE_3.getParamCode(), ControlRulesParam.CODE_6.getParamCode(), ControlRulesParam.CODE_8.getParamCode(), ControlRulesParam.CODE_9.getParamCode()));

        Map<String, String> settingMap = budgetControlRules.stream().collect(Collectors.toMap(BudgetSettingControlRules::getParamCode, BudgetSettingControlRules::getValue, (v1, v2) -> v1));

        Map<String, String> valueNameMap = dictUtil.getValueNameMap(ControlRulesParam.CODE_3.getDictCode());
        // The unit's display name, which replaces {amountUnitName} in the total column's label.
        String amountUnit = valueNameMap.get(settingMap.get(ControlRulesParam.CODE_3.getParamCode()));
        String containSalesData = settingMap.get(ControlRulesParam.CODE_9.getParamCode());
        boolean isContainSalesData = StringUtils.equals(containSalesData, YesOrNo.YES.getCode());
        // Controls whether current and last approved TS data come from the available-budget
        // service once approved.
        String flushAwayAdjustment = settingMap.get(ControlRulesParam.CODE_6.getParamCode());
        boolean isFlushAwayAdjustment = StringUtils.equals(flushAwayAdjustment, YesOrNo.YES.getCode());
        String coverPastTime = settingMap.get(ControlRulesParam.CODE_8.getParamCode());
        boolean isCoverPastTime = StringUtils.equals(coverPastTime, YesOrNo.YES.getCode());
        // Same "ts" or "ratio" setting as the import, so templates and uploads agree on column
        // formats.
        String importType = budgetSettingTemplateTypeService.getSettingValue(dto.getYear(), dto.getVersionType(), dto.getBudgetTemplate(), dto.getBusinessZoneId());
        log.debug("查询基础规则设置耗时：{}", System.currentTimeMillis() - startTime);

        try {
            // Also fills selectorLocalMap with dropdown lists for this request.
            List<DimensionSettingVO> dimensionSettings = getSettings(dto.getYear(), dto.getVersionType(), dto.getBudgetTemplate(), "all");
            log.debug("查询分配维度设置耗时：{}", System.currentTimeMillis() - startTime);
            List<BudgetTableHeader> tsHeaderList = getTableHeaderList(BudgetConstant.TS, amountUnit, monthList, dimensionSettings, BudgetConstant.SHEET_TS, dto, isCoverPastTime, dto.getYear(), importType);
            log.debug("组装tsHeader耗时：{}", System.currentTimeMillis() - startTime);
            // 获取最近一次已审批的TS业务数据
            List<BudgetImportData> lastApprovedBudgetData = getLastApprovedBudgetImportData(dto, null, isFlushAwayAdjustment, true);
            // Unlike the import, only headers marked as selectors with a non-null list are
            // extended here. The range is rebuilt the same way.
            if (CollUtil.isNotEmpty(lastApprovedBudgetData)) {
                for (BudgetTableHeader budgetTableHeader : tsHeaderList) {
                    if (Boolean.TRUE.equals(budgetTableHeader.getIsSelector()) && budgetTableHeader.getSelectorData() != null) {
                        List<String> missingDimensionValues = lastApprovedBudgetData.stream()
                                .map(item -> item.getSelectData(budgetTableHeader))
                                .filter(item -> StringUtils.isNotBlank(item) && !budgetTableHeader.getSelectorData().contains(item))
                                .distinct()
                                .collect(Collectors.toList());
                        if (CollUtil.isNotEmpty(missingDimensionValues)) {
                            budgetTableHeader.getSelectorData().addAll(missingDimensionValues);
                            int selectorDataSize = budgetTableHeader.getSelectorData().size();
                            String excelColumn = CellReference.convertNumToColString(budgetTableHeader.getSortId());
                            String validationConstraint = TableHeaderWriteHandler.DICT_SHEET_NAME + "!$" + excelColumn + "$1:$" + excelColumn + "$" + selectorDataSize;
                            budgetTableHeader.setValidationConstraint(validationConstraint);
                        }
                    }
                }
            }
            // gs表头
            List<BudgetTableHeader> salesHeaderList = new ArrayList<>();
            // Sheet order in this list only sets how many tasks run. The write order is fixed
            // further down.
            List<String> sheetList = new ArrayList<>();
            sheetList.add(BudgetConstant.SHEET_TS);
            if (isContainSalesData) {
                sheetList.add(BudgetConstant.SHEET_GS);
                salesHeaderList = getTableHeaderList(BudgetConstant.GS, amountUnit, monthList, dimensionSettings, BudgetConstant.SHEET_GS, dto, isCoverPastTime, dto.getYear(), importType);
                log.debug("组装gsHeader耗时：{}", System.currentTimeMillis() - startTime);
            }

            // Parent total sheets, read-only views of the parent's data, are added only when there
            // is a parent code.
            if (StringUtils.isNotBlank(dto.getParentCode())) {
                sheetList.add(BudgetConstant.SHEET_TOTAL_TS);

                if (isContainSalesData) {
                    sheetList.add(BudgetConstant.SHEET_TOTAL_GS);
                }
            }


            // Effectively final copy for use in the task lambdas.
            List<BudgetTableHeader> finalSalesHeaderList = salesHeaderList;

            // One list per sheet. Each task adds only to its own list, and the main thread reads
            // them after the latch.
            List<List<Object>> parentTsData = new ArrayList<>();
            List<List<Object>> parentGsData = new ArrayList<>();
            List<List<Object>> currentHierarchyTsData = new ArrayList<>();
            List<List<Object>> currentHierarchyGsData = new ArrayList<>();

            // The latch counts one per task, and each task counts down in finally, so await
            // returns even when a task fails.
            CountDownLatch countDownLatch = new CountDownLatch(sheetList.size());
            // Keeps only the first task failure, which is reported after all tasks finish.
            AtomicReference<Exception> workerError = new AtomicReference<>();
            for (String sheet : sheetList) {
                threadPoolTaskExecutor.execute(() -> {
                    try {
                        if (StringUtils.equals(sheet, BudgetConstant.SHEET_TS)) {
                            // Current TS data for this hierarchy, read from available budget once
                            // its business is approved.
                            List<BudgetImportData> currentTsBudgetData = selectImportDataByAvailable(isFlushAwayAdjustment, dto, true, false);
                            // 过滤掉下拉值不在选择器中的数据
                            if (CollUtil.isNotEmpty(currentTsBudgetData)) {
                                // Rows with a dropdown value not present in that column's list are
                                // dropped, so every written value is a valid choice.
                                currentTsBudgetData = currentTsBudgetData.stream().filter(item -> {
                                    for (BudgetTableHeader budgetTableHeader : tsHeaderList) {
                                        if (Boolean.TRUE.equals(budgetTableHeader.getIsSelector())) {
                                            String selectData = item.getSelectData(budgetTableHeader);
                                            if (StringUtils.isNotBlank(selectData) && !budgetTableHeader.getSelectorData().contains(selectData)) {
                                                return false;
                                            }
                                        }
                                    }
                                    return true;
                                }).collect(Collectors.toList());
                            }
                            // 有当前数据则填充当前数据,否则填充最近一次已审批的数据
                            if (CollUtil.isNotEmpty(currentTsBudgetData)) {
                                // Current data wins. The last approved data fills the sheet only
                                // when no current rows remain after filtering.
                                currentHierarchyTsData.addAll(currentTsBudgetData.stream().map(item -> item.convertRow(tsHeaderList, importType)).collect(Collectors.toList()));
                            } else if (CollUtil.isNotEmpty(lastApprovedBudgetData)) {
                                currentHierarchyTsData.addAll(lastApprovedBudgetData.stream().map(item -> item.convertRow(tsHeaderList, importType)).collect(Collectors.toList()));
                            }
                        } else if (StringUtils.equals(sheet, BudgetConstant.SHEET_GS)) {
                            // The GS sheet loads its own last approved data (not available data,
                            // GS), because lastApprovedBudgetData holds TS rows.
                            List<BudgetImportData> currentGsBudgetData = selectImportDataByAvailable(isFlushAwayAdjustment, dto, false, false);
                            List<BudgetImportData> lastApprovedGsData = getLastApprovedBudgetImportData(dto, null, false, false);
                            // 过滤掉下拉值不在选择器中的数据
                            if (CollUtil.isNotEmpty(currentGsBudgetData)) {
                                currentGsBudgetData = currentGsBudgetData.stream().filter(item -> {
                                    for (BudgetTableHeader budgetTableHeader : finalSalesHeaderList) {
                                        if (Boolean.TRUE.equals(budgetTableHeader.getIsSelector())) {
                                            String selectData = item.getSelectData(budgetTableHeader);
                                            if (StringUtils.isNotBlank(selectData) && !budgetTableHeader.getSelectorData().contains(selectData)) {
                                                return false;
                                            }
                                        }
                                    }
                                    return true;
                                }).collect(Collectors.toList());
                            }
                            // 有当前数据则填充当前数据,否则填充最近一次已审批的数据
                            if (CollUtil.isNotEmpty(currentGsBudgetData)) {
                                currentHierarchyGsData.addAll(currentGsBudgetData.stream().map(item -> item.convertRow(finalSalesHeaderList)).collect(Collectors.toList()));
                            } else if (CollUtil.isNotEmpty(lastApprovedGsData)) {
                                currentHierarchyGsData.addAll(lastApprovedGsData.stream().map(item -> item.convertRow(finalSalesHeaderList)).collect(Collectors.toList()));
                            }
                        } else if (StringUtils.equals(sheet, BudgetConstant.SHEET_TOTAL_TS)) {
                            // Parent TS rows are read with ifParent true, so available data is
                            // limited to this hierarchy.
                            parentTsData.addAll(selectImportDataByAvailable(isFlushAwayAdjustment, dto, true, true).stream().map(item -> item.convertRow(tsHeaderList, importType)).collect(Collectors.toList()));
                        } else if (StringUtils.equals(sheet, BudgetConstant.SHEET_TOTAL_GS)) {
                            // Parent GS rows are always read with the flush-away flag off.
                            parentGsData.addAll(selectImportDataByAvailable(false, dto, false, true).stream().map(item -> item.convertRow(finalSalesHeaderList)).collect(Collectors.toList()));
                        }
                    } catch (Exception e) {
                        workerError.compareAndSet(null, e);
                    } finally {
                        countDownLatch.countDown();
                    }
                });
            }
            // Waits for all tasks. An interrupt ends in the outer catch.
            countDownLatch.await();
            // Any task failure fails the download before anything is written to the response.
            if (workerError.get() != null) {
                Asserts.fail(workerError.get().getMessage());
            }
            log.debug("多线程获取填充数据耗时：{}", System.currentTimeMillis() - startTime);
            // Sets the download headers and file name before the body is opened.
            EasyExcelExportUtils.responseHandle("预算信息模板.xlsx", response);
            ExcelWriter excelWriter = EasyExcel.write(response.getOutputStream()).inMemory(true).build();
            // Post-increment numbering: with a parent and sales data the sheets are total TS 0,
            // total GS 1, TS 2, GS 3. Without a parent they are TS 0 and GS 1.
            Integer sheetNo = 0;
            if (StringUtils.isNotBlank(dto.getParentCode())) {
                // Total sheets use the handler built by the shorter overload.
                toDealExcelWriter(excelWriter, BudgetConstant.SHEET_TOTAL_TS, parentTsData, tsHeaderList, sheetNo ++);
                log.debug("{}sheet页写入耗时：{}", BudgetConstant.SHEET_TOTAL_TS, System.currentTimeMillis() - startTime);
                if (isContainSalesData) {
                    toDealExcelWriter(excelWriter, BudgetConstant.SHEET_TOTAL_GS, parentGsData, salesHeaderList, sheetNo ++);
                    log.debug("{}sheet页写入耗时：{}", BudgetConstant.SHEET_TOTAL_GS, System.currentTimeMillis() - startTime);
                }
            }

            // Editable sheets get a handler that knows their row count. The false flag is passed
            // only here and for the GS sheet.
            TableHeaderWriteHandler tsWriteHandler = new TableHeaderWriteHandler(excelWriter, currentHierarchyTsData.size(), tsHeaderList, false);

            toDealExcelWriter(excelWriter, BudgetConstant.SHEET_TS, currentHierarchyTsData, tsHeaderList, sheetNo ++, tsWriteHandler);
            log.debug("{}sheet页写入耗时：{}", BudgetConstant.SHEET_TS, System.currentTimeMillis() - startTime);
            if (isContainSalesData) {
                TableHeaderWriteHandler gsWriteHandler = new TableHeaderWriteHandler(excelWriter, currentHierarchyGsData.size(), salesHeaderList, false);
                toDealExcelWriter(excelWriter, BudgetConstant.SHEET_GS, currentHierarchyGsData, salesHeaderList, sheetNo, gsWriteHandler);
                log.debug("{}sheet页写入耗时：{}", BudgetConstant.SHEET_GS, System.currentTimeMillis() - startTime);
            }

            // Workbook-wide setup runs with the TS headers after all sheets are written and before
            // finish.
            TableHeaderWriteHandler.workBookGlobalInitialize(excelWriter, tsHeaderList);
            excelWriter.finish();
            log.debug("完整耗时：{}", System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            // Any failure is logged and raised as a download error with the cause message.
            log.error("预算分配模板下载失败: {}", e.getMessage(), e);
            Asserts.fail("预算分配模板下载失败: " + e.getMessage());
        } finally {
            // Clears the dropdown cache filled while building headers.
            selectorLocalMap.remove();
        }
    }

    /**
     * Returns the given list when it is non-empty. Otherwise it loads the rows of the latest
     * approved LE-type business matching dto, or returns the null or empty input when none exists.
     */
    private List<BudgetImportData> getLastApprovedBudgetImportData(AllocationImportDTO dto, List<BudgetImportData> budgetImportData, boolean isAvailable, Boolean isTs) {
        if (CollUtil.isEmpty(budgetImportData)) {
            // The copy drops businessCode, so the lookup is not pinned to the business being
            // edited.
            AllocationImportDTO allocationImportDTO = BeanUtil.copyProperties(dto, AllocationImportDTO.class, "businessCode");
            // isAop is false here, so only records of the LE import business type are searched.
            BudgetAllBusiness budgetAllBusiness = selectBusinessInfoLastOne(allocationImportDTO, false, BudgetStatusEnum.APPROVED.getCode());
            if (budgetAllBusiness != null) {
                allocationImportDTO.setBusinessCode(budgetAllBusiness.getBusinessCode());
                // With the approved record's code set, the lookup inside finds that record, sees
                // it approved and reads available data.
                budgetImportData = selectImportDataByAvailable(isAvailable, allocationImportDTO, isTs, false);
            }
        }
        return budgetImportData;
    }

    /**
     * 如果是滚动的预算数据并且已经生成,就读取预算可用的数据。
     *
     * @param dto      拆解数据
     * @param isTs     true:预算金额(TS)/false:预算目标(GS)
     * @param ifParent false: 本级 / true: 父级
     */
    private List<BudgetImportData> selectImportData(Boolean flushAway, AllocationImportDTO dto, Boolean isTs, Boolean ifParent) {
        // 如果是滚动的预算数据并且已经生成,就读取预算可用的数据。
        if (Boolean.TRUE.equals(flushAway) && Boolean.TRUE.equals(isTs)) {
            // Only TS reads with flushAway set can switch to available data, and only when the
            // latest matching record is approved.
            BudgetAllBusiness budgetAllBusiness = selectBusinessInfoLastOne(dto, false, null);
            if (budgetAllBusiness != null && StringUtils.equals(budgetAllBusiness.getStatus(), BudgetStatusEnum.APPROVED.getCode())) {
                // 已审批则读取预算可用数据
                return budgetAvailableTsService.selectImportData(budgetAllBusiness.getId(), dto.getYear(),
                        flushAway, isTs, Boolean.TRUE.equals(ifParent) ? dto.getHierarchyCode() : null);
            }
        }
        // Otherwise rows come from stored allocation data.
        return budgetImportAllocationService.selectImportData(dto, isTs, ifParent);
    }


    /**
     * 获取可用的
     *
     * @param dto      参数部分
     * @param isTs     true:预算金额(TS)/false:预算目标(GS)
     * @param ifParent false: 本级 / true: 父级
     */
    private List<BudgetImportData> selectImportDataByAvailable(Boolean flushAway, AllocationImportDTO dto, Boolean isTs, Boolean ifParent) {

        // 获取父信息或者本级信息，主要是为了获取父信息中的审批状态
        BudgetAllBusiness budgetAllBusiness;
        // For the current level, the latest record matching dto. For the parent level, the record
        // whose code is dto.parentCode.
        if (Boolean.FALSE.equals(ifParent)) {
            budgetAllBusiness = selectBusinessInfoLastOne(dto, false, null);
        } else {
            budgetAllBusiness = budgetAllBusinessMapper.selectOne(Wrappers.<BudgetAllBusiness>lambdaQuery()
                    .eq(BudgetAllBusiness::getBusinessCode, dto.getParentCode())
                    .last("limit 1"));
        }

        // No record gives an empty list, not null.
        if (budgetAllBusiness == null) {
            return Collections.emptyList();
        }
        // Approved records are read from available budget, limited to dto's hierarchy only at
        // parent level.
        if (StringUtils.equals(budgetAllBusiness.getStatus(), BudgetStatusEnum.APPROVED.getCode())) {
            // 已审批则读取预算可用数据
            return budgetAvailableTsService.selectImportData(budgetAllBusiness.getId(), dto.getYear(),
                    flushAway, isTs, Boolean.TRUE.equals(ifParent) ? dto.getHierarchyCode() : null);
        }

        // Records not approved are read from stored allocation data.
        return budgetImportAllocationService.selectImportData(dto, isTs, ifParent);
    }


    /**
     * 获取最近一个业务数据
     *
     * @param dto    业务数据 费用预算/AOP预算
     * @param isAop  是否是AOP预算
     * @param status 业务状态,为空时不过滤
     * @return 最后一条业务数据
     */
    private BudgetAllBusiness selectBusinessInfoLastOne(AllocationImportDTO dto, boolean isAop, String status) {
        // Blank request fields add no filter. The business type is fixed by isAop, and status
        // filters only when given. Newest modification first, one row, null when nothing matches.
        return budgetAllBusinessMapper.selectOne(new LambdaQueryWrapper<BudgetAllBusiness>()
                .eq(StringUtils.isNotBlank(dto.getBusinessCode()), BudgetAllBusiness::getBusinessCode, dto.getBusinessCode())
                .eq(StringUtils.isNotBlank(dto.getYear()), BudgetAllBusiness::getBudgetYear, dto.getYear())
                .eq(StringUtils.isNotBlank(dto.getHierarchyCode()), BudgetAllBusiness::getHierarchyCode, dto.getHierarchyCode())
                .eq(StringUtils.isNotBlank(dto.getVersionType()), BudgetAllBusiness::getVersionType, dto.getVersionType())
                .eq(StringUtils.isNotBlank(dto.getBudgetTemplate()), BudgetAllBusiness::getBudgetTemplate, dto.getBudgetTemplate())
                .apply(CollUtil.isNotEmpty(dto.getBusinessZoneIdList()), BitmapSqlBuilder.buildAndCondition(dto.getBusinessZoneIdList(), null))
                .eq(BudgetAllBusiness::getBusinessType, isAop ? BudgetPageEnums.BUDGET_IMPORT_AOP.getCode() : BudgetPageEnums.BUDGET_IMPORT_LE.getCode())
                .eq(StringUtils.isNotBlank(status), BudgetAllBusiness::getStatus, status)
                .orderByDesc(BaseEntity::getLastModifiedTime)
                .last("limit 1")
        );
    }

    /**
     * Finds the latest record for the request's version type and copies its codes into dto. It
     * returns the record only when its status still allows editing.
     */
    @Override
    public BudgetAllBusiness selectBusinessInfo(AllocationImportDTO dto) {
        boolean isAop = StringUtils.equals(dto.getVersionType(), BudgetVersionTypeEnum.AOP.getCode());

        BudgetAllBusiness budgetAllBusiness = selectBusinessInfoLastOne(dto, isAop, null);
        if (budgetAllBusiness != null) {
            // The dto is updated even when the record is filtered out below.
            if (StringUtils.isBlank(dto.getBusinessCode())) {
                dto.setBusinessCode(budgetAllBusiness.getBusinessCode());
            }
            // The parent code is copied only when it is null; an empty string is kept.
            if (!isAop && dto.getParentCode() == null) {
                dto.setParentCode(budgetAllBusiness.getParentBusinessCode());
            }
            BudgetStatusEnum budgetStatusEnum = BudgetStatusEnum.queryByCode(budgetAllBusiness.getStatus());
            // AOP allows OPEN and WAITING. Other types also allow REJECTED and REVOKE.
            List<BudgetStatusEnum> statusEnumsList = isAop ? Arrays.asList(BudgetStatusEnum.OPEN, BudgetStatusEnum.WAITING) : Arrays.asList(BudgetStatusEnum.OPEN, BudgetStatusEnum.WAITING, BudgetStatusEnum.REJECTED, BudgetStatusEnum.REVOKE);
            if (!statusEnumsList.contains(budgetStatusEnum)) {
                budgetAllBusiness = null;
            }
        }
        return budgetAllBusiness;
    }

    /**
     * Writes a sheet with a default header handler.
     */
    private void toDealExcelWriter(ExcelWriter excelWriter, String sheetName, List<List<Object>> data, List<BudgetTableHeader> tableHeaderList, Integer sheetNo) {
        toDealExcelWriter(excelWriter, sheetName, data, tableHeaderList, sheetNo, null);
    }

    /**
     * Writes one sheet at the given index with the header list, column widths, shared cell style
     * and header handler. Default styling is switched off so the registered strategies control the
     * look.
     */
    private void toDealExcelWriter(ExcelWriter excelWriter, String sheetName, List<List<Object>> data, List<BudgetTableHeader> tableHeaderList, Integer sheetNo, TableHeaderWriteHandler tableHeaderWriteHandler) {

        // Without a handler, one is built from the writer, row count and headers.
        if (tableHeaderWriteHandler == null) {
            tableHeaderWriteHandler = new TableHeaderWriteHandler(excelWriter, data.size(), tableHeaderList);
        }
        ExcelWriterSheetBuilder budgetWriterSheetBuilder = EasyExcel.writerSheet(sheetName)
                .sheetNo(sheetNo)
                .useDefaultStyle(false)
                .head(BudgetTableHeader.getHeaderList(tableHeaderList))
                .registerConverter(new LocalDateConverter())
                .registerWriteHandler(new TableHeaderColumnWidthStyleStrategy(tableHeaderList))
                .registerWriteHandler(MyHorizontalCellStyleStrategy.getInstance())
                .registerWriteHandler(tableHeaderWriteHandler);
        excelWriter.write(data, budgetWriterSheetBuilder.build());
    }

    /**
     * Dimension settings for the year, version type, template and owner, sorted by sortId.
     */
    @Override
    public List<DimensionSettingVO> getSettings(String year, String versionType, String budgetTemplate, String budgetOwner) {
        return settingAllocationDimensionService.queryListByYearAndVersionType(year, versionType, budgetTemplate, budgetOwner)
                .stream().sorted(Comparator.comparing(DimensionSettingVO::getSortId)).collect(Collectors.toList());
    }

    /**
     * Builds a sheet's columns in order: dimension columns, one column per fiscal month, then an
     * optional locked total column. sortId is the zero-based column index, set in that order.
     */
    @Override
    public List<BudgetTableHeader> getTableHeaderList(String dataType, String amountUnitName, List<BudgetDimensionListDTO> fiscalMonths, List<DimensionSettingVO> dimensionSettings, String templateSheetName, AllocationImportDTO allocationDto, Boolean isCoverPastTime, String budgetYear, String importType) {
        // Template headers for the sheet name give the possible columns and the "month" and total
        // templates.
        List<BudgetTableHeader> budgetTemplateInit = getBudgetTemplateInit(templateSheetName);

        // 初始化输出列表和列索引
        AtomicInteger headerIndex = new AtomicInteger(0);
        // TS sheets keep allocation dimensions, GS sheets keep GS dimensions. On duplicate codes
        // the first setting wins.
        Map<String, DimensionSettingVO> dimensionSettingMap = dimensionSettings.stream()
                .filter(item -> StringUtils.equals(dataType, BudgetConstant.TS) ? item.getIsAllocationDimension() : item.getIsGsDimension())
                .collect(Collectors.toMap(
                        DimensionSettingVO::getDimensionCode, Function.identity(), (v1, v2) -> v1
                ));

        // 遍历处理budgetTemplateInit
        List<BudgetTableHeader> tableHeaders = budgetTemplateInit.stream()
                .filter(item -> dimensionSettingMap.containsKey(item.getCode()))
                .sorted(Comparator.comparingInt(item -> dimensionSettingMap.get(item.getCode()).getSortId()))
                .peek(item -> {
                    // Template headers without a matching setting are dropped. The rest follow the
                    // settings' sortId.
                    DimensionSettingVO dimensionSetting = dimensionSettingMap.get(item.getCode());
                    // Column numbers start at 0 in the sorted order, and the month columns
                    // continue from the last value.
                    item.setSortId(headerIndex.getAndIncrement());
                    String title = dimensionSetting.getDimensionName();
                    // Required dimensions get a trailing "*" in their label.
                    if (Boolean.TRUE.equals(dimensionSetting.getIsRequired())) {
                        title += "*";
                    }
                    item.setIsAllocationDimension(dimensionSetting.getIsAllocationDimension());
                    item.setIsRequired(dimensionSetting.getIsRequired());
                    item.setIsGsDimension(dimensionSetting.getIsGsDimension());
                    item.setLabel(1, title);
                    // Dropdown lists come from the per-thread cache or are built now. Nothing is
                    // set when the request is null.
                    processSelectorData(item, dimensionSetting, allocationDto);
                })
                .collect(Collectors.toList());

        // 处理时间相关的列
        int timeStartCol = headerIndex.get();
        // Last month column index: 3 dimension columns and 12 months give start 3 and end 14.
        int timeEndCol = timeStartCol - 1 + fiscalMonths.size();
        //如果不覆盖历史时间且是当年,则锁定当月以前的时间
        int lockedColumnCount = -1;
        // Past months are locked only for the current calendar year and only when past data may
        // not be overwritten. Otherwise the count stays -1 and nothing locks.
        if (Boolean.FALSE.equals(isCoverPastTime) && Integer.parseInt(budgetYear) == LocalDate.now().getYear()) {
            lockedColumnCount = FeignUtil.data(settingRelatedClient.getFiscalYearMonth());
        }
        BudgetTableHeader timeHeaderTemplate = budgetTemplateInit.stream()
                .filter(item -> "month".equals(item.getCode()))
                .findFirst().orElse(null);
        if (timeHeaderTemplate != null) {
            // Each month gets a copy of the "month" template, so changes to one column do not
            // reach the others.
            for (BudgetDimensionListDTO fiscalMonth : fiscalMonths) {
                BudgetTableHeader timeHeader = new BudgetTableHeader();
                BeanUtils.copyProperties(timeHeaderTemplate, timeHeader);
                timeHeader.setSortId(headerIndex.getAndIncrement());
                // The field name is year*100+month code, the same key as the row's monthly
                // amounts.
                timeHeader.setObjectField(String.valueOf(Integer.valueOf(budgetYear) * 100 + Integer.parseInt(fiscalMonth.getCode())));
                timeHeader.setLabel(1, timeHeader.getName().replace("{month}", fiscalMonth.getName()));
                // Columns below start + count - 1 are locked. Start 3 and fiscal month 5 lock
                // sortIds 3 to 6, the first four months. A count of -1 locks none.
                timeHeader.setLocked(timeHeader.getSortId() < timeStartCol + lockedColumnCount -1);
                timeHeader.setName(timeHeaderTemplate.getName().replace("{month}", fiscalMonth.getName()));
                // Ratio TS sheets show month cells as percentages.
                if (StringUtils.equals(importType, "ratio") && StringUtils.equals(dataType, BudgetConstant.TS)) {
                    timeHeader.setDataFormat("0.00%");
                }
                tableHeaders.add(timeHeader);
            }
        }

        // 处理合计列
        BudgetTableHeader totalHeaderTemplate = budgetTemplateInit.stream()
                .filter(item -> dataType.equals(item.getCode()))
                .findFirst().orElse(null);

        // Total column only for amount imports or GS sheets, so ratio TS sheets have none.
        if (totalHeaderTemplate != null && (StringUtils.equals(importType, "ts") || StringUtils.equals(dataType, BudgetConstant.GS))) {
            totalHeaderTemplate.setSortId(headerIndex.getAndIncrement());
            totalHeaderTemplate.setLabel(1, totalHeaderTemplate.getName().replace("{amountUnitName}", amountUnitName));
            totalHeaderTemplate.setLocked(true);
            // The total formula is built for the column right after the last month.
            totalHeaderTemplate.setFormula(getSumFormula(timeStartCol, timeEndCol, 1));
            tableHeaders.add(totalHeaderTemplate);
        }

        return tableHeaders;
    }

    /**
     * Gives a header its dropdown list and validation range, building each dimension's list only
     * once per thread. Nothing happens for a null request.
     */
    public void processSelectorData(BudgetTableHeader item, DimensionSettingVO setting, AllocationImportDTO dto) {
        if (dto != null) {
            Map<String, BudgetTableHeader> selectorMap = selectorLocalMap.get();
            String validationConstraint;
            // On a cache hit the list object is shared and the cached range is reused as is,
            // including the column of the header that first built it.
            if (selectorMap.containsKey(setting.getDimensionCode())) {
                validationConstraint = selectorMap.get(setting.getDimensionCode()).getValidationConstraint();
                item.setSelectorData(selectorMap.get(setting.getDimensionCode()).getSelectorData());
            } else {
                // On a miss the header is filled and cached, and its range runs from row 1 to the
                // list size in its own column.
                item = initSelectorData(item, setting, dto);
                selectorMap.put(setting.getDimensionCode(), item);
                int rowLen = item.getSelectorData().size();
                String excelColumn = CellReference.convertNumToColString(item.getSortId());
                validationConstraint = TableHeaderWriteHandler.DICT_SHEET_NAME + "!$" + excelColumn + "$1:$" + excelColumn + "$" + rowLen;
            }
            // The range is set only on selector headers with a non-empty list.
            if (Boolean.TRUE.equals(item.getIsSelector()) && CollUtil.isNotEmpty(item.getSelectorData())) {
                item.setValidationConstraint(validationConstraint);
            }
        }
    }

    //获取模板表头信息
    private List<BudgetTableHeader> getBudgetTemplateInit(String templateSheetName) {
        // Header templates stored for the sheet name.
        return tableHeaderService.getBudgetTableHeaderList(templateSheetName);
    }

    /**
     * Fills the header's selector list for its dimension type and returns the same header. Values
     * are "code/name", except new product, which uses codes only. A null request or an unhandled
     * type leaves it unchanged.
     */
    public BudgetTableHeader initSelectorData(BudgetTableHeader tableHeaderVO, DimensionSettingVO item, AllocationImportDTO dto) {
        if (dto != null) {
            BudgetTemplateEnum budgetTemplateEnum = BudgetTemplateEnum.getByDimensionCode(item.getDimensionCode());
            // Granularity as an integer, with null or negative giving a null level. "2" gives 2,
            // and null is read as "-1", giving null.
            Integer level = Integer.valueOf(Optional.ofNullable(item.getAllocationGranularity()).orElse("-1")) < 0 ? null : Integer.valueOf(item.getAllocationGranularity());
            switch (budgetTemplateEnum) {
                case BUDGET_OWNER:
                    // Budget owners come from getBudgetOwnerByVersion, limited to those the user
                    // may use.
                    List<CommonVO> budgetOwnerByVersionList = getBudgetOwnerByVersion(level, dto.getFuncCode(), dto.getVersionType(), dto.getBudgetTemplate());
                    tableHeaderVO.setSelectorData(budgetOwnerByVersionList.stream().map(param -> param.getCode() + SPLAT_CHAR + param.getName()).collect(Collectors.toList()));
                    break;
                case HIERARCHY:
                    // The hierarchy list depends on the setting of the request's own hierarchy.
                    List<BudgetSettingHierarchyVO> hierarchySettingList = budgetSettingHierarchyServiceImpl.budgetSettingHierarchyList(dto.getYear(), Arrays.asList(dto.getHierarchyCode()));
                    // 层级特殊处理，如果该层级不分配的话，就不需要往下展开了
                    if (CollUtil.isNotEmpty(hierarchySettingList)) {
                        BudgetSettingHierarchyVO budgetSettingHierarchyVO = hierarchySettingList.get(0);
                        // A hierarchy set not to allocate downward gets an empty list.
                        if (Boolean.FALSE.equals(budgetSettingHierarchyVO.getNeedDownwardAllocation())) {
                            // 不分配
                            tableHeaderVO.setSelectorData(new ArrayList<>(0));
                            break;
                        }
                        // The downward allocation level from the hierarchy setting replaces the
                        // column granularity, and a negative level becomes null.
                        level = budgetSettingHierarchyVO.getDownwardAllocationLevel() < 0 ? null : hierarchySettingList.get(0).getDownwardAllocationLevel();
                    }
                    // Children of the request's hierarchy at that level.
                    tableHeaderVO.setSelectorData(dimensionHandlerStrategy.getStrategy("hierarchy").getChildDataByCodeAndLevel(dto.getHierarchyCode(),
                                    level).stream()
                            .map(param -> param.getCode() + SPLAT_CHAR + param.getName()).collect(Collectors.toList()));
                    break;
                case SOLD_TO:
                    // Other dimensions list children from the root at the column's level.
                    tableHeaderVO.setSelectorData(dimensionHandlerStrategy.getStrategy("soldTo").getChildDataByCodeAndLevel(null,
                            level).stream()
                            .map(param -> param.getCode() + SPLAT_CHAR + param.getName()).collect(Collectors.toList()));
                    break;
                case ACCOUNT_GROUP:
                    tableHeaderVO.setSelectorData(dimensionHandlerStrategy.getStrategy("accountGroup").getChildDataByCodeAndLevel(null,
                            level).stream()
                            .map(param -> param.getCode() + SPLAT_CHAR + param.getName()).collect(Collectors.toList()));
                    break;
                case SUPPLY_TYPE:
                    tableHeaderVO.setSelectorData(dimensionHandlerStrategy.getStrategy("supplyType").getChildDataByCodeAndLevel(null,
                            level).stream()
                            .map(param -> param.getCode() + SPLAT_CHAR + param.getName()).collect(Collectors.toList()));
                    break;
                case CHANNEL:
                    tableHeaderVO.setSelectorData(dimensionHandlerStrategy.getStrategy("channel").getChildDataByCodeAndLevel(null,
                            level).stream()
                            .map(param -> param.getCode() + SPLAT_CHAR + param.getName()).collect(Collectors.toList()));
                    break;
                case MATERIAL_SERIES:
                    tableHeaderVO.setSelectorData(dimensionHandlerStrategy.getStrategy("materialSeries").getChildDataByCodeAndLevel(null,
                            level).stream()
                            .map(param -> param.getCode() + SPLAT_CHAR + param.getName()).collect(Collectors.toList()));
                    break;
                case SKU:
                    tableHeaderVO.setSelectorData(dimensionHandlerStrategy.getStrategy("sku").getChildDataByCodeAndLevel(null,
                            level).stream()
                            .map(param -> param.getCode() + SPLAT_CHAR + param.getName()).collect(Collectors.toList()));
                    break;

                case NEW_PRODUCT:
                    // New product values are codes only, with no name part.
                    tableHeaderVO.setSelectorData(dimensionHandlerStrategy.getStrategy("newProduct").getChildDataByCodeAndLevel(null,
                            level).stream()
                            .map(BudgetDimensionListDTO::getCode).collect(Collectors.toList()));
                    break;
                case BUDGET_TYPE:
                    tableHeaderVO.setSelectorData(dimensionHandlerStrategy.getStrategy("budgetType").getChildDataByCodeAndLevel(null,
                            level).stream()
                            .map(param -> param.getCode() + SPLAT_CHAR + param.getName()).collect(Collectors.toList()));
                    break;
                case EXPENSE_TYPE:
                    tableHeaderVO.setSelectorData(dimensionHandlerStrategy.getStrategy("expenseType").getChildDataByCodeAndLevel(null,
                            level).stream()
                            .map(param -> param.getCode() + SPLAT_CHAR + param.getName()).collect(Collectors.toList()));
                    break;
                case PROJECT_THEME:
                    tableHeaderVO.setSelectorData(dimensionHandlerStrategy.getStrategy("projectTheme").getChildDataByCodeAndLevel(null,
                            level).stream()
                            .map(param -> param.getCode() + SPLAT_CHAR + param.getName()).collect(Collectors.toList()));
                    break;
                case TIME:
                    // 时间特殊处理
                    tableHeaderVO.setSelectorData(dimensionHandlerStrategy.getStrategy("time").getChildDataTreeByCodeAndLevel(null, level).stream()
                            .map(param -> param.getCode() + SPLAT_CHAR + param.getName()).collect(Collectors.toList()));
                    break;
                // Other dimension types keep their current selector list.
                default:
                    break;
            }
        }
        return tableHeaderVO;
    }

    /**
     * 获取列范围的求和公式。
     *
     * @param startCol 列的起始索引。
     * @param endCol   列的结束索引。
     * @param span     列起始索引需要递增的跨度。
     * @return 拼接的公式字符串。
     */
    private String getSumFormula(int startCol, int endCol, int span) {
        // Builds a formula with a {row} placeholder for the current row.
        StringBuilder columnString = new StringBuilder();

        // With span 1, the formula sums the 12 cells to the left of the total column in the same
        // row. It returns "" when all are empty.
        if (span == 1) {
            // 当span为1时，直接拼接公式
            endCol = endCol + 1;
            // endCol+1 is the total column. An end of 14 gives 15, which is column "P".
            String columnTag = CellReference.convertNumToColString(endCol);
            columnString.append(CellReference.convertNumToColString(endCol)).append("{row}");
            // OFFSET(...,0,-12,1,12) starts twelve columns left of the total cell and takes one
            // row by twelve columns.
            return "IF(COUNTA(OFFSET(" +
                    "INDEX(" + columnTag + ":" + columnTag + ",ROW(" + columnString + ")),0,-12,1,12))>0," +
                    "SUM(OFFSET(" +
                    "INDEX(" + columnTag + ":" + columnTag + ",ROW(" + columnString + ")),0,-12,1,12))" + ",\"\")";
        } else {
            // 当span大于1时，迭代添加列索引
            for (int i = startCol; i <= endCol; i += span) {
                // With a wider span, every span-th column from start to end is listed. Start 3,
                // end 7, span 2 gives D{row},F{row},H{row}.
                columnString.append(CellReference.convertNumToColString(i)).append("{row}").append(",");
            }
            // Drops the trailing comma after the last column.
            if (columnString.toString().endsWith(",")) {
                columnString.deleteCharAt(columnString.length() - 1);
            }
            // Sums the listed cells, or gives "" when all are empty.
            return "IF(COUNTA(" + columnString + ") >0,SUM(" + columnString + "),\"\")";
        }
    }

    /**
     * Dimension codes set up for the given year, template, owner, version and business zone.
     */
    @Override
    public List<String> getDimensionData(String year, String budgetTemplate, String budgetOwnerCode, String versionType, Long businessZoneId) {
        return settingAllocationDimensionService.settingDimension(year, budgetTemplate, budgetOwnerCode, versionType, businessZoneId);
    }

    /**
     * Required dimension codes for the given settings.
     */
    @Override
    public List<String> requiredDimensionData(String year, String budgetTemplate, String budgetOwnerCode, String versionType) {
        return settingAllocationDimensionService.requiredDimensionData(year, budgetTemplate, budgetOwnerCode, versionType);
    }

    /**
     * Writes the data-check workbook from one unpaged query per sheet: amounts, and with sales
     * targets also ratios and targets.
     */
    @Override
    public void exportImportData(BudgetImportDataQueryDTO dto, HttpServletResponse response) {
        try {
            // Switches the query to unpaged so each sheet holds all matching rows.
            dto.nonPagination();
            EasyExcelExportUtils.responseHandle("数据核查.xlsx", response);
            ExcelWriter excelWriter = EasyExcel.write(response.getOutputStream()).inMemory(true).build();

            // 货币单位
            BudgetSettingControlRules amountUnitSetting = budgetSettingControlRulesService.getRulesBySettingYearAndCode(dto.getBudgetYear(), ControlRulesParam.CODE_3.getParamCode());
            // Unit names for the total column label.
            Map<String, String> valueNameMap = dictUtil.getValueNameMap(ControlRulesParam.CODE_3.getDictCode());
            // 是否分配销量目标
            String isHaveGs = budgetSettingControlRulesService.getRulesBySettingYearAndCode(dto.getBudgetYear(), ControlRulesParam.CODE_9.getParamCode()).getValue();
            // Months and settings are loaded once and shared by every sheet.
            List<BudgetDimensionListDTO> monthList = getMonth(dto.getBudgetYear());
            List<DimensionSettingVO> settingList = getSettings(dto.getBudgetYear(), dto.getVersionType(), dto.getBudgetTemplateCode(), "all");

            // The first two sheets read TS data. The flag changes only after sheet 2, before the
            // target sheet.
            dto.setIsTs(true);
            // Sheet 1 shows amounts with a total row.
            writerData(excelWriter, monthList, settingList, dto, valueNameMap, amountUnitSetting, "ts", "预算金额", 1);
            // Ratio and target sheets appear only when the sales-target rule is set to YES.
            if (YesOrNo.YES.getCode().equals(isHaveGs)) {
                writerData(excelWriter, monthList, settingList, dto, valueNameMap, amountUnitSetting, "ratio", "预算费比", 2);
                // Sheet 3 reads GS data.
                dto.setIsTs(false);
                writerData(excelWriter, monthList, settingList, dto, valueNameMap, amountUnitSetting, "ratio", "预算目标", 3);
            }
            excelWriter.finish();
        } catch (Exception e) {
            log.error("导出数据核查异常:{}", e);
            Asserts.fail("导出数据核查异常: " + e.getMessage());
        }
    }

    @Override
    public void exportSelectImportData(BudgetImportDataQueryDTO dto, HttpServletResponse response) {
        budgetImportAllocationService.exportSelectImportData(dto, response);
    }


    /**
     * Writes one data-check sheet. Its headers are built without a request (no dropdowns) and with
     * past-time cover on (no locked months).
     */
    private void writerData(ExcelWriter excelWriter, List<BudgetDimensionListDTO> monthList, List<DimensionSettingVO> dimensionSettings, BudgetImportDataQueryDTO dto, Map<String, String> valueNameMap, BudgetSettingControlRules amountUnitSetting, String importType, String sheetName, Integer sheetNo) {
        // The header set comes from the TS or GS template, depending on the query flag.
        List<BudgetTableHeader> tsHeaderList = getTableHeaderList(Boolean.TRUE.equals(dto.getIsTs()) ? BudgetConstant.TS : BudgetConstant.GS, valueNameMap.get(amountUnitSetting.getValue()), monthList, dimensionSettings, Boolean.TRUE.equals(dto.getIsTs()) ? BudgetConstant.SHEET_TS : BudgetConstant.SHEET_GS, null, true, dto.getBudgetYear(), importType);

        // The same query serves every sheet; only its isTs flag and the import type change.
        IPage<BudgetImportData> budgetImportDataIPage = selectImportData(dto);

        // GS rows are converted as amounts even on the "ratio" call, so the target sheet shows
        // values and gets a total row.
        if (Boolean.FALSE.equals(dto.getIsTs())) {
            importType = "ts";
        }
        String finalImportType = importType;
        List<List<Object>> importData = budgetImportDataIPage.getRecords().stream().map(item -> item.convertRow(tsHeaderList, finalImportType)).collect(Collectors.toList());

        // A sum row is added only in amount mode, so the ratio sheet has none.
        if (StringUtils.equals(importType, "ts")) {
            List<Object> sumData = selectImportSum(dto).convertRow(tsHeaderList);
            importData.add(sumData);
        }
        // The overload builds a default header handler.
        toDealExcelWriter(excelWriter, sheetName, importData, tsHeaderList, sheetNo);
    }

    /**
     * Month headers for the year, with the field key year*100+code and the month name.
     */
    @Override
    public List<BudgetTableHeader> selectTitle(String year) {
        List<BudgetDimensionListDTO> monthList = getMonth(year);
        return monthList.stream().map(month -> {
            BudgetTableHeader header = new BudgetTableHeader();
            // Year "2024" and code "3" give field "202403".
            header.setObjectField(String.valueOf(Integer.parseInt(year) * 100 + Integer.parseInt(month.getCode())));
            header.setName(month.getName());
            return header;
        }).collect(Collectors.toList());
    }

    /**
     * Paged rows from the allocation domain service.
     */
    @Override
    public IPage<BudgetImportData> selectImportData(BudgetImportDataQueryDTO queryDTO) {
        return budgetImportAllocationService.selectImportData(queryDTO);
    }

    /**
     * One row holding sums for the same query.
     */
    @Override
    public BudgetImportData selectImportSum(BudgetImportDataQueryDTO queryDTO) {
        return budgetImportAllocationService.selectImportSum(queryDTO);
    }

    /**
     * Pages the available budget rows the user may see. Hierarchy and budget owner filters apply
     * only when those dimensions are allocation dimensions.
     */
    @Override
    public IPage<BudgetAvailableVO> selectBudgetSelectorSource(BudgetImportDataQueryDTO dto) {
        // Settings mapped by dimension code, with the first kept on duplicates.
        Map<String, DimensionSettingVO> settingVOMap = getSettings(dto.getBudgetYear(), dto.getVersionType(), dto.getBudgetTemplateCode(), "all").stream()
                .collect(Collectors.toMap(DimensionSettingVO::getDimensionCode, Function.identity(), (v1, v2) -> v1));

        // Visible rows are limited to descendants of the user's hierarchy chains, expressed as an
        // SQL filter on the hierarchy code column.
        if (Boolean.TRUE.equals(settingVOMap.get("hierarchy").getIsAllocationDimension())) {
            List<String> hierarchyChainCodes = FeignUtil.data(sysClient.getHierarchyChainCodes(Arrays.asList(dto.getFuncCode()), getTokenUser().getUserId()));
            Asserts.fail(CollUtil.isEmpty(hierarchyChainCodes), "用户未设置组织权限");
            String hierarchyFiltersql = HierarchySqlBuilder.buildHierarchySql("dimensions.hierarchy_code", hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);
            dto.setHierarchyFilterSql(hierarchyFiltersql);
        }

        // Requested budget owners are cut to those the user may use. No requested owners means all
        // permitted ones.
        if (Boolean.TRUE.equals(settingVOMap.get("budgetOwner").getIsAllocationDimension())) {
            List<String> needAuthBudgetOwner = FeignUtil.data(sysClient.getBudgetOwnerFromUserByFuncCodes(Arrays.asList(dto.getFuncCode()), getTokenUser().getUserId(), null, null));
            Asserts.fail(CollUtil.isEmpty(needAuthBudgetOwner), I18nUtil.getMessage("用户未设置组织Budget Owner权限"));
            List<String> filterBoCodes = compareLists(needAuthBudgetOwner, dto.getBoCode());
            // No overlap gives an empty page without querying.
            if (CollUtil.isEmpty(filterBoCodes)) {
                return new Page<>();
            }
            dto.setBoCode(filterBoCodes);
        }

        // The query runs with the filters set above.
        return budgetAvailableTsService.selectAvailableTs(dto);
    }

    /**
     * 返回两个集合的交集(去重),第二个集合为空时返回第一个集合的副本
     */
    private List<String> compareLists(List<String> list1, List<String> list2) {
        // Order is not kept in the intersection. [A,B,C] and [B,D] give [B].
        if (CollUtil.isEmpty(list2)) {
            return new ArrayList<>(list1);
        }
        Set<String> set1 = new HashSet<>(list1);
        Set<String> set2 = new HashSet<>(list2);
        set1.retainAll(set2);
        return new ArrayList<>(set1);
    }


    /**
     * Budget owners at the given level that the user may use. LE versions are further limited to
     * owners linked to the template.
     */
    public List<CommonVO> getBudgetOwnerByVersion(Integer level, String funcCode, String versionType, String templateCode) {
        List<String> needAuthBudgetOwner = FeignUtil.data(sysClient.getBudgetOwnerFromUserByFuncCodes(Arrays.asList(
                funcCode), getTokenUser().getUserId(), null, null));
        Asserts.fail(CollUtil.isEmpty(needAuthBudgetOwner), I18nUtil.getMessage("用户未设置组织Budget Owner权限"));
        // Owners at the level, from the root; a null level is passed through unchanged.
        List<BudgetDimensionListDTO> childDataByCodeAndLevel = dimensionHandlerStrategy.getStrategy("budgetOwner").getChildDataByCodeAndLevel(null, level);

        // For LE, owners linked to the template are kept only if they are both permitted and at
        // the level.
        if (StringUtils.equals(BudgetVersionTypeEnum.LE.getCode(), versionType)) {
            List<CommonVO> boList = FeignUtil.data(budgetOwnerClient.getBudgetOwnerByTemplate(List.of(templateCode)));
            List<String> levelList = childDataByCodeAndLevel.stream().map(BudgetDimensionListDTO::getCode).collect(Collectors.toList());
            return boList.stream().filter(bo -> needAuthBudgetOwner.contains(bo.getCode()) && levelList.contains(bo.getCode())).collect(Collectors.toList());
        } else {
            Asserts.fail(CollUtil.isEmpty(needAuthBudgetOwner), I18nUtil.getMessage("用户未设置组织Budget Owner权限"));
            // Other versions list owners at the level that are permitted.
            return childDataByCodeAndLevel.stream()
                    .filter(bo -> needAuthBudgetOwner.contains(bo.getCode()))
                    .map(item -> new CommonVO(item.getCode(), item.getName()))
                    .collect(Collectors.toList());
        }
    }

    /**
     * GS dimension codes for the given settings.
     */
    @Override
    public List<String> gsDimensionData(String year, String budgetTemplate, String budgetOwnerCode, String versionType) {
        return settingAllocationDimensionService.gsDimensionData(year, budgetTemplate, budgetOwnerCode, versionType);
    }

}

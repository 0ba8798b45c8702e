/*
 * Handles three flows: exporting a GS sales-amount Excel template, importing that sheet into
 * forecast GS rows saved under a new business record, and a monthly job that sums actual sell-in
 * amounts and recalculates actual, true-up and available TS. Export and import share the same
 * preparation: resolve the hierarchy code from user permissions when it is blank, load the year's
 * months and dimension settings, and build one header list through the import-allocation service.
 * During import, a listener turns each parsed row into one record per month before anything is
 * saved. The thread-local selector map is read during row validation and is removed in the finally
 * blocks of both export and import, so pooled request threads do not carry it over.
 */
package com.renrelin.sip.tpm.budget.application.Impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.exception.ExcelCommonException;
import com.alibaba.excel.write.builder.ExcelWriterSheetBuilder;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.annotations.IgnoreBuInterceptor;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.common.converter.LocalDateConverter;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.AttachmentFileVO;
import com.renrelin.sip.tpm.budget.application.BudgetForecastGsApiService;
import com.renrelin.sip.tpm.budget.application.BudgetImportAllocationApiService;
import com.renrelin.sip.tpm.budget.constants.BudgetConstant;
import com.renrelin.sip.tpm.budget.domain.allBusiness.entity.BudgetAllBusiness;
import com.renrelin.sip.tpm.budget.domain.allBusiness.repository.BudgetAllBusinessMapper;
import com.renrelin.sip.tpm.budget.domain.available.entity.BudgetAvailableTs;
import com.renrelin.sip.tpm.budget.domain.available.service.BudgetAvailableTsService;
import com.renrelin.sip.tpm.budget.domain.budgetTable.entity.BudgetTableHeader;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsAllocation;
import com.renrelin.sip.tpm.budget.domain.dimension.handler.DimensionHandlerStrategy;
import com.renrelin.sip.tpm.budget.domain.dimension.service.BudgetDimensionService;
import com.renrelin.sip.tpm.budget.domain.forecastGs.entity.BudgetForecastActualGs;
import com.renrelin.sip.tpm.budget.domain.forecastGs.entity.BudgetForecastGs;
import com.renrelin.sip.tpm.budget.domain.forecastGs.repository.BudgetForecastActualGsMapper;
import com.renrelin.sip.tpm.budget.domain.forecastGs.repository.BudgetForecastGsMapper;
import com.renrelin.sip.tpm.budget.domain.importTs.excel.MyHorizontalCellStyleStrategy;
import com.renrelin.sip.tpm.budget.domain.importTs.excel.TableHeaderColumnWidthStyleStrategy;
import com.renrelin.sip.tpm.budget.domain.importTs.excel.TableHeaderWriteHandler;
import com.renrelin.sip.tpm.budget.domain.importTs.importData.BudgetImportData;
import com.renrelin.sip.tpm.budget.domain.importTs.importData.BudgetTemplateListener;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingControlRules;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingControlRulesServiceImpl;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingControlTypeServiceImpl;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingDimensionsServiceImpl;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingHierarchyServiceImpl;
import com.renrelin.sip.tpm.budget.dto.AllocationImportDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionListDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetForecastGsDTO;
import com.renrelin.sip.tpm.budget.dto.query.AllocationImportQueryDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetBusinessCodeEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetVersionTypeEnum;
import com.renrelin.sip.tpm.budget.enums.ControlRulesParam;
import com.renrelin.sip.tpm.budget.enums.ControlTypeEnum;
import com.renrelin.sip.tpm.budget.vo.BudgetAllBusinessVO;
import com.renrelin.sip.tpm.budget.vo.BudgetForecastGsVO;
import com.renrelin.sip.tpm.budget.vo.BudgetForecastGsVersionVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingControlTypeVO;
import com.renrelin.sip.tpm.budget.vo.DimensionSettingVO;
import com.renrelin.sip.tpm.budget.vo.ExecResultSellInVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.TypeMismatchException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 预估管理
 */
@Service
@Slf4j
public class BudgetForecastGsApiServiceImpl extends BaseApplicationService implements BudgetForecastGsApiService {

    /**
     * Used only during import, to map the budget template code to its display name.
     */
    @Resource
    private DimensionHandlerStrategy dimensionHandlerStrategy;
    @Resource
    private BudgetForecastGsMapper budgetForecastGsMapper;
    @Resource
    private BudgetDimensionService budgetDimensionService;

    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private BudgetAvailableTsService budgetAvailableTsService;

    @Resource
    private MaterialSeriesClient materialSeriesClient;
    @Resource
    private SysClient sysClient;
    @Resource
    private DictUtil dictUtil;

    @Resource
    private BudgetSettingHierarchyServiceImpl budgetCenterService;
    @Resource
    private BudgetSettingDimensionsServiceImpl budgetSettingAllocationDimensionService;

    @Resource
    private BudgetSettingControlRulesServiceImpl budgetSettingControlRulesServiceImpl;

    /**
     * Per-thread map from a string key to a header, passed to each row's required-field check in
     * importToGs. It starts empty per thread through withInitial, and export and import each
     * remove it when they finish.
     */
    private static final ThreadLocal<Map<String, BudgetTableHeader>> selectorLocalMap = ThreadLocal.withInitial(HashMap::new);

    /**
     * Injected by bean name so that this specific implementation of the interface is bound.
     */
    @Resource(name = "budgetImportAllocationApiServiceImpl")
    private BudgetImportAllocationApiService budgetImportAllocationApiService;

    /**
     * The instance used for control-rule and amount-unit lookups in export and import.
     */
    @Resource
    private BudgetSettingControlRulesServiceImpl budgetSettingControlRulesService;

    @Resource
    private BudgetAllBusinessMapper budgetAllBusinessMapper;
    @Resource
    private BudgetForecastActualGsMapper budgetForecastActualGsMapper;
    @Resource
    private SettingRelatedClient settingsRelatedClient;
    /**
     * The keys of this map's BU name map are the business zone ids that generateActualGs processes
     * one by one.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;
    @Resource
    private BudgetSettingControlTypeServiceImpl budgetSettingControlTypeService;
    /**
     * Separator for "code/name" cell values; it is passed to String.split as a regex, where a
     * slash matches itself literally.
     */
    private static final String SPLAT_CHAR = "/";

    /**
     * Builds the template with a header-only GS sheet. Context is resolved first (hierarchy,
     * parent info, unit label), then headers are assembled, then the workbook is streamed to the
     * response.
     */
    @Override
    public void exportTemplate(AllocationImportDTO dto, HttpServletResponse response) {
        // The start time is taken once, so each debug log below reports time elapsed since entry,
        // not the duration of its own step.
        Long startTime = System.currentTimeMillis();
        if (StringUtils.isBlank(dto.getHierarchyCode())) {
            // Only the first permitted department code is used when the caller gave no hierarchy
            // code.
            List<String> hierarchyCodes = FeignUtil.data(sysClient.getInitDeptCodes(Arrays.asList(dto.getFuncCode()), getTokenUser().getUserId()));
            Asserts.fail(CollUtil.isEmpty(hierarchyCodes), "用户未设置组织权限");
            dto.setHierarchyCode(hierarchyCodes.get(0));
        }
        log.debug("权限耗时：{}", System.currentTimeMillis() - startTime);
        // When parentCode is blank, the dto is passed to selectBusinessInfo before headers are
        // built from it.
        if (StringUtils.isBlank(dto.getParentCode())) {
            budgetImportAllocationApiService.selectBusinessInfo(dto);
            log.debug("查询父信息耗时：{}", System.currentTimeMillis() - startTime);
        }
        List<BudgetDimensionListDTO> monthList = budgetImportAllocationApiService.getMonth(dto.getYear());
        // The unit label comes in two lookups: the year's CODE_3 rule value, then that value
        // mapped to a name through the CODE_3 dictionary. If either lookup misses, amountUnit is
        // null. Duplicate param codes keep the first value.
        List<BudgetSettingControlRules> rulesBySettingYearAndCodes = budgetSettingControlRulesService.getRulesBySettingYearAndCodes(dto.getYear(), List.of(ControlRulesParam.CODE_3.getParamCode()));
        Map<String, String> settingMap = rulesBySettingYearAndCodes.stream().collect(Collectors.toMap(BudgetSettingControlRules::getParamCode, BudgetSettingControlRules::getValue, (v1, v2) -> v1));
        Map<String, String> valueNameMap = dictUtil.getValueNameMap(ControlRulesParam.CODE_3.getDictCode());
        String amountUnit = valueNameMap.get(settingMap.get(ControlRulesParam.CODE_3.getParamCode()));
        log.debug("查询基础规则设置耗时：{}", System.currentTimeMillis() - startTime);
        try {
            // The "all" argument and the flags passed to getTableHeaderList match the ones
            // importToExcel uses. This keeps the exported header layout equal to the layout the
            // import parses.
            List<DimensionSettingVO> settingList = budgetImportAllocationApiService.getSettings(dto.getYear(), dto.getVersionType(), dto.getBudgetTemplate(), "all");
            log.debug("查询分配维度设置耗时：{}", System.currentTimeMillis() - startTime);
            List<BudgetTableHeader> salesHeaderList = budgetImportAllocationApiService.getTableHeaderList(BudgetConstant.GS, amountUnit, monthList, settingList, BudgetConstant.SHEET_GS, dto, true, dto.getYear(), "ts");
            log.debug("组装gsHeader耗时：{}", System.currentTimeMillis() - startTime);
            // Response headers and the file name must be set before the output stream is opened
            // and written.
            EasyExcelExportUtils.responseHandle("预算销量上传.xlsx", response);
            // inMemory keeps the workbook in memory, so workbook-level settings can still be
            // applied after the sheet is written.
            ExcelWriter excelWriter = EasyExcel.write(response.getOutputStream()).inMemory(Boolean.TRUE).build();
            // 销量数据写入
            TableHeaderWriteHandler gsWriteHandler = new TableHeaderWriteHandler(excelWriter, 0, salesHeaderList, false);
            // An empty data list is passed, so only the header rows are produced. The handler is
            // created here with row count 0 rather than through the default in toDealExcelWriter.
            toDealExcelWriter(excelWriter, BudgetConstant.SHEET_GS, new ArrayList<>(), salesHeaderList, 0, gsWriteHandler);

            log.debug("{}sheet页写入耗时：{}", BudgetConstant.SHEET_GS, System.currentTimeMillis() - startTime);
            // 所有sheet写入后统一处理工作簿设置
            TableHeaderWriteHandler.workBookGlobalInitialize(excelWriter, salesHeaderList);
            // finish flushes the workbook to the response stream; without it the client gets no
            // complete file.
            excelWriter.finish();
            log.debug("完整耗时：{}", System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            log.error("预算分配模板下载失败: {}", e.getMessage(), e);
            Asserts.fail("预算分配模板下载失败: " + e.getMessage());
        } finally {
            // Clears this thread's selector map whether the export succeeded or failed.
            selectorLocalMap.remove();
        }
    }

    /**
     * Convenience overload; the null handler makes the main overload build a default handler from
     * the data size.
     */
    private void toDealExcelWriter(ExcelWriter excelWriter, String sheetName, List<List<Object>> data, List<BudgetTableHeader> tableHeaderList, Integer sheetNo) {
        toDealExcelWriter(excelWriter, sheetName, data, tableHeaderList, sheetNo, null);
    }

    /**
     * 导出Excel写入
     * excel写入固定设置
     */
    private void toDealExcelWriter(ExcelWriter excelWriter, String sheetName, List<List<Object>> data, List<BudgetTableHeader> tableHeaderList, Integer sheetNo, TableHeaderWriteHandler tableHeaderWriteHandler) {
        // The default handler is told the data row count, which the explicit GS-sheet handler in
        // exportTemplate sets to 0.
        if (tableHeaderWriteHandler == null) {
            tableHeaderWriteHandler = new TableHeaderWriteHandler(excelWriter, data.size(), tableHeaderList);
        }
        // Default styling is turned off, so only the registered width, cell-style and header
        // handlers shape the sheet. The head rows are derived from the same header list, and
        // LocalDate cells go through LocalDateConverter.
        ExcelWriterSheetBuilder budgetWriterSheetBuilder = EasyExcel.writerSheet(sheetName).sheetNo(sheetNo).useDefaultStyle(false)
                .head(BudgetTableHeader.getHeaderList(tableHeaderList)).registerConverter(new LocalDateConverter())
                .registerWriteHandler(new TableHeaderColumnWidthStyleStrategy(tableHeaderList))
                .registerWriteHandler(MyHorizontalCellStyleStrategy.getInstance())
                .registerWriteHandler(tableHeaderWriteHandler);
        excelWriter.write(data, budgetWriterSheetBuilder.build());
    }

    /**
     * 从excel导入预算销量
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BudgetAllBusinessVO importToExcel(MultipartFile file, AllocationImportDTO dto) {
        // The listener lambda cannot assign a local variable, so an AtomicReference carries any
        // error result out of it. The reference stays null when no row has errors.
        AtomicReference<BudgetAllBusinessVO> resultVo = new AtomicReference<>();
        String businessCode = null;
        Long businessId = null;
        // The file is uploaded before parsing and outside the try block, so its attachment id is
        // available for the backup field later.
        List<AttachmentFileVO> data = uploadFile(file);
        try {
            if (StringUtils.isBlank(dto.getHierarchyCode())) {
                List<String> hierarchyCodes = FeignUtil.data(sysClient.getInitDeptCodes(Arrays.asList(dto.getFuncCode()), getTokenUser().getUserId()));
                Asserts.fail(CollUtil.isEmpty(hierarchyCodes), "用户未设置组织权限");
                dto.setHierarchyCode(hierarchyCodes.get(0));
            }
            if (StringUtils.isNotBlank(dto.getBudgetTemplate())) {
                Map<String, String> valueNameMap = dimensionHandlerStrategy.getStrategy("budgetTemplate").getDataList(Boolean.TRUE).stream().collect(Collectors.toMap(BudgetDimensionListDTO::getCode, BudgetDimensionListDTO::getName, (v1, v2) -> v1));
                dto.setBudgetTemplateName(valueNameMap.get(dto.getBudgetTemplate()));
            }

            // The rule value gives the unit label used in the header text. The numeric amountUnit
            // below is the multiplier applied to every imported amount.
            BudgetSettingControlRules amountUnitSetting = budgetSettingControlRulesService.getRulesBySettingYearAndCode(dto.getYear(), ControlRulesParam.CODE_3.getParamCode());
            Map<String, String> valueNameMap = dictUtil.getValueNameMap(ControlRulesParam.CODE_3.getDictCode());
            BigDecimal amountUnit = budgetSettingControlRulesService.getAmountUnit(dto.getYear());
            List<BudgetDimensionListDTO> monthList = budgetImportAllocationApiService.getMonth(dto.getYear());
            // Keys are year*100 plus the month code, as strings. For year "2024" and code "3",
            // that is 2024*100+3 = 202403, key "202403". Non-numeric year or code values make
            // parseInt throw.
            Map<String, String> monthMap = monthList.stream().collect(Collectors.toMap(item -> String.valueOf(Integer.parseInt(dto.getYear()) * 100 + Integer.parseInt(item.getCode())), BudgetDimensionListDTO::getName, (v1, v2) -> v1));

            List<DimensionSettingVO> settingList = budgetImportAllocationApiService.getSettings(dto.getYear(), dto.getVersionType(), dto.getBudgetTemplate(), "all");
            // GS维度编码
            List<String> gsDimensionCode = settingList.stream().filter(DimensionSettingVO::getIsGsDimension).map(DimensionSettingVO::getDimensionCode).collect(Collectors.toList());
            // 获取全量模板头信息
            List<BudgetTableHeader> salesHeaderList = budgetImportAllocationApiService.getTableHeaderList(BudgetConstant.GS, valueNameMap.get(amountUnitSetting.getValue()), monthList, settingList, BudgetConstant.SHEET_GS, dto, true, dto.getYear(), "ts");

            List<BudgetForecastGs> gsList = new ArrayList<>();
            List<BudgetDimensionsAllocation> dimensionsList = new ArrayList<>();
            //创建销量监听器
            BudgetTemplateListener<BudgetImportData> salesListener = new BudgetTemplateListener<>(BudgetImportData.class, list -> {
                gsList.addAll(importToGs(salesHeaderList, dto.getBudgetTemplate(), dto.getBusinessZoneId(), list, gsDimensionCode, amountUnit));
                // 校验错误结果处理
                budgetImportAllocationApiService.toDealErrVo(file, list, resultVo, BudgetConstant.SHEET_GS);
            });
            try {
                // Only the GS sheet is read. Empty rows are skipped, and the header row count
                // comes from the header list, so a template with different headers misaligns or
                // fails.
                EasyExcel.read(file.getInputStream(), salesListener).ignoreEmptyRow(true)
                        .sheet(BudgetConstant.SHEET_GS).headRowNumber(BudgetTableHeader.getHeaderRows(salesHeaderList)).doRead();
                // 返回错误信息
                if (resultVo.get() != null) {
                    return resultVo.get();
                }
                // 预算gs不能为空
                Asserts.fail(CollUtil.isEmpty(gsList), "未解析到有效数据,请检查!");
            } catch (TypeMismatchException e) {
                // 导入数据类型错误
                log.error(String.valueOf(e));
                Asserts.fail("导入数据类型错误，请检查数据！");
            } catch (ExcelCommonException e) {
                // 模板异常
                log.error(String.valueOf(e));
                Asserts.fail("模板异常, 请检查!");
            }
            BudgetAllBusiness budgetAllBusiness = toDealNewBusiness(dto);
            // The first returned attachment is taken as the backup of the imported file.
            budgetAllBusiness.setImportFileBackup(data.get(0).getId());
            businessCode = budgetAllBusiness.getBusinessCode();
            businessId = budgetAllBusiness.getId();
            // Maps each existing allocation dimension key to its id for this year and template;
            // duplicate keys keep the first id.
            Map<String, Long> dimensionsMap = budgetDimensionService.getBudgetDimensionsByYearAndTemplateCode(dto.getYear(), dto.getBudgetTemplate()).stream().collect(Collectors.toMap(BudgetDimensionsAllocation::getKey, BudgetDimensionsAllocation::getId, (v1, v2) -> v1));
            toDealGsList(budgetAllBusiness, gsList, monthMap, dto, dimensionsMap, dimensionsList);
            // 设置业务基础信息
            budgetAllBusiness.setApplyTime(LocalDateTime.now());
            budgetAllBusiness.setApplyUserId(getTokenUser().getUserId());
            budgetAllBusiness.setApplyUserName(getTokenUser().getUserName());
            // The business record is saved before the GS rows and new dimensions are inserted in
            // batches. All of this runs in one transaction that rolls back on any Exception
            // leaving the method.
            budgetAllBusinessMapper.saveOrUpdate(budgetAllBusiness);
            if (CollUtil.isNotEmpty(gsList)) {
                budgetForecastGsMapper.batchSaveGs(gsList);
            }
            if (CollUtil.isNotEmpty(dimensionsList)) {
                budgetDimensionService.batchInsert(dimensionsList);
            }
        } catch (Exception e) {
            log.error(String.valueOf(e));
            Asserts.fail(e.getMessage());
        } finally {
            // Clears this thread's selector map on every exit path, including the early error
            // return.
            selectorLocalMap.remove();
        }
        // Returns the new business code and id; the other two fields are null.
        return new BudgetAllBusinessVO(businessCode, businessId, null, null);
    }

    /**
     * Duplicates are flagged before required-field checks, so both kinds of message collect on the
     * same row. Each row then becomes one GS record per entry in its monthly amount map; a row
     * with three months yields three records.
     */
    private List<BudgetForecastGs> importToGs(List<BudgetTableHeader> salesHeaderList, String budgetTemplateCode, Long businessZoneId, List<BudgetImportData> importList, List<String> gsDimensionCode, BigDecimal amountUnit) {
        // 检查重复
        checkRepeat(importList);
        List<BudgetForecastGs> list = new ArrayList<>();
        // The same per-thread map instance is passed to every row's checkRequired call.
        Map<String, BudgetTableHeader> selectorMap = selectorLocalMap.get();
        // 校验必填项
        for (BudgetImportData dto : importList) {
            dto.checkRequired(salesHeaderList, Boolean.FALSE, selectorMap);
            // 按月分拆
            dto.getMonthlyAmountMap().forEach((month, amount) -> list.add(dtoToGsItem(budgetTemplateCode, businessZoneId, month, dto, gsDimensionCode, amountUnit)));
        }
        return list;
    }

    /**
     * Builds one GS record for one month of one imported row, copying the row's dimensions and
     * converting that month's amount.
     */
    private BudgetForecastGs dtoToGsItem(String budgetTemplateCode, Long businessZoneId, String yearMonth, BudgetImportData dto, List<String> gsDimensionCode, BigDecimal amountUnit) {
        Asserts.fail(dto == null, "DTO cannot be null");
        BudgetForecastGs item = new BudgetForecastGs();
        item.setRowIndex(dto.getRowIndex());
        // 设置各维度编码及名称
        toDimension(dto, item);
        item.setNewProduct(dto.getNewProduct());
        // The product flag's display name is derived from the code through YesOrNo.
        item.setNewProductName(YesOrNo.getNameByCode(item.getNewProduct()));
        //bu
        item.setBusinessZoneId(businessZoneId);
        // 设置”时间”
        item.setTime(yearMonth);
        // 设置”预算金额”
        BigDecimal bigDecimal = dto.getMonthlyAmountMap().get(yearMonth);
        if (Objects.nonNull(bigDecimal)) {
            item.setGs(bigDecimal.multiply(amountUnit));
        }
        //预算gsKey
        item.setGsKey(dto.getSalesKey(gsDimensionCode, yearMonth));
        return item;
    }

    /**
     * Splits each of the eight "code/name" dimension cells into the matching code and name fields
     * of the record.
     */
    private void toDimension(BudgetImportData dto, BudgetForecastGs item) {
        setDimensionFields(dto.getHierarchy(), item::setHierarchyCode, item::setHierarchyName);
        setDimensionFields(dto.getChannel(), item::setChannelCode, item::setChannelName);
        setDimensionFields(dto.getMaterialSeries(), item::setSeriesCode, item::setSeriesName);
        setDimensionFields(dto.getBudgetOwner(), item::setBoCode, item::setBoName);
        setDimensionFields(dto.getSoldTo(), item::setDistributorCode, item::setDistributorName);
        setDimensionFields(dto.getAccountGroup(), item::setAccountGroupCode, item::setAccountGroupName);
        setDimensionFields(dto.getSku(), item::setSkuCode, item::setSkuName);
        //设置供货类型
        setDimensionFields(dto.getSupplyType(), item::setSupplyType, item::setSupplyTypeName);

    }

    /**
     * Splits at the first slash only and rejoins the rest, so names keep their own slashes.
     * "A01/East/North" gives code "A01" and name "East/North"; "A01" gives code "A01" and an empty
     * name. A trailing "A01/" also gives an empty name, because split drops trailing empty parts.
     */
    private void setDimensionFields(String field, Consumer<String> setCode, Consumer<String> setName) {
        if (StringUtils.isNotBlank(field)) {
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
     * 检查数据重复
     */
    private void checkRepeat(List<BudgetImportData> dataList) {
        if (CollUtil.isNotEmpty(dataList)) {
            Map<String, List<BudgetImportData>> repeatMap = dataList.stream()
                    .collect(Collectors.groupingBy(BudgetImportData::getKey));
            if (CollUtil.isNotEmpty(repeatMap)) {
                dataList.forEach(data -> {
                    List<BudgetImportData> repeatList = repeatMap.getOrDefault(data.getKey(), List.of());
                    if (repeatList.size() > 1) {
                        // The row itself is excluded by row index, and the other rows' indexes are
                        // shown shifted by 3. For rows 0 and 2 sharing a key, row 0 names row 5
                        // and row 2 names row 3. distinct drops repeated row numbers.
                        String rowMessage = repeatList.stream().filter(item -> !item.getRowIndex().equals(data.getRowIndex()))
                                .map(o -> "与第" + (o.getRowIndex() + 3) + "行").distinct().collect(Collectors.joining("、"));
                        data.getMessageList().add(rowMessage + "数据重复;");
                    }
                });
            }
        }
    }

    private void toDealGsList(BudgetAllBusiness budgetAllBusiness, List<BudgetForecastGs> gsList, Map<String, String> monthMap, AllocationImportDTO dto, Map<String, Long> dimensionMap, List<BudgetDimensionsAllocation> dimensionsList) {
    }

    /**
     * Creates an unsaved business record from the request fields, with a freshly generated
     * FORECAST_GS business code.
     */
    private BudgetAllBusiness toDealNewBusiness(AllocationImportDTO dto) {
        BudgetAllBusiness budgetAllBusiness = new BudgetAllBusiness();
        budgetAllBusiness.setBusinessCode(BusinessCodeGenerator.generateCode(BudgetBusinessCodeEnum.FORECAST_GS));
        budgetAllBusiness.setVersionType(dto.getVersionType());
        // 预算归属
        budgetAllBusiness.setBudgetOwner(dto.getBudgetOwner());
        // 模板归属
        budgetAllBusiness.setBudgetTemplate(dto.getBudgetTemplate());
        // 年度
        budgetAllBusiness.setBudgetYear(dto.getYear());
        // 备注
        budgetAllBusiness.setRemark(dto.getRemark());
        budgetAllBusiness.setHierarchyCode(dto.getHierarchyCode());

        // Only the LE version type starts as OPEN; any other version type gets an empty status.
        budgetAllBusiness.setStatus(dto.getVersionType().equals(BudgetVersionTypeEnum.LE.getCode()) ? BudgetStatusEnum.OPEN.getCode() : "");
        //bu
        budgetAllBusiness.setBusinessZoneId(dto.getBusinessZoneId());
        // Stamps the current token user on the record, passing TRUE as the flag argument.
        budgetAllBusiness.setOperationUser(getTokenUser(), Boolean.TRUE);
        return budgetAllBusiness;
    }

    private List<AttachmentFileVO> uploadFile(MultipartFile file) {
        // Uploads the single file to the fixed folder path and returns the attachment list
        // unwrapped through FeignUtil.data.
        return FeignUtil.data(sysClient.uploadFile(0, null, "sip-budget/budget/model/allocation", new MultipartFile[]{file}));
    }


    @Override
    public PageResult<BudgetForecastGsVersionVO> page(AllocationImportQueryDTO dto) {
        return null;
    }

    @Override
    public PageResult<BudgetForecastGsVO> info(Long id, BudgetForecastGsDTO dto) {
        return null;
    }

    @Override
    public Map<String, List<CommonVO>> infoDataList(Long id) {
        return null;
    }

    /**
     * 按财年月汇总实际销售额，生成实际GS并刷新可用TS
     */
    @IgnoreBuInterceptor
    @Override
    public void generateActualGs(String month) {
        String yearMonth = org.apache.commons.lang3.StringUtils.isNotEmpty(month) ? month : settingsRelatedClient.getLastOrNextFiscalYearMonth(-1).getData();
        // The month string, for example "202403", is parsed to an int for the existence check, so
        // a repeat run for the same month does nothing.
        Boolean exist = budgetForecastActualGsMapper.queryExistByYearMonth(Integer.parseInt(yearMonth));
        if (!exist) {
            // The list holds the fiscal month's start date at index 0 and its end date at index 1;
            // these bound the sell-in query.
            List<LocalDate> data = settingsRelatedClient.getStartAndEndDateByFiscalYearMonth(yearMonth).getData();
            LocalDate startDate = data.get(0);
            LocalDate endDate = data.get(1);
            for (Long buId : businessZoneProperties.getBuNameMap().keySet()) {

                //查询可用ts元素表
                List<BudgetAvailableTs> budgetAvailableTs = budgetAvailableTsService.queryListByYearMonth(yearMonth, buId);
                //查询控制项
                List<BudgetSettingControlTypeVO> budgetSettingControlTypeVOS = budgetSettingControlTypeService.getSettingListByYear(yearMonth, buId);
                // Keeps only PERCENTAGE control types, keyed by budget owner code. Entries for the
                // same owner are merged by concatenation: two rows for owner X with types E1 and
                // E2 give [E1, E2].
                Map<String, List<String>> budgetSettingControlTypeMap = budgetSettingControlTypeVOS.stream().filter(item -> ControlTypeEnum.PERCENTAGE.getKey().equals(item.getControlType()))
                        .collect(Collectors.toMap(BudgetSettingControlTypeVO::getBudgetOwnerCode, item -> List.of(item.getExpenseTypeCode()),
                                (o1, o2) -> {
                                    List<String> list = new ArrayList<>();
                                    list.addAll(o1);
                                    list.addAll(o2);
                                    return list;
                                }));
                // Rows without an allocation dimension are dropped. An owner with no listed types
                // falls back to the "all" entry, and a row stays only if its expense type is in
                // the resulting list.
                budgetAvailableTs = budgetAvailableTs.stream().filter(item -> {
                    if (item.getBudgetDimensionsAllocation() == null) {
                        log.error(item.getAllocationDimensionId() + ":数据维度为空");
                        return false;
                    }
                    List<String> expenseTypeCodes = budgetSettingControlTypeMap.get(item.getBudgetDimensionsAllocation().getBoCode());
                    if (CollUtil.isEmpty(expenseTypeCodes)) {
                        expenseTypeCodes = budgetSettingControlTypeMap.get("all");
                    }
                    if (CollUtil.isNotEmpty(expenseTypeCodes) && expenseTypeCodes.contains(item.getBudgetDimensionsAllocation().getExpenseTypeCode())) {
                        return true;
                    }
                    return false;
                }).collect(Collectors.toList());
                // A business zone with no matching rows is skipped, so no sell-in query or write
                // happens for it.
                if (budgetAvailableTs.isEmpty()) {
                    continue;
                }
                List<String> gsDimensionCodes = budgetSettingAllocationDimensionService.queryIsGsListByYear(yearMonth.substring(0, 4), buId);

                // Select and group-by columns are appended in the same order. For hierarchy and
                // sku, both lists become "b.hierarchy_code,a.material_code", which keeps the
                // grouped columns equal to the selected ones.
                List<String> groupByCommon = new ArrayList<>();
                List<String> selectCommon = new ArrayList<>();
                // hierarchy_code
                if (gsDimensionCodes.contains("hierarchy")) {
                    groupByCommon.add("b.hierarchy_code");
                    selectCommon.add("b.hierarchy_code");
                }

                if (gsDimensionCodes.contains("time")) {
                    // 时间维度按月进行
                    groupByCommon.add("DATE_FORMAT(a.billing_date,'%Y%m')");
                    selectCommon.add("DATE_FORMAT(a.billing_date,'%Y%m') as time");
                }

                // sold_to_code
                if (gsDimensionCodes.contains("soldTo")) {
                    groupByCommon.add("a.sold_to_code");
                    selectCommon.add("a.sold_to_code");
                }
                // account_group_code
                if (gsDimensionCodes.contains("accountGroup")) {
                    groupByCommon.add("a.account_group_code");
                    selectCommon.add("a.account_group_code");
                }
                // material_series_code
                if (gsDimensionCodes.contains("materialSeries")) {
                    groupByCommon.add("a.material_series_code");
                    selectCommon.add("a.material_series_code");
                }
                // material_code
                if (gsDimensionCodes.contains("sku")) {
                    groupByCommon.add("a.material_code");
                    selectCommon.add("a.material_code");
                }
                // The bitmap has only this business zone's position set and restricts the sell-in
                // rows to that zone.
                Long buBitmap = BitmapUtils.fromPositions(Collections.singletonList(buId));
                List<ExecResultSellInVO> execResultSellInVOS = budgetForecastActualGsMapper.queryExecSellInData(CollUtil.join(selectCommon, ","), CollUtil.join(groupByCommon, ","), startDate, endDate, buBitmap);

                List<DimensionSettingVO> dimensionSettingList = budgetSettingAllocationDimensionService.getListByYear(yearMonth.substring(0, 4), buId);
                // The context's readBusinessZoneIds is set to the current zone right before the
                // hierarchy list is fetched for that zone.
                ServiceContext.getContext().set("readBusinessZoneIds", buId);
                List<HierarchyVO> hierarchyVOList = customerRelatedClient.getHierarchyAll().getData();
                // Groups rows by template code and owner code joined with "&split&"; the key is
                // split back into its two parts below.
                Map<String, List<BudgetAvailableTs>> mapByTemplateCodeAndBoCode = budgetAvailableTs.stream().collect(Collectors.groupingBy(item -> item.getBudgetDimensionsAllocation().getBudgetTemplateCode() + "&split&" + item.getBudgetDimensionsAllocation().getBoCode()));
                List<BudgetForecastActualGs> budgetForecastActualGsList = new ArrayList<>();
                for (Map.Entry<String, List<BudgetAvailableTs>> entry : mapByTemplateCodeAndBoCode.entrySet()) {
                    String[] split = entry.getKey().split("&split&");
                    List<DimensionSettingVO> matchedDimensionSettingList = getMatchedAndIsGsDimension(split[0], split[1], dimensionSettingList);
                    if (CollUtil.isNotEmpty(matchedDimensionSettingList)) {
                        List<String> collect = matchedDimensionSettingList.stream().map(DimensionSettingVO::getDimensionCode).collect(Collectors.toList());
                        // Sell-in rows are grouped by a key built from the matched dimension codes
                        // only, so the same rows can be keyed differently for different
                        // template/owner pairs.
                        Map<String, List<ExecResultSellInVO>> execResultSellInMap = execResultSellInVOS.stream().collect(Collectors.groupingBy(item -> item.getGsKey(collect)));
                        for (BudgetAvailableTs availableTs : entry.getValue()) {
                            if (availableTs.getBudgetDimensionsAllocation() == null) {
                                availableTs.setActualGs(BigDecimal.ZERO);
                                availableTs.setActualTs(BigDecimal.ZERO);
                                log.error(availableTs.getAllocationDimensionId() + ":数据维度为空");
                                continue;
                            }
                            String hierarchyCode = availableTs.getBudgetDimensionsAllocation().getHierarchyCode();
                            // Sell-in recorded at any descendant hierarchy, or at the row's own
                            // hierarchy, counts toward the row's actual GS.
                            List<String> hierarchyChild = getHierarchyChild(Arrays.asList(hierarchyCode), new ArrayList<>(), hierarchyVOList);
                            hierarchyChild.add(hierarchyCode);
                            List<String> gsKeyList = availableTs.getGsKey(collect, hierarchyChild);
                            // Adds the amounts of every sell-in group whose key is one of the
                            // row's candidate keys; with no match, the sum is zero.
                            BigDecimal gs = execResultSellInMap.entrySet().stream().filter(item -> CollUtil.contains(gsKeyList, item.getKey())).flatMap(item -> item.getValue().stream().map(ExecResultSellInVO::getAmount)).reduce(BigDecimal.ZERO, BigDecimal::add);
                            availableTs.setActualGs(gs);
                            if (availableTs.getRatio() != null) {
                                // Actual TS is ratio percent of GS, rounded to 2 decimals
                                // HALF_DOWN. Ratio 12.5 on GS 1000.00 gives 125.00; ratio 3 on
                                // 10.05 gives 0.3015, rounded to 0.30. A missing ratio gives zero.
                                availableTs.setActualTs(availableTs.getRatio().multiply(gs).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_DOWN));
                            } else {
                                availableTs.setActualTs(BigDecimal.ZERO);
                            }
                            // The record's month comes from the row's allocation time parsed as an
                            // int.
                            budgetForecastActualGsList.add(new BudgetForecastActualGs(3, availableTs.getAllocationDimensionId(), Integer.parseInt(availableTs.getAllocationTime()), gs));
                        }
                    } else {
                        // 无匹配的GS维度时实际值置零
                        for (BudgetAvailableTs availableTs : entry.getValue()) {
                            availableTs.setActualGs(BigDecimal.ZERO);
                            availableTs.setActualTs(BigDecimal.ZERO);
                        }
                    }

                }
                // Runs only after every row has its actual TS, because each parent row subtracts
                // its descendants' actual TS.
                updateTrueUpTs(budgetAvailableTs, hierarchyVOList);
                for (BudgetForecastActualGs budgetForecastActualGs : budgetForecastActualGsList) {
                    budgetForecastActualGs.setBusinessZoneId(buId);
                    budgetForecastActualGs.setOperationUser(getTokenUser());
                }
                // Actual GS records are saved in batches of at most 2000 rows, then every filtered
                // available-TS row is updated by id.
                ListUtil.split(budgetForecastActualGsList, 2000).forEach(list -> budgetForecastActualGsMapper.batchSave(list));
                budgetAvailableTsService.updateBatchById(budgetAvailableTs);

            }

        }

    }

    /**
     * 刷新trueUp TS及可用TS（扣除子级的实际TS）
     *
     * @param budgetAvailableTsList 可用TS元素表
     * @param hierarchyVOList       全量的HierarchyCode
     */
    private List<BudgetAvailableTs> updateTrueUpTs(List<BudgetAvailableTs> budgetAvailableTsList, List<HierarchyVO> hierarchyVOList) {
        Map<String, List<BudgetAvailableTs>> budgetAvailableTsMap = budgetAvailableTsList.stream().collect(Collectors.groupingBy(BudgetAvailableTs::getAllocationKeyWithOutHierarchyCode));
        for (Map.Entry<String, List<BudgetAvailableTs>> entry : budgetAvailableTsMap.entrySet()) {
            // 仅处理比例大于0的数据
            for (BudgetAvailableTs budgetAvailableTs : entry.getValue()) {
                if (budgetAvailableTs.getRatio() != null && budgetAvailableTs.getRatio().compareTo(BigDecimal.ZERO) > 0) {
                    String hierarchyCode = budgetAvailableTs.getBudgetDimensionsAllocation().getHierarchyCode();
                    // 找到所有子级
                    List<String> hierarchyChild = getHierarchyChild(Arrays.asList(hierarchyCode), new ArrayList<>(), hierarchyVOList);
                    BigDecimal totalActualTs = BigDecimal.ZERO;
                    if (CollUtil.isNotEmpty(hierarchyChild)) {
                        // Only the actualTs of children is read, so updating availableTs on other
                        // rows in this loop does not change the sums.
                        totalActualTs = entry.getValue().stream().filter(item -> hierarchyChild.contains(item.getBudgetDimensionsAllocation().getHierarchyCode()))
                                .map(BudgetAvailableTs::getActualTs)
                                .reduce(BigDecimal.ZERO, BigDecimal::add);
                    }
                    // True-up must be computed before availableTs is overwritten, because it uses
                    // the previous value. With actual 100, children 30 and previous available 50,
                    // true-up is 20 and the new available is 70.
                    BigDecimal trueUpTs = budgetAvailableTs.getActualTs().subtract(totalActualTs).subtract(budgetAvailableTs.getAvailableTs());
                    budgetAvailableTs.setTrueUpTs(trueUpTs);
                    budgetAvailableTs.setAvailableTs(budgetAvailableTs.getActualTs().subtract(totalActualTs));
                }
            }
        }
        // Mutates the rows in place; the returned list is the same list that was passed in.
        return budgetAvailableTsList;
    }

    /**
     * 获取gs维度：模板与bo精确匹配的优先，其次该模板下bo为all的，最后模板与bo均为all的；
     * 前两种情况只取最近一年的设置
     */
    private List<DimensionSettingVO> getMatchedAndIsGsDimension(String budgetTemplateCode, String boCode, List<DimensionSettingVO> dimensionSettingList) {
        boolean anyMatch = dimensionSettingList.stream().anyMatch(item -> StringUtils.equals(budgetTemplateCode, item.getBudgetTemplate()) && StringUtils.equals(boCode, item.getBudgetOwnerCode()));
        if (anyMatch) {
            Map<String, List<DimensionSettingVO>> collect = dimensionSettingList.stream().filter(item -> item.getIsGsDimension() && StringUtils.equals(budgetTemplateCode, item.getBudgetTemplate()) && StringUtils.equals(boCode, item.getBudgetOwnerCode())).collect(Collectors.groupingBy(DimensionSettingVO::getSettingYear));
            if (CollUtil.isNotEmpty(collect)) {
                // The latest setting year is the greatest string, so "2024" wins over "2023". Only
                // that year's settings are returned.
                String max = CollUtil.max(collect.keySet());
                return collect.get(max);
            }
        }
        boolean anyMatch1 = dimensionSettingList.stream().anyMatch(item -> StringUtils.equals(budgetTemplateCode, item.getBudgetTemplate()) && StringUtils.equals("all", item.getBudgetOwnerCode()));
        if (anyMatch1) {
            Map<String, List<DimensionSettingVO>> collect = dimensionSettingList.stream().filter(item -> item.getIsGsDimension() && StringUtils.equals(budgetTemplateCode, item.getBudgetTemplate()) && StringUtils.equals("all", item.getBudgetOwnerCode())).collect(Collectors.groupingBy(DimensionSettingVO::getSettingYear));
            if (CollUtil.isNotEmpty(collect)) {
                String max = CollUtil.max(collect.keySet());
                return collect.get(max);
            }
        }
        // The last level applies no year filter. It may return an empty list, which makes the
        // caller zero the actual values.
        return dimensionSettingList.stream().filter(item -> item.getIsGsDimension() && StringUtils.equals("all", item.getBudgetTemplate()) && StringUtils.equals("all", item.getBudgetOwnerCode())).collect(Collectors.toList());
    }

    /**
     * 递归获取所有的子级（包括孙级）
     */
    private List<String> getHierarchyChild(List<String> parentCodes, List<String> child, List<HierarchyVO> hierarchyList) {
        List<String> collect = hierarchyList.stream().filter(item -> parentCodes.contains(item.getParentCode()))
                .map(HierarchyVO::getHierarchyCode).collect(Collectors.toList());
        if (CollUtil.isNotEmpty(collect)) {
            child.addAll(collect);
            return getHierarchyChild(collect, child, hierarchyList);
        }
        return child;
    }

}

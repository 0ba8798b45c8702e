package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import com.renrelin.excel.config.Constants;
import com.renrelin.excel.data.HeaderObj;
import com.renrelin.excel.data.SheetData;
import com.renrelin.excel.data.WorkBookData;
import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.common.client.ExcelClient;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.domain.activity.excel.data.ProjectSplitImportData;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectImportSheetEnum;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 项目批量导入Service实现类
 */
@Slf4j
@Service
public class ProjectBatchImportServiceImpl implements TokenService {

    @Resource
    private SysClient sysClient;

    @Resource
    private ExcelClient excelClient;

    @Resource
    private MaterialSeriesClient materialSeriesClient;

    // excel_template_config 项目拆分 表数据code
    public static String PROJECT_SPLIT = "project_split";
    public static String PROJECT_SPLIT_SHEET_NAME = "拆分信息";

    @Value("${excel-password.budgetImport:PLACEHOLDER_SHEET_PASSWORD}")
    private String protectSheetPassword;

    public void exportSplitTemplate(HttpServletResponse response, ProjectFullDTO dto) {
        long lastTimeMillis = System.currentTimeMillis();
        //步骤1: 查询excelTemplateConfig配置templateCode对应的 数据
        WorkBookData workBookData = Optional.ofNullable(FeignUtil.data(excelClient.selectExcelTemplate(PROJECT_SPLIT))).orElse(null);
        List<HeaderObj> headerObjs = Optional.ofNullable(FeignUtil.data(excelClient.selectExcelHeader(PROJECT_SPLIT_SHEET_NAME))).orElse(null);
        // Stops before any thread is started when the template or its headers are missing; all
        // later steps dereference workBookData and headerObjs without further checks.
        Asserts.fail(ObjectUtil.isEmpty(workBookData) || CollUtil.isEmpty(headerObjs), "模板配置异常,请联系管理员!");
        log.debug("查询拆分模板信息耗时：{}", System.currentTimeMillis() - lastTimeMillis);
        //步骤2: 处理每个sheet页数据
        List<SheetData> sheetDataList = new ArrayList<>();
        try {
            // Counts only headers whose objectField resolves to a ProjectImportSheetEnum; this
            // must match the number of countDown calls made by toDealSheetData, or the await below
            // never returns.
            long taskNum = headerObjs.stream().map(headerObj -> ProjectImportSheetEnum.getSheetData(headerObj.getObjectField())).filter(ObjectUtil::isNotEmpty).count();
            CountDownLatch downLatch = new CountDownLatch((int) taskNum);
            //将不同的sheet页数据放入多线程处理
            for (HeaderObj headerObj : headerObjs) {
                ProjectImportSheetEnum sheetData = ProjectImportSheetEnum.getSheetData(headerObj.getObjectField());
                // Passes sheetDataList to the worker tasks, which may add to it from other threads
                // while this loop runs; the split sheet is added only after the await.
                toDealSheetData(null, headerObj, sheetData, sheetDataList, null, downLatch);
            }
            // Blocks until every counted sheet task has counted down; the latch size comes only
            // from headers whose objectField maps to a sheet enum, so a task that counts down for
            // a header outside that count, or never counts down, leaves this wait wrong or stuck.
            downLatch.await();
            log.debug("多线程处理拆分数据源sheet页耗时：{}", System.currentTimeMillis() - lastTimeMillis);
            //步骤3: 填充（拆分）数据，写入excel,导出
            SheetData applySheetData = new SheetData();
            applySheetData.setHeaders(headerObjs);
            applySheetData.setSheetName(PROJECT_SPLIT_SHEET_NAME);
            // Leaves 2000 blank rows below the prefilled data so users can add split rows in the
            // protected sheet.
            applySheetData.setPrefillRowCount(2000);
            applySheetData.setProtectSheetPassword(protectSheetPassword);
            List<ProjectSplitImportData> contents = new ArrayList<>();
            // 组装拆分数据
            Map<String, ExpenseVO> expenseCodeName = getExpenseVO(List.of()).stream()
                    .collect(Collectors.toMap(ExpenseVO::getExpenseCode, Function.identity(), (l, r) -> l));
            // Duplicate scope codes keep the first entry; values read as code, separator, name,
            // and are looked up by the item's tag type, falling back to the project's.
            Map<String, String> materialScopeTab = FeignUtil.data(materialSeriesClient.selectMaterialScopeTab())
                    .stream().collect(Collectors.toMap(CommonVO::getCode, commonVO -> commonVO.getCode() + Constants.CODE_NAME_SEPARATOR + commonVO.getName(), (l, r) -> l));
            // 是否含税
            String isHaveTax = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            List<ProjectItemDTO> itemList = dto.getItemDto();
            String projectMaterialTagType = dto.getProjectInfo().getMaterialTagType();
            // 根据项目的物料范围类型计算物料范围（SKU、MT、产品线品牌、物料系列）
            String materialRange = this.getMaterialRange(projectMaterialTagType,
                    dto.getProjectInfo().getMaterialTag(), dto.getProjectInfo().getMaterialRange(), dto.getProjectInfo().getMaterialSeriesRange(), null);
            // Selected items with no split data get one summary row with month and amount left
            // empty; selected items with splits and unselected items both go through
            // getSplitContent.
            for (ProjectItemDTO itemDTO : itemList) {
                // 选中批量拆分的行项目
                if (Boolean.TRUE.equals(itemDTO.getBatchSplitChoose())) {
                    var itemSplitVo = itemDTO.getItemSplitVo();
                    // 拆分数据为空，自己总计一行
                    if (CollUtil.isEmpty(itemSplitVo)) {
                        ProjectSplitImportData splitImportData = new ProjectSplitImportData();
                        // Reassigns the shared materialRange, passing the current value as the
                        // fallback, so an item without its own range inherits the range left by
                        // the previous empty-split item, not necessarily the project range.
                        materialRange = this.getMaterialRange(itemDTO.getMaterialTagType(),
                                itemDTO.getMaterialTag(), itemDTO.getMaterialRange(), itemDTO.getMaterialSeriesRange(), materialRange);
                        // 行项目序号
                        splitImportData.setDetailIndex(itemDTO.getDetailIndex());
                        // 开始时间 & 结束时间
                        splitImportData.setProjectStartDate(itemDTO.getStartDate().format(formatter));
                        // Start and end dates must be non-null here; a null date also ends up in
                        // the catch block.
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
                        contents.add(splitImportData);
                        continue;
                    }
                    // 拆分数据
                    getSplitContent(itemDTO, itemSplitVo, formatter, expenseCodeName, materialScopeTab, isHaveTax, contents);
                    continue;
                }
                // 未选中批量拆分的行项目
                getSplitContent(itemDTO, itemDTO.getItemSplitVo(), formatter, expenseCodeName, materialScopeTab, isHaveTax, contents);
            }
            applySheetData.setContents(contents);
            // Added after the latch wait, so the split sheet is the last one appended; the sort
            // below then reorders all sheets by the enum's sort id.
            sheetDataList.add(applySheetData);
            //若按照枚举顺序排序 -- sheet页排序
            workBookData.setSheetDataList(sheetDataList.stream()
                    .sorted(Comparator.comparing(sheetData -> ProjectImportSheetEnum.getSortId(sheetData.getSheetName()))) // 根据ID排序
                    .collect(Collectors.toList()));
            //步骤4: 导出
            EasyExcelExportUtils.responseHandle(workBookData.getFileName(), response);
            // Writes directly to the response stream, so the response headers must be set by the
            // previous call first.
            workBookData.createExcelWriter(response.getOutputStream());
            log.debug("写入拆分sheet页耗时：{}", System.currentTimeMillis() - lastTimeMillis);
        } catch (Exception e) {
            log.error("生成拆分批量导入模板异常: ", e);
            // Any failure, including interruption of the latch wait, is logged with its stack
            // trace and rethrown as an assertion failure carrying the message.
            Asserts.fail(I18nUtil.getMessage("生成拆分批量导入模板异常: " + e.getMessage()));
        }
    }

}

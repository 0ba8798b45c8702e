/*
 * Serves the budget viewing screens: paged allocation and control usage reports, their Excel
 * exports, a snapshot backup of control data, a version picker, and the available-amount history
 * and process views. Report queries go through BudgetDimensionService. Allocation reports scale
 * the page size by the month count from getMonth. Both report exports pass their results through
 * toDealMonth, then exportBudgetReport builds a header from the month list and the SHEET_TS table
 * headers and writes one row per record. A backup saves a BudgetVersion and then snapshot rows
 * tagged with its version code, all in one transaction; the history and process calls delegate to
 * BudgetAvailableTsService.
 */
package com.renrelin.sip.tpm.budget.application.Impl;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.budget.application.BudgetViewApiService;
import com.renrelin.sip.tpm.budget.constants.BudgetConstant;
import com.renrelin.sip.tpm.budget.domain.available.service.BudgetAvailableTsService;
import com.renrelin.sip.tpm.budget.domain.budgetTable.entity.BudgetTableHeader;
import com.renrelin.sip.tpm.budget.domain.budgetTable.service.BudgetTableHeaderService;
import com.renrelin.sip.tpm.budget.domain.dimension.handler.DimensionHandlerStrategy;
import com.renrelin.sip.tpm.budget.domain.dimension.service.BudgetDimensionService;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingDimensionsServiceImpl;
import com.renrelin.sip.tpm.budget.domain.version.entity.BudgetSnapshotData;
import com.renrelin.sip.tpm.budget.domain.version.entity.BudgetVersion;
import com.renrelin.sip.tpm.budget.domain.version.service.BudgetSnapshotDataService;
import com.renrelin.sip.tpm.budget.domain.version.service.BudgetVersionService;
import com.renrelin.sip.tpm.budget.dto.AvailableTsHisDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionListDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetReportDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetBusinessCodeEnum;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsHisInfoVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsHisVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsProcessVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsVO;
import com.renrelin.sip.tpm.budget.vo.BudgetReportTsVO;
import com.renrelin.sip.tpm.budget.vo.BudgetReportVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSelectorVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
public class BudgetViewApiServiceImpl extends BaseApplicationService implements BudgetViewApiService {

    @Resource
    private BudgetVersionService budgetVersionService;
    /**
     * Only its "time" strategy is used, by getMonth, to list the months of a budget year.
     */
    @Resource
    private DimensionHandlerStrategy dimensionHandlerStrategy;
    @Resource
    private BudgetDimensionService budgetDimensionService;
    @Resource
    private BudgetSnapshotDataService budgetSnapshotDataService;
    /**
     * Supplies the SHEET_TS header list, which decides both the dimension columns and the matching
     * row cells in exportBudgetReport.
     */
    @Resource
    private BudgetTableHeaderService tableHeaderService;
    @Resource
    private BudgetAvailableTsService budgetAvailableTsService;
    /**
     * Supplies the dimension codes enabled for a year, template and business zone; the process
     * export uses them to pick both header columns and row cells.
     */
    @Resource
    private BudgetSettingDimensionsServiceImpl settingAllocationDimensionService;

    @Override
    public PageResult<BudgetReportVO> allocationPage(BudgetReportDTO budgetReportDTO) {
        // The month list is fetched before the query because its size sets the page size and its
        // codes are needed afterwards by toDealMonth.
        List<BudgetDimensionListDTO> monthList = getMonth(budgetReportDTO.getBudgetYear());
        // A non-positive page size is passed through unchanged. Otherwise the requested size is
        // kept in realPageSize and the query size is multiplied by the month count: a size of 10
        // with 12 months gives 120. An empty month list would make the query size 0.
        if (budgetReportDTO.getPageSize() > 0) {
            budgetReportDTO.setRealPageSize(budgetReportDTO.getPageSize());
            budgetReportDTO.setPageSize(budgetReportDTO.getPageSize() * monthList.size());
        }
        PageResult<BudgetReportVO> pageResult = budgetDimensionService.selectAllocationReportPage(budgetReportDTO);
        toDealMonth(pageResult, monthList);
        return pageResult;
    }

    @Override
    public PageResult<BudgetReportVO> controlPage(BudgetReportDTO budgetReportDTO) {
        // Unlike allocationPage, the request goes to the query as given, with no page-size scaling
        // and no month filling.
        PageResult<BudgetReportVO> pageResult = budgetDimensionService.selectControlReportPage(budgetReportDTO);
        return pageResult;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean controlBackUp(String budgetYear) {
        // getTokenUser comes from BaseApplicationService and is read once so that every snapshot
        // row records the same operator.
        TokenUser tokenUser = getTokenUser();
        // The version is saved first because its generated version code is needed to tag every
        // snapshot row below.
        BudgetVersion budgetVersion = budgetVersionService
                .saveBudgetVersion(BudgetBusinessCodeEnum.BUDGET_BACK_UP, new BudgetVersion(budgetYear), "");
        List<BudgetAvailableTsVO> availableTsVOList = budgetDimensionService.selectControlTsList(budgetYear);
        // The check runs after the version insert. Because the method rolls back for any
        // Exception, a failed check also undoes that version row, so no empty backup version
        // remains.
        Asserts.fail(CollUtil.isEmpty(availableTsVOList), I18nUtil.getMessage("无封版数据"));
        List<BudgetSnapshotData> list = new ArrayList<>();
        BudgetSnapshotData data = null;
        for (BudgetAvailableTsVO availableTsVO : availableTsVOList) {
            data = new BudgetSnapshotData();
            // Same-named properties are copied first, so the version code and operator set
            // afterwards take precedence over any copied values.
            BeanUtils.copyProperties(availableTsVO, data);
            data.setVersionCode(budgetVersion.getVersionCode());
            data.setOperationUser(tokenUser, Boolean.TRUE);
            list.add(data);
        }
        // All snapshot rows are written in one saveBatch call inside the same transaction as the
        // version.
        budgetSnapshotDataService.saveBatch(list);
        return Boolean.TRUE;
    }

    @Override
    public List<BudgetSelectorVO> controlVersion() {
        List<BudgetSelectorVO> resultList = new ArrayList<>();
        // The first option always has an empty value, which the selector uses for the current data
        // rather than a saved version.
        resultList.add(new BudgetSelectorVO("最新版本", ""));
        // Every version is listed, not only those of one budget year, with the most recently
        // modified first; each option uses the version code as both label and value.
        List<BudgetVersion> versionList = budgetVersionService.list(Wrappers.<BudgetVersion>lambdaQuery()
                .orderByDesc(BudgetVersion::getLastModifiedTime));
        if (CollectionUtils.isNotEmpty(versionList)) {
            resultList.addAll(versionList.stream()
                    .map(item -> new BudgetSelectorVO(item.getVersionCode(), item.getVersionCode())).collect(Collectors.toList()));
        }
        return resultList;
    }

    @Override
    public void allocationReportExport(BudgetReportDTO budgetReportDTO, HttpServletResponse response) {
        // As in allocationPage, the export scales a positive page size by the month count.
        List<BudgetDimensionListDTO> monthList = getMonth(budgetReportDTO.getBudgetYear());
        // If the page size is 0 or less, it is left alone and the query decides how many rows to
        // return.
        if (budgetReportDTO.getPageSize() > 0) {
            budgetReportDTO.setRealPageSize(budgetReportDTO.getPageSize());
            budgetReportDTO.setPageSize(budgetReportDTO.getPageSize() * monthList.size());
        }
        PageResult<BudgetReportVO> pageResult = budgetDimensionService.selectAllocationReportPage(budgetReportDTO);
        // The check runs before toDealMonth and the export, so an empty result stops here and no
        // file is written.
        Asserts.fail(CollUtil.isEmpty(pageResult.getDatas()), I18nUtil.getMessage("无导出数据"));
        toDealMonth(pageResult, monthList);
        exportBudgetReport("预算使用报告(分配维度)", budgetReportDTO.getBudgetYear(), pageResult.getDatas(), response);
    }

    @Override
    public void controlReportExport(BudgetReportDTO budgetReportDTO, HttpServletResponse response) {
        // The control export, like controlPage, queries with the request's page settings
        // unchanged.
        PageResult<BudgetReportVO> pageResult = budgetDimensionService.selectControlReportPage(budgetReportDTO);
        Asserts.fail(CollUtil.isEmpty(pageResult.getDatas()), I18nUtil.getMessage("无导出数据"));
        List<BudgetDimensionListDTO> monthList = getMonth(budgetReportDTO.getBudgetYear());
        toDealMonth(pageResult, monthList);
        exportBudgetReport("预算使用报告(控制维度)", budgetReportDTO.getBudgetYear(), pageResult.getDatas(), response);
    }

    /**
     * 获取月份数据
     *
     * @param year 预算年
     * @return List<BudgetDimensionListDTO>
     */
    private List<BudgetDimensionListDTO> getMonth(String year) {
        // Asks the time strategy for the year's child nodes at level 3; each node's code is then
        // rewritten in place.
        List<BudgetDimensionListDTO> monthList = dimensionHandlerStrategy.getStrategy("time").getChildDataTreeByCodeAndLevel(year, 3);
        // Turns a month code into a six-digit year-month key: year "1234" with code "7" gives 1234
        // × 100 + 7 = 123407. Both strings must parse as integers, or parseInt throws
        // NumberFormatException.
        monthList.forEach(e -> e.setCode(String.valueOf(Integer.parseInt(year) * 100 + Integer.parseInt(e.getCode()))));
        return monthList;
    }

    /**
     * 月份数据处理
     *
     * @param pageResult 返回数据
     * @param monthList  月份列表
     */
    private void toDealMonth(PageResult<BudgetReportVO> pageResult, List<BudgetDimensionListDTO> monthList) {
        // For each report row, any month whose code is missing from importTsMap or occupyTsMap
        // gets a new entry with that code appended to importTsList or occupyTsList. The value of
        // that entry is whatever the map returns for the code; tsList is not touched here.
        for (BudgetReportVO reportVO : pageResult.getDatas()) {
            Map<String, BigDecimal> importTsMap = reportVO.getImportTsMap();
            Map<String, BigDecimal> occupyTsMap = reportVO.getOccupyTsMap();
            for (BudgetDimensionListDTO month : monthList) {
                if (!importTsMap.containsKey(month.getCode())) {
                    reportVO.getImportTsList().add(new BudgetReportTsVO(month.getCode(), importTsMap.get(month.getCode())));
                }
                if (!occupyTsMap.containsKey(month.getCode())) {
                    reportVO.getOccupyTsList().add(new BudgetReportTsVO(month.getCode(), occupyTsMap.get(month.getCode())));
                }
            }
        }
    }

    /**
     * 获取表头
     *
     * @param monthList             月份列表
     * @param budgetTableHeaderList 表头
     */
    private List<List<String>> getHeadList(List<BudgetDimensionListDTO> monthList, List<BudgetTableHeader> budgetTableHeaderList) {
        List<List<String>> headers = new ArrayList<>();
        // Codes "month" and "ts" get no column of their own because the month and amount columns
        // come from the three month blocks below.
        List<String> noGenerateExcelHeader = List.of("month", "ts");
        // Each inner list describes one column: the first string is the upper header row and the
        // second the lower one. Fixed columns repeat one name in both rows.
        headers.add(List.of("版本", "版本"));
        headers.add(List.of("预算模板", "预算模板"));
        if (CollUtil.isNotEmpty(budgetTableHeaderList)) {
            budgetTableHeaderList.forEach(item -> {
                if (!noGenerateExcelHeader.contains(item.getCode())) {
                    headers.add(List.of(item.getName(), item.getName()));
                }
            });
        }
        // Three blocks follow, one column per month in monthList order: allocated, occupied, and
        // remaining. exportBudgetReport fills them from importTsList, occupyTsList and tsList in
        // the same order.
        for (BudgetDimensionListDTO dto : monthList) {
            headers.add(List.of("预算分配", dto.getLabel()));
        }
        for (BudgetDimensionListDTO dto : monthList) {
            headers.add(List.of("已占用预算", dto.getLabel()));
        }
        for (BudgetDimensionListDTO dto : monthList) {
            headers.add(List.of("预算结余", dto.getLabel()));
        }
        return headers;
    }

    /**
     * 导出预算使用报告
     *
     * @param records  数据
     * @param response 响应
     */
    private void exportBudgetReport(String fileName, String year, List<BudgetReportVO> records, HttpServletResponse response) {
        // The month list and table headers are fetched here again, so the header is built from the
        // same data the rows are matched against.
        List<BudgetDimensionListDTO> monthList = getMonth(year);
        List<BudgetTableHeader> budgetTableHeaderList = tableHeaderService.getBudgetTableHeaderList(BudgetConstant.SHEET_TS);
        List<List<String>> headList = getHeadList(monthList, budgetTableHeaderList);
        List<List<Object>> rowList = new ArrayList<>();
        // Cells are appended in exactly the header order: version, template, the dimension fields,
        // then the three month blocks.
        for (BudgetReportVO vo : records) {
            List<Object> objList = new ArrayList<>();
            objList.add(vo.getVersion());
            objList.add(vo.getBudgetTemplateName());
            if (CollUtil.isNotEmpty(budgetTableHeaderList)) {
                for (BudgetTableHeader header : budgetTableHeaderList) {
                    // Each header code that getHeadList turns into a column needs a case here. A
                    // code that adds no cell would shift every later cell of the row one column to
                    // the left.
                    switch (header.getCode()) {
                        case "budgetOwner" -> objList.add(vo.getBoName());
                        case "hierarchy" -> objList.add(vo.getHierarchyName());
                        case "soldTo" -> objList.add(vo.getDistributorName());
                        case "accountGroup" -> objList.add(vo.getAccountGroupName());
                        case "supplyType" -> objList.add(vo.getSupplyTypeName());
                        case "channel" -> objList.add(vo.getChannelName());
                        case "materialSeries" -> objList.add(vo.getSeriesName());
                        case "sku" -> objList.add(vo.getSkuName());
                        case "newProduct" -> objList.add(vo.getNewProductName());
                        case "budgetType" -> objList.add(vo.getBudgetTypeName());
                        case "expenseType" -> objList.add(vo.getExpenseTypeName());
                        case "projectTheme" -> objList.add(vo.getProjectThemeName());
                        // "month", "ts" and any unlisted code add no cell.
                        default -> {
                        }
                    }
                }
            }
            // Each call appends one cell per list entry. The row lines up with the header only
            // when each list holds one entry per month in monthList.
            toDealMonthAndTs(vo.getImportTsList(), objList);
            toDealMonthAndTs(vo.getOccupyTsList(), objList);
            toDealMonthAndTs(vo.getTsList(), objList);
            rowList.add(objList);
        }
        EasyExcelExportUtils.export(fileName, headList, rowList, response);
    }

    /**
     * 导出数据,按月份排序后将预算金额拆成列
     *
     * @param reportTsList 月份金额列表
     * @param rowList      行数据
     */
    private void toDealMonthAndTs(List<BudgetReportTsVO> reportTsList, List<Object> rowList) {
        // Sorting builds a new list, so the report object's own list keeps its order. Amounts come
        // out in ascending allocation time, which must match the month order of the header blocks.
        // A null allocation time makes Comparator.comparing throw.
        reportTsList = reportTsList.stream().sorted(Comparator.comparing(BudgetReportTsVO::getAllocationTime)).collect(Collectors.toList());
        for (BudgetReportTsVO budgetReportTsVO : reportTsList) {
            rowList.add(budgetReportTsVO.getTs());
        }
    }

    /**
     * This method and the three after it pass the request straight to BudgetAvailableTsService and
     * return its result unchanged.
     */
    @Override
    public PageResult<BudgetAvailableTsHisVO> availableTsHisList(AvailableTsHisDTO dto) {
        return budgetAvailableTsService.availableTsHisList(dto);
    }

    @Override
    public BudgetAvailableTsHisVO availableTsHisTotalAmount(AvailableTsHisDTO dto) {
        return budgetAvailableTsService.availableTsHisTotalAmount(dto);
    }

    @Override
    public List<BudgetAvailableTsHisInfoVO> availableTsHisInfo(Long allocationDimensionId) {
        return budgetAvailableTsService.availableTsHisInfo(allocationDimensionId);
    }

    @Override
    public PageResult<BudgetAvailableTsProcessVO> availableTsProcessList(AvailableTsHisDTO dto) {
        return budgetAvailableTsService.availableTsProcessList(dto);
    }

    @Override
    public void availableTsProcessListExport(AvailableTsHisDTO dto, HttpServletResponse response) {
        // Uses the same query as availableTsProcessList, so the export contains whatever rows that
        // query returns for the given request.
        List<BudgetAvailableTsProcessVO> datas = budgetAvailableTsService.availableTsProcessList(dto).getDatas();
        // Only the year, template and business zone narrow the dimension lookup; the two null
        // arguments leave the other filters unset.
        List<String> dimensionList = settingAllocationDimensionService.settingDimension(dto.getYear(), dto.getBudgetTemplate(),
                null, null, dto.getBusinessZoneId());
        // The header has two levels: a group for the source side of an adjustment, transfer or
        // supplement, then a group for the receiving side, each containing its own template,
        // month, owner and organization columns.
        List<List<String>> headList = new ArrayList<>();
        headList.add(Arrays.asList("操作类型", "操作类型"));
        headList.add(Arrays.asList("业务单元", "业务单元"));
        headList.add(Arrays.asList("预算年", "预算年"));
        headList.add(Arrays.asList("预算调整/预算调出/预算外增补组织信息", "预算模板"));
        headList.add(Arrays.asList("预算调整/预算调出/预算外增补组织信息", "月份"));
        headList.add(Arrays.asList("预算调整/预算调出/预算外增补组织信息", "Budget Owner"));
        headList.add(Arrays.asList("预算调整/预算调出/预算外增补组织信息", "组织架构"));
        // Optional dimension columns follow a fixed order, not the order of dimensionList. Each
        // appears only when its code is enabled.
        if (dimensionList.contains("soldTo")) {
            headList.add(Arrays.asList("预算调整/预算调出/预算外增补组织信息", "经销商"));
        }
        if (dimensionList.contains("accountGroup")) {
            headList.add(Arrays.asList("预算调整/预算调出/预算外增补组织信息", "KA系统"));
        }
        if (dimensionList.contains("supplyType")) {
            headList.add(Arrays.asList("预算调整/预算调出/预算外增补组织信息", "供货类型"));
        }
        if (dimensionList.contains("channel")) {
            headList.add(Arrays.asList("预算调整/预算调出/预算外增补组织信息", "渠道"));
        }
        if (dimensionList.contains("materialSeries")) {
            headList.add(Arrays.asList("预算调整/预算调出/预算外增补组织信息", "产品系列"));
        }
        if (dimensionList.contains("sku")) {
            headList.add(Arrays.asList("预算调整/预算调出/预算外增补组织信息", "SKU"));
        }
        if (dimensionList.contains("newProduct")) {
            headList.add(Arrays.asList("预算调整/预算调出/预算外增补组织信息", "是否新品"));
        }
        if (dimensionList.contains("budgetType")) {
            headList.add(Arrays.asList("预算调整/预算调出/预算外增补组织信息", "预算科目"));
        }
        if (dimensionList.contains("expenseType")) {
            headList.add(Arrays.asList("预算调整/预算调出/预算外增补组织信息", "费用科目"));
        }
        if (dimensionList.contains("projectTheme")) {
            headList.add(Arrays.asList("预算调整/预算调出/预算外增补组织信息", "项目主题"));
        }
        // The amount column closes the source group; the receiving group below repeats the same
        // dimension columns but has no amount.
        headList.add(Arrays.asList("预算调整/预算调出/预算外增补组织信息", "调整/调拨/增补金额(元)"));
        headList.add(Arrays.asList("预算调入组织信息", "预算模板"));
        headList.add(Arrays.asList("预算调入组织信息", "月份"));
        headList.add(Arrays.asList("预算调入组织信息", "Budget Owner"));
        headList.add(Arrays.asList("预算调入组织信息", "组织架构"));
        if (dimensionList.contains("soldTo")) {
            headList.add(Arrays.asList("预算调入组织信息", "经销商"));
        }
        if (dimensionList.contains("accountGroup")) {
            headList.add(Arrays.asList("预算调入组织信息", "KA系统"));
        }
        if (dimensionList.contains("supplyType")) {
            headList.add(Arrays.asList("预算调入组织信息", "供货类型"));
        }
        if (dimensionList.contains("channel")) {
            headList.add(Arrays.asList("预算调入组织信息", "渠道"));
        }
        if (dimensionList.contains("materialSeries")) {
            headList.add(Arrays.asList("预算调入组织信息", "产品系列"));
        }
        if (dimensionList.contains("sku")) {
            headList.add(Arrays.asList("预算调入组织信息", "SKU"));
        }
        if (dimensionList.contains("newProduct")) {
            headList.add(Arrays.asList("预算调入组织信息", "是否新品"));
        }
        if (dimensionList.contains("budgetType")) {
            headList.add(Arrays.asList("预算调入组织信息", "预算科目"));
        }
        if (dimensionList.contains("expenseType")) {
            headList.add(Arrays.asList("预算调入组织信息", "费用科目"));
        }
        if (dimensionList.contains("projectTheme")) {
            headList.add(Arrays.asList("预算调入组织信息", "项目主题"));
        }
        // Status, remark, applicant and application time close every row, whatever dimensions are
        // enabled.
        headList.add(Arrays.asList("状态", "状态"));
        headList.add(Arrays.asList("备注", "备注"));
        headList.add(Arrays.asList("申请人", "申请人"));
        headList.add(Arrays.asList("申请时间", "申请时间"));
        // Each row is built by getRow with the same dimensionList, so its optional cells can
        // follow the same enabled dimensions as the header columns above.
        List<List<Object>> rowList = datas.stream().map(item -> item.getRow(dimensionList)).collect(Collectors.toList());
        EasyExcelExportUtils.export("预算调整过程", headList, rowList, response);
    }
}

/*
 * Builds the rolling forecast Excel export and the option lists behind its filters. export checks
 * the organisation code and has excelInit resolve the organisation, channel and material series
 * dimensions. excelInit loads GS and TS figures for the chosen year, and export fills a workbook
 * template with them and sends the file to the HTTP response. excelInit makes one block per
 * top-level budget type: initGs builds the shared GS section, initRowTs one row per child type,
 * and initTotalMix the block total. year, hierarchy and dimension supply the selectable values,
 * with hierarchy limited to organisations the current user holds.
 */
package com.renrelin.sip.tpm.budget.application.Impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.BudgetQueryDTO;
import com.renrelin.sip.dataCenter.dto.ChannelQueryDTO;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.vo.BudgetTypeVO;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.CommonTree;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.budget.application.BudgetRefundApiService;
import com.renrelin.sip.tpm.budget.domain.refund.entity.Dimension;
import com.renrelin.sip.tpm.budget.domain.refund.entity.RefundBudgetGs;
import com.renrelin.sip.tpm.budget.domain.refund.entity.RefundBudgetOccupyTs;
import com.renrelin.sip.tpm.budget.domain.refund.entity.RefundBudgetTs;
import com.renrelin.sip.tpm.budget.domain.refund.jxls.DataModel;
import com.renrelin.sip.tpm.budget.domain.refund.jxls.ExcelUtil;
import com.renrelin.sip.tpm.budget.domain.refund.jxls.GsData;
import com.renrelin.sip.tpm.budget.domain.refund.jxls.RowBaseData;
import com.renrelin.sip.tpm.budget.domain.refund.jxls.RowData;
import com.renrelin.sip.tpm.budget.domain.refund.jxls.TotalMixData;
import com.renrelin.sip.tpm.budget.domain.refund.service.DimensionService;
import com.renrelin.sip.tpm.budget.domain.refund.service.RefundService;
import com.renrelin.sip.tpm.budget.dto.BudgetRefundExportDTO;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.FileUtils;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class BudgetRefundApiServiceImpl extends BaseApplicationService implements BudgetRefundApiService {

    /**
     * refundService supplies all GS, TS, year and control type data, while the three data center
     * clients and sysClient supply filter options and the user's organisations.
     */
    @Resource
    private RefundService refundService;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    @Resource
    private SysClient sysClient;
    @Resource
    private DimensionService dimensionService;
    /**
     * Download target used by export; FileUtils.downloads writes the finished workbook to it once
     * the local file is complete.
     */
    @Resource
    private HttpServletResponse response;

    @Override
    public void export(BudgetRefundExportDTO dto) {
        // Checked before the try block, so this message reaches the caller as is instead of being
        // replaced by the generic export error below.
        if (ObjectUtil.isEmpty(dto.getHierarchyCode())) {
            throw new BusinessException("-200", "请选择组织");
        }
        try {
            LocalDate localDate = LocalDate.now();
            // Each export writes to its own random folder, so exports on the same day do not share
            // a path; the file name keeps only the date.
            String folder = "/rollingForecast/" + UUID.randomUUID() + "/";
            String fileName = FileUtils.PATH + folder + "rollingForecast" + localDate + ".xlsx";
            // Creates the folder tree for the random path before the stream is opened; without it
            // FileOutputStream fails because the directory does not exist.
            if (!new File(fileName).getParentFile().exists()) {
                new File(fileName).getParentFile().mkdirs();
            }
            FileOutputStream os = new FileOutputStream(fileName);
            InputStream is = this.getClass().getClassLoader().getResourceAsStream("templates/rollingForecast.xlsx");
            Map<String, Object> model = this.excelInit(dto);
            ExcelUtil.exportExcel(is, os, model);
            // The output stream must be closed before the download starts so that the whole
            // workbook is on disk when it is read back.
            os.close();
            // Gets the folder relative to FileUtils.PATH plus the same dated file name that was
            // written above, so the two names must stay in step.
            FileUtils.downloads(folder, "rollingForecast" + localDate + ".xlsx", response);
        } catch (Exception e) {
            // Any failure while building, writing or sending the file is printed and rethrown as
            // one generic business error, without the original exception attached.
            e.printStackTrace();
            throw new BusinessException("-200", "导出错误");
        }
    }

    /**
     * Returns a map with one entry, data, holding one DataModel per exported top-level budget
     * type; every DataModel points at the same GsData instance, so the GS figures repeat in each
     * block.
     */
    private Map<String, Object> excelInit(BudgetRefundExportDTO dto) {
        List<DataModel> list = new ArrayList<>();
        // Each dimension yields a display name and a code list; the three code lists go to every
        // refundService query below, so GS and TS figures are filtered the same way.
        Dimension hierarchyDimension = dimensionService.initHierarchy(dto.getHierarchyCode());
        Dimension channelDimension = dimensionService.initChannel(dto.getChannelCode());
        Dimension materialSeriesDimension = dimensionService.initMaterialSeries(dto.getMaterialSeriesCode());
        // The group label is the parent name of the chosen organisation and the customer group
        // label is its own name.
        String group = hierarchyDimension.getParentName();
        String customerGroup = hierarchyDimension.getName();
        String materialSeries = materialSeriesDimension.getName();
        String channel = channelDimension.getName();
        //获取导入GS
        List<RefundBudgetGs> importGsList = refundService.getImportGsList(dto.getYear(), materialSeriesDimension.getCodeList(), channelDimension.getCodeList(), hierarchyDimension.getCodeList());
        //获取预测实际GS
        List<RefundBudgetGs> budgetGsList = refundService.getForecastActualGsList(dto.getYear(), materialSeriesDimension.getCodeList(), channelDimension.getCodeList(), hierarchyDimension.getCodeList());
        //GS
        GsData gsData = initGs(importGsList, budgetGsList);
        gsData.setGroup(group);
        gsData.setCustomerGroup(customerGroup);
        gsData.setMaterialSeries(materialSeries);
        gsData.setChannel(channel);
        //TS信息
        List<RefundBudgetOccupyTs> budgetOccupyTsList = refundService.getBudgetOccupyTsList(dto.getYear(), materialSeriesDimension.getCodeList(), channelDimension.getCodeList(), hierarchyDimension.getCodeList());
        // Grouping by budget type once lets initRowTs take the rows of each child type by key; a
        // null or empty result becomes an empty map, so lookups return null instead of failing.
        Map<String, List<RefundBudgetOccupyTs>> budgetOccupyTsMap = CollUtil.isNotEmpty(budgetOccupyTsList) ? budgetOccupyTsList.stream().collect(Collectors.groupingBy(RefundBudgetOccupyTs::getBudgetType)) : new HashMap<>();
        //预算信息
        List<RefundBudgetTs> budgetTsList = refundService.getTsList(dto.getYear(), materialSeriesDimension.getCodeList(), channelDimension.getCodeList(), hierarchyDimension.getCodeList());
        // Same grouping for the TS budget rows, looked up per child type in initRowTs.
        Map<String, List<RefundBudgetTs>> budgetTsMap = CollUtil.isNotEmpty(budgetTsList) ? budgetTsList.stream().collect(Collectors.groupingBy(RefundBudgetTs::getBudgetType)) : new HashMap<>();
        //按费用类型层级构造Row
        List<BudgetTypeVO> budgetTypeVOList = FeignUtil.data(expenseRelatedClient.getBudgetTypeTree());
        // A blank budget type code means no filter, so every top-level type with child types is
        // exported. This matches the "全部" option returned by budgetType().
        if (ObjectUtil.isNotEmpty(dto.getBudgetTypeCode())) {
            // Only top-level entries of the tree are compared, so a code that is not a top-level
            // code leaves no block in the export.
            budgetTypeVOList = budgetTypeVOList.stream().filter(item -> item.getBudgetTypeCode().equals(dto.getBudgetTypeCode())).collect(Collectors.toList());
        }
        budgetTypeVOList.forEach(item -> {
            // A top-level type without child types has no rows to export or total, so it is left out.
            if (CollUtil.isEmpty(item.getChild())) {
                return;
            }
            DataModel dataModel = new DataModel();
            dataModel.setGsData(gsData);
            List<RowData> rowDataList = new ArrayList<>();
            // Each child type becomes one row, in the order of the child list from the tree.
            item.getChild().forEach(b -> {
                RowData rowData = initRowTs(dto.getYear(), group, customerGroup, materialSeries, channel, b.getBudgetTypeCode(), b.getBudgetTypeName(), budgetOccupyTsMap, budgetTsMap, importGsList);
                rowDataList.add(rowData);
            });
            dataModel.setRowDataList(rowDataList);
            // The total uses the control type of the top-level type, while each row uses its own
            // child type's control type, looked up in initRowTs.
            String totalControlType = refundService.getControlType(dto.getYear(), item.getBudgetTypeCode());
            TotalMixData totalMixData = initTotalMix(rowDataList, item.getBudgetTypeName(), totalControlType);
            dataModel.setTotalMix(totalMixData);
            list.add(dataModel);
        });
        Map<String, Object> model = new HashMap<>();
        // The template reads the list of blocks from this key.
        model.put("data", list);
        return model;
    }


    @Override
    public List<CommonVO> year() {
        // Each year value serves as both code and label of its option.
        return refundService.year().stream().map(item -> new CommonVO(item, item)).collect(Collectors.toList());
    }

    @Override
    public List<CommonTree> hierarchy() {
        //获取用户拥有的组织
        List<String> codeList = sysClient.getDeptCodesFromUserByFuncCodes(Collections.singletonList("305"), getTokenUser().getUserId(), Arrays.asList(0, 1, 2, 3)).getData();
        // A user with no matching organisation gets an empty tree, and the full hierarchy list is
        // never loaded.
        if (CollUtil.isEmpty(codeList)) {
            return new ArrayList<>();
        }
        List<CommonTree> list = FeignUtil.<List<HierarchyVO>>data(customerRelatedClient.getHierarchyAll())
                .stream().map(item -> new CommonTree(item.getHierarchyCode(), item.getHierarchyName(), item.getParentCode(), item.getLevel())).collect(Collectors.toList());
        // Indexes all hierarchy nodes by code; on a duplicate code the first node wins, so toMap
        // does not throw.
        Map<String, CommonTree> map = list.stream().collect(Collectors.toMap(CommonTree::getCode, v -> v, (v1, v2) -> v1));
        List<CommonTree> result = new ArrayList<>();
        // Keeps the user's codes in their given order and drops any code that has no node in the
        // hierarchy list.
        codeList.stream().map(map::get).filter(Objects::nonNull).forEach(result::add);
        // The shallowest and deepest levels among the user's nodes set the roots and leaves; with
        // no nodes left both fall back to 0 and tree returns an empty list.
        Integer min = result.stream().mapToInt(CommonTree::getLevel).min().orElse(0);
        Integer max = result.stream().mapToInt(CommonTree::getLevel).max().orElse(0);
        return tree(min, max, result);
    }

    /**
     * Links nodes using only the given list, so a child is attached only if it is itself among the
     * user's nodes. A node whose parent is absent and that is not at the min level cannot be
     * reached from any root. Example: levels 1, 2 and 3 give min 1 and max 3; level 1 and 2 nodes
     * get children, level 3 nodes stay leaves, and only level 1 nodes are returned.
     */
    private List<CommonTree> tree(Integer min, Integer max, List<CommonTree> hierarchyVOList) {
        // Nodes without a parent code are left out because groupingBy rejects a null key.
        Map<String, List<CommonTree>> map = hierarchyVOList.stream().filter(item -> item.getParentCode() != null).collect(Collectors.groupingBy(CommonTree::getParentCode));
        hierarchyVOList.forEach(hierarchyVO -> {//层级组装.
            if (!Objects.equals(hierarchyVO.getLevel(), max)) {
                // map.get gives null for a node with no listed children, so its children stay null
                // rather than an empty list.
                hierarchyVO.setChildren(map.get(hierarchyVO.getCode()));
            }
        });
        // All returned nodes share the min level, so the stable sort keeps the user's code order
        // and only the level filter decides the result.
        return hierarchyVOList.stream().sorted(Comparator.comparing(CommonTree::getLevel).reversed()).filter(hierarchyVO -> Objects.equals(hierarchyVO.getLevel(), min)).collect(Collectors.toList());
    }

    @Override
    public List<CommonVO> dimension(String type) {
        // An unknown type value gives an empty list rather than an error.
        switch (type) {
            case "budgetType":
                return budgetType();
            case "materialSeries":
                return materialSeries();
            case "channel":
                return channel();
            default:
                return new ArrayList<>();
        }
    }

    private List<CommonVO> budgetType() {
        List<CommonVO> result = new ArrayList<>();
        result.add(new CommonVO("", "全部"));
        BudgetQueryDTO dto = new BudgetQueryDTO();
        // Only level 1 types follow the blank entry, matching export, which filters the top level
        // of the budget type tree.
        dto.setLevel(1);
        List<BudgetTypeVO> budgetTypeVOList = FeignUtil.data(expenseRelatedClient.queryBudgetType(dto));
        result.addAll(budgetTypeVOList.stream().map(item -> new CommonVO(item.getBudgetTypeCode(), item.getBudgetTypeName())).collect(Collectors.toList()));
        return result;
    }

    private List<CommonVO> channel() {
        ChannelQueryDTO dto = new ChannelQueryDTO();
        // Only level 1 channels are offered, labelled with their local name.
        dto.setLevel(1);
        List<ChannelVO> channelVOList = FeignUtil.data(customerRelatedClient.queryChannel(dto));
        return channelVOList.stream().map(item -> new CommonVO(item.getChannelCode(), item.getChannelLocalName())).collect(Collectors.toList());
    }

    private List<CommonVO> materialSeries() {
        SeriesQueryDTO dto = new SeriesQueryDTO();
        // Only level 1 series are offered, labelled with their name.
        dto.setLevel(1);
        List<MaterialSeriesVO> materialSeriesVOList = FeignUtil.data(materialSeriesClient.query(dto));
        return materialSeriesVOList.stream().map(item -> new CommonVO(item.getCode(), item.getName())).collect(Collectors.toList());
    }

    /**
     * Builds the GS section from two sources keyed by month: budgetGsList supplies forecast or
     * actual figures and source labels, and importGsList supplies imported GS. A month with no
     * rows passes null lists to RowBaseData.initGs.
     */
    private GsData initGs(List<RefundBudgetGs> importGsList, List<RefundBudgetGs> budgetGsList) {
        GsData gsData = new GsData();
        Map<Integer, List<RefundBudgetGs>> budgetGsMapByMonth = CollUtil.isNotEmpty(budgetGsList) ? budgetGsList.stream().collect(Collectors.groupingBy(RefundBudgetGs::getMonth)) : new HashMap<>();
        Map<Integer, List<RefundBudgetGs>> importGsMapByMonth = CollUtil.isNotEmpty(importGsList) ? importGsList.stream().collect(Collectors.groupingBy(RefundBudgetGs::getMonth)) : new HashMap<>();
        // The year-to-date cut-off is the current calendar month whatever year is exported; for
        // example in April months 1 to 4 are summed.
        int currentMonth = LocalDate.now().getMonthValue();
        RowBaseData ytd = new RowBaseData();
        for (int i = 1; i < 13; i++) {
            List<RefundBudgetGs> gsList = budgetGsMapByMonth.get(i);
            List<RefundBudgetGs> importGsListByMonth = importGsMapByMonth.get(i);
            RowBaseData rowBaseData = new RowBaseData();
            rowBaseData.initGs(gsList, importGsListByMonth);
            String sourceType = gsData.getSourceType(gsList);//来源AC or Forecast
            switch (i) {
                case 1:
                    gsData.setSourceM1(sourceType);
                    gsData.setM1(rowBaseData);
                    break;
                case 2:
                    gsData.setSourceM2(sourceType);
                    gsData.setM2(rowBaseData);
                    break;
                case 3:
                    gsData.setSourceM3(sourceType);
                    gsData.setM3(rowBaseData);
                    break;
                case 4:
                    gsData.setSourceM4(sourceType);
                    gsData.setM4(rowBaseData);
                    break;
                case 5:
                    gsData.setSourceM5(sourceType);
                    gsData.setM5(rowBaseData);
                    break;
                case 6:
                    gsData.setSourceM6(sourceType);
                    gsData.setM6(rowBaseData);
                    break;
                case 7:
                    gsData.setSourceM7(sourceType);
                    gsData.setM7(rowBaseData);
                    break;
                case 8:
                    gsData.setSourceM8(sourceType);
                    gsData.setM8(rowBaseData);
                    break;
                case 9:
                    gsData.setSourceM9(sourceType);
                    gsData.setM9(rowBaseData);
                    break;
                case 10:
                    gsData.setSourceM10(sourceType);
                    gsData.setM10(rowBaseData);
                    break;
                case 11:
                    gsData.setSourceM11(sourceType);
                    gsData.setM11(rowBaseData);
                    break;
                case 12:
                    gsData.setSourceM12(sourceType);
                    gsData.setM12(rowBaseData);
                    break;
                default:
                    break;
            }
            // Only actual, available and actual-vs-available amounts are summed; these add calls
            // need a new RowBaseData to return non-null amounts.
            if (i <= currentMonth) {
                ytd.setAc(ytd.getAc().add(rowBaseData.getAc()));
                ytd.setAvailable(ytd.getAvailable().add(rowBaseData.getAvailable()));
                ytd.setActualVsAvailable(ytd.getActualVsAvailable().add(rowBaseData.getActualVsAvailable()));
            }
        }
        gsData.setYtd(ytd);
        // A source label is AC if any row in the period carries AC, otherwise FORECAST. For
        // example, rows tagged AC for months 1 to 3 and forecast after that give AC for both YTD
        // and the full year, while no rows up to the current month give FORECAST for YTD.
        List<String> yearSourceTypeList = budgetGsList.stream().map(RefundBudgetGs::getSourceType).collect(Collectors.toList());
        List<String> ytdSourceTypeList = budgetGsList.stream().filter(item -> item.getMonth() <= currentMonth).map(RefundBudgetGs::getSourceType).collect(Collectors.toList());
        gsData.setSourceYTD(ytdSourceTypeList.contains("AC") ? "AC" : "FORECAST");
        gsData.setSourceY(yearSourceTypeList.contains("AC") ? "AC" : "FORECAST");
        return gsData;
    }

    /**
     * Builds one row for a child budget type: its TS budget and occupy rows are split by month,
     * and each month's RowBaseData.init also gets that month's imported GS summed over all import
     * rows, which are not filtered by budget type.
     */
    private RowData initRowTs(String year, String group, String customerGroup, String materialSeries, String channel, String budgetType, String budgetTypeName, Map<String, List<RefundBudgetOccupyTs>> budgetOccupyTsMap, Map<String, List<RefundBudgetTs>> budgetTsMap, List<RefundBudgetGs> importGsList) {
        RowData rowData = new RowData();
        rowData.setGroup(group);
        rowData.setCustomerGroup(customerGroup);
        rowData.setMaterialSeries(materialSeries);
        rowData.setChannel(channel);
        rowData.setBudgetType(budgetTypeName);
        // The control type is looked up per year and child type, then passed to every month and to
        // the YTD ratio.
        String controlType = refundService.getControlType(year, budgetType);
        List<RefundBudgetOccupyTs> budgetOccupyTsListByBudgetType = budgetOccupyTsMap.get(budgetType);
        Map<Integer, List<RefundBudgetOccupyTs>> budgetOccupyTsMapByMonth = CollUtil.isNotEmpty(budgetOccupyTsListByBudgetType) ? budgetOccupyTsListByBudgetType.stream().collect(Collectors.groupingBy(RefundBudgetOccupyTs::getMonth)) : new HashMap<>();
        List<RefundBudgetTs> budgetTsListByBudgetType = budgetTsMap.get(budgetType);
        Map<Integer, List<RefundBudgetTs>> budgetTsMapByMonth = CollUtil.isNotEmpty(budgetTsListByBudgetType) ? budgetTsListByBudgetType.stream().collect(Collectors.groupingBy(RefundBudgetTs::getMonth)) : new HashMap<>();
        int currentMonth = LocalDate.now().getMonthValue();
        // Example: with imported GS of 100 in month 1, 200 in month 2 and 50 in month 5, a run in
        // March gives 300 here, and month 2 below gets 200.
        BigDecimal ytdImportGs = importGsList.stream().filter(item -> item.getMonth() <= currentMonth).map(RefundBudgetGs::getGs).reduce(BigDecimal.ZERO, BigDecimal::add);
        RowBaseData ytd = new RowBaseData();
        for (int i = 1; i < 13; i++) {
            List<RefundBudgetTs> budgetTsListByMonth = budgetTsMapByMonth.get(i);
            List<RefundBudgetOccupyTs> budgetOccupyTsListByMonth = budgetOccupyTsMapByMonth.get(i);
            int month = i;
            // The whole import list is scanned once per month; month is copied to an effectively
            // final local so the lambda can use it.
            BigDecimal monthImportGs = importGsList.stream().filter(item -> item.getMonth() == month).map(RefundBudgetGs::getGs).reduce(BigDecimal.ZERO, BigDecimal::add);
            RowBaseData rowBaseData = new RowBaseData();
            rowBaseData.init(budgetTsListByMonth, budgetOccupyTsListByMonth, controlType,monthImportGs);
            switch (i) {
                case 1:
                    rowData.setM1(rowBaseData);
                    break;
                case 2:
                    rowData.setM2(rowBaseData);
                    break;
                case 3:
                    rowData.setM3(rowBaseData);
                    break;
                case 4:
                    rowData.setM4(rowBaseData);
                    break;
                case 5:
                    rowData.setM5(rowBaseData);
                    break;
                case 6:
                    rowData.setM6(rowBaseData);
                    break;
                case 7:
                    rowData.setM7(rowBaseData);
                    break;
                case 8:
                    rowData.setM8(rowBaseData);
                    break;
                case 9:
                    rowData.setM9(rowBaseData);
                    break;
                case 10:
                    rowData.setM10(rowBaseData);
                    break;
                case 11:
                    rowData.setM11(rowBaseData);
                    break;
                case 12:
                    rowData.setM12(rowBaseData);
                    break;
                default:
                    break;
            }
            //ytd
            if (i <= currentMonth) {
                ytd.setAc(ytd.getAc().add(rowBaseData.getAc()));
                ytd.setAvailable(ytd.getAvailable().add(rowBaseData.getAvailable()));
                ytd.setControl(ytd.getControl().add(rowBaseData.getControl()));
                // YTD actual adds both the approved and the not approved amounts of each month.
                ytd.setActual(ytd.getActual().add(rowBaseData.getActualApproved()).add(rowBaseData.getActualNotApproved()));
                ytd.setActualVsAvailable(ytd.getActualVsAvailable().add(rowBaseData.getActualVsAvailable()));
            }
        }
        ytd.setImportGs(ytdImportGs);
        // The YTD ratio is computed again from the summed import GS, not added up from the monthly
        // ratios.
        ytd.setTsRatio(ytd.initTsRatio(controlType,ytdImportGs));
        rowData.setYtd(ytd);
        return rowData;
    }

    /**
     * Labels come from the first row, which always exists because the caller skips top-level types
     * without children; all rows of a block carry the same labels.
     */
    private TotalMixData initTotalMix(List<RowData> rowDataList, String budgetTypeTop, String controlType) {
        TotalMixData totalMixData = new TotalMixData();
        totalMixData.setGroup(rowDataList.get(0).getGroup());
        totalMixData.setCustomerGroup(rowDataList.get(0).getCustomerGroup());
        totalMixData.setMaterialSeries(rowDataList.get(0).getMaterialSeries());
        totalMixData.setChannel(rowDataList.get(0).getChannel());
        // The label joins the text total, three spaces and the top-level type name.
        totalMixData.setBudgetType("total   " + budgetTypeTop);
        // Summing across the rows is left to TotalMixData.init, given the top-level control type.
        totalMixData.init(rowDataList, controlType);
        return totalMixData;
    }

}

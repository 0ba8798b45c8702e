/*
 * Prepares a written import sheet for manual input once EasyExcel has written the last data row.
 * It hides row 0 and protects the sheet. It then pre-creates every header column's cells down to
 * PREFILL_ROWS, giving each cell a per-column locked flag, an optional data format and an optional
 * row-substituted formula, and adds one validation per constrained column. The static helpers
 * build a hidden dictionary sheet from the headers' select lists, laid out one column per map key,
 * and force formula recalculation. Each handler instance works on the sheet of the context it
 * receives, and its dataSize must match the number of data rows written.
 */
package com.renrelin.sip.tpm.budget.domain.importTs.excel;

import cn.hutool.core.map.MapUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.handler.RowWriteHandler;
import com.alibaba.excel.write.handler.context.RowWriteHandlerContext;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.renrelin.sip.tpm.budget.domain.budgetTable.entity.BudgetTableHeader;
import com.renrelin.sip.tpm.budget.infrastructure.config.BudgetProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.extern.slf4j.Slf4j;

import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSheetProtection;

/**
 * 对于固定数量的单元格，提前初始化单元格，设置校验，样式。
 */
@Slf4j
public class TableHeaderWriteHandler implements RowWriteHandler {
    /**
     * Name of the dictionary sheet; workBookGlobalInitialize looks it up so the sheet is created
     * at most once per workbook.
     */
    public static String DICT_SHEET_NAME = "下拉框字典";
    /**
     * 预填充的行数，默认3000
     */
    public Integer PREFILL_ROWS = 3000;
    private final ExcelWriter excelWriter;
    private final Integer dataSize;
    private final Integer headRows;
    private final List<BudgetTableHeader> tableHeaders;
    /**
     * afterRowDispose runs for every row; this flag keeps the sheet setup to a single run.
     */
    private Boolean alreadyInitialized = false;

    /**
     * Delegates with isUseDataSize true, so the prefill range ends exactly after the data rows.
     */
    public TableHeaderWriteHandler(ExcelWriter excelWriter, Integer dataSize, List<BudgetTableHeader> tableHeaders) {
        this(excelWriter, dataSize, tableHeaders, true);
    }

    public TableHeaderWriteHandler(ExcelWriter excelWriter, Integer dataSize, List<BudgetTableHeader> tableHeaders, boolean isUseDataSize) {
        this.excelWriter = excelWriter;
        this.tableHeaders = tableHeaders;
        this.headRows = BudgetTableHeader.getHeaderRows(tableHeaders);
        this.dataSize = dataSize;
        // dataSize is unboxed here, so it must not be null. Example with headRows 2: dataSize 50
        // and isUseDataSize false keeps 3000; dataSize 50 and isUseDataSize true gives 52;
        // dataSize 5000 gives 5002 either way.
        if (isUseDataSize || dataSize > PREFILL_ROWS) {
            this.PREFILL_ROWS = dataSize + headRows;
        }
    }

    @Override
    public int order() {
        // 在最后执行
        return Integer.MAX_VALUE;
    }

    @Override
    public void afterRowDispose(RowWriteHandlerContext context) {
        // getLastRowNum is zero-based, so with headRows 2 and dataSize 50 the setup fires when row
        // index 51 is the last row. With dataSize 0 it fires at row index 1, after the last header
        // row.
        int lastRowNum = context.getWriteSheetHolder().getSheet().getLastRowNum();
        if (lastRowNum != headRows + dataSize - 1 || alreadyInitialized) {
            // 未写入结束，或已初始化完毕
            return;
        }
        // Set before the work starts so that any later call returns at once.
        alreadyInitialized = true;

        log.info("getRowIndex:{}, getRelativeRowIndex{}, getLastRowNum:{}", context.getRowIndex(), context.getRelativeRowIndex(), context.getWriteSheetHolder().getSheet().getLastRowNum());

        Workbook workbook = context.getWriteWorkbookHolder().getWorkbook();
        Sheet sheet = context.getWriteSheetHolder().getSheet();
        // 隐藏第一行
        sheet.getRow(0).setZeroHeight(true);
        // 保护工作表
        sheet.protectSheet(BudgetProperties.BUDGET_IMPORT_PASSWORD);
        // Fine-grained protection is only possible for xlsx sheets; other formats keep the
        // defaults of protectSheet. In these flags true blocks an action and false allows it.
        // Users may therefore insert and delete rows, format cells and columns, sort and filter,
        // but may not format rows or insert or delete columns.
        if (sheet instanceof XSSFSheet) {
            XSSFSheet xssfSheet = (XSSFSheet) sheet;
            CTSheetProtection sheetProtection = xssfSheet.getCTWorksheet().getSheetProtection();
            sheetProtection.setSelectLockedCells(false);
            sheetProtection.setSelectUnlockedCells(false);
            sheetProtection.setFormatCells(false);
            sheetProtection.setFormatColumns(false);
            sheetProtection.setFormatRows(true);
            sheetProtection.setInsertColumns(true);
            sheetProtection.setInsertRows(false);
            sheetProtection.setDeleteColumns(true);
            sheetProtection.setDeleteRows(false);
            sheetProtection.setSort(false);
            sheetProtection.setAutoFilter(false);
            sheetProtection.setPivotTables(false);
        }

        // Caches keyed by column index. All rows of a column share one CellStyle and one format
        // index instead of creating a style for every one of up to PREFILL_ROWS × columns cells.
        Map<Integer, CellStyle> cellStyleMap = new HashMap<>();
        Map<Integer, Short> fmtMap = new HashMap<>();

        // Covers rows headRows through PREFILL_ROWS - 1; with headRows 2 and PREFILL_ROWS 52 that
        // is rows 2 to 51. Existing rows and cells are reused, not replaced.
        for (int i = headRows; i < PREFILL_ROWS; i++) {
            for (BudgetTableHeader tableHeader : tableHeaders) {
                Row row = sheet.getRow(i);
                if (row==null) {
                    row = sheet.createRow(i);
                }
                // getSortId is used as the zero-based column index throughout, for cells, caches
                // and validation ranges.
                Cell cell = row.getCell(tableHeader.getSortId());
                if (cell==null) {
                    cell = row.createCell(tableHeader.getSortId());
                }

                CellStyle cellStyle = cellStyleMap.computeIfAbsent(tableHeader.getSortId() , k -> {
                    CellStyle newCellStyle = workbook.createCellStyle();
                    newCellStyle.setLocked(tableHeader.getLocked());
                    return newCellStyle;
                });
                // Replaces any style already on the cell with the column style, which carries only
                // the locked flag and, below, the format.
                cell.setCellStyle(cellStyle);

                if (tableHeader.getDataFormat()!=null) {
                    Short fmt = fmtMap.computeIfAbsent(tableHeader.getSortId(), k -> workbook.getCreationHelper().createDataFormat().getFormat(tableHeader.getDataFormat()));
                    // getCellStyle returns the shared column style, so setting the format changes
                    // every cell of that column.
                    cell.getCellStyle().setDataFormat(fmt);
                }

                // Runs after styling, so a formula cell keeps its column's lock and format.
                addFormula(tableHeader,cell);
            }
        }

        // Validations are added once per column after all rows exist, not once per cell.
        for (BudgetTableHeader tableHeader : tableHeaders) {
            addValidation(tableHeader, sheet);
        }
    }

    /**
     * 找到workbook中的未使用的sheetNo
     */
    private static int findAvailableSheetNo(Workbook workbook) {
        // getSheetIndex of the i-th sheet name is i, so the result equals the sheet count; for a
        // workbook with 2 sheets it returns 2.
        int maxSheetNo = -1;
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
            int sheetNo = workbook.getSheetIndex(workbook.getSheetName(i));
            if (sheetNo > maxSheetNo) {
                maxSheetNo = sheetNo;
            }
        }
        return maxSheetNo + 1;
    }

    /**
     * 添加数据有效性校验
     */
    private void addValidation(BudgetTableHeader tableHeader, Sheet sheet) {
        // Columns without a constraint get no validation.
        if (tableHeader.getValidationConstraint() ==null){
            return;
        }
        DataValidationHelper helper = sheet.getDataValidationHelper();
        // 区域设置：从 表头下一行; 到 预填充行; 第n列; 到 第n列
        CellRangeAddressList rangeAddressList = new CellRangeAddressList(headRows, PREFILL_ROWS, tableHeader.getSortId(), tableHeader.getSortId());

        // 字符校验内容（为大于等于0不需要创建隐藏表）
        String errorText = "此值与单元格定义格式不一致！";
        DataValidationConstraint constraint;
        // Only the exact text "≥0" selects a numeric constraint; any other value is passed on as a
        // list formula, so a malformed formula fails here.
        if ("≥0".equals(tableHeader.getValidationConstraint())) {
            constraint = helper.createDecimalConstraint(DataValidationConstraint.OperatorType.GREATER_OR_EQUAL, "0", null);
            errorText = "请输入≥0的金额";
        }else{
            constraint = helper.createFormulaListConstraint(tableHeader.getValidationConstraint());
        }

        // 设置约束对象和要应用的单元格区域
        DataValidation validation = helper.createValidation(constraint, rangeAddressList);
        // POI reads the dropdown-arrow flag in opposite ways for xls and xlsx, so each branch sets
        // the value that shows the list arrow.
        if (validation instanceof HSSFDataValidation) {
            validation.setSuppressDropDownArrow(false);
        } else {
            validation.setSuppressDropDownArrow(true);
            validation.setShowErrorBox(true);
        }

        // 设置错误弹窗
        validation.setErrorStyle(DataValidation.ErrorStyle.STOP);
        validation.createErrorBox("提示", errorText);
        sheet.addValidationData(validation);

    }

    /**
     * Same format lookup as the inline step in afterRowDispose, but without the per-column cache;
     * it returns at once when the header has no format.
     */
    private void addDataFormat(BudgetTableHeader tableHeader, Cell cell, Workbook workbook) {
        if (tableHeader.getDataFormat() ==null){
            return;
        }
        CreationHelper helper = workbook.getCreationHelper();
        cell.getCellStyle().setDataFormat(helper.createDataFormat().getFormat(tableHeader.getDataFormat()));
    }

    private void addFormula(BudgetTableHeader tableHeader, Cell cell) {
        if (tableHeader.getFormula() ==null){
            return;
        }
        // Excel rows are 1-based. A formula "A{row}*B{row}" on row index 5 becomes "A6*B6".
        String formula = tableHeader.getFormula().replace("{row}", String.valueOf(cell.getRowIndex()+1));
        cell.setCellFormula(formula);
    }

    /**
     * 获取数据字典表使用数据, 转为列表形式, 按列排列
     */
    public static List<List<String>> getSelectMapData(Map<Integer, List<String>> selectMap) {
        // Transposes column lists into rows, padding with null. {0:[a,b], 2:[c]} gives maxKey 2
        // and maxSize 2, so the result is [[a,null,c],[b,null,null]]. An empty map gives an empty
        // list.
        int maxKey = selectMap.keySet().stream().mapToInt(i -> i).max().orElse(0);
        int maxSize = selectMap.values().stream().mapToInt(List::size).max().orElse(0);
        return IntStream.range(0,maxSize)
                .mapToObj(i -> IntStream.range(0,maxKey+1)
                        .mapToObj(j -> selectMap.getOrDefault(j,Collections.emptyList()).size()>i ?
                                selectMap.get(j).get(i) :
                                null)
                        .collect(Collectors.toList()))
                .collect(Collectors.toList());
    }

    /**
     * workBook 全局初始化：生成隐藏的下拉框字典页，并重新计算公式
     */

    public static void workBookGlobalInitialize(ExcelWriter excelWriter, List<BudgetTableHeader> tableHeaders) {
        Workbook workbook = excelWriter.writeContext().writeWorkbookHolder().getWorkbook();
        // Skips creation when the dictionary sheet already exists, so repeated calls do not write
        // it twice.
        if (workbook.getSheet(TableHeaderWriteHandler.DICT_SHEET_NAME) == null) {
            Map<Integer, List<String>> selectMap = BudgetTableHeader.getSelectMap(tableHeaders);
            // With no select lists, no dictionary sheet is written.
            if (MapUtil.isNotEmpty(selectMap)) {
                // 生成下拉框文字字典
                List<List<String>> selectMapData = getSelectMapData(selectMap);
                WriteSheet selectMapSheet = EasyExcel.writerSheet(TableHeaderWriteHandler.DICT_SHEET_NAME)
                        .build();
                excelWriter.write(selectMapData, selectMapSheet);
                // The sheet is hidden only after it is written, because getSheetIndex needs it to
                // exist.
                workbook.setSheetHidden(workbook.getSheetIndex(TableHeaderWriteHandler.DICT_SHEET_NAME), true);
            }
        }

        // 强制重新计算公式
        workbook.setForceFormulaRecalculation(true);
        // evaluateAll stores computed values for every formula cell; the flag above also makes
        // Excel recalculate when the file is opened.
        FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();

        evaluator.evaluateAll();
    }


}

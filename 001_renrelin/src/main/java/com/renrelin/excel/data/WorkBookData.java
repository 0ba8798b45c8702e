/*
 * Builds an EasyExcel writer for a workbook described by a list of SheetData, writing each sheet's
 * content in list order and then adding hidden dictionary sheets that hold dropdown choices.
 * createExcelWriter picks the destination and an optional template, writes each sheet with its own
 * or a newly created sheet builder, and then calls initSelectorDataSheet. That method works on the
 * underlying POI workbook and evaluates all formulas. getSheetData is a helper that turns plain
 * header names and rows into a SheetData with default header settings.
 */
package com.renrelin.excel.data;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.builder.ExcelWriterBuilder;
import com.alibaba.excel.write.builder.ExcelWriterSheetBuilder;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.renrelin.excel.write.SelectorWriteHandler;
import com.renrelin.sip.common.writeHandler.HeaderRedAsteriskStyleHandler;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import lombok.Data;

import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Workbook;
import org.jetbrains.annotations.NotNull;

@Data
public class WorkBookData {
    private String templateCode;
    /**
     * 导出的文件名称
     */
    private String fileName;

    /**
     * sheet数据
     */
    private List<SheetData> sheetDataList;

    /**
     * Starts as an empty map, so getSheetDataMap returns a non-null map unless the setter replaces
     * it.
     */
    private Map<String, SheetData> sheetDataMap = new HashMap<>();

    public ExcelWriter createExcelWriter() {
        return createExcelWriter(null, null);
    }

    public ExcelWriter createExcelWriter(OutputStream outputStream) {
        return createExcelWriter(outputStream, null);
    }

    /**
     * A null outputStream writes to the path in fileName. A template may be an InputStream, a File
     * or a String path, and any other type throws a RuntimeException.
     */
    public ExcelWriter createExcelWriter(OutputStream outputStream, Object template) {
        ExcelWriterBuilder excelWriterBuilder = null;
        if (outputStream == null) {
            excelWriterBuilder = EasyExcel.write(fileName);
        } else {
            excelWriterBuilder = EasyExcel.write(outputStream);
        }
        if (template != null) {
            if (template instanceof InputStream) {
                excelWriterBuilder.withTemplate((InputStream) template);
            } else if (template instanceof File) {
                excelWriterBuilder.withTemplate((File) template);
            } else if (template instanceof String) {
                excelWriterBuilder.withTemplate((String) template);
            } else {
                throw new RuntimeException("模板类型错误");
            }
        }
        // inMemory(true) keeps the whole workbook in memory instead of streaming rows, so later
        // steps can read every sheet and evaluate formulas.
        try (ExcelWriter excelWriter = excelWriterBuilder.inMemory(true).build()) {
            if (CollUtil.isNotEmpty(sheetDataList)) {
                for (SheetData sheetData : sheetDataList) {
                    // A builder already stored on the SheetData is reused; otherwise a new one is
                    // made.
                    ExcelWriterSheetBuilder excelWriterSheetBuilder = sheetData.getExcelWriterSheetBuilder() != null ? sheetData.excelWriterSheetBuilder :
                            sheetData.createExcelWriterSheetBuilder(false);
                    excelWriterSheetBuilder.registerWriteHandler(new HeaderRedAsteriskStyleHandler());
                    excelWriter.write(sheetData.getContentList(), excelWriterSheetBuilder.build());
                }
            }
            initSelectorDataSheet(excelWriter);
            return excelWriter;
        }
    }

    /**
     * 初始化selector
     */
    private ExcelWriter initSelectorDataSheet(ExcelWriter excelWriter) {
        Workbook workbook = excelWriter.writeContext().writeWorkbookHolder().getWorkbook();
        // Called only after the non-empty check in the caller is passed or skipped, so a null
        // sheetDataList is treated as empty here.
        for (SheetData sheetData : CollUtil.emptyIfNull(sheetDataList)) {
            String dictSheetName = sheetData.getDictSheetName();
            // A dictionary sheet is made only when the name is set, no sheet of that name exists
            // yet and selectMap has entries. A later SheetData naming the same sheet is skipped,
            // and selectMap must be non-null.
            if (dictSheetName != null && workbook.getSheet(dictSheetName) == null) {
                Map<Integer, List<String>> selectMap = sheetData.getSelectMap();
                if (!selectMap.isEmpty()) {
                    // 把数据写到下拉框sheet上
                    List<List<String>> selectMapData = SelectorWriteHandler.getSelectMapData(selectMap);
                    // Writing through EasyExcel first creates the sheet that the hide and protect
                    // calls below look up.
                    WriteSheet selectMapSheet = EasyExcel.writerSheet(dictSheetName).build();
                    excelWriter.write(selectMapData, selectMapSheet);
                    // 隐藏sheet
                    workbook.setSheetHidden(workbook.getSheetIndex(dictSheetName), true);
                    workbook.getSheet(dictSheetName).protectSheet(sheetData.getProtectSheetPassword());
                }
            }
        }
        // Formulas are evaluated now and also flagged for recalculation when the file is opened.
        workbook.setForceFormulaRecalculation(true);
        FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
        evaluator.evaluateAll();
        return excelWriter;
    }


    public Map<String, SheetData> getSheetDataMap() {
        return sheetDataMap;
    }

    /**
     * Both lists must be non-null. Each name serves as field, code and display name with width 25,
     * and sortIds follow list order, so ["Name", "Age"] gives 0 and 1.
     */
    @NotNull
    public SheetData getSheetData(String sheetName, List<String> headerList, List<List<Object>> contentList) {
        SheetData sheetData = new SheetData();
        sheetData.setSheetName(sheetName);
        AtomicInteger sort = new AtomicInteger();
        sheetData.setHeaders(headerList.stream().map(item -> HeaderObj.builder()
                .objectField(item).templateSheetName(sheetData.getSheetName())
                .code(item).name(item).width(25).sortId(sort.getAndIncrement())
                .build()
        ).collect(Collectors.toList()));
        sheetData.setContentList(contentList);
        sheetData.setPrefillRowCount(contentList.size());
        sheetData.setProtectSheetPassword(null);
        return sheetData;
    }
}

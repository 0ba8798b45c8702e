/*
 * Adds list-type data validation (drop-downs) to every header column that carries selector data.
 * Each column's rule comes from that header's selector data, which is given the dictionary sheet
 * name. The rule spans from the first data row to the prefill row count, in the column given by
 * the header's sortId. A static helper reshapes column-indexed option lists into row-major rows.
 * Its order of Integer.MAX_VALUE sorts it after handlers with smaller order values.
 */
package com.renrelin.excel.write;

import com.alibaba.excel.write.handler.SheetWriteHandler;
import com.alibaba.excel.write.handler.context.SheetWriteHandlerContext;
import com.renrelin.excel.data.HeaderObj;
import com.renrelin.excel.data.SheetData;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddressList;

/**
 * 一个sheet可能有多个下拉框列
 */
public class SelectorWriteHandler implements SheetWriteHandler {

    public SelectorWriteHandler(SheetData sheetData) {
        this.sheetData = sheetData;
    }
    private final SheetData sheetData;

    @Override
    public void afterSheetCreate(SheetWriteHandlerContext context) {
        SheetWriteHandler.super.afterSheetCreate(context);
        boolean haveSelector = sheetData.getHeaders().stream().anyMatch(item->item.getSelectorData()!=null);
        // No selector columns means the sheet is left untouched.
        if(!haveSelector) return;
        Sheet sheet = context.getWriteSheetHolder().getSheet();
        sheetData.getHeaders().stream().filter(item->item.getSelectorData()!=null).forEach(item->addValidation(item,sheet));
    }

    private void addValidation(HeaderObj header,Sheet sheet) {
        if (header.getSelectorData() == null) return;
        String refers = header.getSelectorData().getValidationConstraint(sheetData.getDictSheetName());
        // A null constraint formula leaves that column without validation.
        if (refers == null) return;
        DataValidationHelper helper = sheet.getDataValidationHelper();
        // Both row bounds are inclusive zero-based indexes. With headerRowCount 1, prefillRowCount
        // 500 and sortId 3, this covers D2:D501.
        CellRangeAddressList rangeAddressList = new CellRangeAddressList(sheetData.getHeaderRowCount(), sheetData.getPrefillRowCount(),header.getSortId(),header.getSortId());
        DataValidationConstraint constraint = helper.createFormulaListConstraint(refers);
        DataValidation validation = helper.createValidation(constraint, rangeAddressList);

        // The suppress-arrow flag is false for .xls (HSSF) validations and true for all others.
        // For the others, the error box is also switched on explicitly.
        if (validation instanceof HSSFDataValidation) {
            validation.setSuppressDropDownArrow(false);
        } else {
            validation.setSuppressDropDownArrow(true);
            validation.setShowErrorBox(true);
        }

        // Style 0 is the stop style, so entries outside the list are rejected with the box below.
        validation.setErrorStyle(0);
        validation.createErrorBox("提示", "此值与单元格定义格式不一致！");
        sheet.addValidationData(validation);

    }

    // 将按列下标分组的下拉数据转换为按行排列的二维列表，缺失的单元格为 null
    public static List<List<String>> getSelectMapData(Map<Integer, List<String>> selectMap) {
        // Empty maps give maxKey 0 and maxSize 0, so the result is an empty list.
        int maxKey = selectMap.keySet().stream().mapToInt(Integer::intValue).max().orElse(0);
        int maxSize = selectMap.values().stream().mapToInt(List::size).max().orElse(0);

        // Row i holds the i-th option of each column 0..maxKey, or null where a column is absent
        // or shorter. For example, {0:[a,b], 2:[c]} gives [[a,null,c],[b,null,null]].
        return IntStream.range(0, maxSize)
                .mapToObj(i -> IntStream.range(0, maxKey + 1)
                        .mapToObj(j -> (selectMap.getOrDefault(j, Collections.emptyList()).size() > i)
                                ? selectMap.get(j).get(i)
                                : null)
                        .collect(Collectors.toList()))
                .collect(Collectors.toList());
    }

    @Override
    public int order() {
        return Integer.MAX_VALUE;
    }
}

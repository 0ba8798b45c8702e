/*
 * Adds dropdown lists to chosen columns of an exported template. It also writes their options to a
 * hidden dictionary sheet. When a sheet is created, each column key in selectMap gets a list
 * validation whose formula points at the same column letter of the dictionary sheet. After the row
 * whose index is totalRows − 1 is written, the handler writes the dictionary through the shared
 * ExcelWriter and hides that sheet. getSelectMapData builds that column-per-key layout, so the
 * formula ranges and the written data stay aligned.
 */
package com.renrelin.sip.common.writeHandler;

import cn.hutool.core.map.MapUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.handler.RowWriteHandler;
import com.alibaba.excel.write.handler.SheetWriteHandler;
import com.alibaba.excel.write.handler.context.RowWriteHandlerContext;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.excel.write.metadata.holder.WriteSheetHolder;
import com.alibaba.excel.write.metadata.holder.WriteWorkbookHolder;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.ss.util.CellReference;

/**
 * @Description:导出模板时，支持下拉框的生成，需要传入下拉框的头行和数据集合
 */
public class SelectorWriteHandler implements SheetWriteHandler, RowWriteHandler {
    /**
     * 下拉框字典表名称
     */
    public static final String DICT_SHEET_NAME = "下拉框字典";

    private final ExcelWriter excelWriter;
    /**
     * Maps a zero-based column index to its options. Each key must also index into head.
     */
    private final Map<Integer, List<String>> selectMap;
    private final List<List<String>> head;
    private final Integer dataSize;
    private final Integer totalRows;

    public SelectorWriteHandler(ExcelWriter excelWriter, Map<Integer, List<String>> selectMap, List<List<String>> head, Integer dataSize) {
        this.excelWriter = excelWriter;
        this.selectMap = selectMap;
        this.head = head;
        this.dataSize = dataSize;
        // Header depth is the longest head list. An empty head counts as one row: e.g. depth 2
        // with dataSize 3 gives totalRows 5.
        int headRows = head.stream().mapToInt(List::size).max().orElse(1);
        this.totalRows = headRows + dataSize;
    }

    @Override
    public void afterSheetCreate(WriteWorkbookHolder writeWorkbookHolder, WriteSheetHolder writeSheetHolder) {
        if (MapUtil.isEmpty(selectMap)) {
            return;
        }
        //设置下拉列表的行：从该列头行之后到第65533行
        DataValidationHelper helper = writeSheetHolder.getSheet().getDataValidationHelper();
        for (Map.Entry<Integer, List<String>> entry : selectMap.entrySet()) {
            //对应列，从头行之后到第65533行设置下拉功能
            CellRangeAddressList rangeAddressList = new CellRangeAddressList(head.get(entry.getKey()).size(), 65533, entry.getKey(), entry.getKey());
            //设置引用名称,使用字典表
            int rowLen = entry.getValue().size();
            String excelColumn = CellReference.convertNumToColString(entry.getKey());
            // Key 2 with 3 options gives DICT_SHEET_NAME!$C$1:$C$3. This matches column C, rows
            // 1–3, of the getSelectMapData output.
            String refers = DICT_SHEET_NAME + "!$" + excelColumn + "$1:$" + excelColumn + "$" + rowLen;
            DataValidationConstraint constraint = helper.createFormulaListConstraint(refers);

            //声明设置
            DataValidation validation = helper.createValidation(constraint, rangeAddressList);
            // POI's HSSF and XSSF read this flag in opposite senses. Each branch passes the value
            // that keeps the arrow visible.
            if (validation instanceof HSSFDataValidation) {
                validation.setSuppressDropDownArrow(false);
            } else {
                validation.setSuppressDropDownArrow(true);
                validation.setShowErrorBox(true);
            }
            // 样式：
            // DataValidation.ErrorStyle.STOP: 这是对于输入严格验证.它不允许输入无效的验证数据.
            // DataValidation.ErrorStyle.WARNING: 警告是表明该验证数据是不正确的但允许被强制接受.
            // DataValidation.ErrorStyle.INFO: 普通是对于仅仅消息确认用户该值是无效的但允许继续它..
            validation.setErrorStyle(DataValidation.ErrorStyle.STOP);
            validation.createErrorBox("提示", "此值与单元格定义格式不一致！");
            //设置有效性
            writeSheetHolder.getSheet().addValidationData(validation);
        }
    }

    @Override
    public void afterRowDispose(RowWriteHandlerContext context) {
        int lastRowNum = context.getWriteSheetHolder().getSheet().getLastRowNum();
        // 最后一行插入下拉框字典
        if (lastRowNum != totalRows - 1) {
            return;
        }

        if (MapUtil.isEmpty(selectMap)) {
            return;
        }

        Workbook workbook = context.getWriteWorkbookHolder().getWorkbook();
        // The sheet number is set past the current sheet count so that the dictionary becomes a
        // new sheet.
        WriteSheet selectMapSheet = EasyExcel.writerSheet(DICT_SHEET_NAME).sheetNo(workbook.getNumberOfSheets() + 1).build();
        excelWriter.write(getSelectMapData(selectMap), selectMapSheet);
        // 将字典隐藏
        workbook.setSheetHidden(workbook.getSheetIndex(DICT_SHEET_NAME), true);
    }

    @Override
    public int order() {
        return Integer.MAX_VALUE;
    }

    /**
     * Builds a grid with maxSize rows and maxKey+1 columns, where cell (i, j) holds option i of
     * key j or null. For example, {0:[A,B], 2:[X]} gives [[A,null,X],[B,null,null]], and an empty
     * map gives an empty list.
     */
    public static List<List<String>> getSelectMapData(Map<Integer, List<String>> selectMap) {
        int maxKey = selectMap.keySet().stream().mapToInt(Integer::intValue).max().orElse(0);
        int maxSize = selectMap.values().stream().mapToInt(List::size).max().orElse(0);
        return IntStream.range(0, maxSize)
                .mapToObj(i -> IntStream.range(0, maxKey + 1)
                        .mapToObj(j -> selectMap.getOrDefault(j, Collections.emptyList()).size() > i ? selectMap.get(j).get(i) : null)
                        .collect(Collectors.toList()))
                .collect(Collectors.toList());
    }
}

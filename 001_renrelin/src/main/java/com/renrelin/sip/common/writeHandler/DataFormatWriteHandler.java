/*
 * Applies number or date formats to body cells, choosing the format by the column's bottom header
 * label. The constructor receives a map from header label to format pattern. Header cells and
 * labels absent from the map are left as written.
 */
package com.renrelin.sip.common.writeHandler;

import com.alibaba.excel.metadata.Head;
import com.alibaba.excel.metadata.data.WriteCellData;
import com.alibaba.excel.write.handler.CellWriteHandler;
import com.alibaba.excel.write.metadata.holder.WriteSheetHolder;
import com.alibaba.excel.write.metadata.holder.WriteTableHolder;

import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellUtil;

/**
 * 样式数据处理器.
 */
public class DataFormatWriteHandler implements CellWriteHandler {

    /**
     * Maps a header label (the last entry of a column's head name list) to an Excel format pattern
     * string.
     */
    private final Map<String, String> formatMap;

    public DataFormatWriteHandler(Map<String, String> formatMap) {
        this.formatMap = formatMap;
    }


    @Override
    public void afterCellDispose(WriteSheetHolder writeSheetHolder, WriteTableHolder writeTableHolder, List<WriteCellData<?>> cellDataList, Cell cell, Head head, Integer relativeRowIndex, Boolean isHead) {
        // Boolean.FALSE.equals skips header cells and also a null isHead.
        if (Boolean.FALSE.equals(isHead)) {
            Workbook workbook = writeSheetHolder.getSheet().getWorkbook();
            DataFormat dataFormat = workbook.createDataFormat();

            // For multi-row headers only the bottom label counts, e.g. ["Order", "Amount"] gives
            // "Amount".
            String fieldName = head.getHeadNameList().get(head.getHeadNameList().size() - 1);

            if (formatMap.containsKey(fieldName)) {
                // The cell gets a workbook style equal to its current one plus the format (found or
                // created by CellUtil), so other cells that share the current style keep theirs.
                CellUtil.setCellStyleProperty(cell, CellUtil.DATA_FORMAT, dataFormat.getFormat(formatMap.get(fieldName)));
            }
        }
    }

    /**
     * EasyExcel runs handlers in ascending order, so MAX_VALUE puts the format change after
     * lower-ordered style handlers.
     */
    @Override
    public int order() {
        return Integer.MAX_VALUE;
    }
}

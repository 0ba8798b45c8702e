/*
 * Writes per-row error messages into the sheet when it is created. Keys are zero-based data-row
 * indexes, shifted down by the header row count. Each message goes into the first column after the
 * header columns. Rows that do not yet exist in the cached sheet are skipped.
 */
package com.renrelin.excel.write;

import com.alibaba.excel.util.StringUtils;
import com.alibaba.excel.write.handler.SheetWriteHandler;
import com.alibaba.excel.write.handler.context.SheetWriteHandlerContext;
import com.renrelin.excel.data.SheetData;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class ErrorMsgWriteHandler implements SheetWriteHandler {
    private final SheetData sheetData;
    private final Map<Integer, String> errorMsgMap;

    public ErrorMsgWriteHandler(SheetData sheetData, List<String> errorMsgList) {
        this.sheetData = sheetData;
        // The key is the message's position in the list, and blank entries are dropped. Indexes
        // are unique, so the merge function never fires, and LinkedHashMap keeps list order.
        this.errorMsgMap = IntStream.range(0, errorMsgList.size())
                .filter(i -> StringUtils.isNotBlank(errorMsgList.get(i)))
                .boxed()
                .collect(Collectors.toMap(
                        i -> i,
                        errorMsgList::get,
                        (a, b) -> b,
                        LinkedHashMap::new
                ));
    }

    public ErrorMsgWriteHandler(SheetData sheetData, Map<Integer, String> errorMsgMap) {
        this.sheetData = sheetData;
        // The map is kept as given; blank values are filtered when writing.
        this.errorMsgMap = errorMsgMap;
    }

    @Override
    public void afterSheetCreate(SheetWriteHandlerContext context) {
        Sheet sheet = context.getWriteSheetHolder().getCachedSheet();
        errorMsgMap.forEach((rowIndex, errorMsg) -> {
            if (StringUtils.isNotBlank(errorMsg)) {
                // With headerRowCount 2, data index 0 lands on sheet row 2.
                Row row = sheet.getRow(rowIndex+sheetData.getHeaderRowCount());
                if (row != null) {
                    // With 5 headers in columns 0–4, the message goes to column 5.
                    Cell cell = row.createCell(sheetData.getHeaders().size());
                    cell.setCellValue(errorMsg);
                }
            }
        });
    }

}

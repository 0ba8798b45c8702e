/*
 * Once the sheet is created, hides every column whose header has hidden set to TRUE. The header's
 * sortId is used as the column index. A null hidden flag counts as not hidden.
 */
package com.renrelin.excel.write;

import com.alibaba.excel.write.handler.SheetWriteHandler;
import com.alibaba.excel.write.handler.context.SheetWriteHandlerContext;
import com.renrelin.excel.data.HeaderObj;
import com.renrelin.excel.data.SheetData;

import org.apache.poi.ss.usermodel.Sheet;

public class SheetHiddenWriteHandler implements SheetWriteHandler {
    private final SheetData sheetData;

    public SheetHiddenWriteHandler(SheetData sheetData) {
        this.sheetData = sheetData;
    }
    @Override
    public void afterSheetCreate(SheetWriteHandlerContext context) {
        SheetWriteHandler.super.beforeSheetCreate(context);
        // Returns early when there is no sheet data or no header is flagged hidden.
        if(sheetData==null|| sheetData.getHeaders().stream().filter(item->Boolean.TRUE.equals(item.getHidden())).findFirst().orElse(null)==null){
            return;
        }
        Sheet sheet = context.getWriteSheetHolder().getSheet();
        sheetData.getHeaders().stream().filter(item->Boolean.TRUE.equals(item.getHidden())).map(HeaderObj::getSortId).forEach(index->sheet.setColumnHidden(index,true));
    }
}

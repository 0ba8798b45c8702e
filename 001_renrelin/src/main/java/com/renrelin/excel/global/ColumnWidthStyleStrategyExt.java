/*
 * Column width strategy that looks up each column's header config in SheetData by column index and
 * applies its width, given in characters.
 */
package com.renrelin.excel.global;

import com.alibaba.excel.metadata.Head;
import com.alibaba.excel.metadata.data.WriteCellData;
import com.alibaba.excel.write.metadata.holder.WriteSheetHolder;
import com.alibaba.excel.write.style.column.AbstractColumnWidthStyleStrategy;
import com.renrelin.excel.data.HeaderObj;
import com.renrelin.excel.data.SheetData;

import java.util.List;

import org.apache.poi.ss.usermodel.Cell;

/**
 * 按表头配置的宽度(字符数)设置列宽, 未配置宽度的列保持默认
 */
public class ColumnWidthStyleStrategyExt extends AbstractColumnWidthStyleStrategy {

    private final SheetData sheetData;

    public ColumnWidthStyleStrategyExt(SheetData sheetData) {
        this.sheetData = sheetData;
    }

    @Override
    protected void setColumnWidth(WriteSheetHolder writeSheetHolder, List<WriteCellData<?>> cellDataList, Cell cell,
                                  Head head, Integer relativeRowIndex, Boolean isHead) {
        // 只在表头单元格上设置一次
        if (!Boolean.TRUE.equals(isHead)) {
            // Without this guard the width would be set again for every content cell of the
            // column; doing it once per header cell is enough.
            return;
        }
        HeaderObj header = sheetData.getIndexHeaderMap().get(cell.getColumnIndex());
        if (header != null && header.getWidth() != null) {
            // POI measures width in 1/256 of a character, so a width of 20 becomes 5120.
            writeSheetHolder.getSheet().setColumnWidth(cell.getColumnIndex(), header.getWidth() * 256);
        }
    }
}

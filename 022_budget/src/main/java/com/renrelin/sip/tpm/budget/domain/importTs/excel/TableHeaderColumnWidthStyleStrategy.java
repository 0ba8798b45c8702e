/*
 * EasyExcel column-width handler that sizes each sheet column from the configured width of the
 * visible header at the same index. Hidden headers are dropped once, in the constructor, so column
 * n maps to the n-th visible header. The list passed in must therefore be in the order in which
 * the columns are written.
 */
package com.renrelin.sip.tpm.budget.domain.importTs.excel;

import com.alibaba.excel.metadata.Head;
import com.alibaba.excel.metadata.data.WriteCellData;
import com.alibaba.excel.write.metadata.holder.WriteSheetHolder;
import com.alibaba.excel.write.style.column.AbstractColumnWidthStyleStrategy;
import com.renrelin.sip.tpm.budget.domain.budgetTable.entity.BudgetTableHeader;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Cell;

/**
 * 按表头配置的宽度(字符数)设置列宽, 列序与 BudgetTableHeader.getHeaderList 一致(不含隐藏列)
 */
public class TableHeaderColumnWidthStyleStrategy extends AbstractColumnWidthStyleStrategy {

    /**
     * Visible headers in written-column order; the list is fixed after construction.
     */
    private final List<BudgetTableHeader> visibleHeaders;

    public TableHeaderColumnWidthStyleStrategy(List<BudgetTableHeader> tableHeaders) {
        // getHidden() is unboxed here, so every header needs a non-null hidden flag or a
        // NullPointerException is thrown.
        this.visibleHeaders = tableHeaders.stream().filter(item -> !item.getHidden()).collect(Collectors.toList());
    }

    @Override
    protected void setColumnWidth(WriteSheetHolder writeSheetHolder, List<WriteCellData<?>> cellDataList, Cell cell,
                                  Head head, Integer relativeRowIndex, Boolean isHead) {
        // 只在表头单元格上设置
        if (!Boolean.TRUE.equals(isHead) || cell.getColumnIndex() >= visibleHeaders.size()) {
            // Data rows and columns beyond the visible header list are skipped, and keep the
            // sheet's default width.
            return;
        }
        Integer width = visibleHeaders.get(cell.getColumnIndex()).getWidth();
        // A null configured width leaves that column at its default.
        if (width != null) {
            // POI column widths are in 1/256 of a character, so a configured width of 20 becomes
            // 5120.
            writeSheetHolder.getSheet().setColumnWidth(cell.getColumnIndex(), width * 256);
        }
    }
}

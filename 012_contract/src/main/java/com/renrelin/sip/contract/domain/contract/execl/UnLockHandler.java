/*
 * Styles each cell after EasyExcel disposes it. Header cells set the column width, freeze panes
 * and hide a "requireId" column. Content cells lock the columns in columnIndexList and leave the
 * others unlocked. The columnSumIndex column gets a row sum formula from columnSumStart to
 * columnSumEnd.
 */
package com.renrelin.sip.contract.domain.contract.execl;

import com.alibaba.excel.write.handler.CellWriteHandler;
import com.alibaba.excel.write.handler.context.CellWriteHandlerContext;
import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.metadata.style.WriteFont;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Workbook;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UnLockHandler implements CellWriteHandler {

	/**
	 * 0-based columns to lock; must not be null when content cells are written.
	 */
	private List<Integer> columnIndexList;

	private Integer columnSumIndex;

	private String columnSumStart;

	private String columnSumEnd;

	@Override
	public void afterCellDispose(CellWriteHandlerContext context) {
		if (context.getHead()) {
			headerStyle(context);
		} else {
			contentStyle(context);
		}
	}

	private void contentStyle(CellWriteHandlerContext context) {
		final WriteCellStyle writeCellStyle = context.getFirstCellData().getOrCreateStyle();
		final Cell cell = context.getCell();
		final int columnIndex = cell.getColumnIndex();
		final int rowIndex = cell.getRowIndex()+1;
		if(null!=columnSumIndex&&columnIndex==columnSumIndex){
			// Uses the 1-based row: a cell at row index 4 with start C and end F sums C5:F5, and a
			// total of zero shows as blank.
			cell.setCellFormula("IF(SUM("+columnSumStart+rowIndex+":"+columnSumEnd+rowIndex+")=0,\"\",SUM("+columnSumStart+rowIndex+":"+columnSumEnd+rowIndex+"))");
			Workbook workbook=  context.getWriteSheetHolder().getSheet().getWorkbook();
			// Makes the sums compute when the file is opened.
			workbook.setForceFormulaRecalculation(true);
		}
		writeCellStyle.setLocked(columnIndexList.contains(columnIndex));
		System.out.println(rowIndex);
		if (writeCellStyle.getLocked()) {
			final WriteFont writeFont = new WriteFont();
			writeCellStyle.setWriteFont(writeFont);
		}
	}

	private void headerStyle(CellWriteHandlerContext context) {
		final Cell cell = context.getCell();
		// Width is in 1/256-character units: a 4-character header gives 6000.
		final int colWidth = cell.getStringCellValue().length() * 1500;
		final boolean needHidden = "requireId".equals(cell.getStringCellValue());
		cell.getSheet().setColumnWidth(cell.getColumnIndex(), colWidth);  // 列宽
		// Runs for every header cell but sets the same pane each time.
		cell.getSheet().createFreezePane(1, 2);  //冻结第一列和前两行
		cell.getSheet().setColumnHidden(cell.getColumnIndex(), needHidden); //隐藏列
	}
}

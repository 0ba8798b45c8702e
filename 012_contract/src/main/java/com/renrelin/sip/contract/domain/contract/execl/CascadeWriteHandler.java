/*
 * Adds cascading drop-down lists to a sheet when EasyExcel creates it. For each CascadeCellBO it
 * makes a hidden sheet, writes the top-level names into that sheet's first row, and limits the
 * start column to that row. buildName then writes one row for each parent that has children and
 * defines a workbook name for it. Each later column can then use INDIRECT on the cell to its left
 * to list that parent's children. dataSourceName is shared state, so it must be updated before
 * buildName and the formulas read it.
 */
package com.renrelin.sip.contract.domain.contract.execl;

import com.alibaba.excel.constant.OrderConstant;
import com.alibaba.excel.write.handler.SheetWriteHandler;
import com.alibaba.excel.write.metadata.holder.WriteSheetHolder;
import com.alibaba.excel.write.metadata.holder.WriteWorkbookHolder;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import lombok.Data;

import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddressList;

@Data
public class CascadeWriteHandler implements SheetWriteHandler {

	/**
	 * Name of the hidden sheet. It starts as "dataSource", grows with each cascade cell and is
	 * never reset between cells.
	 */
	private String dataSourceName;

	private final List<CascadeCellBO> cascadeCellBOList;

	public CascadeWriteHandler(List<CascadeCellBO> cascadeCellBOList){
		this.cascadeCellBOList = cascadeCellBOList;
		this.dataSourceName = "dataSource";
	}

	@Override
	public void afterSheetCreate(WriteWorkbookHolder writeWorkbookHolder, WriteSheetHolder writeSheetHolder) {
		final Sheet sheet = writeSheetHolder.getSheet();
		final Workbook book = writeWorkbookHolder.getWorkbook();
		for (CascadeCellBO cascadeCellBO : cascadeCellBOList) {
			// Appends rowNum and then colIndex: rowNum 100 and colIndex 2 give "dataSource1002",
			// and a second cell appends to that result.
			dataSourceName += cascadeCellBO.getRowNum() + "" + cascadeCellBO.getColIndex();
			Sheet hideSheet = book.createSheet(dataSourceName);
			book.setSheetHidden(book.getSheetIndex(hideSheet), true);
			final List<NameCascadeBO> nameCascadeList = cascadeCellBO.getNameCascadeList();
			// An empty or null name list returns from the whole method, so later entries in
			// cascadeCellBOList get no hidden sheet or validation.
			if (nameCascadeList == null || nameCascadeList.isEmpty()) {
				return;
			}
			Row row = hideSheet.createRow(0);
			IntStream.range(0, nameCascadeList.size()).forEach(index ->
					row.createCell(index).setCellValue(nameCascadeList.get(index).getName()));

			int colIndex = cascadeCellBO.getColIndex();
			int firstRowIndex = cascadeCellBO.getRowIndex();
			// The row range is inclusive at both ends: rowIndex 2 and rowNum 3 validate rows 2 to
			// 5.
			int lastRowIndex = firstRowIndex + cascadeCellBO.getRowNum();
			DataValidationHelper dvHelper = sheet.getDataValidationHelper();
			CellRangeAddressList expRangeAddressList = new CellRangeAddressList(firstRowIndex, lastRowIndex, colIndex, colIndex);
			// colIndex2Str is 1-based, so three top-level names give "C" and the list $A$1:$C$1.
			String bigEndCol = colIndex2Str(nameCascadeList.size());
			DataValidationConstraint bigFormula = dvHelper.createFormulaListConstraint("=" + dataSourceName + "!$A$1:$" + bigEndCol + "$1");
			setValidation(sheet, dvHelper, bigFormula, expRangeAddressList, "提示", "你输入的值未在备选列表中，请下拉选择合适的值");

			// Row 0 holds the top-level names, so parent rows start at 1; the AtomicInteger lets
			// every recursive call share one row counter.
			AtomicInteger rowId = new AtomicInteger(1);
			buildName(book, hideSheet, nameCascadeList, rowId);
			// A tree one level deep gives only the start column a list; each extra level adds one
			// dependent column.
			int maxLevel = getMaxLevel(nameCascadeList, 0);
			for (int num = 1; num < maxLevel; num++) {
				// Passing the 0-based child column to the 1-based converter gives the parent
				// column's letter: colIndex 0 with num 1 validates column B against $A$.
				String start = colIndex2Str(colIndex + num);
				final String preStart = "$" + start + "$";
				for (int i = firstRowIndex; i <= lastRowIndex; i++) {
					CellRangeAddressList rangeAddressList = new CellRangeAddressList(i, i, colIndex + num, colIndex + num);
					// i + 1 turns the 0-based row into the Excel row number, so each row's list
					// follows the parent cell in that same row.
					DataValidationConstraint formula = dvHelper.createFormulaListConstraint("INDIRECT(" + preStart + (i + 1) + ")");
					setValidation(sheet, dvHelper, formula, rangeAddressList, "提示", "你输入的值未在备选列表中，请下拉选择合适的值");
				}
			}
		}
	}

	/**
	 * Walks the tree depth-first. Each node with children gets the next hidden-sheet row, with its
	 * own name in column A and its children from column B on. It also gets a workbook name equal
	 * to the node's name that points at those children. Leaves add nothing.
	 */
	private void buildName(Workbook book, Sheet hideSheet, List<NameCascadeBO> nameCascadeList, AtomicInteger rowId) {
		Optional.ofNullable(nameCascadeList).ifPresent(l -> l.forEach(nameCascadeBO -> {
			List<NameCascadeBO> childList = nameCascadeBO.getNameCascadeList();
			if (childList != null && !childList.isEmpty()) {
				Row row = hideSheet.createRow(rowId.getAndIncrement());
				row.createCell(0).setCellValue(nameCascadeBO.getName());
				IntStream.range(0, childList.size()).forEach(c -> row.createCell(c + 1).setCellValue(childList.get(c).getName()));
				String endCol = colIndex2Str(1 + childList.size());
				// getAndIncrement returned the 0-based index, so get() now equals the 1-based
				// Excel row: row index 1 with two children gives $B$2:$C$2.
				String range = "$B$" + rowId.get() + ":$" + endCol + "$" + rowId.get();
				Name name = book.createName();
				name.setNameName(nameCascadeBO.getName());
				name.setRefersToFormula(dataSourceName + "!" + range);
				buildName(book, hideSheet, childList, rowId);
			}
		}));
	}

	/**
	 * Counts levels starting from preLevel + 1; a list with no children returns 1, and each nested
	 * child list adds one.
	 */
	private int getMaxLevel(List<NameCascadeBO> nameCascadeList, int preLevel) {
		int curLevel = preLevel + 1;
		int maxLevel = curLevel;
		for (NameCascadeBO nameCascadeBO : nameCascadeList) {
			List<NameCascadeBO> childList = nameCascadeBO.getNameCascadeList();
			if (childList == null || childList.isEmpty()) {
				continue;
			}
			int level = getMaxLevel(childList, curLevel);
			maxLevel = Math.max(level, maxLevel);
		}
		return maxLevel;
	}

	private void setValidation(Sheet sheet, DataValidationHelper helper,
							   DataValidationConstraint constraint,
							   CellRangeAddressList addressList,
							   String msgHead, String msgContext) {
		DataValidation dataValidation = helper.createValidation(constraint, addressList);
		// STOP rejects any value outside the list and shows the error box built below.
		dataValidation.setErrorStyle(DataValidation.ErrorStyle.STOP);
		dataValidation.setShowErrorBox(true);
		dataValidation.setSuppressDropDownArrow(true);
		dataValidation.createErrorBox(msgHead, msgContext);
		sheet.addValidationData(dataValidation);
	}

	/**
	 * Turns a 1-based column number into letters and returns null for zero or less. For 27, column
	 * becomes 26, the first pass writes A and leaves 1, and the second pass decrements that to 0
	 * and prepends A, giving "AA".
	 */
	public static String colIndex2Str(int column) {
		if (column <= 0) return null;
		String columnStr = "";
		--column;
		do {
			if (columnStr.length() > 0) {
				column--;
			}
			columnStr = ((char) (column % 26 + (int) 'A')) + columnStr;
			column = (int) ((column - column % 26) / 26);
		} while (column > 0);

		return columnStr;
	}

	@Override
	public int order() {
		// Places this handler after handlers at FILL_STYLE order.
		return OrderConstant.FILL_STYLE + 1;
	}
}

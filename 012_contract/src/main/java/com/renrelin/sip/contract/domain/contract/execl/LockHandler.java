/*
 * Protects every sheet EasyExcel creates and sets its locked-cell selection flag, so only cells
 * whose style is unlocked stay editable.
 */
package com.renrelin.sip.contract.domain.contract.execl;

import com.alibaba.excel.write.handler.SheetWriteHandler;
import com.alibaba.excel.write.metadata.holder.WriteSheetHolder;
import com.alibaba.excel.write.metadata.holder.WriteWorkbookHolder;

import lombok.Data;

import org.apache.poi.xssf.streaming.SXSSFSheet;

@Data
public class LockHandler implements SheetWriteHandler {

	@Override
	public void afterSheetCreate(WriteWorkbookHolder writeWorkbookHolder, WriteSheetHolder writeSheetHolder) {
		// The cast that follows succeeds only for streaming SXSSF sheets; any other sheet type
		// throws ClassCastException.
		writeSheetHolder.getSheet().protectSheet(LockHandler.class.getSimpleName());
		((SXSSFSheet)writeSheetHolder.getSheet()).lockSelectLockedCells(true);
	}
}

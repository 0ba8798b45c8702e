/*
 * Writes per-row error messages into one extra column of the sheet that EasyExcel creates. Message
 * i goes to row i + titleRows, and blank messages are skipped. It uses the cached sheet, so the
 * target rows must already exist there.
 */
package com.renrelin.sip.common.writeHandler;

import com.alibaba.excel.util.StringUtils;
import com.alibaba.excel.write.handler.SheetWriteHandler;
import com.alibaba.excel.write.handler.context.SheetWriteHandlerContext;

import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * 对查询结果添加一列，用于返回错误信息
 */
public class ErrorMsgWriteHandler implements SheetWriteHandler {
    /**
     * 头行数
     */
    private final Integer titleRows;
    /**
     * 错误信息所在列
     */
    private final Integer column;
    /**
     * 错误信息内容
     */
    private final List<String> errorMsgList;

    /**
     * Defaults to a single header row, so message 0 lands on row 1, the first body row.
     */
    public ErrorMsgWriteHandler(Integer column, List<String> errorMsgList) {
        this(1, column, errorMsgList);
    }

    public ErrorMsgWriteHandler(Integer titleRows, Integer column, List<String> errorMsgList) {
        this.titleRows = titleRows;
        this.column = column;
        this.errorMsgList = errorMsgList;
    }


    @Override
    public void afterSheetCreate(SheetWriteHandlerContext context) {
        Sheet sheet = context.getWriteSheetHolder().getCachedSheet();
        for (int i = 0; i < errorMsgList.size(); i++) {
            // Blank or empty entries keep their row's index, so messages stay aligned with data
            // rows.
            if (StringUtils.isNotBlank(errorMsgList.get(i))) {
                // getRow returns null for a row never created, so those rows must exist when the
                // sheet is created.
                Row row0 = sheet.getRow(i + titleRows);
                Cell cell0 = row0.createCell(column);
                cell0.setCellValue(errorMsgList.get(i));
            }
        }
    }

}

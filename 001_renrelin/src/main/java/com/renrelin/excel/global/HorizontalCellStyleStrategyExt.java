/*
 * Supplies one shared EasyExcel horizontal style strategy. Header cells get a pale blue fill, a
 * bold black 10-point font and locked protection, while content cells are left unlocked so they
 * stay editable when the sheet is protected.
 */
package com.renrelin.excel.global;

import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.metadata.style.WriteFont;
import com.alibaba.excel.write.style.HorizontalCellStyleStrategy;

import org.apache.poi.ss.usermodel.IndexedColors;

public class HorizontalCellStyleStrategyExt extends HorizontalCellStyleStrategy {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile HorizontalCellStyleStrategyExt instance;

    private HorizontalCellStyleStrategyExt() {
    }

    private HorizontalCellStyleStrategyExt(WriteCellStyle headWriteCellStyle, WriteCellStyle contentWriteCellStyle) {
        super(headWriteCellStyle, contentWriteCellStyle);
    }

    public static HorizontalCellStyleStrategyExt getInstance() {

        // The first check, made without the lock, skips locking once the instance exists. The
        // second check inside the lock stops two threads that both saw null from building two
        // instances.
        if (instance == null) {
            synchronized (HorizontalCellStyleStrategyExt.class) {
                if (instance == null) {
                    // 头的策略
                    WriteCellStyle headWriteCellStyle = new WriteCellStyle();
                    // 背景色淡蓝
                    headWriteCellStyle.setFillForegroundColor(IndexedColors.PALE_BLUE.getIndex());
                    // 字体样式
                    WriteFont headWriteFont = new WriteFont();
                    headWriteFont.setFontHeightInPoints((short) 10);
                    headWriteFont.setColor(IndexedColors.BLACK.getIndex());
                    headWriteFont.setBold(Boolean.TRUE);
                    headWriteCellStyle.setWriteFont(headWriteFont);
                    headWriteCellStyle.setLocked(Boolean.TRUE);
                    // 内容的策略
                    WriteCellStyle contentWriteCellStyle = new WriteCellStyle();
                    contentWriteCellStyle.setLocked(Boolean.FALSE);
                    instance = new HorizontalCellStyleStrategyExt(headWriteCellStyle, contentWriteCellStyle);
                }
            }
        }
        return instance;
    }
}

/*
 * Provides one shared EasyExcel style strategy for import templates. Header cells get a pale blue
 * fill and a 10-point black font and are locked. Content cells are unlocked. The instance is
 * created lazily under double-checked locking. The locked flags only take effect once the sheet is
 * protected, and then only content cells stay editable.
 */
package com.renrelin.sip.tpm.budget.domain.importTs.excel;

import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.metadata.style.WriteFont;
import com.alibaba.excel.write.style.HorizontalCellStyleStrategy;

import org.apache.poi.ss.usermodel.IndexedColors;

/**
 * 参考 HorizontalCellStyleStrategy ,用于导入文件的样式设定
 */
public class MyHorizontalCellStyleStrategy extends HorizontalCellStyleStrategy {

    /**
     * Volatile so that a thread which reads a non-null value also sees the fully constructed
     * strategy and its styles.
     */
    private static volatile MyHorizontalCellStyleStrategy instance;

    private MyHorizontalCellStyleStrategy() {
    }


    private MyHorizontalCellStyleStrategy(WriteCellStyle headWriteCellStyle, WriteCellStyle contentWriteCellStyle) {
        super(headWriteCellStyle, contentWriteCellStyle);
    }

    /**
     * The outer null check skips locking after the first creation; the inner check stops two
     * threads that both passed the outer check from each building an instance.
     */
    public static MyHorizontalCellStyleStrategy getInstance() {
        if (instance == null) {
            synchronized (MyHorizontalCellStyleStrategy.class) {
                if (instance == null) {
                    WriteCellStyle headWriteCellStyle = new WriteCellStyle();
                    headWriteCellStyle.setFillForegroundColor(IndexedColors.PALE_BLUE.getIndex());
                    WriteFont headWriteFont = new WriteFont();
                    headWriteFont.setFontHeightInPoints((short) 10);
                    headWriteFont.setColor(IndexedColors.BLACK.getIndex());
                    headWriteCellStyle.setWriteFont(headWriteFont);
                    headWriteCellStyle.setLocked(Boolean.TRUE);

                    WriteCellStyle contentWriteCellStyle = new WriteCellStyle();
                    contentWriteCellStyle.setLocked(Boolean.FALSE);

                    instance = new MyHorizontalCellStyleStrategy(headWriteCellStyle, contentWriteCellStyle);
                }
            }
        }
        return instance;
    }
}

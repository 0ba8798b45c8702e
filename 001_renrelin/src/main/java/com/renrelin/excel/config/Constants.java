/*
 * Holds shared Excel settings as static fields: dropdown sheet name, prefill row count, sheet
 * password and freeze flag, dictionary and title separators, and row/column placeholders. The red
 * font is built during class initialisation from the shared HorizontalCellStyleStrategyExt
 * instance, so that instance must be available when this class first loads.
 */
package com.renrelin.excel.config;

import com.renrelin.excel.global.HorizontalCellStyleStrategyExt;

import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFFont;

/**
 * @description: excel相关配置
 */
public class Constants {
    /**
     * 验证失败字段标红
     */
    public static final XSSFFont RED_WRITE_FONT = new XSSFFont();

    static {
        // The font size is copied from the header font, so red-marked cells keep the header's text
        // height and only the colour differs.
        RED_WRITE_FONT.setFontHeightInPoints(HorizontalCellStyleStrategyExt.getInstance().getHeadWriteCellStyle().getWriteFont().getFontHeightInPoints());
        RED_WRITE_FONT.setColor(IndexedColors.RED.getIndex());
    }

    /**
     * 下拉数据源sheet的表名称
     */
    public final static String DICT_SHEET_NAME = "下拉数据源";
    /**
     * 预填数据的行数
     */
    public final static Integer PREFILL_ROWS = 3000;

    /**
     * 保护的sheet页面密码
     */
    public static String PROTECT_SHEET_PASSWORD = "";

    /**
     * 锁定第一行标题
     */
    public static Boolean NEED_FREEZE_TITLE = false;

    /**
     * 表格中字典数据样式：{code}/{name}
     */
    public static String CODE_NAME_SEPARATOR = "/";

    /**
     * {row}: 行数标记
     */
    public static String $_ROW = "{row}";
    /**
     * {column}: 列数标记
     */
    public static String $_COLUMN = "{column}";

    /**
     * 标题层级的分隔符
     */
    public static String TITLE_SEPARATOR = "<br/>";
}

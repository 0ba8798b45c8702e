/*
 * Builds Excel SUM formula text whose row number is left as a "{row}" placeholder. Each formula
 * yields an empty string when every referenced cell is blank.
 */
package com.renrelin.excel.utils;

import org.apache.poi.ss.util.CellReference;

public class ExcelFormulaUtil {

    /**
     * 获取Excel求和公式
     *
     * @param startCol 起始列
     * @param endCol   结束列
     * @param span     跨度。如果为1，则对以结束列为止的连续12列求和
     * @return 求和公式
     */
    public static String getSumFormula(int startCol, int endCol, int span) {
        StringBuilder columnString = new StringBuilder();
        // Span 1 ignores startCol and sums the 12 columns ending at endCol. For endCol 12 (M), the
        // anchor becomes N, and OFFSET(N{row},0,-12,1,12) covers B..M.
        if (span == 1) {
            endCol++;
            final String columnTag = CellReference.convertNumToColString(endCol);
            columnString.append(CellReference.convertNumToColString(endCol)).append("{row}");
            return "IF(COUNTA(OFFSET(INDEX(" + columnTag + ":" + columnTag + ",ROW(" + columnString + ")),0,-12,1,12))>0,SUM(OFFSET(INDEX(" + columnTag + ":" + columnTag + ",ROW(" +
                    columnString + ")),0,-12,1,12)),\"\")";
        } else {
            // For startCol 2, endCol 8 and span 3, this collects C{row},F{row},I{row}, and the
            // trailing comma is then removed.
            for (int i = startCol; i <= endCol; i = i + span) {
                columnString.append(CellReference.convertNumToColString(i)).append("{row}").append(",");
            }
            if (columnString.toString().endsWith(",")) {
                columnString.deleteCharAt(columnString.length() - 1);
            }
            return "IF(COUNTA(" + columnString + ") >0,SUM(" + columnString + "),\"\")";
        }
    }
}

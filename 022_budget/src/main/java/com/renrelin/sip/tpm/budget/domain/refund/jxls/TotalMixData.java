/*
 * Builds the total row of the export by folding every detail row's monthly and YTD figures into
 * one RowBaseData per period, which init stores on the inherited month and YTD fields. For each
 * period, sum maps every row to that period's data through a getter and adds each amount column.
 * It then copies the import GS from the first row and asks the new total to compute its own TS
 * ratio with the caller's controlType. init must run on a fully filled row list, since it reads
 * each row's period data exactly once and keeps nothing else.
 */
package com.renrelin.sip.tpm.budget.domain.refund.jxls;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 合计行: 各月及YTD为所有行的合计, 季度和全年仍由 RowData 按月计算
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TotalMixData extends RowData {

    /**
     * 汇总各行。导入GS是当月全部预算类型的GS, 每行相同, 所以取第一行的值而不相加; 比例按汇总后的金额重新计算。
     */
    public void init(List<RowData> rowDataList, String controlType) {
        // These thirteen calls set only the twelve months and YTD, each with its own getter, so
        // one sum routine serves every period.
        setM1(sum(rowDataList, RowData::getM1, controlType));
        setM2(sum(rowDataList, RowData::getM2, controlType));
        setM3(sum(rowDataList, RowData::getM3, controlType));
        setM4(sum(rowDataList, RowData::getM4, controlType));
        setM5(sum(rowDataList, RowData::getM5, controlType));
        setM6(sum(rowDataList, RowData::getM6, controlType));
        setM7(sum(rowDataList, RowData::getM7, controlType));
        setM8(sum(rowDataList, RowData::getM8, controlType));
        setM9(sum(rowDataList, RowData::getM9, controlType));
        setM10(sum(rowDataList, RowData::getM10, controlType));
        setM11(sum(rowDataList, RowData::getM11, controlType));
        setM12(sum(rowDataList, RowData::getM12, controlType));
        setYtd(sum(rowDataList, RowData::getYtd, controlType));
    }

    /**
     * Returns a fresh RowBaseData for one period. The inputs are read and never modified.
     */
    private RowBaseData sum(List<RowData> rowDataList, Function<RowData, RowBaseData> getter, String controlType) {
        List<RowBaseData> list = rowDataList.stream().map(getter).collect(Collectors.toList());
        RowBaseData total = new RowBaseData();
        // Taken from index 0, so rowDataList must hold at least one row. For example, two rows
        // with import GS 100 each give a total of 100, not 200.
        total.setImportGs(list.get(0).getImportGs());
        // Each reduce starts at zero and adds the rows in order, so every row must have a non-null
        // amount here. For example, ac 10 and 5 give 15.
        total.setAc(list.stream().map(RowBaseData::getAc).reduce(BigDecimal.ZERO, BigDecimal::add));
        total.setAvailable(list.stream().map(RowBaseData::getAvailable).reduce(BigDecimal.ZERO, BigDecimal::add));
        total.setControl(list.stream().map(RowBaseData::getControl).reduce(BigDecimal.ZERO, BigDecimal::add));
        total.setActualApproved(list.stream().map(RowBaseData::getActualApproved).reduce(BigDecimal.ZERO, BigDecimal::add));
        total.setActualNotApproved(list.stream().map(RowBaseData::getActualNotApproved).reduce(BigDecimal.ZERO, BigDecimal::add));
        total.setActualVsAvailable(list.stream().map(RowBaseData::getActualVsAvailable).reduce(BigDecimal.ZERO, BigDecimal::add));
        // Set last, once every summed amount is on total, with the import GS copied from the first
        // row.
        total.setTsRatio(total.initTsRatio(controlType, total.getImportGs()));
        return total;
    }
}

/*
 * Holds one row read from an expense-item Excel sheet. EasyExcel binds each of the twenty columns
 * by position through its index, so moving a column in the sheet fills the wrong field. A row
 * spans three levels of codes and names plus template, budget type, accounting and payment
 * settings. Lombok supplies accessors and toString, while equals and hashCode are written by hand.
 */
package com.renrelin.sip.dataCenter.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import java.util.Objects;

import lombok.Data;

@Data
public class ExpenseTypeImportVO {

    /**
     * 一级费用代码
     */
    @ExcelProperty(index = 0)
    private String l1Code;

    /**
     * 一级费用名称
     */
    @ExcelProperty(index = 1)
    private String l1Name;

    /**
     * 二级费用代码
     */
    @ExcelProperty(index = 2)
    private String l2Code;

    /**
     * 二级费用名称
     */
    @ExcelProperty(index = 3)
    private String l2Name;

    /**
     * 费用科目代码
     */
    @ExcelProperty(index = 4)
    private String l3Code;

    /**
     * 费用科目名称
     */
    @ExcelProperty(index = 5)
    private String l3Name;

    /**
     * 费用科目模板名称
     */
    @ExcelProperty(index = 6)
    private String expenseTemplate;

    /**
     * 费用科目预算类型Code
     */
    @ExcelProperty(index = 7)
    private String budgetTypeCode;

    /**
     * 费用科目预算类型
     */
    @ExcelProperty(index = 8)
    private String budgetTypeName;

    /**
     * 计算类型
     */
    @ExcelProperty(index = 9)
    private String calculationType;

    /**
     * 条件等级
     */
    @ExcelProperty(index = 10)
    private String conditionClass;

    /**
     * 会计科目
     */
    @ExcelProperty(index = 11)
    private String glAccount;

    /**
     * 条件类型
     */
    @ExcelProperty(index = 12)
    private String conditionType;

    /**
     * 产生费用的成本中心
     */
    @ExcelProperty(index = 13)
    private String expenseCostCenter;

    /**
     * 反向预提的成本中心
     */
    @ExcelProperty(index = 14)
    private String accrualCostCenter;

    /**
     * 预提会计
     */
    @ExcelProperty(index = 15)
    private String accrualAccount;

    /**
     * 付款方式
     */
    @ExcelProperty(index = 16)
    private String paymentMethodStr;

    /**
     * 支付数据参考
     */
    @ExcelProperty(index = 17)
    private String paymentDataStr;

    /**
     * 预算占用
     */
    @ExcelProperty(index = 18)
    private Boolean sfaPerform;

    /**
     * 说明
     */
    @ExcelProperty(index = 19)
    private String description;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Using getClass instead of instanceof means an instance of a subclass never equals a
        // plain row.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExpenseTypeImportVO that = (ExpenseTypeImportVO) o;
        // Only the three level codes decide equality, and two nulls at the same level match. For
        // example, rows with "A", null, "C" are equal even when their names or descriptions
        // differ.
        return Objects.equals(l1Code, that.l1Code) && Objects.equals(l2Code, that.l2Code)
                && Objects.equals(l3Code, that.l3Code);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the codes that equals compares, so a HashSet or HashMap treats rows
        // sharing all three codes as one entry.
        return Objects.hash(l1Code, l2Code, l3Code);
    }

}

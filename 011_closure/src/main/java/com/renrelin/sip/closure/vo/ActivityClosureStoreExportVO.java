/*
 * Holds one spreadsheet row of per-store closure amounts for EasyExcel. The five columns are
 * pinned by index 0 to 4, so column order does not depend on field order. Lombok supplies the
 * accessors and the full constructor, whose arguments follow field order.
 */
package com.renrelin.sip.closure.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 费用明细导入文件模板对象
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ActivityClosureStoreExportVO {

    @Schema(title = "执行年月")
    @ExcelProperty(value = "执行年月", index = 0)
    private String expenseYearMonth;

    @Schema(title = "门店编码")
    @ExcelProperty(value = "门店编码", index = 1)
    private String storeCode;

    @Schema(title = "门店名称")
    @ExcelProperty(value = "门店名称", index = 2)
    private String storeName;

    @Schema(title = "申请金额")
    @ExcelProperty(value = "申请金额", index = 3)
    private BigDecimal amountWithTax;

    @Schema(title = "本次结案金额")
    @ExcelProperty(value = "本次结案金额", index = 4)
    private BigDecimal closureAmount;

    /**
     * Fills only the store identity, so both amount fields stay null and their cells are left
     * blank until set.
     */
    public ActivityClosureStoreExportVO(String expenseYearMonth, String storeCode, String storeName) {
        this.expenseYearMonth = expenseYearMonth;
        this.storeCode = storeCode;
        this.storeName = storeName;
    }

    /**
     * Also carries the applied amount, but closureAmount stays null, which leaves column 4 empty.
     */
    public ActivityClosureStoreExportVO(String expenseYearMonth, String storeCode, String storeName, BigDecimal amountWithTax) {
        this.expenseYearMonth = expenseYearMonth;
        this.storeCode = storeCode;
        this.storeName = storeName;
        this.amountWithTax = amountWithTax;
    }
}

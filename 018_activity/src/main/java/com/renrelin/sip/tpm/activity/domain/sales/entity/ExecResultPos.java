/*
 * Holds one retail point-of-sale transaction row. It is stored in the exec_result_pos table
 * through MyBatis-Plus and read from or written to spreadsheets through EasyExcel column indices 0
 * to 14. Two name fields are not table columns. toRow flattens an instance into a list whose
 * positions match the same Excel indices, so any column change must be made in both places.
 */
package com.renrelin.sip.tpm.activity.domain.sales.entity;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 零售交易数据
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@TableName(value = "exec_result_pos")
@Schema(title = "零售交易数据")
public class ExecResultPos extends BaseEntity implements Serializable {


    @Schema(title = "客户组代码")
    @ExcelProperty(index = 0)
    private String accountGroupCode;

    @Schema(title = "客户组名称")
    @ExcelProperty(index = 1)
    private String accountGroupLocalName;

    /**
     * Kept as a table column but left out of spreadsheets; its readable form fills column 2
     * instead.
     */
    @Schema(title = "客户组类型")
    @ExcelIgnore
    private String accountGroupType;

    /**
     * Not a table column, so a plain table read leaves it null until something else sets it; it
     * supplies spreadsheet column 2.
     */
    @Schema(title = "客户组类型名称")
    @ExcelProperty(index = 2)
    @TableField(exist = false)
    private String accountGroupTypeName;

    @Schema(title = "基本单位数量")
    @ExcelProperty(index = 3)
    private Integer baseUnitQty;

    @Schema(title = "基本单位")
    @ExcelProperty(index = 4)
    private String baseUnitName;

    @Schema(title = "原始金额(含税)")
    @ExcelProperty(index = 5)
    private BigDecimal originalAmtTax;

    @Schema(title = "原始金额(未税)")
    @ExcelProperty(index = 6)
    private BigDecimal originalAmtUntax;

    @Schema(title = "产品编码")
    @ExcelProperty(index = 7)
    private String materialCode;

    @Schema(title = "产品条形码")
    @ExcelProperty(index = 8)
    private String materialBarCode;

    @Schema(title = "产品名称")
    @ExcelProperty(index = 9)
    private String materialName;

    @Schema(title = "门店编码")
    @ExcelProperty(index = 10)
    private String storeCode;

    @Schema(title = "门店名称")
    @ExcelProperty(index = 11)
    private String storeName;

    /**
     * Stored as text; the pattern in the title is not checked here.
     */
    @Schema(title = "单据日期(yyyymmdd)")
    @ExcelProperty(index = 12)
    private String billDate;

    @Schema(title = "单据月(yyyymm)")
    @ExcelProperty(index = 13)
    private String billMonth;

    /**
     * Stored as a number, unlike billMonth, which is text.
     */
    @Schema(title = "TPM月")
    @ExcelProperty(index = 14)
    private Integer tpmFinancialMonth;

    private LocalDate startDate;

    private LocalDate endDate;


    @Schema(title = "预留字段1")
    private String otherField1;

    @Schema(title = "预留字段2")
    private String otherField2;

    @Schema(title = "预留字段3")
    private String otherField3;

    @Schema(title = "预留字段4")
    private String otherField4;

    @Schema(title = "预留字段5")
    private String otherField5;

    @Schema(title = "预留字段6")
    private String otherField6;

    /**
     * Like accountGroupTypeName it has no table column, and with no Excel index it is also left
     * out of toRow.
     */
    @Schema(title = "业务单元名称")
    @TableField(exist = false)
    private String businessZoneName;

    /**
     * Builds a partial record holding only the account group, quantity, material, store and date
     * fields; every other field stays null.
     */
    public ExecResultPos(String accountGroupCode, Integer baseUnitQty, String materialCode, String storeCode, String billDate, LocalDate startDate, LocalDate endDate){
        this.accountGroupCode = accountGroupCode;
        this.baseUnitQty = baseUnitQty;
        this.materialCode = materialCode;
        this.storeCode = storeCode;
        this.billDate = billDate;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Copies the fifteen Excel-indexed fields in index order, so row.get(2) is the type name and
     * row.get(14) the TPM month; null fields become null entries, and po itself must not be null.
     */
    public static List<Object> toRow(ExecResultPos po) {
        List<Object> row = new ArrayList<>();
        List<Serializable> values = Arrays.asList(
                po.getAccountGroupCode(),
                po.getAccountGroupLocalName(),
                po.getAccountGroupTypeName(),
                po.getBaseUnitQty(),
                po.getBaseUnitName(),
                po.getOriginalAmtTax(),
                po.getOriginalAmtUntax(),
                po.getMaterialCode(),
                po.getMaterialBarCode(),
                po.getMaterialName(),
                po.getStoreCode(),
                po.getStoreName(),
                po.getBillDate(),
                po.getBillMonth(),
                po.getTpmFinancialMonth()
        );
        // Copying into an ArrayList gives a list that can grow, unlike the fixed-size result of
        // Arrays.asList.
        row.addAll(values);
        return row;
    }

}

/*
 * Holds one row read from the budget-dimension sheet as string fields that each carry a display
 * title, several marked deprecated. getDimensionRow lists the dimension values in a fixed order
 * for code that compares or keys rows by position.
 */
package com.renrelin.sip.tpm.budget.domain.importTs.importData;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用于接收 预算维度页中一行的 DTO
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BudgetDimensions extends ExcelRowDTO {
    @Schema(title = "预算模板(废弃)")
    private String budgetTemplate;

    @Schema(title = "预算部门")
    private String budgetOwner;


    @Schema(title = "承诺项目")
    private String commitmentItem;


    @Schema(title = "销售组织(废弃)")
    private String hierarchy;


    @Schema(title = "经销商(售达方/客户)(废弃)")
    private String soldTo;


    @Schema(title = "KA系统(废弃)")
    private String accountGroup;


    @Schema(title = "供货类型(废弃)")
    private String supplyType;


    @Schema(title = "渠道")
    private String channel;


    @Schema(title = "品牌")
    private String materialSeries;


    @Schema(title = "SKU(废弃)")
    private String sku;


    @Schema(title = "是否新品(废弃)")
    private String newProduct;

    @Schema(title = "项目预算")
    private String budgetType;


    @Schema(title = "财务预算科目")
    private String expenseType;


    @Schema(title = "项目主题(废弃)")
    private String projectTheme;

    /**
     * Returns 12 values in a fixed order; null fields stay as null entries. budgetTemplate and
     * commitmentItem are left out, while deprecated fields keep their positions, so callers
     * relying on indexes stay aligned.
     */
    protected List<Object> getDimensionRow() {
        List<Object> row = new ArrayList<>();

        row.add(getBudgetOwner());
        row.add(getHierarchy());
        row.add(getSoldTo());
        row.add(getAccountGroup());
        row.add(getSupplyType());
        row.add(getChannel());
        row.add(getMaterialSeries());
        row.add(getSku());
        row.add(getNewProduct());

        row.add(getBudgetType());
        row.add(getExpenseType());
        row.add(getProjectTheme());
        return row;
    }

}

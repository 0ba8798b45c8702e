/*
 * Holds one finance budget item and also serves as the row model for spreadsheet import and
 * export. Fields carrying ExcelProperty map to columns by their index, 0 through 16, and NotBlank
 * marks the columns that must be filled, each with its own message. Lombok generates the accessors
 * except two list getters, which build lists from comma-separated string fields. getCodes joins
 * the three level codes into a single key.
 */
package com.renrelin.sip.dataCenter.vo;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * equals and hashCode also include BaseVO's fields, so two rows with the same values here but
 * different base fields are not equal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "财务预算项目列表VO")
public class ExpenseTypeVO extends BaseVO implements Serializable {
    @Schema(title = "Id(废弃)")
    private Long id;

    @Schema(title = "应用范围(废弃)")
    private String activityType;

    @Schema(title = "应用范围(废弃)")
    @ExcelProperty(value = "*应用范围", index = 0)
    @NotBlank(message = "应用范围不能为空")
    private String activityTypeName;

    @Schema(title = "预算大类代码(废弃)")
    @ExcelProperty(value = "*费用大类编码", index = 1)
    @NotBlank(message = "费用大类编码不能为空")
    private String l1Code;

    @Schema(title = "预算大类名称(废弃)")
    @ExcelProperty(value = "*费用大类", index = 2)
    @NotBlank(message = "费用大类不能为空")
    private String l1Name;

    @Schema(title = "预算类别代码(废弃)")
    @ExcelProperty(value = "*费用类别编码", index = 3)
    @NotBlank(message = "费用类别编码不能为空")
    private String l2Code;

    @Schema(title = "预算类别名称(废弃)")
    @ExcelProperty(value = "*费用类别", index = 4)
    @NotBlank(message = "费用类别不能为空")
    private String l2Name;

    @Schema(title = "费用科目代码(废弃)")
    @ExcelProperty(value = "*费用科目编码", index = 5)
    @NotBlank(message = "费用科目编码不能为空")
    private String l3Code;

    @Schema(title = "费用科目名称(废弃)")
    @ExcelProperty(value = "*费用科目", index = 6)
    @NotBlank(message = "费用科目不能为空")
    private String l3Name;

    @Schema(title = "费用大类")
    private String expenseCategory;

    @Schema(title = "所属层级")
    private Integer level;

    @Schema(title = "承诺项目")
    private String commitmentProject;

    @Schema(title = "财务预算项目")
    private String expenseTypeName;

    @Schema(title = "财务预算项目编码")
    private String expenseTypeCode;

    @Schema(title = "财务预算项目层级")
    private String financeBudgetItemPath;

    @Schema(title = "财务预算项目(废弃)")
    private String budgetProject;

    @Schema(title = "财务预算项目编码(废弃)")
    private String budgetProjectCode;

    @Schema(title = "财务预算项目层级(废弃)")
    private String budgetProjectLevel;

    /**
     * The cell is kept as one raw string; splitting it on commas happens elsewhere, if at all.
     */
    @Schema(title = "业务单元名称(废弃)")
    @ExcelProperty(value = "*业务单元（多个用,分割）", index = 7)
    @NotBlank(message = "业务单元不能为空")
    private String businessZoneName;

    @Schema(title = "预算科目代码(废弃)")
    private String budgetTypeCode;

    @Schema(title = "预算科目名称(废弃)")
    private String budgetTypeName;

    @Schema(title = "预算科目(废弃)")
    @ExcelProperty(value = "预算科目", index = 8)
    private String budgetTypeCodeName;

    @Schema(title = "活动形式编码(废弃)")
    private String activityMechanismCode;

    /**
     * Column order comes from index, not declaration order: indexes 9 and 10 belong to the
     * cost-center fields further down.
     */
    @Schema(title = "活动形名称(废弃)")
    @ExcelProperty(value = "活动形式（多个用,分割）", index = 11)
    private String activityMechanismName;

    @Schema(title = "损益(废弃)")
    private String profitLossLine;

    @Schema(title = "损益name(废弃)")
    @ExcelProperty(value = "损益表", index = 12)
    private String profitLossLineName;

    @Schema(title = "费用组(废弃)")
    @ExcelProperty(value = "费用组", index = 13)
    private String expenseGroup;

    @Schema(title = "sfa执行(废弃)")
    private Boolean sfaPerform;

    @Schema(title = "sfa执行(废弃)")
    @ExcelProperty(value = "SFA执行", index = 14)
    private String sfaPerformName;

    /**
     * status has no column mapping; an import fills only statusName, so status stays null unless
     * set separately.
     */
    @Schema(title = "状态")
    private BaseStatus status;

    @Schema(title = "状态")
    @ExcelProperty(value = "*状态", index = 15)
    @NotBlank(message = "状态不能为空")
    private String statusName;

    @Schema(title = "备注(废弃)")
    @ExcelProperty(value = "备注", index = 16)
    private String description;

    @Schema(title = "费用模板(废弃)")
    private String expenseTemplate;

    @Schema(title = "计算方式(废弃)")
    private String calculationType;

    @Schema(title = "是否需要核销(废弃)")
    private String needPayment;

    @Schema(title = "折扣分类(废弃)")
    private String conditionClass;

    @Schema(title = "总账科目(废弃)")
    private String glAccount;

    @Schema(title = "总账科目2(废弃)")
    private String glAccount2;

    @Schema(title = "总账科目3(废弃)")
    private String glAccount3;

    @Schema(title = "折扣类型(废弃)")
    private String conditionType;

    @Schema(title = "费用科目成本中心(废弃)")
    @ExcelProperty(value = "费用科目成本中心", index = 9)
    private String expenseCostCenter;

    @Schema(title = "预提成本中心(废弃)")
    @ExcelProperty(value = "预提成本中心", index = 10)
    private String accrualCostCenter;

    @Schema(title = "预提科目(废弃)")
    private String accrualAccount;

    /**
     * Reads go through getPaymentMethod, which builds the list from paymentMethodStr, so a value
     * put here with the setter is not what the getter returns.
     */
    @Schema(title = "核销方式-数组(废弃)")
    private List<String> paymentMethod;


    @Schema(title = "核销材料-数组(废弃)")
    private List<String> paymentData;

    /**
     * Returns null when paymentMethodStr is null or empty, otherwise a new mutable list on each
     * call. For example, "A,B" gives [A, B] and "A,,B" gives [A, "", B]. "A," gives [A], since
     * String.split drops trailing empty strings. Spaces are kept, so "A, B" gives ["A", " B"].
     */
    public List<String> getPaymentMethod() {
        if (ObjectUtil.isEmpty(paymentMethodStr)) {
            return null;
        } else {
            return new ArrayList<>(Arrays.asList(paymentMethodStr.split(",")));
        }
    }

    /**
     * Same splitting rules as getPaymentMethod, applied to paymentDataStr, so null, empty-string
     * and trailing-comma input behave the same way.
     */
    public List<String> getPaymentData() {
        if (ObjectUtil.isEmpty(paymentDataStr)) {
            return null;
        } else {
            return new ArrayList<>(Arrays.asList(paymentDataStr.split(",")));
        }
    }

    /**
     * This comma-separated string is the only source for getPaymentMethod.
     */
    @Schema(title = "核销方式-字符串(废弃)")
    private String paymentMethodStr;

    @Schema(title = "核销材料-字符串(废弃)")
    private String paymentDataStr;


    @Schema(title = "创建人姓名(废弃)")
    private String createdUserName;

    @Schema(title = "更新人姓名(废弃)")
    private String lastModifiedUserName;

    @Schema(title = "序号(废弃)")
    private Integer index;

    /**
     * The codes are joined with no separator, so "01", "02", "03" gives "010203". Different splits
     * such as "1", "23" and "12", "3" both give "123". A null part appears as the text "null".
     */
    public String getCodes() {
        return l1Code + l2Code + l3Code;
    }
}

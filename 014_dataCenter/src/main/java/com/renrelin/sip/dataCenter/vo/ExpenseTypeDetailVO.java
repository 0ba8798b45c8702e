/*
 * Carries a finance budget item's details to API clients as a Lombok data object whose fields are
 * documented for the OpenAPI schema. Lombok generates accessors for the fields, but paymentMethod
 * has a hand-written getter that builds its list from the hidden paymentMethodStr. Jackson
 * therefore serializes paymentMethod from that string, while both raw string fields stay out of
 * the JSON.
 */
package com.renrelin.sip.dataCenter.vo;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.renrelin.sip.enums.BaseStatus;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
@Schema(title = "财务预算项目详情VO")
public class ExpenseTypeDetailVO {

    @Schema(title = "财务预算项目")
    private String expenseTypeName;

    @Schema(title = "财务预算项目编码")
    private String expenseTypeCode;

    @Schema(title = "承诺项目")
    private String commitmentProject;

    @Schema(title = "费用大类")
    private String expenseCategory;

    @Schema(title = "所属层级")
    private Integer level;

    @Schema(title = "财务预算项目层级")
    private String financeBudgetItemPath;

    @Schema(title = "会计科目编码")
    private String accountingSubjectCode;

    @Schema(title = "会计科目名称")
    private String accountingSubjectName;

    @Schema(title = "id(废弃)")
    private Long id;

    @Schema(title = "费用大类代码(废弃)")
    private String l1Code;

    @Schema(title = "费用大类名称(废弃)")
    private String l1Name;

    @Schema(title = "费用类别代码(废弃)")
    private String l2Code;

    @Schema(title = "费用类别名称(废弃)")
    private String l2Name;

    @Schema(title = "费用代码(废弃)")
    private String l3Code;

    @Schema(title = "费用名称(废弃)")
    private String l3Name;

    @Schema(title = "费用模板(废弃)")
    private String expenseTemplate;

    @Schema(title = "预算代码(废弃)")
    private String budgetTypeCode;

    @Schema(title = "预算科目名称(废弃)")
    private String budgetTypeName;

    @Schema(title = "费用科目成本中心(废弃)")
    private String expenseCostCenter;

    @Schema(title = "预提成本中心(废弃)")
    private String accrualCostCenter;

    @Schema(title = "预提科目(废弃)")
    private String accrualAccount;

    @Schema(title = "是否核销(废弃)")
    private String verification;

    /**
     * Reads go through the hand-written getPaymentMethod below, so Lombok generates only the
     * setter for this field.
     */
    @Schema(title = "核销方式(废弃)")
    private List<String> paymentMethod;

    @Schema(title = "核销材料-数组(废弃)")
    private List<String> paymentData;

    @Schema(title = "是否SFA执行(废弃)")
    private Boolean sfaPerform;

    // Derived from the comma-separated paymentMethodStr
    public List<String> getPaymentMethod() {
        // ObjectUtil.isEmpty treats both null and an empty string as empty, so either case yields
        // null rather than an empty list.
        if (ObjectUtil.isEmpty(this.getPaymentMethodStr())) {
            return null;
        }
        // Splits on commas, e.g. "cash,card" becomes ["cash", "card"]; a value with no comma
        // yields a one-element list.
        return StrUtil.split(this.getPaymentMethodStr(), ",");
    }

    /**
     * Hidden from the schema and ignored by Jackson; it is the source that getPaymentMethod reads.
     */
    @Schema(hidden = true)
    @JsonIgnore
    private String paymentMethodStr;

    /**
     * Excluded from both the schema and the JSON output, in the same way as paymentMethodStr.
     */
    @Schema(hidden = true)
    @JsonIgnore
    private String paymentDataStr;

    @Schema(title = "状态")
    private BaseStatus status;

    @Schema(title = "状态")
    private String statusName;

    @Schema(title = "备注")
    private String description;

    @Schema(title = "税率(废弃)")
    private List<String> taxRate;

    @Schema(title = "条目(废弃)")
    private List<ConditionDetailVO> conditions;

}

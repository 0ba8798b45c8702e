/*
 * Maps one budget-occupation row of an activity to the activity_budget_occupy_ts table. Lombok
 * generates the accessors, constructors and an equals/hashCode that includes the BaseEntity
 * fields. The table is declared with autoResultMap so that paymentMethod's Jackson type handler
 * also applies when reading, storing that list as JSON in one column. The row-index and
 * error-message lists are not columns and are hidden from the schema; they only carry
 * spreadsheet-import state. The two key methods join grouping fields into one string so callers
 * can group or match occupation rows by budget dimension.
 */
package com.renrelin.sip.tpm.activity.domain.activity.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * @description: 活动预算占用
 */
@TableName(value = "activity_budget_occupy_ts", autoResultMap = true)
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class ActivityBudgetOccupyTs extends BaseEntity {

    /**
     * 活动编号
     */
    private String activityCode;

    /**
     * 活动事项编号
     */
    private String activityItemCode;

    /**
     * 项目编号
     */
    private String projectCode;

    /**
     * 项目名称
     */
    private String projectTheme;

    /**
     * 模板编号
     */
    private String budgetTemplate;

    /**
     * 预算所有者
     */
    private String budgetOwnerCode;

    /**
     * 层级
     */
    private String hierarchyCode;

    /**
     * 售达方
     */
    private String soldToCode;

    /**
     * 账户组
     */
    private String accountGroupCode;

    /**
     * 供应商
     */
    private String vendorCode;

    /**
     * 渠道
     */
    private String channelCode;

    /**
     * 供给类型
     */
    private String supplyType;

    /**
     * 预算类型
     */
    private String budgetTypeCode;

    /**
     * 费用类型
     */
    private String expenseTypeCode;

    /**
     * 承载项目
     */
    private String commitmentItem;

    /**
     * 费用支付方式
     */
    @TableField(value = "payment_method", typeHandler = JacksonTypeHandler.class)
    private List<String> paymentMethod;

    /**
     * 系列
     */
    private String materialSeriesCode;

    /**
     * 细分
     */
    private String materialTagCode;

    /**
     * 品项
     */
    private String materialCode;

    /**
     * 新产品
     */
    private String newProduct;

    /**
     * 费用开始日期
     */
    private LocalDate expenseStartDate;

    /**
     * 费用结束日期
     */
    private LocalDate expenseEndDate;

    /**
     * 费用年月
     */
    private Integer expenseYearMonth;

    /**
     * 财务年月
     */
    private Integer financeYearMonth;

    /**
     * 含税金额
     */
    private BigDecimal amountWithTax;


    /**
     * 税率
     */
    private BigDecimal taxRate;

    /**
     * 不含税金额
     */
    private BigDecimal amountWithoutTax;

    /**
     * 状态
     */
    private String status;

    /**
     * 预算所有者-虚拟码
     */
    private String budgetOwnerVirtualCode;

    /**
     * excel导入时行号
     */
    @TableField(exist = false)
    @Schema(title = "excel导入时行号", hidden = true)
    private List<Integer> rowIndexList;

    /**
     * excel导入时错误信息
     */
    @TableField(exist = false)
    @Schema(title = "excel导入时错误信息", hidden = true)
    private List<String> messageList = new ArrayList<>();

    /**
     * 预算占用key值
     */
    public String getKeyForOccupy() {
        // Joins seven dimensions with underscores, and each null becomes an empty string, so the
        // key always has six separators. For example, owner A, virtual code null, channel C,
        // budget type B, expense type E, series S and year-month null give "A__C_B_E_S_".
        // Material, tag, project and amount fields are left out, so rows that differ only in those
        // fields share one key.
        return String.join("_",
                Objects.toString(budgetOwnerCode, ""),
                Objects.toString(budgetOwnerVirtualCode, ""),
                Objects.toString(channelCode, ""),
                Objects.toString(budgetTypeCode, ""),
                Objects.toString(expenseTypeCode, ""),
                Objects.toString(materialSeriesCode, ""),
                Objects.toString(expenseYearMonth, ""));
    }

    /**
     * 预算占用key值，不含预算所有者虚拟码
     */
    public String getKeyForOccupyWithoutVirtualCode() {
        // Builds the same key as getKeyForOccupy but leaves out the owner's virtual code, so rows
        // that differ only in that code get equal keys. With the values from the example above,
        // the result is "A_C_B_E_S_".
        return String.join("_",
                Objects.toString(budgetOwnerCode, ""),
                        Objects.toString(channelCode, ""),
                        Objects.toString(budgetTypeCode, ""),
                        Objects.toString(expenseTypeCode, ""),
                        Objects.toString(materialSeriesCode, ""),
                        Objects.toString(expenseYearMonth, ""));
    }
}

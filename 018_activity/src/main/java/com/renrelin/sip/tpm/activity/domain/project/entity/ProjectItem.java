/*
 * Maps one row of the project_item table through MyBatis-Plus: a project line's expense type,
 * dates, taxed and untaxed amounts, plan figures and budget dimensions. Lombok generates its
 * accessors, toString, and an equals/hashCode that ignores inherited fields.
 */
package com.renrelin.sip.tpm.activity.domain.project.entity;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;
import com.renrelin.sip.tpm.activity.annotation.ChangeValue;
import com.renrelin.sip.tpm.activity.enums.AdjustFieldTypeEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Because callSuper is false, equality and hash codes use only the fields declared in this class,
 * so rows differing only in inherited fields compare equal.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = false)
@TableName("project_item")
public class ProjectItem extends OtherFieldBaseEntity {

    private Long projectId;
    private Long projectRangeId;
    private String expenseTypeCode;
    /**
     * ALWAYS makes updates write this column even when it is null, so setting it to null clears
     * it; other fields follow the global update strategy.
     */
    @TableField(updateStrategy = FieldStrategy.ALWAYS)
    private String executiveSystem;
    @TableField(updateStrategy = FieldStrategy.ALWAYS)
    private String executionTemplate;
    private String paymentType;

    private LocalDate startDate;
    private LocalDate endDate;
    /**
     * Tagged with the adjustment field type this value corresponds to.
     */
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.PROJECT_TYPE_APPLY_END_DATE)
    private LocalDate applyEndDate;
    private BigDecimal amountWithTax;
    private BigDecimal taxRate;
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.AMOUNT_WITH_OUT_TAX)
    private BigDecimal amountWithoutTax;
    /**
     * Both written on every update, nulls included, and tagged as an adjustable field.
     */
    @TableField(updateStrategy = FieldStrategy.ALWAYS)
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.ITEM_PLAN_GS)
    private BigDecimal planGs;
    @TableField(updateStrategy = FieldStrategy.ALWAYS)
    private BigDecimal planRatio;
    @TableField(updateStrategy = FieldStrategy.ALWAYS)
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.PROJECT_TYPE_REMARK)
    private String remark;

    @Schema(title = "行号")
    private Integer detailIndex;

    @Schema(title = "条款编号")
    private String itemCode;

    @Schema(title = "预算部门编码")
    private String budgetOwnerCode;

    @Schema(title = "是否虚拟部门")
    private Boolean isVirtualDept;

    @Schema(title = "预算品牌编码")
    private String materialSeriesCode;

    @Schema(title = "渠道编码")
    private String channelCode;

    @Schema(title = "项目预算code")
    private String budgetTypeCode;

    @Schema(title = "当时可用预算")
    private BigDecimal availableTs;

    /**
     * Not a table column, so MyBatis-Plus neither reads nor writes it; it only carries in-memory
     * state.
     */
    @Schema(title = "是否需要移除")
    @TableField(exist = false)
    private Boolean needRemove;

}

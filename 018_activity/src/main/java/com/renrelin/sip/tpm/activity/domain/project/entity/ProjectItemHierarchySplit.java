/*
 * Maps one row of project_item_hierarchy_split through MyBatis-Plus. Each row holds an amount for
 * one item hierarchy entry of a project, with the amount given both with and without tax. The
 * amount is tied to a period, recorded as year-month, fiscal year and fiscal quarter, and Lombok's
 * @Data generates the accessors.
 */
package com.renrelin.sip.tpm.activity.domain.project.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * The three period columns are backtick-quoted in their mappings so that MySQL reads names such as
 * year_month as identifiers and not as keywords.
 */
@Data
@TableName("project_item_hierarchy_split")
public class ProjectItemHierarchySplit extends OtherFieldBaseEntity {

    /* *
     * 项目id
     */
    private Long projectId;

    /* *
     * 条款ID
     */
    @Schema(title = "条款id")
    private Long itemId;

    /* *
     * 条款层级ID
     */
    @Schema(title = "project_item_hierarchy_id")
    private Long itemHierarchyId;

    /* *
     * 年月
     */
    @TableField(value = "`year_month`")
    @Schema(title = "年月")
    private Integer yearMonth;

    /* *
     * 年
     */
    @TableField(value = "`fiscal_year`")
    @Schema(title = "年")
    private Integer fiscalYear;

    /* *
     * 季度
     */
    @TableField(value = "`fiscal_quarter`")
    @Schema(title = "季度")
    private Integer fiscalQuarter;

    /* *
     * 含税金额
     */
    @Schema(title = "含税金额")
    private BigDecimal amountWithTax;

    /* *
     * 税率
     */
    @Schema(title = "税率")
    private BigDecimal taxRate;

    /* *
     * 未税金额
     */
    @Schema(title = "未税金额")
    private BigDecimal amountWithoutTax;
}

/*
 * Maps one row of table project_item_split_release: a released amount, with and without tax, for a
 * project item's split row in a given expense and finance month, plus its product scope.
 * autoResultMap lets the list fields go through their type handlers when rows are read.
 */
package com.renrelin.sip.tpm.activity.domain.project.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;
import com.renrelin.sip.handler.ListInteger2ListLongTypeHandler;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code are built from the fields declared here only, so inherited fields are
 * ignored.
 */
@Data
@TableName(value = "project_item_split_release", autoResultMap = true)
@EqualsAndHashCode(callSuper = false)
public class ProjectItemSplitRelease extends OtherFieldBaseEntity {

    private String projectCode;
    private String projectItemCode;
    private String hierarchyCode;
    private String expenseTypeCode;
    private Integer expenseMonth;
    private Integer financeMonth;
    private BigDecimal releaseAmountWithTax;
    private BigDecimal releaseAmountWithoutTax;
    @Schema(title = "拆分条款编号")
    private String splitRowNum;

    @Schema(title = "产品范围 类型")
    @TableField(value = "material_tag_type")
    private String materialTagType;
    /**
     * JacksonTypeHandler stores each of these lists as JSON in its column.
     */
    @Schema(title = "产品系列范围")
    @TableField(value = "material_series_range", typeHandler = JacksonTypeHandler.class)
    private List<String> materialSeriesRange;
    @Schema(title = "产品集合")
    @TableField(value = "material_range", typeHandler = JacksonTypeHandler.class)
    private List<String> materialRange;
    @Schema(title = "产品标签范围")
    @TableField(value = "material_tag", typeHandler = ListInteger2ListLongTypeHandler.class)
    private List<Long> materialTag;


    /**
     * Joins the split row number and expense month with "&&". For example, "3" and 5 give "3&&5".
     * A null value appears as "null" in the key.
     */
    public String getMapKey() {
        return splitRowNum + "&&" + expenseMonth;
    }
}

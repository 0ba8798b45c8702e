/*
 * Budget control dimensions without the time dimension, each a code and name pair, from template
 * and budget owner through organization, distributor, channel, brand, SKU and budget types to
 * project theme. Only hierarchyName, channelName, seriesName and budgetTypeName carry easypoi
 * Excel annotations, so those are the fields given a named Excel column.
 */
package com.renrelin.sip.tpm.activity.dto;

import cn.afterturn.easypoi.excel.annotation.Excel;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 预算控制维度(不含时间维度)：各维度编码与名称
 */
@Data
@Schema(title = "预算维度(不含时间)")
public class DimensionWithoutTimeDTO {

    @Schema(title = "预算模板编码")
    private String budgetTemplateCode;
    @Schema(title = "预算模板名称")
    private String budgetTemplateName;

    @Schema(title = "预算负责人编码")
    private String boCode;
    @Schema(title = "预算负责人名称")
    private String boName;

    @Schema(title = "组织层级编码")
    private String hierarchyCode;
    /**
     * Excel column header "分配组织".
     */
    @Schema(title = "组织层级名称")
    @Excel(name = "分配组织")
    private String hierarchyName;

    @Schema(title = "经销商编码")
    private String distributorCode;
    @Schema(title = "经销商名称")
    private String distributorName;

    @Schema(title = "系统编码")
    private String accountGroupCode;
    @Schema(title = "系统名称")
    private String accountGroupName;

    /**
     * The code field has no Code suffix, unlike its neighbours.
     */
    @Schema(title = "供货方式")
    private String supplyType;
    @Schema(title = "供货方式名称")
    private String supplyTypeName;

    @Schema(title = "渠道编码")
    private String channelCode;
    /**
     * Excel column header "渠道".
     */
    @Schema(title = "渠道名称")
    @Excel(name = "渠道")
    private String channelName;

    @Schema(title = "品牌编码")
    private String seriesCode;
    /**
     * Excel column header "产品系列".
     */
    @Schema(title = "品牌名称")
    @Excel(name = "产品系列")
    private String seriesName;

    @Schema(title = "sku编码")
    private String skuCode;
    @Schema(title = "sku名称")
    private String skuName;

    @Schema(title = "新品")
    private String newProduct;
    @Schema(title = "新品名称")
    private String newProductName;

    @Schema(title = "预算类型编码")
    private String budgetTypeCode;
    /**
     * Excel column header "预算科目".
     */
    @Schema(title = "预算类型名称")
    @Excel(name = "预算科目")
    private String budgetTypeName;

    @Schema(title = "费用科目编码")
    private String expenseTypeCode;
    @Schema(title = "费用科目名称")
    private String expenseTypeName;

    @Schema(title = "项目主题编码")
    private String projectThemeCode;
    @Schema(title = "项目主题名称")
    private String projectThemeName;
}

/*
 * A Lombok data object for budget dimension data. It adds transfer-in ("调入") target dimensions, a
 * business code and filter lists to the fields inherited from BudgetAllocationDimensionDTO.
 */
package com.renrelin.sip.tpm.budget.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper = true, the generated equals and hashCode also compare the inherited fields, so
 * two objects with matching own fields but different parent fields are not equal.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "预算维度数据源dto")
public class BudgetDimensionsDataDTO extends BudgetAllocationDimensionDTO {
    @Schema(title = "业务单号")
    private String businessCode;
    @Schema(title = "是否TS")
    private Boolean isTs;
    @Schema(title = "维度类型code")
    private String dimensionType;
    @Schema(title = "functionCode")
    private String functionCode;
    /**
     * The "in" fields from here to inDimensionId describe the transfer-in target, per their schema
     * titles.
     */
    @Schema(title = "调入模板")
    private String inBudgetTemplateCode;
    @Schema(title = "调入组织")
    private String inHierarchyCode;
    @Schema(title = "调入时间")
    private String inTime;
    @Schema(title = "调入BO")
    private String inBoCode;
    @Schema(title = "调入经销商")
    private String inDistributorCode;
    @Schema(title = "调入KA系统")
    private String inAccountGroupCode;
    @Schema(title = "调入供货类型")
    private String inSupplyType;
    @Schema(title = "调入渠道")
    private String inChannelCode;
    @Schema(title = "调入产品系列")
    private String inSeriesCode;
    @Schema(title = "调入SKU")
    private String inSkuCode;
    @Schema(title = "调入是否新品")
    private String inNewProduct;
    @Schema(title = "调入预算科目")
    private String inBudgetTypeCode;
    @Schema(title = "调入费用科目")
    private String inExpenseTypeCode;
    @Schema(title = "调入项目主题")
    private String inProjectThemeCode;
    @Schema(title = "调入维度id")
    private Long inDimensionId;
    /**
     * hidden = true removes these filter fields from the generated OpenAPI schema, but Lombok
     * still gives them getters and setters.
     */
    @Schema(title = "时间维度过滤", hidden = true)
    private List<String> timeList;
    @Schema(title = "销售组织过滤", hidden = true)
    private List<String> hierarchyList;
    @Schema(title = "budget owner过滤", hidden = true)
    private List<String> boList;
    @Schema(title = "预算模板过滤", hidden = true)
    private List<String> templateList;
    /**
     * Per their titles, these two fields hold the names of the dimension code and name fields, not
     * the values.
     */
    @Schema(title = "维度code字段名", hidden = true)
    private String fieldCodeName;
    @Schema(title = "维度name字段名", hidden = true)
    private String fieldName;
    @Schema(title = "维度ids", hidden = true)
    private List<Long> dimensionIds;

}

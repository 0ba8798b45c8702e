/*
 * Carries one budget allocation-control setting: a header identified by year, version type,
 * template and owner code, plus a list of per-dimension lines. Lombok generates accessors,
 * equals/hashCode, toString, and both the no-argument and the all-fields constructors. The Schema
 * titles describe each field in the OpenAPI documentation.
 */
package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Schema(title = "分配控制设置VO")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BudgetSettingDimensionsVO {
    @Schema(title = "开始生效年份")
    @Getter @Setter
    private String settingYear;

    @Schema(title = "预算版本（AOP/LE）")
    @Getter @Setter
    private String versionType;

    @Schema(title = "预算模板")
    @Getter @Setter
    private String budgetTemplate;

    @Schema(title = "BudgetOwner")
    @Getter @Setter
    private String budgetOwnerCode;

    @Schema(title = "维度设置明细")
    @Getter @Setter
    private List<BudgetSettingDimensionsVO.DimensionsLine> lineList;

    /**
     * Fills only the four header fields and leaves lineList null, so code that walks the lines
     * must set lineList first or check it for null.
     */
    public BudgetSettingDimensionsVO(String settingYear,String versionType, String budgetTemplate,String budgetOwnerCode){
        this.settingYear=settingYear;
        this.versionType=versionType;
        this.budgetTemplate=budgetTemplate;
        this.budgetOwnerCode=budgetOwnerCode;
    }

    @Schema(title = "维度设置明细")
    @Data
    public static class DimensionsLine{
        @Schema(title = "排序序号，模板中列的顺序会根据这个字段排列")
        private Integer sortId;
        @Schema(title = "维度code")
        private  String dimensionCode;
        @Schema(title = "维度名称")
        private  String dimensionName;
        @Schema(title = "是否勾选分配维度")
        private  Boolean isAllocationDimension;
        @Schema(title = "是否必填")
        private Boolean isRequired;
        @Schema(title = "是否销量相关维度")
        private  Boolean isGsDimension;
        @Schema(title = "分配层级")
        private  String allocationLevel;
        @Schema(title = "分配层级名称")
        private  String allocationLevelName;
        @Schema(title = "是否管控维度")
        private  Boolean isControlDimension;
        @Schema(title = "管控粒度")
        private String controlLevel;
        @Schema(title = "管控粒度名称")
        private  String controlLevelName;
        @Schema(title = "状态")
        private  String status;
        /**
         * Starts as null because the field has no initializer.
         */
        @Schema(title = "下拉数据源")
        private List<BudgetDictSelectorVO> listDic;
    }
}

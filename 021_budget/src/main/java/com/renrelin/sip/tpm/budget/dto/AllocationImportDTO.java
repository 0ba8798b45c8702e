/*
 * Carries one budget allocation's parameters for import and export: hierarchy, year, AOP/LE
 * version, template code and name, budget owner, remark, parent and function codes, plus the
 * business zone held by BaseBusinessZonePojo. Lombok generates accessors, and equality also
 * compares the parent's fields.
 */
package com.renrelin.sip.tpm.budget.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 预算分配导入/导出参数
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Schema(title = "预算分配导入导出参数")
public class AllocationImportDTO extends BaseBusinessZonePojo {

    @Schema(title = "业务编码")
    private String businessCode;

    @Schema(title = "父业务编码")
    private String parentCode;

    @Schema(title = "组织层级编码")
    private String hierarchyCode;

    @Schema(title = "功能编码")
    private String funcCode;

    @Schema(title = "年度")
    private String year;

    @Schema(title = "预算版本 AOP/LE")
    private String versionType;

    @Schema(title = "预算模板编码")
    private String budgetTemplate;

    @Schema(title = "预算模板名称")
    private String budgetTemplateName;

    @Schema(title = "预算负责人")
    private String budgetOwner;

    @Schema(title = "备注")
    private String remark;

    /**
     * Every field except businessCode is set here, so businessCode stays null until set. Note that
     * budgetTemplate comes before versionType in the argument order.
     */
    public AllocationImportDTO(String hierarchyCode, String year, String budgetTemplate, String versionType,
                               String budgetTemplateName, String budgetOwner, String remark, String parentCode,
                               String funcCode, Long businessZoneId) {
        this.hierarchyCode = hierarchyCode;
        this.year = year;
        this.budgetTemplate = budgetTemplate;
        this.versionType = versionType;
        this.budgetTemplateName = budgetTemplateName;
        this.budgetOwner = budgetOwner;
        this.remark = remark;
        this.parentCode = parentCode;
        this.funcCode = funcCode;
        // The zone lives in the parent class, so it is set through the inherited setter.
        this.setBusinessZoneId(businessZoneId);
    }
}

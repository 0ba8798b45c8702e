/*
 * Carries the filters for listing budget control dimensions: a date range, a budget template, and
 * lists of codes for each dimension such as budget owner, hierarchy, distributor, channel, series,
 * SKU and subject. Lombok generates the accessors. Each constructor fills only a few fields and
 * leaves every other filter null.
 */
package com.renrelin.sip.tpm.budget.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@Schema(title = "预算控制维度列表查询")
public class BudgetControlListQueryDTO extends BaseQueryDTO {
    @Schema(title = "开始时间")
    private LocalDate startDate;
    @Schema(title = "结束时间")
    private LocalDate endDate;

    @Schema(title = "预算模板编码")
    private String budgetTemplateCode;
    @Schema(title = "BudgetOwner维度")
    private List<String> boCode;

    @Schema(title = "销售组织维度")
    private List<String> hierarchyCode;
    @Schema(title = "经销商编码")
    private List<String> distributorCode;
    @Schema(title = "KA系统（客户组）")
    private List<String> accountGroupCode;

    @Schema(title = "供货关系")
    private String supplyType;

    @Schema(title = "渠道编码")
    private List<String> channelCode;

    @Schema(title = "产品系列维度")
    private List<String> seriesCode;
    @Schema(title = "产成品编码")
    private List<String> skuCode;
    @Schema(title = "是否新品")
    private String newProduct;

    @Schema(title = "预算科目维度编码")
    private List<String> budgetTypeCode;
    @Schema(title = "费用科目维度编码")
    private List<String> expenseTypeCode;

    @Schema(title = "项目主题")
    private List<String> projectThemeCode;

    @Schema(title = "菜单code")
    private String funCode;

    /**
     * Unlike the fields above, budgetYear, timeList and controlDimensionIds have no Schema title,
     * so the generated API description shows them without one.
     */
    private String budgetYear;

    private List<String> timeList;

    private List<Long> controlDimensionIds;

    public BudgetControlListQueryDTO(LocalDate startDate, LocalDate endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public BudgetControlListQueryDTO(LocalDate startDate, LocalDate endDate, String funCode) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.funCode = funCode;
        // Only this constructor calls the inherited nonPagination(); the other two keep whatever
        // paging state BaseQueryDTO starts with.
        nonPagination();
    }

    /**
     * Sets only the id list, so the dates, funCode and all code filters stay null.
     */
    public BudgetControlListQueryDTO(List<Long> controlDimensionIds) {
        this.controlDimensionIds = controlDimensionIds;
    }
}

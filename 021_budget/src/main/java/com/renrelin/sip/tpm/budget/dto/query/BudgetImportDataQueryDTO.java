/*
 * Carries the filter and paging criteria for a query over imported budget data. Paging fields come
 * from BaseQueryDTO, and Lombok generates the getters, setters, equals and hashCode, with equality
 * also covering the inherited fields. Two hand-written accessors change what callers read: the
 * budget/sales flag falls back to true when unset, and a row offset is computed from the page size
 * and current page.
 */
package com.renrelin.sip.tpm.budget.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class BudgetImportDataQueryDTO extends BaseQueryDTO {
    @Schema(title = "业务编码")
    private String businessCode;

    @Schema(title = "预算信息-true, 销量-false(固定true)")
    private Boolean isTs;

    @Schema(title = "预算年")
    private String budgetYear;

    @Schema(title = "时间维度(废弃)")
    private String time;

    @Schema(title = "预算模板编码")
    private String budgetTemplateCode;

    @Schema(title = "预算部门编码")
    private List<String> boCode;

    @Schema(title = "销售组织维度(废弃)")
    private List<String> hierarchyCode;

    @Schema(title = "经销商编码(废弃)")
    private List<String> distributorCode;

    @Schema(title = "KA系统（客户组）(废弃)")
    private List<String> accountGroupCode;

    @Schema(title = "供货关系(废弃)")
    private String supplyType;

    @Schema(title = "渠道编码")
    private List<String> channelCode;

    @Schema(title = "品牌编码")
    private List<String> seriesCode;

    @Schema(title = "产成品编码(废弃)")
    private List<String> skuCode;

    @Schema(title = "是否新品(废弃)")
    private String newProduct;

    @Schema(title = "预算科目维度编码(废弃)")
    private List<String> budgetTypeCode;

    @Schema(title = "财务预算项目编码")
    private List<String> expenseTypeCode;

    @Schema(title = "项目主题(废弃)")
    private List<String> projectThemeCode;

    @Schema(title = "AOP/LE")
    private String versionType;

    @Schema(title = "菜单Code")
    private String funcCode;

    @Schema(title = "组织过滤SQL", hidden = true)
    private String hierarchyFilterSql;

    /**
     * Returns true when isTs was never set, so a caller of this accessor always gets a non-null
     * flag.
     */
    public Boolean getTs() {
        return Optional.ofNullable(isTs).orElse(true);
    }

    /**
     * Multiplies page size by current page; for example, size 20 and current 3 give 60. Both must
     * be set, because intValue is called on each.
     */
    public Integer getOffset() {
        return this.getPageSize().intValue() * this.getCurrent().intValue();
    }
}

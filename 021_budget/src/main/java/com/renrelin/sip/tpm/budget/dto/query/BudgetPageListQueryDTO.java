/*
 * Holds the filter fields for a paged budget list query: business number, type, year, template,
 * status and menu code. Paging comes from BaseQueryDTO, and Lombok generates the accessors.
 */
package com.renrelin.sip.tpm.budget.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code include the inherited paging fields as well as the fields declared here.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BudgetPageListQueryDTO extends BaseQueryDTO {

    @Schema(title = "业务单号")
    private String businessCode;

    @Schema(title = "业务类型")
    private String businessType;

    @Schema(title = "预算年")
    private String budgetYear;

    @Schema(title = "预算模板")
    private String budgetTemplate;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "菜单code")
    private String functionCode;

    @Schema(title = "组织codes（废弃）")
    private List<String> hierarchyCodes;

    @Schema(title = "前端查询条件-组织编码（废弃）")
    private List<String> hierarchyCodeList;
}

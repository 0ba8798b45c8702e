/*
 * Holds the filters for listing allocation imports (organization, status, budget year and menu
 * code), added to the fields inherited from BaseQueryDTO.
 */
package com.renrelin.sip.tpm.budget.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AllocationImportQueryDTO  extends BaseQueryDTO {

    /**
     * This is a list, so one query can match several organizations.
     */
    @Schema(title = "分配组织")
    private List<String> hierarchyCode;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "预算年")
    private String budgetYear;

    @Schema(title = "菜单code")
    private String functionCode;

}

/*
 * Holds special-fund usage parameters: a project, an organization and an activity, given singly
 * or, for batch approval, as ID or code lists.
 */
package com.renrelin.sip.tpm.budget.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ProjectSpecialUsageDTO {

    @Schema(title = "项目编码")
    private String projectCode;

    @Schema(title = "组织编码")
    private String hierarchyCode;

    @Schema(title = "活动id")
    private Long activityId;

    @Schema(title = "活动批量审批，活动id集合")
    private List<Long> activityIdList;

    @Schema(title = "组织list")
    private List<String> hierarchyCodeList;

    @Schema(title = "activityCode")
    private String activityCode;

    /**
     * Sets only these two fields, so the project code, hierarchy code, activity ID and activity ID
     * list stay null.
     */
    public ProjectSpecialUsageDTO(List<String> hierarchyCodeList, String activityCode) {
        this.hierarchyCodeList = hierarchyCodeList;
        this.activityCode = activityCode;
    }
}

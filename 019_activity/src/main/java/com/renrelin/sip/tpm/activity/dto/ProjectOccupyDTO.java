/*
 * Carries one activity's occupancy request against a project: the project and activity codes, the
 * activity name, the applicant, the status, and the list of item lines that hold the amounts.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
public class ProjectOccupyDTO {

    @Schema(title = "方案code")
    private String projectCode;

    @Schema(title = "活动code")
    private String activityCode;

    @Schema(title = "name")
    private String activityName;

    @Schema(title = "申请人")
    private Long applyUserId;

    @Schema(title = "申请人")
    private String applyUserName;

    @Schema(title = "活动状态")
    private String status;

    @Schema(title = "活动条款")
    private List<ProjectOccupyItemDTO> projectOccupyItemDTOList;

}

/*
 * Bundles a plan's main info with its budget, term item and burst rule lists into one object, with
 * Lombok-generated accessors and equality.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
public class ProjectFullV2VO {
    @Schema(title = "方案主信息")
    private ProjectInfoVO projectInfo;
    @Schema(title = "方案预算")
    private List<ProjectSpecialFundVO> projectSpecialFundList;
    @Schema(title = "条款明细")
    private List<ProjectItemVO> itemDto;
    @Schema(title = "爆量规则")
    private List<ProjectBomBurstVO> projectBomBurstList;
}

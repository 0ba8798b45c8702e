/*
 * Carries the full project payload in a consolidated form: main info, validated budget funds, a
 * single generic item list and burst rules, plus status, the isAdjust flag and import error
 * messages. It holds data only and does no summing or checks.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.renrelin.sip.tpm.activity.enums.ProjectInfoParamsTypeEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

/**
 * @Classname ProjectFullV2DTO
 * @Description 新增方案完整实体
 */
@Data
public class ProjectFullV2DTO {
    @Schema(title = "参数类型，temporary_project / new_project / copy_project / update_project")
    private ProjectInfoParamsTypeEnum paramsType;

    @Schema(title = "方案主信息")
    private ProjectInfoDTO projectInfo;

    @Schema(title = "方案预算")
    @Valid
    private List<ProjectSpecialFundDTO> projectSpecialFundList;

    @Schema(title = "通用方案条款列表")
    private List<ProjectItemV2DTO> itemList;

    @Schema(title = "爆量规则")
    private List<ProjectBomBurstDTO> bomBurstRules;

    /**
     * Lombok accessors are turned off so that the hand-written getIsAdjust/setIsAdjust below
     * expose the property as isAdjust.
     */
    @Getter(value = AccessLevel.NONE)
    @Setter(value = AccessLevel.NONE)
    @Schema(title = "是否调整-前端忽略")
    private boolean isAdjust;

    @Schema(title = "方案状态")
    private String status;

    /**
     * Starts empty, so import errors can be appended without a null check.
     */
    @Schema(title = "excel导入时错误信息", hidden = true)
    private List<String> messageList = new ArrayList<>();

    public boolean getIsAdjust() {
        return isAdjust;
    }

    public void setIsAdjust(boolean isAdjust) {
        this.isAdjust = isAdjust;
    }
}

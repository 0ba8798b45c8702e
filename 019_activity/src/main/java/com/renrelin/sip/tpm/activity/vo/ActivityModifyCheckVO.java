/*
 * Carries the result of checking whether an existing activity may be edited: the original
 * activity's id and status, the edit stage, an overall verdict with a message, and per-field
 * rules.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
@Schema(title = "活动修改校验结果")
public class ActivityModifyCheckVO {

    @Schema(title = "原活动ID")
    private Long originalActivityId;

    @Schema(title = "原活动状态")
    private String status;

    @Schema(title = "原活动状态名称")
    private String statusName;

    @Schema(title = "修改阶段编码")
    private String modifyStageCode;

    @Schema(title = "修改阶段名称")
    private String modifyStageName;

    @Schema(title = "是否允许修改")
    private Boolean canModify;

    @Schema(title = "校验提示")
    private String message;

    /**
     * Starts as an empty list, so a fresh instance has no rules rather than null.
     */
    @Schema(title = "字段修改规则")
    private List<ActivityModifyFieldRuleVO> fieldRuleList = new ArrayList<>();
}

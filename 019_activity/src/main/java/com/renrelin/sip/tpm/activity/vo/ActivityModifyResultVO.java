/*
 * Reports what saving an activity edit produced: the original id next to the resulting activity's
 * id, code, version and status, plus the edit stage and whether a new version was created.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "活动修改保存结果")
public class ActivityModifyResultVO {

    @Schema(title = "原活动ID")
    private Long originalActivityId;

    @Schema(title = "新活动ID")
    private Long activityId;

    @Schema(title = "活动编码")
    private String activityCode;

    @Schema(title = "活动版本")
    private Integer version;

    @Schema(title = "活动状态")
    private String status;

    @Schema(title = "修改阶段编码")
    private String modifyStageCode;

    @Schema(title = "修改阶段名称")
    private String modifyStageName;

    @Schema(title = "是否生成新版本")
    private Boolean newVersion;

    /**
     * Records whether submission was requested with the save, while submitted records whether it
     * actually took place.
     */
    @Schema(title = "是否保存后提交")
    private Boolean submitAfterSave;

    @Schema(title = "是否已提交")
    private Boolean submitted;
}

/*
 * Request body for editing an activity. It carries the staging and submit-after-save flags, the
 * params type, the main info and the item list. Lombok generates the accessors, equals/hashCode,
 * toString and both constructors.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.renrelin.sip.tpm.activity.enums.ActivityInfoParamsTypeEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 编辑活动参数
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Schema(title = "编辑活动参数")
public class ActivityDTO {
    @Schema(title = "是否暂存活动")
    private Boolean isTemporary;

    @Schema(title = "保存后是否立即提交")
    private Boolean submitAfterSave;

    @Schema(title = "参数类型， new_activity  copy_activity  update_activity")
    private ActivityInfoParamsTypeEnum paramsType;

    @Schema(title = "活动主信息")
    private ActivityInfoDTO activityInfo;

    @Schema(title = "活动条款信息")
    private List<ActivityItemDTO> activityItemList;

    /**
     * This field is hidden from the OpenAPI schema. The no-args constructor starts it as an empty
     * list, but the all-args constructor stores whatever list is passed, including null.
     */
    @Schema(title = "excel导入时错误信息", hidden = true)
    private List<String> messageList = new ArrayList<>();
}

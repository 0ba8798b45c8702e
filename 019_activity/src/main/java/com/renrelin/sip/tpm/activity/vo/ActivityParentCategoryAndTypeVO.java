/*
 * Pairs an activity's parent category with its activity type, each held as a CommonVO, with Lombok
 * generating the accessors.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.dataCenter.vo.CommonVO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class ActivityParentCategoryAndTypeVO {

    @Schema(title = "活动上级活动分类")
    private CommonVO activityParentCategory;

    @Schema(title = "活动类型")
    private CommonVO activityType;
}

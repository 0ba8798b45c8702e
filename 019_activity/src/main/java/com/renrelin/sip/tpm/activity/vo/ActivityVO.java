/*
 * Bundles an activity's main info with its list of item records into one response object.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
public class ActivityVO {

    @Schema(title = "活动主信息")
    private ActivityInfoVO activityInfo;
    @Schema(title = "活动条款信息")
    private List<ActivityItemVO> activityItemList;

}

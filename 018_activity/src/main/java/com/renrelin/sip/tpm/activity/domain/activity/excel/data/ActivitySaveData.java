/*
 * Groups an activity's main info with its item list and split list so the three travel together as
 * one object.
 */
package com.renrelin.sip.tpm.activity.domain.activity.excel.data;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivitySplitTs;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok still generates a getter and setter for the package-private activityItems field, so
 * callers reach it like the other two.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ActivitySaveData{
    /**
     * 主信息
     */
    @Schema(title = "活动主信息")
    private ActivityInfo activityInfo;

    /**
     * 条款信息
     */
    @Schema(title = "活动条款信息")
    List<ActivityItem> activityItems;

    /**
     * 拆分信息
     */
    @Schema(title = "活动拆分信息")
    private List<ActivitySplitTs> activitySplitTs;
}

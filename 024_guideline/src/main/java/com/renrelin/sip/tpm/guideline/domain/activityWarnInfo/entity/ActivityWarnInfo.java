/*
 * Entity for one row of the activity_warn_info table: a warning raised against an activity and one
 * of its items, linked to a guideline detail. Lombok generates accessors, both constructors, and
 * equality that includes superclass fields.
 */
package com.renrelin.sip.tpm.guideline.domain.activityWarnInfo.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.ExtraJsonObject;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@TableName("activity_warn_info")
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ActivityWarnInfo extends ExtraJsonObject {

    private Long activityId;

    private String activityCode;

    private Long activityItemId;

    private String activityItemCode;

    private Long guidelineDetailId;

    /**
     * Code that ActivityWarnInfoServiceImpl turns into a display name through
     * GuidelineTypeEnum.getMessageByCode.
     */
    private String warnType;

    private String description;

}

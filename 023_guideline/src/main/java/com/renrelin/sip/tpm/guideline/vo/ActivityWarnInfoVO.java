/*
 * Holds one guideline warning linked to an activity and item by id and code. Equality also
 * includes BaseVO's fields.
 */
package com.renrelin.sip.tpm.guideline.vo;

import com.renrelin.sip.model.BaseVO;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class ActivityWarnInfoVO extends BaseVO {
    private Long activityId;
    private String activityCode;
    private Long activityItemId;
    private String activityItemCode;
    private Long guidelineDetailId;
    private String warnType;
    private String description;
}

/*
 * Row of table activity_display_fee_city pairing a rule with one city; Lombok equality also
 * includes BaseEntity fields.
 */
package com.renrelin.sip.tpm.guideline.domain.displayFee.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("activity_display_fee_city")
public class ActivityDisplayFeeCity extends BaseEntity {

    /**
     * Key used by the mapper's deleteByRuleId and selectByRuleIds lookups.
     */
    private Long ruleId;

    private String cityCode;

    private String cityName;
}

/*
 * Strategy bean for the condition_rebate detail type; its checkData override has an empty body,
 * and getTs always returns a zero pair.
 */
package com.renrelin.sip.tpm.activity.domain.activity.strategy;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.dto.ActivityCheckDataContainerDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityDTO;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.stereotype.Component;

/**
 * Spring registers this bean under the name condition_rebate, and that name is the key for a
 * by-name lookup.
 */
@Component("condition_rebate")
public class ActivityDetailConditionRebateStrategy extends ActivityDetailStrategy {
    @Override
    public void checkData(List<ActivityDTO> activityDTOList, ActivityCheckDataContainerDTO dataContainerDTO) {
    }

    @Override
    public ImmutablePair<BigDecimal, BigDecimal> getTs(ActivityItem activityItem) {
        return ImmutablePair.of(BigDecimal.ZERO, BigDecimal.ZERO);
    }
}

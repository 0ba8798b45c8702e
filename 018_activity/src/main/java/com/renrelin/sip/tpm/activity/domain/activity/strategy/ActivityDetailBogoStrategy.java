/*
 * Strategy bean for the bogo_list detail type; it adds no data check and answers getTs with a pair
 * of zeros.
 */
package com.renrelin.sip.tpm.activity.domain.activity.strategy;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.dto.ActivityCheckDataContainerDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityDTO;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.stereotype.Component;

@Component("bogo_list")
public class ActivityDetailBogoStrategy extends ActivityDetailStrategy {
    @Override
    public void checkData(List<ActivityDTO> activityDTOList, ActivityCheckDataContainerDTO dataContainerDTO) {
    }

    @Override
    public ImmutablePair<BigDecimal, BigDecimal> getTs(ActivityItem activityItem) {
        // The item is never read, so any item, even null, yields left 0 and right 0.
        return ImmutablePair.of(BigDecimal.ZERO, BigDecimal.ZERO);
    }
}

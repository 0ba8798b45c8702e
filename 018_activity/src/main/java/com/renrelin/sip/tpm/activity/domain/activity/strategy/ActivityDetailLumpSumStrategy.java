/*
 * Strategy bean for the lump_sum detail type; checkData is overridden with an empty body, and
 * getTs yields a zero pair.
 */
package com.renrelin.sip.tpm.activity.domain.activity.strategy;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.dto.ActivityCheckDataContainerDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityDTO;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.stereotype.Component;

@Component("lump_sum")
public class ActivityDetailLumpSumStrategy extends ActivityDetailStrategy {
    @Override
    public void checkData(List<ActivityDTO> activityDTOList, ActivityCheckDataContainerDTO dataContainerDTO) {
    }

    @Override
    public ImmutablePair<BigDecimal, BigDecimal> getTs(ActivityItem activityItem) {
        // The argument is ignored, so the result is the same pair of zeros whatever the item
        // holds.
        return ImmutablePair.of(BigDecimal.ZERO, BigDecimal.ZERO);
    }
}

/*
 * Strategy bean for the free_goods detail type; checkData has an empty body, and getTs gives back
 * zero on both sides.
 */
package com.renrelin.sip.tpm.activity.domain.activity.strategy;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.dto.ActivityCheckDataContainerDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityDTO;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.stereotype.Component;

@Component("free_goods")
public class ActivityDetailFreeGoodsStrategy extends ActivityDetailStrategy {
    @Override
    public void checkData(List<ActivityDTO> activityDTOList, ActivityCheckDataContainerDTO dataContainerDTO) {
    }

    @Override
    public ImmutablePair<BigDecimal, BigDecimal> getTs(ActivityItem activityItem) {
        // BigDecimal.ZERO is an immutable shared constant, so callers can keep the returned pair
        // without copying it.
        return ImmutablePair.of(BigDecimal.ZERO, BigDecimal.ZERO);
    }
}

/*
 * Strategy bean for the promotion_discount detail type; its checkData override has an empty body,
 * and getTs always reports zero for both values.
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
 * Spring registers this bean under the name promotion_discount, and that name can be used to fetch
 * it from the context.
 */
@Component("promotion_discount")
public class ActivityDetailPromotionDiscountStrategy extends ActivityDetailStrategy {
    @Override
    public void checkData(List<ActivityDTO> activityDTOList, ActivityCheckDataContainerDTO dataContainerDTO) {
    }

    @Override
    public ImmutablePair<BigDecimal, BigDecimal> getTs(ActivityItem activityItem) {
        return ImmutablePair.of(BigDecimal.ZERO, BigDecimal.ZERO);
    }
}

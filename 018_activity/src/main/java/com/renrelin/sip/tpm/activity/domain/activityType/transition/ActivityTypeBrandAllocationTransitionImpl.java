/*
 * Copies the four brand-allocation fields (id, activity type id, brand code, allocation ratio)
 * between the DTO and the entity in each direction, as the Spring component behind the mapping
 * interface. Each method builds a new target object and assigns it field by field, so the source
 * object is never modified.
 */
package com.renrelin.sip.tpm.activity.domain.activityType.transition;

import com.renrelin.sip.tpm.activity.domain.activityType.entity.ActivityTypeBrandAllocation;
import com.renrelin.sip.tpm.activity.dto.ActivityTypeBrandAllocationDTO;

import org.springframework.stereotype.Component;

@Component
public class ActivityTypeBrandAllocationTransitionImpl implements ActivityTypeBrandAllocationTransition {

    @Override
    public ActivityTypeBrandAllocation toActivityTypeBrandAllocation(ActivityTypeBrandAllocationDTO dto) {
        // A null source yields null rather than an empty entity, so callers must check the result.
        if ( dto == null ) {
            return null;
        }

        ActivityTypeBrandAllocation activityTypeBrandAllocation = new ActivityTypeBrandAllocation();

        // Values are passed straight from getter to setter; the allocation ratio is not checked or
        // rescaled here.
        activityTypeBrandAllocation.setId( dto.getId() );
        activityTypeBrandAllocation.setActivityTypeId( dto.getActivityTypeId() );
        activityTypeBrandAllocation.setBrandCode( dto.getBrandCode() );
        activityTypeBrandAllocation.setAllocationRatio( dto.getAllocationRatio() );

        return activityTypeBrandAllocation;
    }

    @Override
    public ActivityTypeBrandAllocationDTO toActivityTypeBrandAllocationDTO(ActivityTypeBrandAllocation activityTypeBrandAllocation) {
        // Same null rule as the reverse direction.
        if ( activityTypeBrandAllocation == null ) {
            return null;
        }

        ActivityTypeBrandAllocationDTO activityTypeBrandAllocationDTO = new ActivityTypeBrandAllocationDTO();

        activityTypeBrandAllocationDTO.setId( activityTypeBrandAllocation.getId() );
        activityTypeBrandAllocationDTO.setActivityTypeId( activityTypeBrandAllocation.getActivityTypeId() );
        activityTypeBrandAllocationDTO.setBrandCode( activityTypeBrandAllocation.getBrandCode() );
        activityTypeBrandAllocationDTO.setAllocationRatio( activityTypeBrandAllocation.getAllocationRatio() );

        return activityTypeBrandAllocationDTO;
    }
}

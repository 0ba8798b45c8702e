/*
 * Declares the two-way mapping between a brand allocation DTO and its entity, implemented as a
 * Spring bean; fields found on only one side are ignored rather than reported as mapping errors.
 */
package com.renrelin.sip.tpm.activity.domain.activityType.transition;

import com.renrelin.sip.tpm.activity.domain.activityType.entity.ActivityTypeBrandAllocation;
import com.renrelin.sip.tpm.activity.dto.ActivityTypeBrandAllocationDTO;

import org.apache.ibatis.annotations.Param;
import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

@Mapper(componentModel = "spring", unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface ActivityTypeBrandAllocationTransition {

    ActivityTypeBrandAllocation toActivityTypeBrandAllocation(@Param("dto") ActivityTypeBrandAllocationDTO dto);

    ActivityTypeBrandAllocationDTO toActivityTypeBrandAllocationDTO(ActivityTypeBrandAllocation activityTypeBrandAllocation);

}

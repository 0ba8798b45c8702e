/*
 * Declares the mapping between CommonActivityItemExtendDTO and the ActivityItemExtend entity, with
 * one shared instance obtained through Mappers.getMapper.
 */
package com.renrelin.sip.tpm.activity.application.convert;

import com.renrelin.sip.assembler.AssemblerMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemExtend;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemExtendDTO;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper
public interface CommonActivityItemExtendConvert extends AssemblerMapper<CommonActivityItemExtendDTO, ActivityItemExtend> {

    CommonActivityItemExtendConvert INSTANCE= Mappers.getMapper(CommonActivityItemExtendConvert.class);


    @Mappings({
            // These three entity fields are not filled from the DTO. An entity built by vToE keeps
            // whatever a new ActivityItemExtend starts with for them, so they have to be assigned
            // separately.
            @Mapping(target = "activityItemId", ignore = true),
            @Mapping(target = "activityItemCode", ignore = true),
            @Mapping(target = "activityId", ignore = true),
    })
    @Override
    ActivityItemExtend vToE(CommonActivityItemExtendDTO commonActivityItemExtendDTO);

}

/*
 * Declares a MapStruct mapper between CommonActivityItemSeriesSplitDTO and
 * ActivityItemSeriesSplit, whose implementation MapStruct generates at build time.
 */
package com.renrelin.sip.tpm.activity.application.convert;

import com.renrelin.sip.assembler.AssemblerMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemSeriesSplit;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemSeriesSplitDTO;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper
public interface CommonActivityItemSeriesSplitConvert extends AssemblerMapper<CommonActivityItemSeriesSplitDTO, ActivityItemSeriesSplit> {
    /**
     * Mappers.getMapper loads that generated implementation once, giving callers one shared
     * instance.
     */
    CommonActivityItemSeriesSplitConvert INSTANCE = Mappers.getMapper(CommonActivityItemSeriesSplitConvert.class);

    /**
     * DTO-to-entity mapping skips activityId, activityItemId and applyAmount, leaving them for the
     * caller to set.
     */
    @Override
    @Mappings({
            @Mapping(target = "activityId", ignore = true),
            @Mapping(target = "activityItemId", ignore = true),
            @Mapping(target = "applyAmount", ignore = true)
    })
    ActivityItemSeriesSplit vToE(CommonActivityItemSeriesSplitDTO vv);
}

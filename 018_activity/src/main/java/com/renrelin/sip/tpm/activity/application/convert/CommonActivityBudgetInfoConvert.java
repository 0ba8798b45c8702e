/*
 * Declares the mapping from an activity item DTO to the budget-info VO. It has the single-argument
 * form inherited from AssemblerMapper and a two-argument form that merges an activity item with
 * one series-split row.
 */
package com.renrelin.sip.tpm.activity.application.convert;

import com.renrelin.sip.assembler.AssemblerMapper;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemSeriesSplitDTO;
import com.renrelin.sip.tpm.activity.vo.CommonActivityBudgetInfoVO;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper
public interface CommonActivityBudgetInfoConvert extends AssemblerMapper<CommonActivityItemDTO, CommonActivityBudgetInfoVO> {

    /**
     * Mappers.getMapper loads the class named after this interface with an Impl suffix, so that
     * class needs that name and a public no-argument constructor.
     */
    CommonActivityBudgetInfoConvert INSTANCE  = Mappers.getMapper(CommonActivityBudgetInfoConvert.class );

    /**
     * Fields come from both arguments. The id is ignored, so the VO comes back without one, and
     * the cost centre and commitment item codes are read from differently named source properties.
     */
    @Mappings({
            @Mapping(target = "accountingCostCenterCode", source = "seriesSplitDTO.accountingCostCenter"),
            @Mapping(target = "accountingCostCenterName", source = "seriesSplitDTO.accountingCostCenterName"),
            @Mapping(target = "id", ignore = true),
            @Mapping(target = "activityId", source = "activityItemDTO.activityId"),
            @Mapping(target = "commitmentItemCode", source = "activityItemDTO.commitmentItem"),
            @Mapping(target = "materialSeriesCode", source = "seriesSplitDTO.materialSeriesCode"),
            @Mapping(target = "materialSeriesName", source = "seriesSplitDTO.materialSeriesName"),
            @Mapping(target = "channelCode", source = "activityItemDTO.channelCode"),
            @Mapping(target = "channelName", source = "activityItemDTO.channelName"),
    })
    CommonActivityBudgetInfoVO toBudgetInfoVO(CommonActivityItemDTO activityItemDTO, CommonActivityItemSeriesSplitDTO seriesSplitDTO);
}

/*
 * Declares a MapStruct mapper that assembles one ActivitySplitTs from three sources: an
 * ActivityInfo, one ActivityItem and a series split DTO. Only the targets listed in the mappings
 * are filled. The ActivityInfo gives its id, activity and project codes, and the business zone
 * bitmap. The item gives its id plus its hierarchy, account, vendor, channel, expense and budget
 * codes. The DTO gives only the material series code.
 */
package com.renrelin.sip.tpm.activity.application.convert;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivitySplitTs;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemSeriesSplitDTO;

import org.mapstruct.BeanMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper
public interface CommonActivitySplitTsConvert {

    /**
     * Shared mapper obtained through Mappers.getMapper, which loads the implementing class in this
     * package named with the Impl suffix, CommonActivitySplitTsConvertImpl.
     */
    CommonActivitySplitTsConvert INSTANCE = Mappers.getMapper(CommonActivitySplitTsConvert.class);

    /**
     * ignoreByDefault keeps every ActivitySplitTs property not named below unmapped, so a new
     * entity field is only filled once a Mapping for it is added here.
     */
    @BeanMapping(ignoreByDefault = true)
    @Mappings({
            // id is left unset, so the resulting split record takes no id from any of the three
            // sources.
            @Mapping(target = "id", ignore = true),
            @Mapping(target = "activityId", source = "activityInfo.id"),
            @Mapping(target = "activityItemId", source = "activityItem.id"),
            @Mapping(target = "activityCode", source = "activityInfo.activityCode"),
            @Mapping(target = "activityItemCode", source = "activityItem.activityItemCode"),
            @Mapping(target = "projectCode", source = "activityInfo.projectCode"),
            @Mapping(target = "hierarchyCode", source = "activityItem.hierarchyCode"),
            @Mapping(target = "soldToCode", source = "activityItem.soldToCode"),
            @Mapping(target = "accountGroupCode", source = "activityItem.accountGroupCode"),
            @Mapping(target = "vendorCode", source = "activityItem.vendorCode"),
            @Mapping(target = "channelCode", source = "activityItem.channelCode"),
            @Mapping(target = "expenseTypeCode", source = "activityItem.expenseTypeCode"),
            @Mapping(target = "commitmentItem", source = "activityItem.commitmentItem"),
            @Mapping(target = "budgetOwnerVirtualCode", source = "activityItem.budgetOwnerVirtualCode"),
            @Mapping(target = "budgetOwnerCode", source = "activityItem.budgetOwnerCode"),
            @Mapping(target = "budgetTypeCode", source = "activityItem.budgetTypeCode"),
            @Mapping(target = "materialSeriesCode", source = "seriesSplitDTO.materialSeriesCode"),
            @Mapping(target = "businessZoneBitmap", source = "activityInfo.businessZoneBitmap")
    })
    ActivitySplitTs toActivitySplitTs(ActivityInfo activityInfo, ActivityItem activityItem, CommonActivityItemSeriesSplitDTO seriesSplitDTO);
}

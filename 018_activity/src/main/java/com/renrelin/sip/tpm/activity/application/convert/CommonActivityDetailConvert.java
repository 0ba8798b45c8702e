/*
 * Declares a one-way conversion from the ActivityInfo entity to the detail VO, with INSTANCE as
 * the shared mapper obtained through MapStruct's Mappers lookup.
 */
package com.renrelin.sip.tpm.activity.application.convert;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.vo.CommonActivityDetailVO;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface CommonActivityDetailConvert {

    CommonActivityDetailConvert INSTANCE  = Mappers.getMapper(CommonActivityDetailConvert.class );

    CommonActivityDetailVO toDetailVO(ActivityInfo activityInfo);

}

/*
 * Declares a DTO-to-ActivityInfo mapper that adds nothing to the AssemblerMapper methods it
 * inherits, with INSTANCE as the shared copy fetched through MapStruct's Mappers.
 */
package com.renrelin.sip.tpm.activity.application.convert;

import com.renrelin.sip.assembler.AssemblerMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.dto.CommonActivityDTO;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface CommonActivityInfoConvert extends AssemblerMapper<CommonActivityDTO, ActivityInfo> {

    CommonActivityInfoConvert INSTANCE = Mappers.getMapper(CommonActivityInfoConvert.class);


}

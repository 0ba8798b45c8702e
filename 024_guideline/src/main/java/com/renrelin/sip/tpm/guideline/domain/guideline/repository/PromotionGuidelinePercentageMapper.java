package com.renrelin.sip.tpm.guideline.domain.guideline.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.guideline.domain.guideline.entity.PromotionGuidelinePercentage;

import org.apache.ibatis.annotations.Mapper;

/**
 * 渠道计算进退货费百分比mapper
 *
 */
@Mapper
public interface PromotionGuidelinePercentageMapper extends MyBaseMapper<PromotionGuidelinePercentage> {

}

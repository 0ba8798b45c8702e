package com.renrelin.sip.tpm.guideline.domain.guideline.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.guideline.domain.guideline.entity.PromotionGuidelineDetailMechanism;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 促销指引费用机制 mapper
 *
 */
@Mapper
public interface PromotionGuidelineDetailMechanismMapper extends MyBaseMapper<PromotionGuidelineDetailMechanism> {

    /**
     * 根据促销指引货品画面id删除
     *
     * @param detailIdList
     * @return
     */
    int deleteByDetailIds(List<Long> detailIdList);

    /**
     * 批量保存
     *
     * @param mechanismList
     * @return
     */
    int batchSave(List<PromotionGuidelineDetailMechanism> mechanismList);

    /**
     * 根据详情id查询
     *
     * @param detailIds
     * @return
     */
    List<PromotionGuidelineDetailMechanism> selectByDetailIds(List<Long> detailIds);

}

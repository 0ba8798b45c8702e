package com.renrelin.sip.tpm.guideline.domain.guideline.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.guideline.domain.guideline.entity.PromotionGuidelineHierarchy;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 促销指引产品层级 mapper
 *
 */
@Mapper
public interface PromotionGuidelineHierarchyMapper extends MyBaseMapper<PromotionGuidelineHierarchy> {

    /**
     * 根据促销指引id删除
     *
     * @param guidelineId
     * @return
     */
    int deleteByGuidelineId(Long guidelineId);

    /**
     * 批量插入
     *
     * @param guidelineHierarchyList
     * @return
     */
    int batchSave(List<PromotionGuidelineHierarchy> guidelineHierarchyList);

    /**
     * 根据促销指引id查询
     *
     * @param guidelineId
     * @return
     */
    List<PromotionGuidelineHierarchy> selectByGuidelineId(Long guidelineId);

}

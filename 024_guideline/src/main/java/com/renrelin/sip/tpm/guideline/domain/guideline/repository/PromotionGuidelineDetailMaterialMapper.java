package com.renrelin.sip.tpm.guideline.domain.guideline.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.guideline.domain.guideline.entity.PromotionGuidelineDetailMaterial;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 促销指引活动物料 mapper
 *
 */
@Mapper
public interface PromotionGuidelineDetailMaterialMapper extends MyBaseMapper<PromotionGuidelineDetailMaterial> {

    /**
     * 根据促销指引货品画面id删除
     *
     * @param detailIds
     * @return
     */
    int deleteByDetailIds(List<Long> detailIds);

    /**
     * 批量保存
     *
     * @param materialList
     * @return
     */
    int batchSave(List<PromotionGuidelineDetailMaterial> materialList);

    /**
     * 根据详情id查询
     *
     * @param detailIdList
     * @return
     */
    List<PromotionGuidelineDetailMaterial> selectByDetailIds(List<Long> detailIdList);

}

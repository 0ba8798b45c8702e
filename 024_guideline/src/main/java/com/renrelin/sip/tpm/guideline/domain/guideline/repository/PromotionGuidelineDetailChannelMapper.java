package com.renrelin.sip.tpm.guideline.domain.guideline.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.guideline.domain.guideline.entity.PromotionGuidelineDetailChannel;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 促销指引渠道 mapper
 *
 */
@Mapper
public interface PromotionGuidelineDetailChannelMapper extends MyBaseMapper<PromotionGuidelineDetailChannel> {

    /**
     * 根据促销指引货品画面id删除货品信息
     *
     * @param ids
     * @return
     */
    int deleteByDetailIds(List<Long> ids);

    /**
     * 批量保存
     *
     * @param channelList
     * @return
     */
    int batchSave(List<PromotionGuidelineDetailChannel> channelList);

    /**
     * 根据货品明细id查询
     *
     * @param detailIdList
     * @return
     */
    List<PromotionGuidelineDetailChannel> selectByDetailIds(List<Long> detailIdList);

}

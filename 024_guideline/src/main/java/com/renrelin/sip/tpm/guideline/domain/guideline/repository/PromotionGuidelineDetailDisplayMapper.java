package com.renrelin.sip.tpm.guideline.domain.guideline.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.guideline.domain.guideline.entity.PromotionGuideline;
import com.renrelin.sip.tpm.guideline.domain.guideline.entity.PromotionGuidelineDetailDisplay;

import java.time.LocalDate;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 促销指引 陈列费用明细 DAO 接口
 *
 */
public interface PromotionGuidelineDetailDisplayMapper extends MyBaseMapper<PromotionGuidelineDetailDisplay> {

    /**
     * 根据促销指引id删除
     *
     * @param guidelineIds
     * @return
     */
    int deleteByGuidelineId(List<Long> guidelineIds);

    /**
     * 批量保存
     *
     * @param displayList
     * @return
     */
    int batchSave(List<PromotionGuidelineDetailDisplay> displayList);

    /**
     * 查询当前陈列价数据
     *
     * @param startDate
     * @param endDate
     * @param guidelineType
     * @param channelCodeList
     * @param retailAttributeList
     * @param areaLevelList
     * @param cityLevelList
     * @return
     */
    List<PromotionGuideline> selectDisplayPrice(@Param("startDate") LocalDate startDate, @Param("endDate") LocalDate endDate, @Param("guidelineType") String guidelineType,
                                                @Param("channelCodeList") List<String> channelCodeList, @Param("retailAttributeList") List<String> retailAttributeList,
                                                @Param("areaLevelList") List<String> areaLevelList, @Param("cityLevelList") List<String> cityLevelList);
}

package com.renrelin.sip.tpm.guideline.domain.guideline.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.guideline.domain.guideline.entity.PromotionGuideline;
import com.renrelin.sip.tpm.guideline.domain.guideline.entity.PromotionGuidelineDetail;

import java.time.LocalDate;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 促销指引产品画面 mapper
 *
 */
@Mapper
public interface PromotionGuidelineDetailMapper extends MyBaseMapper<PromotionGuidelineDetail> {

    /**
     * 根据促销指引id删除
     *
     * @param guidelineId
     * @return
     */
    int deleteByGuidelineId(Long guidelineId);

    /**
     * 批量保存
     *
     * @param detailList
     * @return
     */
    int batchSave(List<PromotionGuidelineDetail> detailList);

    /**
     * 查询现行的促销指引
     *
     * @param startDate
     * @param endDate
     * @param year
     * @param guidelineType
     * @param calculationType
     * @param hierarchyCodeList
     * @param expenseTypeCodeList
     * @return
     */
    List<PromotionGuideline> mySelectList(@Param("startDate") LocalDate startDate, @Param("endDate") LocalDate endDate, @Param("year") Integer year, @Param("guidelineType") String guidelineType,
                                          @Param("calculationType") String calculationType, @Param("hierarchyCodeList") List<String> hierarchyCodeList, @Param("expenseTypeCodeList") List<String> expenseTypeCodeList);

    /**
     * 查询渠道进退货费百分比
     *
     * @param startDate
     * @param endDate
     * @param guidelineType
     * @param channelCodeList
     * @return
     */
    List<PromotionGuideline> selectCustomerPercentage(@Param("startDate") LocalDate startDate, @Param("endDate") LocalDate endDate,
                                                      @Param("guidelineType") String guidelineType, @Param("channelCodeList") List<String> channelCodeList);
}

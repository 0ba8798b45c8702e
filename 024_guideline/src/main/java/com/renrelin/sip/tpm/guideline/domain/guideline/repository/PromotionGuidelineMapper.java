package com.renrelin.sip.tpm.guideline.domain.guideline.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.guideline.domain.guideline.entity.PromotionGuideline;
import com.renrelin.sip.tpm.guideline.dto.query.PromotionGuidelineListQuery;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineWarnVO;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 促销指引抬头 mapper
 *
 */
@Mapper
public interface PromotionGuidelineMapper extends MyBaseMapper<PromotionGuideline> {

    /**
     * 分页查询
     *
     * @param page
     * @param query
     * @return
     */
    IPage<PromotionGuideline> mySelectPage(@Param("page") IPage<PromotionGuideline> page, @Param("query") PromotionGuidelineListQuery query);

    /**
     * 预警验证促销指引是否存在
     *
     * @param status
     * @param hierarchySql
     * @return
     */
    List<PromotionGuidelineWarnVO> checkPromotionGuideline(@Param("status") String status, @Param("hierarchySql") String hierarchySql);

    /**
     * 根据ids 查询促销指引
     *
     * @param ids
     * @return
     */
    List<PromotionGuidelineWarnVO> selectPromotionGuidelineListByIds(@Param("ids") Collection<Long> ids);

    /**
     * 查询当前有效的促销指引
     *
     * @param status
     * @param guidelineType
     * @param hierarchyCodes
     * @return
     */
    List<PromotionGuidelineWarnVO> selectPromotionGuidelineList(@Param("status") String status, @Param("guidelineType") String guidelineType, @Param("hierarchyCodes") List<String> hierarchyCodes);

    /**
     * 批量更新促销指引状态
     *
     * @param guidelineType
     * @param year
     * @param invalidityTime
     */
    int updateStatus(@Param("guidelineType") String guidelineType, @Param("year") Integer year, @Param("invalidityTime") LocalDateTime invalidityTime);

}

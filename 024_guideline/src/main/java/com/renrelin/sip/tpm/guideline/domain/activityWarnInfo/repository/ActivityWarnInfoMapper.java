/*
 * MyBatis-Plus mapper for activity_warn_info that adds batch writes, a warning lookup driven by
 * refresh records, guideline check queries and a paged warning list to the CRUD inherited from
 * MyBaseMapper. Every argument is bound through its @Param name, so the SQL mapping must refer to
 * those exact names, such as list, warnTypes or query. ActivityWarnInfoServiceImpl calls
 * getWarnInfo.
 */
package com.renrelin.sip.tpm.guideline.domain.activityWarnInfo.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.guideline.domain.activityWarnInfo.entity.ActivityWarnInfo;
import com.renrelin.sip.tpm.guideline.domain.activityWarnRefresh.entity.ActivityWarnRefresh;
import com.renrelin.sip.tpm.guideline.dto.query.PromotionGuidelineWarnInfoQuery;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineCheckVO;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineWarnInfoListVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ActivityWarnInfoMapper extends MyBaseMapper<ActivityWarnInfo> {

    /**
     * The whole batch is bound under the single name list, so the SQL mapping must iterate over
     * that name.
     */
    Integer batchInsertWarnInfo(@Param("list") List<ActivityWarnInfo> list);

    Integer batchUpdateWarnInfo(@Param("list") List<ActivityWarnInfo> list);

    /**
     * @param warnTypes         预警类型集合
     * @param deleteRefreshList 删除的预警
     * @param addRefreshList    新增的预警
     */
    List<ActivityWarnInfo> selectActivityWarnInfos(@Param("warnTypes") List<String> warnTypes,
                                                   @Param("deleteRefreshList") List<ActivityWarnRefresh> deleteRefreshList,
                                                   @Param("addRefreshList") List<ActivityWarnRefresh> addRefreshList);

    /**
     * Check rows for one sold-to code and activity code, bound as soldToCode and activityCode.
     */
    List<PromotionGuidelineCheckVO> selectActivitySplitTsList(@Param("soldToCode")String soldToCode,
                                                              @Param("activityCode")String activityCode);

    /**
     * Takes a single yearMonth and a yearMonths list as two separate bound values, so the SQL can
     * use either one.
     */
    List<PromotionGuidelineCheckVO> selectSalesTargetList(@Param("soldToCode")String soldToCode,
                                                          @Param("yearMonth")Integer yearMonth,
                                                          @Param("yearMonths")List<Integer> yearMonths);

    List<PromotionGuidelineCheckVO> selectRebateTsList(@Param("yearMonth")Integer yearMonth,
                                                          @Param("soldToCode")String soldToCode);

    /**
     * The caller builds the page with MybatisPlusUtil.startPage, and MyBatis-Plus fills that page
     * with one slice of results; the filters come from query.
     */
    IPage<PromotionGuidelineWarnInfoListVO> getWarnInfo(@Param("page")IPage<PromotionGuidelineWarnInfoListVO> page,
                                                        @Param("query") PromotionGuidelineWarnInfoQuery query);
}

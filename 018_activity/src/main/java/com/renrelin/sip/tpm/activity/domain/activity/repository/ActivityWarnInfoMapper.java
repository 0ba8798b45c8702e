/*
 * Activity warning records. It supports batch insert and update, and reads the warnings affected
 * by a refresh, selected by warning type and by the refresh entries that were deleted or added.
 */
package com.renrelin.sip.tpm.activity.domain.activity.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityWarnInfo;
import com.renrelin.sip.tpm.activity.domain.activityWarnRefresh.entity.ActivityWarnRefresh;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 活动预警信息 Mapper 接口
 */
public interface ActivityWarnInfoMapper extends MyBaseMapper<ActivityWarnInfo> {

    /**
     * Inserts all warnings of the list in one statement; the returned Integer is the affected row
     * count.
     */
    Integer batchInsertWarnInfo(@Param("list") List<ActivityWarnInfo> list);

    /**
     * Updates all warnings of the list in one statement; the returned Integer is the affected row
     * count.
     */
    Integer batchUpdateWarnInfo(@Param("list") List<ActivityWarnInfo> list);

    /**
     * @param warnTypes         预警类型集合
     * @param deleteRefreshList 删除的预警
     * @param addRefreshList    新增的预警
     */
    List<ActivityWarnInfo> selectActivityWarnInfos(@Param("warnTypes") List<String> warnTypes,
                                                   @Param("deleteRefreshList") List<ActivityWarnRefresh> deleteRefreshList,
                                                   @Param("addRefreshList") List<ActivityWarnRefresh> addRefreshList);
}

/*
 * Budget-occupation entries of activities, keyed by activity code. On top of the base mapper's
 * single-row operations it adds a batch insert, physical deletes, status-filtered reads and a bulk
 * status update.
 */
package com.renrelin.sip.tpm.activity.domain.activity.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityBudgetOccupyTs;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 活动预算占用流水 Mapper 接口
 */
public interface ActivityBudgetOccupyTsMapper extends MyBaseMapper<ActivityBudgetOccupyTs> {

    /**
     * Inserts the whole list through one batch statement bound under the name list.
     */
    void batchSave(@Param("list") List<ActivityBudgetOccupyTs> list);

    /**
     * 物理删除活动的占用流水；status 为空时删除全部状态
     */
    void realDeleteByActivityCode(@Param("activityCode") String activityCode, @Param("status") String status);

    /**
     * 已生效的占用流水
     */
    List<ActivityBudgetOccupyTs> selectListByActivityCode(@Param("activityCode") String activityCode);

    /**
     * Reads an activity's entries filtered by the given status, whereas the read above returns
     * only effective entries.
     */
    List<ActivityBudgetOccupyTs> selectListData(@Param("activityCode") String activityCode, @Param("status") String status);

    /**
     * Sets one status on every entry with the activity code; status is the first parameter, ahead
     * of the code.
     */
    void updateStatusByActivityCode(@Param("status") String status, @Param("activityCode") String activityCode);
}

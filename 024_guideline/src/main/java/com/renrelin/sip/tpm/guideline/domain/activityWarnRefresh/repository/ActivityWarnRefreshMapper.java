/*
 * MyBatis mapper for the pending warning-refresh rows, with one custom query added to the
 * inherited CRUD.
 */
package com.renrelin.sip.tpm.guideline.domain.activityWarnRefresh.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.guideline.domain.activityWarnRefresh.entity.ActivityWarnRefresh;

import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.ibatis.annotations.Param;

/**
 * 活动规范预警后续数据监听 数据层
 */
public interface ActivityWarnRefreshMapper extends MyBaseMapper<ActivityWarnRefresh> {

    /**
     * Returns (activity code, activity id) pairs for the given codes, which the refresh service
     * collects into a code-to-id map.
     */
    List<ImmutablePair<String,Long>>selectActivityByCodes(@Param("activityCodes")List<String> activityCodes);

}

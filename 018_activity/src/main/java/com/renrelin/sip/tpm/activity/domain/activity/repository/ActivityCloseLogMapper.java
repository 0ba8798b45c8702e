/*
 * Finds which activity rules or activities cannot be closed, with reasons for the rules, and
 * writes close-log rows in batch.
 */
package com.renrelin.sip.tpm.activity.domain.activity.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityCloseLog;

import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.ibatis.annotations.Param;

/**
 * 活动规则关闭日志 Mapper 接口
 */
public interface ActivityCloseLogMapper extends MyBaseMapper<ActivityCloseLog> {

    /**
     * 不能关闭的活动规则：(活动规则编码, 原因)
     */
    List<ImmutablePair<String, String>> getCannotCloseActivity(@Param("activityRowNums") List<String> activityRowNums);

    /**
     * Inserts every close-log row of the list in one batch call.
     */
    void insertCloseLogList(@Param("list") List<ActivityCloseLog> list);

    /**
     * 不能关闭的活动编码
     */
    List<String> queryCannotCloseActivity(@Param("activityCodes") List<String> activityCodes);
}

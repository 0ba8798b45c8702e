/*
 * MyBatis-Plus mapper that gives the standard CRUD operations over ActivityWarnRefresh rows
 * through MyBaseMapper.
 */
package com.renrelin.sip.tpm.activity.domain.activityWarnRefresh.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activityWarnRefresh.entity.ActivityWarnRefresh;

public interface ActivityWarnRefreshMapper extends MyBaseMapper<ActivityWarnRefresh> {
}

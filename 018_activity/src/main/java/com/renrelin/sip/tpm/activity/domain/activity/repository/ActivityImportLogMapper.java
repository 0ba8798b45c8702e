package com.renrelin.sip.tpm.activity.domain.activity.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityImportLog;

/**
 * 活动批量导入日志 Mapper 接口
 */
public interface ActivityImportLogMapper extends MyBaseMapper<ActivityImportLog> {
}

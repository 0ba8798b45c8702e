/*
 * Stores activity import logs, allowing at most one per upload version code, and finds a log by
 * that code.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityImportLog;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityImportLogMapper;
import com.renrelin.sip.utils.Asserts;

import java.io.Serializable;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ActivityImportLogServiceImpl extends MyBaseService<ActivityImportLogMapper, ActivityImportLog> implements ActivityImportLogService {


    /**
     * Runs in a new transaction of its own, so the log commits or rolls back independently of any
     * caller's transaction. Fails with "版本号重复" when the upload version code already exists;
     * otherwise it stamps the current user as operator and inserts the log.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void insert(ActivityImportLog activityImportLog) {
        ActivityImportLog info = queryInfoByUploadVersionCode(activityImportLog.getUploadVersionCode());
        Asserts.fail(info != null, "版本号重复");
        baseMapper.setOperationUser(activityImportLog, getTokenUser());
        baseMapper.insert(activityImportLog);
    }

    @Override
    public ActivityImportLog queryInfoByUploadVersionCode(String uploadVersionCode) {
        // Returns null when no log has the code; more than one matching row makes selectOne fail.
        return baseMapper.selectOne(Wrappers.<ActivityImportLog>lambdaQuery().eq(ActivityImportLog::getUploadVersionCode, uploadVersionCode));
    }

}

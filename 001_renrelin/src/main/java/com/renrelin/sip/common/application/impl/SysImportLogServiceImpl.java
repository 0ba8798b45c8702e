/*
 * Records import log rows and looks them up by upload version code or by id through the
 * MyBatis-Plus mapper.
 */
package com.renrelin.sip.common.application.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.common.application.SysImportLogService;
import com.renrelin.sip.common.domain.entity.SysImportLog;
import com.renrelin.sip.common.domain.repository.SysImportLogMapper;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SysImportLogServiceImpl extends MyBaseService<SysImportLogMapper, SysImportLog> implements SysImportLogService {


    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void insert(SysImportLog importLog) {
        // The current token user is passed to the mapper together with the record before the
        // insert.
        this.baseMapper.setOperationUser(importLog, this.getTokenUser());
        this.baseMapper.insert(importLog);
    }

    @Override
    public SysImportLog queryInfoByUploadVersionCode(String uploadVersionCode) {
        // Returns null when no row matches, and MyBatis-Plus selectOne raises an error when more
        // than one row matches.
        return this.baseMapper.selectOne(Wrappers.<SysImportLog>lambdaQuery()
                .eq(SysImportLog::getUploadVersionCode, uploadVersionCode));
    }

    @Override
    public SysImportLog getById(Long id) {
        return this.baseMapper.selectOne(Wrappers.<SysImportLog>lambdaQuery()
                .eq(EntityImpl::getId, id));
    }
}

package com.renrelin.sip.common.application;

import com.renrelin.sip.common.domain.entity.SysImportLog;

/**
 * Persistence for import log records, looked up by upload version code or primary key.
 */
public interface SysImportLogService {

    /**
     * 记录日志
     * @param importLog 日志记录
     */
    void insert(SysImportLog importLog);

    /**
     * 查询信息
     * @param uploadVersionCode 导入版本code
     */
    SysImportLog queryInfoByUploadVersionCode(String uploadVersionCode);

    /**
     * 查询导入日志详情
     * @param id 导入日志主键
     */
    SysImportLog getById(Long id);
}

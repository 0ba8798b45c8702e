/*
 * Data-access interface for sys_import_log records, built on the project's shared base mapper.
 */
package com.renrelin.sip.common.domain.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.common.domain.entity.SysImportLog;

public interface SysImportLogMapper extends MyBaseMapper<SysImportLog> {

}

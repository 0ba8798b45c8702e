/*
 * MyBatis mapper for ProjectOperationLog entities with no methods beyond the inherited base
 * mapper.
 */
package com.renrelin.sip.tpm.activity.domain.project.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectOperationLog;

public interface ProjectOperationLogMapper extends MyBaseMapper<ProjectOperationLog> {
}

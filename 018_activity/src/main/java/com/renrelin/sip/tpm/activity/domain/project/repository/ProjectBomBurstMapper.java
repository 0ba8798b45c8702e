/*
 * Mapper for ProjectBomBurst rows; it declares nothing beyond MyBaseMapper.
 */
package com.renrelin.sip.tpm.activity.domain.project.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectBomBurst;

public interface ProjectBomBurstMapper extends MyBaseMapper<ProjectBomBurst> {
}

/*
 * MyBatis mapper for ProjectItemPrpo that adds nothing to the inherited base mapper operations.
 */
package com.renrelin.sip.tpm.activity.domain.project.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemPrpo;

public interface ProjectItemPrpoMapper extends MyBaseMapper<ProjectItemPrpo> {
}

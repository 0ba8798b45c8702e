/*
 * MyBatis mapper for ProjectItemSamplingDetail entities that declares no methods beyond the
 * inherited base mapper.
 */
package com.renrelin.sip.tpm.activity.domain.project.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSamplingDetail;

public interface ProjectItemSamplingDetailMapper extends MyBaseMapper<ProjectItemSamplingDetail> {
}

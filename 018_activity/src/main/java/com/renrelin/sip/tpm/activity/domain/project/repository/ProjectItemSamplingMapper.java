/*
 * MyBatis mapper for ProjectItemSampling entities that relies only on the inherited base mapper
 * operations.
 */
package com.renrelin.sip.tpm.activity.domain.project.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSampling;

public interface ProjectItemSamplingMapper extends MyBaseMapper<ProjectItemSampling> {
}

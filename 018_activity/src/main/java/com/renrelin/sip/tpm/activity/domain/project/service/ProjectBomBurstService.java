/*
 * Declares storage for the BOM burst rows of a project: single and batch saves, listing by project
 * as entities or as view objects, converting DTOs to view objects, deleting by id or by whole
 * project, and replacing a project's rows with a new DTO list.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectBomBurst;
import com.renrelin.sip.tpm.activity.dto.ProjectBomBurstDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectBomBurstVO;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public interface ProjectBomBurstService {

    boolean save(ProjectBomBurst projectBomBurst);

    List<ProjectBomBurstVO> list(Long projectId);

    Boolean batchSave(List<ProjectBomBurst> projectBomBursts);

    List<ProjectBomBurstVO> toVOList(List<ProjectBomBurstDTO> projectBomBurstDTOList);

    Boolean deleteByProjectId(Long projectId);

    Boolean replace(Long projectId, List<ProjectBomBurstDTO> projectBomBurstDTOList);

    List<ProjectBomBurst> listByProjectId(Long projectId);

    Boolean delete(Long id);
}

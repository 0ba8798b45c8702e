/*
 * Declares persistence for project BOM burst rows: single and batch saves, plus delete and list
 * operations keyed by project id, with writes reporting success as Boolean.
 */
package com.renrelin.sip.tpm.activity.application;

import com.renrelin.sip.tpm.activity.dto.ProjectBomBurstDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectBomBurstVO;

import java.util.List;

/**
 * 方案 BOM 爆破应用服务。
 */
public interface ProjectBomBurstApiService {

    Boolean save(ProjectBomBurstDTO projectBomBurstDTO);

    Boolean batchSave(List<ProjectBomBurstDTO> projectBomBurstDTO);

    Boolean deleteByProjectId(Long projectId);

    List<ProjectBomBurstVO> listByProjectId(Long projectId);

}

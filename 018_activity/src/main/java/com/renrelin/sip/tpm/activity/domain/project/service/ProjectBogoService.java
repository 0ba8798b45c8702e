/*
 * Declares how a project of this kind is saved as a full DTO and read back as a full view, and how
 * it is closed, either for a given project and user or through a no-argument form.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.dto.ProjectClosedDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectFullVO;

public interface ProjectBogoService {

    ProjectFullVO save(ProjectFullDTO projectFullDTO, TokenUser user);

    ProjectFullVO info(Long id);

    Boolean closed(ProjectClosedDTO dto, ProjectInfo projectInfo, TokenUser tokenUser);

    Boolean closed();
}

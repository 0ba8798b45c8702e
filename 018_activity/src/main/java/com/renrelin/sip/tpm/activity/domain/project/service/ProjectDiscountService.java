/*
 * Declares discount-project operations: saving a full project from a DTO on behalf of a user,
 * loading one by id, and closing projects.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.dto.ProjectClosedDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectFullVO;

public interface ProjectDiscountService {
    ProjectFullVO save(ProjectFullDTO plansDTO, TokenUser tokenUser);

    ProjectFullVO info(Long id);

    /**
     * Closes the given project using the close data and acting user. The result reports success.
     */
    Boolean closed(ProjectClosedDTO closedDTO, ProjectInfo projectInfo, TokenUser tokenUser);

    /**
     * This overload takes no project, close data or user.
     */
    Boolean closed();
}

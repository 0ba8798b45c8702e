/*
 * Declares save, detail and close for PR/PO clause projects. Closing takes the DTO, the already
 * loaded ProjectInfo and the acting user.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.dto.ProjectClosedDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectFullVO;

/**
 * 采购条款（PR/PO）方案服务：保存、详情、关闭
 */
public interface ProjectPrpoService {

    ProjectFullVO save(ProjectFullDTO projectFullDTO, TokenUser tokenUser);

    ProjectFullVO info(Long id);

    Boolean closed(ProjectClosedDTO dto, ProjectInfo projectInfo, TokenUser tokenUser);
}

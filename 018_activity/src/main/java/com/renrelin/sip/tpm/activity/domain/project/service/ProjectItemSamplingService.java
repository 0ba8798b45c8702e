/*
 * Declares save, detail and close for sampling-fee clause projects. One closed overload takes the
 * DTO, the loaded ProjectInfo and the operator. The other takes no arguments at all.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.dto.ProjectClosedDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectFullVO;

/**
 * 样品费条款方案服务：保存、详情、关闭（单个方案或全部到期方案）
 */
public interface ProjectItemSamplingService {

    ProjectFullVO save(ProjectFullDTO projectFullDTO, TokenUser tokenUser);

    ProjectFullVO info(Long id);

    Boolean closed(ProjectClosedDTO dto, ProjectInfo projectInfo, TokenUser tokenUser);

    Boolean closed();
}

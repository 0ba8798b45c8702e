/*
 * Contract for saving, listing and deleting a project's agreement templates together with their
 * rule lists. It also has updateSendSfa, which works from template VOs.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import com.renrelin.sip.tpm.activity.dto.ProjectAgreementTemplateDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectAgreementTemplateVO;

import java.util.List;

public interface ProjectAgreementTemplateService {

    /**
     * 保存 协议模板
     */
    Boolean save(List<ProjectAgreementTemplateDTO> projectAgreementTemplateDTOS);

    /**
     * 根据 ProjectId 获取项目协议模板和规则列表
     */
    List<ProjectAgreementTemplateVO> list(Long projectId);

    /**
     * 根据 ProjectId 删除
     */
    Boolean delete(Long projectId);

    void updateSendSfa(List<ProjectAgreementTemplateVO> projectAgreementTemplateVOList);
}

package com.renrelin.sip.tpm.activity.domain.project.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectAgreementTemplate;
import com.renrelin.sip.tpm.activity.vo.ProjectAgreementTemplateVO;

import java.util.List;

/**
 * 项目协议模板 Mapper
 */
public interface ProjectAgreementTemplateMapper extends MyBaseMapper<ProjectAgreementTemplate> {

    /**
     * 批量保存协议模板
     */
    int batchSave(List<ProjectAgreementTemplate> projectAgreementTemplates);

    /**
     * 按项目id物理删除协议模板
     */
    int realDeleteByProjectId(Long projectId);

    /**
     * 更新模板的发送SFA状态
     */
    int updateSendSfa(ProjectAgreementTemplateVO projectAgreementTemplateVO);
}

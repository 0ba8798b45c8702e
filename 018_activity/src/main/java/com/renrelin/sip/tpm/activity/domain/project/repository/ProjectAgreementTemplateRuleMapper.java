package com.renrelin.sip.tpm.activity.domain.project.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectAgreementTemplateRule;

import java.util.List;

/**
 * 项目协议模板规则 Mapper
 */
public interface ProjectAgreementTemplateRuleMapper extends MyBaseMapper<ProjectAgreementTemplateRule> {

    /**
     * 批量保存模板规则
     */
    int batchSave(List<ProjectAgreementTemplateRule> projectAgreementTemplateRules);

    /**
     * 按项目id物理删除模板规则
     */
    int realDeleteByProjectId(Long projectId);
}

/*
 * Stores agreement templates and their rules as parents and children linked by templateId, and
 * reads them back grouped by template. save builds every entity in memory first, giving each
 * template an id up front so that its rules can reference it. It then writes templates and rules
 * in two batch calls within one transaction. list loads a project's templates, fetches all their
 * rules with one IN query and attaches each rule to its template in memory. delete removes rules
 * and then templates by project id, and updateSendSfa issues one update per VO.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectAgreementTemplate;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectAgreementTemplateRule;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectAgreementTemplateMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectAgreementTemplateRuleMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectAgreementTemplateDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectAgreementTemplateRuleVO;
import com.renrelin.sip.tpm.activity.vo.ProjectAgreementTemplateVO;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ProjectAgreementTemplateServiceImpl extends MyBaseService<ProjectAgreementTemplateMapper, ProjectAgreementTemplate>
        implements ProjectAgreementTemplateService {

    @Resource
    private ProjectAgreementTemplateMapper projectAgreementTemplateMapper;
    @Resource
    private ProjectAgreementTemplateRuleMapper projectAgreementTemplateRuleMapper;
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean save(List<ProjectAgreementTemplateDTO> projectAgreementTemplateDTOList) {
        List<ProjectAgreementTemplate> projectAgreementTemplates = new ArrayList<>();
        List<ProjectAgreementTemplateRule> projectAgreementTemplateRules = new ArrayList<>();

        for (ProjectAgreementTemplateDTO projectAgreementTemplateDTO : projectAgreementTemplateDTOList) {
            ProjectAgreementTemplate projectAgreementTemplate = ProjectAgreementTemplate.toEntity(projectAgreementTemplateDTO);
            // Stamps the current token user onto the template, and the same is done for each rule
            // below.
            projectAgreementTemplateMapper.setOperationUser(projectAgreementTemplate,getTokenUser());
            //补充ID
            projectAgreementTemplate.setId(IdWorker.getId());
            projectAgreementTemplates.add(projectAgreementTemplate);
            // The DTO's rule list is streamed directly, so a null list throws
            // NullPointerException, while an empty list adds no rules.
            List<ProjectAgreementTemplateRule> collect = projectAgreementTemplateDTO.getRuleList().stream().map(ProjectAgreementTemplateRule::toEntity).collect(Collectors.toList());
            collect.forEach(item->
            {
                item.setTemplateId(projectAgreementTemplate.getId());
                // Each rule takes the business zone of its template's DTO, not a value of its own.
                item.setBusinessZoneId(projectAgreementTemplateDTO.getBusinessZoneId());
                projectAgreementTemplateRuleMapper.setOperationUser(item,getTokenUser());
            });

            projectAgreementTemplateRules.addAll(collect);
        }
        // Templates are inserted before rules, and the rollbackFor on this method rolls both
        // batches back if either one throws, checked exceptions included.
        projectAgreementTemplateMapper.batchSave(projectAgreementTemplates);
        projectAgreementTemplateRuleMapper.batchSave(projectAgreementTemplateRules);
        // Always returns true, so failures show up only as exceptions.
        return true;
    }

    @Override
    public List<ProjectAgreementTemplateVO> list(Long projectId) {

        List<ProjectAgreementTemplate> projectAgreementTemplates = projectAgreementTemplateMapper.selectList
                (Wrappers.<ProjectAgreementTemplate>lambdaQuery()
                        .eq(ProjectAgreementTemplate::getProjectId,projectId));

        // With no templates there are no rules to fetch, so the method returns an empty list
        // without making the second query.
        if(CollUtil.isEmpty(projectAgreementTemplates)){
            return new ArrayList<>();
        }
        List<ProjectAgreementTemplateVO> resultList = new ArrayList<>();

        if(CollUtil.isNotEmpty(projectAgreementTemplates)){
            List<Long> templateIds = projectAgreementTemplates.stream().map(EntityImpl::getId).collect(Collectors.toList());
            // A single query fetches the rules of every template at once instead of running one
            // query per template.
            List<ProjectAgreementTemplateRule> projectAgreementTemplateRules = projectAgreementTemplateRuleMapper.selectList(
                    Wrappers.<ProjectAgreementTemplateRule>lambdaQuery()
                            .in(ProjectAgreementTemplateRule::getTemplateId,templateIds));

            for (ProjectAgreementTemplate projectAgreementTemplate : projectAgreementTemplates) {
                // Each template's rules are filtered from the full rule list by templateId, and a
                // template with no rules gets an empty list. For example, templates 1 and 2 with
                // rule templateIds [1, 1, 2] get rule lists of size 2 and size 1.
                List<ProjectAgreementTemplateRuleVO> projectAgreementTemplateRulesList =
                        projectAgreementTemplateRules.stream()
                                .filter(item -> item.getTemplateId().equals(projectAgreementTemplate.getId()))
                                .map(item-> item.toVO())
                                .collect(Collectors.toList());
                ProjectAgreementTemplateVO projectAgreementTemplateVO = projectAgreementTemplate.toVO();
                projectAgreementTemplateVO.setRuleList(projectAgreementTemplateRulesList);
                resultList.add(projectAgreementTemplateVO);
            }
        }
        return resultList;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean delete(Long projectId) {
        // Rules are deleted before templates, and both deletes run in one transaction, so an
        // exception in either one undoes both.
        projectAgreementTemplateRuleMapper.realDeleteByProjectId(projectId);
        projectAgreementTemplateMapper.realDeleteByProjectId(projectId);
        return true;
    }

    @Override
    public void updateSendSfa(List<ProjectAgreementTemplateVO> projectAgreementTemplateVOList) {
        // This method is not marked transactional, and each VO triggers its own update call. A
        // failure partway through therefore leaves the earlier updates in place unless a caller's
        // transaction covers them.
        for (ProjectAgreementTemplateVO projectAgreementTemplateVO : projectAgreementTemplateVOList) {
            projectAgreementTemplateMapper.updateSendSfa(projectAgreementTemplateVO);
        }
    }
}

/*
 * Reads project_item rows for one project through the base mapper. The budget owner code list is
 * derived from that full item list.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 方案预算条款查询
 */
@Service
public class ProjectItemServiceImpl extends MyBaseService<ProjectItemMapper, ProjectItem> implements ProjectItemService {

    @Override
    public List<ProjectItem> listBudgetItemsByProjectId(Long projectId) {
        // Filters on project id only; every clause row of the project is returned.
        return baseMapper.selectList(Wrappers.<ProjectItem>lambdaQuery().eq(ProjectItem::getProjectId, projectId));
    }

    @Override
    public List<String> listBudgetOwnerCodesByProjectId(Long projectId) {
        // Drops null or blank codes and removes duplicates, keeping first-seen order. It returns
        // an unmodifiable list: for example, [A, null, A, " ", B] gives [A, B].
        return listBudgetItemsByProjectId(projectId).stream()
                .map(ProjectItem::getBudgetOwnerCode)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .toList();
    }
}

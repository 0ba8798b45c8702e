package com.renrelin.sip.tpm.activity.domain.project.service;

import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;

import java.util.List;

/**
 * 方案预算条款（project_item）查询
 */
public interface ProjectItemService {

    /**
     * 方案的全部预算条款
     */
    List<ProjectItem> listBudgetItemsByProjectId(Long projectId);

    /**
     * 方案预算条款上的预算部门编码（去重、去空）
     */
    List<String> listBudgetOwnerCodesByProjectId(Long projectId);
}

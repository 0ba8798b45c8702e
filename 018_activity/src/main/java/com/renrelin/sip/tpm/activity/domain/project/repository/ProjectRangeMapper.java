/*
 * MyBatis mapper for ProjectRange rows. It adds a batch insert and a lookup that returns a single
 * budget hierarchy name for a given code.
 */
package com.renrelin.sip.tpm.activity.domain.project.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectRange;

import java.util.List;

public interface ProjectRangeMapper extends MyBaseMapper<ProjectRange> {

    void batchInsert(List<ProjectRange> projectRangeList);

    String selectBudgetHierarchyNameByCode(String budgetHierarchyCode);
}

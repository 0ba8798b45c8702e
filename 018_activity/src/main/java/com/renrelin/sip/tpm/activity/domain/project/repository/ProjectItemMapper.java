/*
 * MyBatis mapper for ProjectItem rows. Besides the inherited base operations, it declares two
 * filtered list queries and a batch insert, and binds each query argument under its @Param name.
 */
package com.renrelin.sip.tpm.activity.domain.project.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;

import java.time.LocalDate;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ProjectItemMapper extends MyBaseMapper<ProjectItem> {

    List<ProjectItem> selectListByActivty(@Param("yearMonth") Integer yearMonth, @Param("expenseTypeCode") String expenseTypeCode, @Param("id") Long id);

    /**
     * The sql string is passed as a plain named parameter alongside the project id and the date.
     */
    List<ProjectItem> selectListByHierarchyCodesAndProjectId(@Param("sql") String sql, @Param("projectId") Long projectId, @Param("nowDate") LocalDate nowDate);

    void batchInsert(List<ProjectItem> saveList);
}

package com.renrelin.sip.tpm.activity.domain.project.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 投入项目层级 Mapper
 */
public interface ProjectItemHierarchyMapper extends MyBaseMapper<ProjectItemHierarchy> {

    /**
     * 批量插入层级
     */
    void insertBatch(List<ProjectItemHierarchy> hierarchyList);

    /**
     * 按项目号和费用科目查询层级编码
     */
    List<String> selectHierarchyCodes(@Param("projectCode") String projectCode, @Param("expenseCode") String expenseCode);

    /**
     * 按项目id和费用科目查询层级编码
     */
    List<String> selectHierarchyCodesByProjectId(@Param("projectId") Long projectId, @Param("expenseCode") String expenseCode);

    /**
     * 标记层级为已释放
     */
    void updateIsRelease(List<Long> ids);
}

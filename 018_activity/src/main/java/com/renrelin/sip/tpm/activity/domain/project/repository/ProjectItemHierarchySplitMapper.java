package com.renrelin.sip.tpm.activity.domain.project.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchySplit;
import com.renrelin.sip.tpm.activity.vo.ProjectItemHierarchySplitVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 投入项目层级拆分 Mapper
 */
public interface ProjectItemHierarchySplitMapper extends MyBaseMapper<ProjectItemHierarchySplit> {

    /**
     * 批量插入拆分数据
     */
    void insertBatch(List<ProjectItemHierarchySplit> splitList);

    /**
     * 按投入项目id查询拆分数据
     */
    List<ProjectItemHierarchySplitVO> selectListVOByItemIds(List<Long> itemIds);

    /**
     * 按层级id或项目id查询拆分数据
     */
    List<ProjectItemHierarchySplitVO> selectListVOByHierarchyItemIds(@Param("hierarchyIds") List<Long> hierarchyIds, @Param("projectId") Long projectId);
}

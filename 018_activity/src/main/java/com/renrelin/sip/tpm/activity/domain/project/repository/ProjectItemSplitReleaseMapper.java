/*
 * MyBatis mapper for ProjectItemSplitRelease rows that adds one batch insert. Its list argument is
 * bound under the name list for the statement.
 */
package com.renrelin.sip.tpm.activity.domain.project.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitRelease;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ProjectItemSplitReleaseMapper extends MyBaseMapper<ProjectItemSplitRelease> {

    void insertBatch(@Param("list") List<ProjectItemSplitRelease> releaseList);

}

/*
 * Declares project change tracking: comparing an old and a new ProjectInfo to record version
 * differences, deleting a version record by id, and paging the recorded adjustment logs for a
 * query.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.dto.query.ProjectAdjustLogQuery;
import com.renrelin.sip.tpm.activity.vo.ProjectAdjustLogVO;

public interface ProjectChangeService {
    //项目版本比对
    void versionCompare(ProjectInfo oldProjectInfo, ProjectInfo projectInfo);

    //删除项目版本记录
    void deleteAdjustLog(Long id);

    //查询项目版本比对数据
    IPage<ProjectAdjustLogVO> versionComparePage(ProjectAdjustLogQuery query);
}

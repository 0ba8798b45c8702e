/*
 * Records a project submission as a publish log entry. The project id is read from the call's
 * single argument, and the project code is looked up through the mapper. The entry carries the
 * publish description and the context's event time, and it is returned rather than saved.
 */
package com.renrelin.sip.tpm.activity.infrastructure.projectlog;

import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectOperationLogCreateDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectOperationTypeEnum;
import com.renrelin.sip.tpm.activity.projectlog.ProjectOperationRecordContext;
import com.renrelin.sip.tpm.activity.projectlog.ProjectOperationResolver;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 提交新版方案，记录为发布
 */
@Component
public class SubmitV2ProjectOperationResolver implements ProjectOperationResolver {

    @Resource
    private ProjectInfoMapper projectInfoMapper;
    /**
     * A null id still yields an entry, with null project id and code. An argument that is not a
     * Long fails the cast.
     */
    @Override
    public ProjectOperationLogCreateDTO resolve(ProjectOperationRecordContext context) {
        // args 为 submitV2Project(Long projectId)
        Long projectId = (Long) context.getArgs()[0];
        ProjectOperationLogCreateDTO log = new ProjectOperationLogCreateDTO();
        log.setProjectId(projectId);
        log.setProjectCode(queryProjectCode(projectId));
        log.setOperationType(ProjectOperationTypeEnum.PUBLISH.getDescription());
        log.setEventTime(context.getEventTime());
        return log;
    }

    /**
     * No database call is made for a null id, and the code is null when the project is missing.
     */
    private String queryProjectCode(Long projectId) {
        if (projectId == null) {
            return null;
        }
        ProjectInfo projectInfo = projectInfoMapper.selectProjectInfoById(projectId);
        return projectInfo == null ? null : projectInfo.getProjectCode();
    }
}

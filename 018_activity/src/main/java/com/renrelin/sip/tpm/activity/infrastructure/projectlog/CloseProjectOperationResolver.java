/*
 * Turns a recorded close-project call into an operation log entry. resolve takes the project id
 * from the closing DTO in the second argument, or from the first argument if the DTO has no id. It
 * then looks up the project code through the mapper and stamps the entry with the close
 * description and the context's event time. The entry is only returned here and is not saved.
 */
package com.renrelin.sip.tpm.activity.infrastructure.projectlog;

import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectClosedDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectOperationLogCreateDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectOperationTypeEnum;
import com.renrelin.sip.tpm.activity.projectlog.ProjectOperationRecordContext;
import com.renrelin.sip.tpm.activity.projectlog.ProjectOperationResolver;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 关闭方案
 */
@Component
public class CloseProjectOperationResolver implements ProjectOperationResolver {

    @Resource
    private ProjectInfoMapper projectInfoMapper;

    /**
     * Both argument slots must be present. If the DTO is null or has no id, the path id is the one
     * logged.
     */
    @Override
    public ProjectOperationLogCreateDTO resolve(ProjectOperationRecordContext context) {
        // args[0] 为路径变量 id，args[1] 为 ProjectClosedDTO
        ProjectClosedDTO dto = (ProjectClosedDTO) context.getArgs()[1];
        // 优先取 dto 中的 id；如无则降级取路径变量
        Long projectId = dto != null && dto.getId() != null ? dto.getId() : (Long) context.getArgs()[0];

        ProjectOperationLogCreateDTO log = new ProjectOperationLogCreateDTO();
        log.setProjectId(projectId);
        log.setProjectCode(queryProjectCode(projectId));
        log.setOperationType(ProjectOperationTypeEnum.CLOSE.getDescription());
        log.setEventTime(context.getEventTime());
        return log;
    }

    /**
     * A null id skips the database call. A null id or a missing project both leave the project
     * code null.
     */
    private String queryProjectCode(Long projectId) {
        if (projectId == null) {
            return null;
        }
        ProjectInfo projectInfo = projectInfoMapper.selectProjectInfoById(projectId);
        return projectInfo == null ? null : projectInfo.getProjectCode();
    }
}

/*
 * Builds an enable or disable log entry from a recorded call whose first argument is the project
 * id and whose second is a status string. The project code comes from the mapper. The operation
 * type is chosen by comparing that string with the enabled status name.
 */
package com.renrelin.sip.tpm.activity.infrastructure.projectlog;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectOperationLogCreateDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectOperationTypeEnum;
import com.renrelin.sip.tpm.activity.projectlog.ProjectOperationRecordContext;
import com.renrelin.sip.tpm.activity.projectlog.ProjectOperationResolver;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 启用 / 禁用方案
 * args[0] 为方案 id，args[1] 为 isEnable
 */
@Component
public class EnableProjectOperationResolver implements ProjectOperationResolver {

    @Resource
    private ProjectInfoMapper projectInfoMapper;

    @Override
    public ProjectOperationLogCreateDTO resolve(ProjectOperationRecordContext context) {
        // A first argument that is not a Long fails the cast with ClassCastException, and a null
        // passes through as a null id.
        Long projectId = (Long) context.getArgs()[0];
        ProjectOperationLogCreateDTO log = new ProjectOperationLogCreateDTO();
        log.setProjectId(projectId);
        log.setProjectCode(queryProjectCode(projectId));
        // isEnable 为 ENABLED 时记为启用，否则记为禁用
        String isEnable = (String) context.getArgs()[1];
        // Calling equals on the constant means a null isEnable gives DISABLE instead of an
        // exception. The match is case-sensitive, so "ENABLED" logs enable, while "enabled" or any
        // other value logs disable.
        log.setOperationType(BaseStatus.ENABLED.name().equals(isEnable)
                ? ProjectOperationTypeEnum.ENABLE.getDescription()
                : ProjectOperationTypeEnum.DISABLE.getDescription());

        log.setEventTime(context.getEventTime());
        return log;
    }

    /**
     * Returns null for a null id or an unknown project, and skips the query when the id is null.
     */
    private String queryProjectCode(Long projectId) {
        if (projectId == null) {
            return null;
        }
        ProjectInfo projectInfo = projectInfoMapper.selectProjectInfoById(projectId);
        return projectInfo == null ? null : projectInfo.getProjectCode();
    }
}

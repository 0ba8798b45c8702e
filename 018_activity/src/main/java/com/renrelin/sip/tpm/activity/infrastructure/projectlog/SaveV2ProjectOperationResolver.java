/*
 * Builds an initiate or modify log entry for a saved new-version project, or returns null when the
 * save is for a temporary project or a draft. The incoming DTO decides whether to skip and which
 * type to log. The id returned by the save supplies the project id and, through the mapper, the
 * project code.
 */
package com.renrelin.sip.tpm.activity.infrastructure.projectlog;

import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectFullV2DTO;
import com.renrelin.sip.tpm.activity.dto.ProjectOperationLogCreateDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectInfoParamsTypeEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectOperationTypeEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.projectlog.ProjectOperationRecordContext;
import com.renrelin.sip.tpm.activity.projectlog.ProjectOperationResolver;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 新增/保存新版方案
 * 方案 id 为空视作发起，否则视为修改；临时方案和草稿不记录。
 * args 为 saveV2Project(ProjectFullV2DTO dto)，直接取 dto；
 * result 为 Long（返回的 projectId）。
 */
@Component
public class SaveV2ProjectOperationResolver implements ProjectOperationResolver {

    @Resource
    private ProjectInfoMapper projectInfoMapper;

    @Override
    public ProjectOperationLogCreateDTO resolve(ProjectOperationRecordContext context) {
        // args 为 saveV2Project(ProjectFullV2DTO saveProjectFullV2DTO)
        ProjectFullV2DTO dto = (ProjectFullV2DTO) context.getArgs()[0];
        //如果是临时方案 或者  草稿 不记录
        if (ProjectInfoParamsTypeEnum.temporary_project.equals(dto.getParamsType()) || ProjectStatusEnum.SUSPEND.getCode().equalsIgnoreCase(dto.getStatus())) {
            // The status is matched ignoring case, and a null status never matches. A null result
            // means no entry is built for this call.
            return null;
        }
        // result 为 saveV2Project 方法返回的 projectId
        Long savedProjectId = (Long) context.getResult();

        // The id in the submitted DTO, not the saved one, tells new from existing. For example, a
        // DTO with no project id that is saved as 123 logs INITIATE with project id 123, while a
        // DTO already carrying 123 logs MODIFY.
        ProjectOperationTypeEnum operationType = dto.getProjectInfo().getId() == null
                ? ProjectOperationTypeEnum.INITIATE
                : ProjectOperationTypeEnum.MODIFY;

        ProjectOperationLogCreateDTO log = new ProjectOperationLogCreateDTO();
        log.setProjectId(savedProjectId);
        // Uses the returned id, because a newly initiated project has no id in the DTO.
        log.setProjectCode(queryProjectCode(savedProjectId));
        log.setOperationType(operationType.getDescription());
        log.setEventTime(context.getEventTime());
        return log;
    }

    private String queryProjectCode(Long projectId) {
        if (projectId == null) {
            return null;
        }
        ProjectInfo projectInfo = projectInfoMapper.selectProjectInfoById(projectId);
        return projectInfo == null ? null : projectInfo.getProjectCode();
    }
}

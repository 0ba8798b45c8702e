/*
 * Turns one recorded call context into a project operation log creation DTO.
 */
package com.renrelin.sip.tpm.activity.projectlog;

import com.renrelin.sip.tpm.activity.dto.ProjectOperationLogCreateDTO;

public interface ProjectOperationResolver {
    ProjectOperationLogCreateDTO resolve(ProjectOperationRecordContext context);
}

/*
 * Hands operation log entries to a shared thread pool so the caller does not wait for the write.
 * The log service is then invoked on a pool thread.
 */
package com.renrelin.sip.tpm.activity.infrastructure.projectlog;

import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectOperationLogService;
import com.renrelin.sip.tpm.activity.dto.ProjectOperationLogCreateDTO;

import jakarta.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

/**
 * 异步写入执行器
 * 写入失败时仅记录错误日志，不向调用方抛出异常
 */
@Component
@Slf4j
public class ProjectOperationAsyncWriter {

    @Resource(name = "threadPoolTaskExecutor")
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Resource
    private ProjectOperationLogService projectOperationLogService;

    /**
     * Returns as soon as the task is handed to the executor. dto and operator are captured by
     * reference, so changes made to them after this call can reach the write.
     */
    public void write(ProjectOperationLogCreateDTO dto, TokenUser operator) {
        threadPoolTaskExecutor.execute(() -> {
            try {
                projectOperationLogService.add(dto,operator);
            } catch (Exception e) {
                // Only exceptions thrown inside the task are caught here, and they are logged with
                // the project id and operation type.
                log.error("异步写入方案操作日志失败, projectId={}, operationType={}",
                        dto.getProjectId(), dto.getOperationType(), e);
            }
        });
    }

}

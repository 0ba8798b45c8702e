/*
 * After a @BusinessLog method returns normally, builds a TaskDTO naming the affected business
 * record and passes it, with the annotation's operation type, to the operation log service. A
 * method that throws is not logged. The TaskDTO comes either from a TaskDTO argument or from a
 * Long argument named in the annotation.
 */
package com.renrelin.sip.aspect;

import com.renrelin.sip.annotation.BusinessLog;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.service.BusinessOperationLogService;

import jakarta.annotation.Resource;

import java.util.Arrays;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.stereotype.Component;

/**
 * 记录 @BusinessLog 方法的业务操作日志
 */
@Aspect
@Component
public class BusinessLogAspect {

    @Resource
    private BusinessOperationLogService businessOperationLogService;

    @AfterReturning("@annotation(businessLog)")
    public void afterReturning(JoinPoint joinPoint, BusinessLog businessLog) {
        Object[] args = joinPoint.getArgs();
        TaskDTO taskDTO;
        if (businessLog.fromTaskDto()) {
            // 业务数据取自方法的 TaskDTO 参数
            taskDTO = (TaskDTO) Arrays.stream(args).filter(TaskDTO.class::isInstance).findFirst().orElseThrow();
        } else {
            // 业务ID取自名为 businessIdField 的参数
            String[] parameterNames = ((MethodSignature) joinPoint.getSignature()).getParameterNames();
            // indexOf returns -1 when no parameter has that name, and args[-1] then throws. For
            // example, for a method (Long id, String x) with the default "id", the index is 0.
            int index = Arrays.asList(parameterNames).indexOf(businessLog.businessIdField());
            // The named argument must be a Long, or the cast throws. A null argument gives a
            // TaskDTO with a null business key.
            taskDTO = new TaskDTO(businessLog.businessType(), (Long) args[index]);
        }
        businessOperationLogService.otherBusinessLogHandler(taskDTO, businessLog.operationType(), null);
    }
}

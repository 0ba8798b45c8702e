/*
 * Records a project operation log entry after a method annotated with ProjectOperationRecord
 * returns successfully. The around advice runs the method and skips null or Boolean.FALSE results.
 * Otherwise it fetches the resolver bean named by the annotation and passes it a context holding
 * the target, method, arguments, result, current user and time. A non-null DTO from the resolver
 * goes to ProjectOperationAsyncWriter. Failures while recording never change the returned result.
 */
package com.renrelin.sip.tpm.activity.infrastructure.aspect;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.tpm.activity.annotation.ProjectOperationRecord;
import com.renrelin.sip.tpm.activity.dto.ProjectOperationLogCreateDTO;
import com.renrelin.sip.tpm.activity.infrastructure.projectlog.ProjectOperationAsyncWriter;
import com.renrelin.sip.tpm.activity.projectlog.ProjectOperationRecordContext;
import com.renrelin.sip.tpm.activity.projectlog.ProjectOperationResolver;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;

import lombok.extern.slf4j.Slf4j;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Slf4j
@Aspect
@Component
public class ProjectOperationRecordAspect extends BaseApplicationService {

    @Resource
    private ApplicationContext applicationContext;

    @Resource
    private ProjectOperationAsyncWriter projectOperationAsyncWriter;


    @Around("@annotation(record)")
    public Object around(ProceedingJoinPoint joinPoint,
                         ProjectOperationRecord record) throws Throwable {

        // Runs the business method outside the try, so its exceptions propagate unchanged and
        // nothing is logged for them.
        Object result = joinPoint.proceed();

        // 只有成功才记录
        if (result == null || Boolean.FALSE.equals(result)) {
            // A void method proceeds to null, so it is never recorded. Any other value except
            // Boolean.FALSE counts as success.
            return result;
        }

        // Any Exception from the bean lookup, the cast, resolving or writing is caught and logged,
        // and the original result is still returned.
        try {
            ProjectOperationResolver resolver =
                    (ProjectOperationResolver) applicationContext.getBean(record.resolver());

            ProjectOperationRecordContext context =
                    ProjectOperationRecordContext.builder()
                            .target(joinPoint.getTarget())
                            .method(((MethodSignature) joinPoint.getSignature()).getMethod())
                            .args(joinPoint.getArgs())
                            .result(result)
                            .operator(this.getTokenUser())
                            .eventTime(LocalDateTime.now())
                            .build();

            // A resolver can return null to skip logging for this call.
            ProjectOperationLogCreateDTO dto = resolver.resolve(context);

            if (dto != null) {
                projectOperationAsyncWriter.write(
                        dto,
                        context.getOperator());
            }

        } catch (Exception e) {
            // 记录日志失败不影响业务结果
            log.error("记录方案操作日志失败, method={}",
                    joinPoint.getSignature().toShortString(), e);
        }

        return result;
    }

}

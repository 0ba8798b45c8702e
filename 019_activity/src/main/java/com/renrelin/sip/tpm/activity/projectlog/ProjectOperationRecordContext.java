/*
 * Carries one intercepted method call to a ProjectOperationResolver: target, arguments, return
 * value, operator and event time.
 */
package com.renrelin.sip.tpm.activity.projectlog;

import com.renrelin.sip.model.TokenUser;

import java.lang.reflect.Method;
import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ProjectOperationRecordContext {
    private Object target;
    private Method method;
    private Object[] args;
    private Object result;
    private TokenUser operator;
    private LocalDateTime eventTime;
}

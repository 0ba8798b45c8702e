/*
 * An interceptor that puts a new trace id into the ServiceContext under req.traceId before each
 * handler and removes it once the request has completed.
 */
package com.renrelin.sip.config;

import com.renrelin.mp.bc.common.context.ServiceContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.UUID;

import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 为每个请求生成全链路 traceId，放入 ServiceContext 的 req.traceId（TraceIdUtil.getTraceId 优先读取它），请求结束后移除。
 */
public class TraceHandlerInterceptor implements HandlerInterceptor {

    private static final String TRACE_ID = "req.traceId";

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        // A random UUID with its dashes removed gives a 32-character hex id.
        ServiceContext.getContext().set(TRACE_ID, UUID.randomUUID().toString().replace("-", ""));
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        // Because preHandle always returns true, this runs for every request, including ones that
        // ended in an exception, so the id never outlives its request in the context.
        ServiceContext.getContext().remove(TRACE_ID);
    }
}

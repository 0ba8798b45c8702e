/*
 * Supplies trace ids for linking log lines. getTraceId uses the ServiceContext's request trace id
 * first. Failing that, it uses the current servlet request, creating and storing an id there so
 * later calls in the same request match. Outside any request it returns an empty string.
 * getTraceIdByThread keeps its own id in a TransmittableThreadLocal.
 */
package com.renrelin.sip.utils;

import cn.hutool.core.util.StrUtil;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.renrelin.mp.bc.common.context.ServiceContext;

import jakarta.servlet.http.HttpServletRequest;

import java.util.UUID;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 为了区分一个完整调用链的日志，给日志添加全链路的traceId
 *
 */
public class TraceIdUtil {

    private TraceIdUtil() {
    }

    /**
     * 日志traceId集合线程隔离
     */
    protected static final TransmittableThreadLocal<String> LOCAL_TRACE_ID = new TransmittableThreadLocal<>();
    /**
     * 日志ID的存放名称
     */
    private static final String TRACE_ID = "req.traceId";

    /**
     * 获取HttpServletRequest
     */
    private static HttpServletRequest getRequest() {
        // RequestContextHolder returns null on threads with no bound web request, such as pool
        // threads.
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        //如果请求为null，返回null
        if (requestAttributes == null) {
            return null;
        }
        return ((ServletRequestAttributes) requestAttributes).getRequest();
    }

    public static String getTraceId() {
        ServiceContext serviceContext = ServiceContext.getContext();
        String requestTraceId = serviceContext.getRequestTraceId();
        if (StrUtil.isNotBlank(requestTraceId)){
            return requestTraceId;
        }
        HttpServletRequest request = getRequest();
        if (request != null){
            return getTraceIdFromRequest(request);
        }
        return "";
    }

    /**
     * 如果当前req中没有记录traceId，那么生成32位traceId
     */
    private static String getTraceIdFromRequest(HttpServletRequest request){
        Object obj = request.getAttribute(TRACE_ID);
        String traceId;
        if (obj == null){
            // A random UUID has 36 characters; removing its four dashes leaves a 32-character id,
            // stored under req.traceId for later calls.
            traceId = UUID.randomUUID().toString();
            traceId = traceId.replace("-", "");
            request.setAttribute(TRACE_ID, traceId);
        }else{
            traceId = obj.toString();
        }
        return traceId;
    }

    /**
     * 在当前线程中获取日志ID
     */
    public static String getTraceIdByThread(){
        // Created on the first call per thread and reused afterwards; nothing in this class clears
        // it.
        String id = LOCAL_TRACE_ID.get();
        if(StrUtil.isBlank(id)){
            id = UUID.randomUUID().toString();
            id = id.replace("-", "");
            LOCAL_TRACE_ID.set(id);
        }

        return id;
    }

}

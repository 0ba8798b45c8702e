// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.bc.common.context;

import com.alibaba.ttl.TransmittableThreadLocal;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Per-thread request context. set(...) and setAttachment(...) write into the same map, so a value
 * written either way (e.g. "req.userId") is read back by get(...) and the getRequestXxx() getters.
 * A TransmittableThreadLocal: a pool whose tasks are wrapped by TtlRunnable (a TTL task decorator) hands the
 * submitter's context to the worker thread.
 */
public class ServiceContext {

    private static final ThreadLocal<ServiceContext> LOCAL = new TransmittableThreadLocal<>() {
        @Override
        protected ServiceContext initialValue() {
            return new ServiceContext();
        }

        @Override
        protected ServiceContext childValue(ServiceContext parent) {
            return copy(parent);
        }

        @Override
        public ServiceContext copy(ServiceContext parent) {
            // a child thread or pooled task gets a copy, so its changes do not leak back into the parent
            ServiceContext child = new ServiceContext();
            child.values.putAll(parent.values);
            return child;
        }
    };

    private final Map<String, Object> values = new HashMap<>();

    public static ServiceContext getContext() {
        return LOCAL.get();
    }

    /**
     * Drops the current thread's context (called at the end of each web request).
     */
    public static void removeContext() {
        LOCAL.remove();
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public void setAttachment(String key, Object value) {
        values.put(key, value);
    }

    /**
     * The values carried on to the services this one calls (user, business zones, function code, ...).
     */
    public Map<String, Object> getAttachments() {
        return Collections.unmodifiableMap(values);
    }

    public void setRequestId(String requestId) {
        values.put("req.requestId", requestId);
    }

    public String getRequestTraceId() {
        Object value = values.get("req.traceId");
        return value == null ? null : String.valueOf(value);
    }

    public Long getRequestUserId() {
        return toLong(values.get("req.userId"));
    }

    public String getRequestUserName() {
        Object value = values.get("req.userName");
        return value == null ? null : String.valueOf(value);
    }

    public Long getRequestBusinessZoneId() {
        return toLong(values.get("req.businessZoneId"));
    }

    private static Long toLong(Object value) {
        if (value instanceof Number number) {
            return number.longValue();
        }
        if (value instanceof String str && !str.isBlank()) {
            try {
                return Long.valueOf(str.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}

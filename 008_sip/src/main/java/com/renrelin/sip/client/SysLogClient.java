/*
 * Posts one operation-log record as a JSON body to /operation-log/save on the service registered
 * as "sys" and returns a Result wrapping a SysOperLog.
 */
package com.renrelin.sip.client;

import com.renrelin.sip.entity.SysOperLog;
import com.renrelin.sip.model.Result;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "sys", contextId = "sysLogClient")
public interface SysLogClient {

    /**
     * 保存日志
     */
    @PostMapping(value = "/operation-log/save")
    Result<SysOperLog> save(@RequestBody SysOperLog sysOperLog);
}

/*
 * Saves records of outgoing external API calls without holding up the caller. saveAsync passes the
 * DTO to the externalApiLogExecutor, and the task runs saveSafely. saveSafely wraps the insert in
 * a TransactionTemplate when one is available. convert and fillBaseFields then map the DTO onto
 * the entity, with fallback values for missing audit fields. Exceptions from handing off the task
 * or from the insert are only logged, not rethrown.
 */
package com.renrelin.sip.service;

import cn.hutool.core.util.ObjectUtil;

import com.renrelin.sip.config.ExternalApiLogProperties;
import com.renrelin.sip.dto.ExternalApiCallLogDTO;
import com.renrelin.sip.entity.ExternalApiCallLog;
import com.renrelin.sip.repository.ExternalApiCallLogMapper;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.concurrent.Executor;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionTemplate;

/**
* <p>
 * 外部接口调用日志服务
* </p>
*
*/
@Slf4j
@Service
public class ExternalApiCallLogService {

    /**
     * 系统匿名操作用户 id（未登录请求通用兜底）。
     */
    private static final long SYSTEM_USER_ID = 0L;

    /**
     * 系统匿名操作用户名。
     */
    private static final String SYSTEM_USER_NAME = "system";

    @Resource
    private ExternalApiLogProperties externalApiLogProperties;

    @Resource
    private ExternalApiCallLogMapper externalApiCallLogMapper;

    @Resource(name = "externalApiLogExecutor")
    private Executor externalApiLogExecutor;

    @Autowired
    private ObjectProvider<TransactionTemplate> transactionTemplateProvider;

    /**
     * 异步投递外部接口调用日志，确保主请求不会被落库耗时拖慢。
     *
     * @param dto 调用日志 DTO
     */
    public void saveAsync(ExternalApiCallLogDTO dto) {
        // Returns before the executor is used when logging is switched off or there is no DTO.
        // This check also means the catch block below can call getters on dto.
        if (!externalApiLogProperties.isEnabled() || dto == null) {
            return;
        }
        try {
            // Executor.execute may throw RejectedExecutionException when the task is refused; it
            // is caught below so the caller carries on.
            externalApiLogExecutor.execute(() -> saveSafely(dto));
        } catch (Exception e) {
            log.error("外部接口日志投递失败 traceId={}, url={}", dto.getTraceId(), dto.getRequestUrl(), e);
        }
    }

    private void saveSafely(ExternalApiCallLogDTO dto) {
        try {
            // getIfAvailable returns null when no TransactionTemplate bean exists, and then the
            // insert runs with no explicit transaction.
            TransactionTemplate transactionTemplate = transactionTemplateProvider.getIfAvailable();
            if (transactionTemplate != null) {
                transactionTemplate.executeWithoutResult(status -> insertLog(dto));
            } else {
                insertLog(dto);
            }
        } catch (Exception e) {
            log.error("外部接口日志落库失败 traceId={}, url={}", dto.getTraceId(), dto.getRequestUrl(), e);
        }
    }

    private void insertLog(ExternalApiCallLogDTO dto) {
        ExternalApiCallLog entity = convert(dto);
        externalApiCallLogMapper.insert(entity);
    }

    private ExternalApiCallLog convert(ExternalApiCallLogDTO dto) {
        ExternalApiCallLog entity = new ExternalApiCallLog();
        entity.setTraceId(dto.getTraceId());
        entity.setRequestMethod(dto.getRequestMethod());
        entity.setRequestUrl(dto.getRequestUrl());
        entity.setRequestHost(dto.getRequestHost());
        entity.setRequestPath(dto.getRequestPath());
        entity.setRequestHeaders(dto.getRequestHeaders());
        entity.setRequestBody(dto.getRequestBody());
        entity.setResponseStatus(dto.getResponseStatus());
        entity.setResponseHeaders(dto.getResponseHeaders());
        entity.setResponseBody(dto.getResponseBody());
        // A null success flag is stored as false, not null.
        entity.setSuccess(Boolean.TRUE.equals(dto.getSuccess()));
        entity.setCostMs(dto.getCostMs());
        entity.setExceptionType(dto.getExceptionType());
        entity.setErrorMessage(dto.getErrorMessage());
        fillBaseFields(entity, dto);
        return entity;
    }

    private void fillBaseFields(ExternalApiCallLog entity, ExternalApiCallLogDTO dto) {
        // A missing creation time falls back to the moment of insert on the executor thread, which
        // can be later than the call itself.
        LocalDateTime now = ObjectUtil.defaultIfNull(dto.getCreatedTime(), LocalDateTime.now());
        // A missing user id becomes 0 and a blank name becomes "system"; the same pair is written
        // as both creator and last modifier.
        Long userId = ObjectUtil.defaultIfNull(dto.getCurrentUserId(), SYSTEM_USER_ID);
        String userName = StringUtils.defaultIfBlank(dto.getCurrentUserName(), SYSTEM_USER_NAME);
        entity.setCreatedUserId(userId);
        entity.setCreatedUserName(userName);
        entity.setCreatedTime(now);
        entity.setLastModifiedUserId(userId);
        entity.setLastModifiedUserName(userName);
        entity.setLastModifiedTime(now);
        // The tenant is fixed at 1, the row starts as not deleted (0), and the business zone
        // bitmap is 1 when the DTO gives none.
        entity.setTenantId(1L);
        entity.setDeleted(0);
        entity.setBusinessZoneBitmap(ObjectUtil.defaultIfNull(dto.getBusinessZoneBitmap(), 1L));
    }
}

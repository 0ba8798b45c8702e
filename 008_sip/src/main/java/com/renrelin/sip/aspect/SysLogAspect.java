/*
 * Wraps each @SysLog method. It first builds a SysOperLog with the title, method signature, time
 * and user, adds client IP, URL, HTTP method and token when a web request is bound to the thread,
 * and serializes the arguments. It then runs the method and records either the result or the
 * error. In finally it hands the log to the executor, so a log is queued whether the method
 * returns or throws, and the caller never waits for the database. The same executor runs table
 * creation, first right away at construction and then once a day.
 */
package com.renrelin.sip.aspect;

import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.servlet.JakartaServletUtil;

import com.alibaba.fastjson.JSON;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.entity.SysOperLog;
import com.renrelin.sip.enums.BusinessStatus;
import com.renrelin.sip.service.FileService;
import com.renrelin.sip.service.SysOperLogService;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.validation.BindingResult;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;

/**
 * 操作日志切面：记录 @SysLog 方法的调用（请求、参数、结果、异常），backupFile 时先把上传的文件备份到文件存储，
 * 参数中以备份地址代替文件；日志由线程池异步保存，并每天预先创建次日的日志表。
 */
@Slf4j
@Aspect
public class SysLogAspect {

    /**
     * 上传文件的备份目录
     */
    private static final String BACKUP_DIR = "sys-log/";

    private final FileService fileService;

    private final SysOperLogService logService;

    /**
     * Shared by the daily table-creation task and the per-call saves.
     */
    private final ScheduledExecutorService scheduledExecutorService;

    public SysLogAspect(FileService fileService, SysOperLogService logService, ScheduledExecutorService scheduledExecutorService) {
        this.fileService = fileService;
        this.logService = logService;
        this.scheduledExecutorService = scheduledExecutorService;
        // With an initial delay of 0, table creation runs as soon as the aspect is built and then
        // every 24 hours from that moment, not at a fixed clock time; createTable catches
        // everything because a scheduled task that throws stops its later runs.
        scheduledExecutorService.scheduleAtFixedRate(this::createTable, 0, 1, TimeUnit.DAYS);
    }

    @Around("@annotation(sysLog)")
    public Object around(ProceedingJoinPoint joinPoint, SysLog sysLog) throws Throwable {
        SysOperLog operLog = new SysOperLog();
        operLog.newId();
        operLog.setTitle(sysLog.title());
        operLog.setMethod(joinPoint.getSignature().getDeclaringTypeName() + "." + joinPoint.getSignature().getName() + "()");
        operLog.setOperTime(LocalDateTime.now());
        // The context user name comes first; the req.userName header is used only if it is blank.
        operLog.setOperName(ServiceContext.getContext().getRequestUserName());
        // There are no request attributes outside a request-bound thread, and then IP, URL, method
        // and token stay unset.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (attributes != null) {
            HttpServletRequest request = attributes.getRequest();
            operLog.setIp(JakartaServletUtil.getClientIP(request));
            operLog.setOperUrl(request.getRequestURI());
            operLog.setRequestMethod(request.getMethod());
            operLog.setToken(request.getHeader("token"));
            if (StrUtil.isBlank(operLog.getOperName())) {
                operLog.setOperName(request.getHeader("req.userName"));
            }
        }
        // Arguments are serialized before proceed, so the log shows them as received, and any file
        // backup upload happens before the method runs.
        operLog.setOperParam(toParam(joinPoint.getArgs(), sysLog.backupFile()));
        try {
            Object result = joinPoint.proceed();
            operLog.setStatus(BusinessStatus.SUCCESS);
            // A result that cannot be serialized only logs a warning; the method's return value is
            // unaffected.
            try {
                operLog.setJsonResult(JSON.toJSONString(result));
            } catch (Exception e) {
                log.warn("操作日志结果序列化失败: {}", e.getMessage());
            }
            return result;
        } catch (Throwable e) {
            operLog.setStatus(BusinessStatus.FAIL);
            operLog.setErrorMsg(e.getMessage());
            throw e;
        } finally {
            // Runs once per call after the status has been set, on both the success path and the
            // error path.
            scheduledExecutorService.execute(() -> saveLog(operLog));
        }
    }

    /**
     * 请求参数转 JSON：跳过请求、响应和校验结果；上传的文件记为备份地址（backupFile）或文件名
     */
    private String toParam(Object[] args, boolean backupFile) {
        List<Object> params = new ArrayList<>();
        for (Object arg : args) {
            // Servlet request, response and BindingResult are framework objects, not user input,
            // and are left out of the JSON.
            if (arg instanceof ServletRequest || arg instanceof ServletResponse || arg instanceof BindingResult) {
                continue;
            }
            if (arg instanceof MultipartFile file) {
                // An uploaded file is stored as its backup URL when backupFile is set, otherwise
                // as its original name.
                params.add(backupFile ? backup(file) : file.getOriginalFilename());
            } else {
                params.add(arg);
            }
        }
        try {
            return JSON.toJSONString(params);
        } catch (Exception e) {
            log.warn("操作日志参数序列化失败: {}", e.getMessage());
            // If the parameters cannot be serialized, operParam is left null and the call goes on.
            return null;
        }
    }

    private String backup(MultipartFile file) {
        try {
            // The path is sys-log/ followed by today's date as yyyyMMdd, then the file name
            // prefixed with the current milliseconds and an underscore, for example
            // <millis>_import.xlsx.
            String dirPrefix = BACKUP_DIR + LocalDateTimeUtil.format(LocalDateTime.now(), DatePattern.PURE_DATE_PATTERN) + "/";
            return fileService.uploadFile(file, dirPrefix, System.currentTimeMillis() + "_" + file.getOriginalFilename()).getFileUrl();
        } catch (Exception e) {
            log.warn("操作日志备份文件失败: {}", e.getMessage());
            // If the backup fails, the original file name is logged instead, so the log is still
            // saved.
            return file.getOriginalFilename();
        }
    }

    private void saveLog(SysOperLog operLog) {
        try {
            // Errors are caught so a failed save only writes an error log and never affects the
            // executor or the request.
            logService.saveLog(operLog);
        } catch (Exception e) {
            log.error("保存操作日志失败: {}", e.getMessage(), e);
        }
    }

    private void createTable() {
        try {
            logService.creatTable();
        } catch (Exception e) {
            log.error("创建操作日志表失败: {}", e.getMessage(), e);
        }
    }
}

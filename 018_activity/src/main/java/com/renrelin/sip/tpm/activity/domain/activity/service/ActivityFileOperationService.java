/*
 * Declares the activity file operations: exporting activities to Excel on a servlet response,
 * importing an uploaded Excel file that returns an SseEmitter, setting an activity's import
 * reminder flag, and cancelling an import by upload version code.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

public interface ActivityFileOperationService {
    /**
     * 导出活动
     */
    void exportToExcel(HttpServletResponse response);

    /**
     * 导入活动
     */
    SseEmitter importToExcel(Boolean coveredFlag, String uploadVersionCode, MultipartFile file);

    /**
     * 更新导入提醒的标志
     */
    Boolean updateGuidelineWarnFlag(String activityCode, Boolean isReminder);

    /**
     * 取消活动导入
     */
    Boolean cancelActivityImport(String uploadVersionCode);

}

/*
 * Maps a JSON array column to ProjectItemBogoThresholdLevel elements through the shared Jackson
 * array type handler.
 */
package com.renrelin.sip.tpm.activity.infrastructure.handler;

import com.renrelin.sip.handler.JacksonArrayTypeHandler;
import com.renrelin.sip.tpm.activity.dto.ProjectItemBogoThresholdLevel;

/**
 * Json array实现自定义数据库转换
 */
public class ProjectItemBogoThresholdLevelHandler  extends JacksonArrayTypeHandler {

    /**
     * The type argument is not used, so the element class is always ProjectItemBogoThresholdLevel.
     */
    public ProjectItemBogoThresholdLevelHandler(Class<?> type){
        super(ProjectItemBogoThresholdLevel.class);
    }
}

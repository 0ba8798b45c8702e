/*
 * Maps a JSON array column to ThresholdLevelSettingDTO elements through the shared Jackson array
 * handler.
 */
package com.renrelin.sip.tpm.activity.infrastructure.handler;

import com.renrelin.sip.handler.JacksonArrayTypeHandler;
import com.renrelin.sip.tpm.activity.dto.ThresholdLevelSettingDTO;

/**
 * 阈值层级设置字段类型转换
 */
public class ThresholdLevelSettingHandler extends JacksonArrayTypeHandler{

    /**
     * Ignores the type argument and fixes the element class to ThresholdLevelSettingDTO.
     */
    public ThresholdLevelSettingHandler(Class<?> type){
        super(ThresholdLevelSettingDTO.class);
    }
}

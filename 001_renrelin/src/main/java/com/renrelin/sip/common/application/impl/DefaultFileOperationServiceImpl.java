/*
 * Strategy identified by the code "default_code" whose import data handler does nothing, so all
 * other behaviour comes from AbstractFileOperationServiceImpl.
 */
package com.renrelin.sip.common.application.impl;

import com.renrelin.sip.common.dto.FileUploadParamsDTO;

import org.springframework.stereotype.Component;

/**
 * 默认导入导出实现
 */
@Component
public class DefaultFileOperationServiceImpl extends AbstractFileOperationServiceImpl {
    @Override
    public void importDataHandler(FileUploadParamsDTO paramsDTO) {

    }

    @Override
    public String getStrategyCode() {
        return "default_code";
    }
}

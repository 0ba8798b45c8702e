/*
 * Business exception subtype that marks failures raised while importing an uploaded file.
 */
package com.renrelin.sip.model;

/**
 * 上传（导入）异常
 */
public class UploadException extends BusinessException {

    public UploadException(String code, String msg) {
        super(code, msg);
    }
}

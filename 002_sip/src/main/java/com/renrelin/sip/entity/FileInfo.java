/*
 * Describes one stored file; the constructor derives the storage path that the storage
 * implementations use as their key.
 */
package com.renrelin.sip.entity;

import cn.hutool.core.util.StrUtil;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 文件信息：存储路径为目录前缀加文件名称，访问地址由上传的存储实现填写。
 */
@Data
@NoArgsConstructor
public class FileInfo {

    /**
     * 目录前缀（路径）
     */
    private String dirPrefix;

    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 存储路径
     */
    private String filePath;

    /**
     * 访问地址
     */
    private String fileUrl;

    public FileInfo(String dirPrefix, String fileName) {
        this.dirPrefix = dirPrefix;
        this.fileName = fileName;
        // No separator is inserted, so the prefix must carry its own slash: "attachment-file/" +
        // "error.xlsx" gives "attachment-file/error.xlsx", and a null prefix yields the bare name.
        this.filePath = StrUtil.nullToEmpty(dirPrefix) + fileName;
    }
}

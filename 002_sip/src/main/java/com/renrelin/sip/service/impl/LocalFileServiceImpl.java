/*
 * FileService that writes to and reads from the local disk under a configured base directory,
 * treating the file path as a location relative to it.
 */
package com.renrelin.sip.service.impl;

import com.renrelin.sip.config.FileProperties;
import com.renrelin.sip.entity.FileInfo;
import com.renrelin.sip.service.FileService;
import com.renrelin.sip.utils.Asserts;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * 本地磁盘存储：文件保存在 file-system.local-path.baseDir 下的存储路径，访问地址为文件的本地绝对路径。
 */
public class LocalFileServiceImpl implements FileService {

    private final FileProperties fileProperties;

    public LocalFileServiceImpl(FileProperties fileProperties) {
        this.fileProperties = fileProperties;
    }

    @Override
    public FileInfo uploadFile(InputStream inputStream, FileInfo fileInfo) {
        Path path = resolve(fileInfo.getFilePath());
        try (InputStream in = inputStream) {
            // Missing parent directories are created first, because Files.copy fails when they do
            // not exist; an existing file at the same path is overwritten.
            Files.createDirectories(path.getParent());
            Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Asserts.fail(e.getMessage());
        }
        fileInfo.setFileUrl(path.toString());
        return fileInfo;
    }

    @Override
    public InputStream download(FileInfo fileInfo) {
        try {
            return Files.newInputStream(resolve(fileInfo.getFilePath()));
        } catch (IOException e) {
            Asserts.fail(e.getMessage());
        }
        // Asserts.fail always throws, so this return is never reached and only satisfies the
        // compiler.
        return null;
    }

    private Path resolve(String filePath) {
        // The path is made absolute and normalized, e.g. base dir data with
        // attachment-file/error.xlsx resolves to data/attachment-file/error.xlsx under the working
        // directory.
        return Paths.get(fileProperties.getLocalPathProperties().getBaseDir(), filePath).toAbsolutePath().normalize();
    }
}

/*
 * Defines storage operations for any backend. Implementations must supply only the stream-based
 * uploadFile and download, and the default methods build everything else on those two. File and
 * MultipartFile uploads wrap the directory prefix and name in a FileInfo, then delegate to the
 * stream upload. Downloads either redirect to the file URL or stream the bytes, depending on
 * isPublic, and several files can be packed into one ZIP response. IO failures are passed to
 * Asserts.fail with the exception message.
 */
package com.renrelin.sip.service;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;

import com.renrelin.sip.entity.FileInfo;
import com.renrelin.sip.utils.Asserts;

import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.springframework.web.multipart.MultipartFile;

public interface FileService {

    /**
     * Defaults to true, which makes downloadFile redirect to the stored URL; an override that
     * returns false makes it stream the bytes through download instead.
     */
    default Boolean isPublic() {
        return true;
    }

    /**
     * 上传文件
     *
     * @param file      file
     * @param dirPrefix 目录前缀（路径）
     * @param fileName  存储文件的名称
     * @return file info
     */
    default FileInfo uploadFile(File file, String dirPrefix, String fileName) {
        // The stream opened here is not closed in this method, so any closing is left to the
        // stream-based uploadFile.
        FileInfo fileInfo = new FileInfo(dirPrefix, fileName);
        return uploadFile(FileUtil.getInputStream(file), fileInfo);
    }

    /**
     * 上传文件
     *
     * @param file      file
     * @param dirPrefix 目录前缀（路径）
     * @param fileName  存储文件的名称
     * @return file info
     */
    default FileInfo uploadFile(MultipartFile file, String dirPrefix, String fileName) {
        // A blank name, such as null or only spaces, falls back to the client's original file
        // name.
        if (StrUtil.isBlank(fileName)) {
            fileName = file.getOriginalFilename();
        }
        FileInfo fileInfo = new FileInfo(dirPrefix, fileName);
        try {
            return uploadFile(file.getInputStream(), fileInfo);
        } catch (IOException e) {
            // Failures from getInputStream go to Asserts.fail; the null below is returned only if
            // that call returns normally.
            Asserts.fail(e.getMessage());
        }
        return null;
    }

    /**
     * 上传文件
     *
     * @param inputStream inputStream
     * @param fileInfo    fileInfo
     * @return file info
     */
    FileInfo uploadFile(InputStream inputStream, FileInfo fileInfo);

    /**
     * 删除
     *
     * @param fileInfo fileInfo
     * @return bool
     */
    default Boolean deleteFile(FileInfo fileInfo) {
        // Without an override, delete does nothing to storage and reports false.
        return false;
    }

    /**
     * 下载文件
     *
     * @param fileInfo fileInfo
     * @param response response
     */
    default void downloadFile(FileInfo fileInfo, HttpServletResponse response) {
        // Boolean.TRUE.equals treats a null from an override as false, so a null isPublic leads to
        // streaming rather than a redirect.
        if (Boolean.TRUE.equals(isPublic())) {
            try {
                response.sendRedirect(fileInfo.getFileUrl());
            } catch (IOException e) {
                Asserts.fail(e.getMessage());
            }
        } else {
            try (InputStream inputStream = this.download(fileInfo)) {
                // The null check on the stream comes before any header or body byte is written.
                Asserts.fail(inputStream == null, "数据异常");
                response.setContentType(FileUtil.getMimeType(fileInfo.getFileName()));
                // URL-encoding in UTF-8 keeps non-ASCII names valid in the header; URLEncoder
                // turns spaces into '+', so 'a b.txt' becomes 'a+b.txt'.
                response.addHeader("Content-Disposition", "attachment;filename=" + java.net.URLEncoder.encode(fileInfo.getFileName(), StandardCharsets.UTF_8));
                IoUtil.copy(inputStream, response.getOutputStream());
                response.getOutputStream().close();
            } catch (IOException e) {
                Asserts.fail(e.getMessage());
            }
        }
    }

    /**
     * download file
     *
     * @param fileInfo fileInfo
     * @return InputStream
     */
    InputStream download(FileInfo fileInfo);

    /**
     * download file
     *
     * @param filePath filePath
     * @return InputStream
     */
    default InputStream download(String filePath) {
        // The FileInfo carries only the path, so the implementation's download must work from
        // filePath alone.
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFilePath(filePath);
        return this.download(fileInfo);
    }


    /**
     * By default the access URL is just the stored fileUrl; no expiring link is generated here.
     */
    default String getAccessUrl(FileInfo fileInfo) {
        return fileInfo.getFileUrl();
    }


    /**
     * 批量将文件下载到ZIP文件中
     *
     * @param files    files
     * @param response response
     */
    default void downloadFilesAsZip(List<FileInfo> files, HttpServletResponse response) {
        // 设置HTTP响应头
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/octet-stream");
        // Headers are set before the ZIP stream wraps the output, because they must precede body
        // bytes.
        response.setHeader("Content-Disposition", "attachment;filename=" + java.net.URLEncoder.encode("下载.zip", StandardCharsets.UTF_8));

        try (ZipOutputStream zipOut = new ZipOutputStream(response.getOutputStream())) {
            for (int i = 0; i < files.size(); i++) {
                FileInfo fileInfo = files.get(i);
                // Each file has its own try block: a failed download or copy, including a null
                // stream that makes the copy throw, is printed and the loop continues.
                try (InputStream fileStream = this.download(fileInfo)) {
                    // A 1-based index prefix keeps equal names apart: two files named a.txt become
                    // entries 1_a.txt and 2_a.txt.
                    ZipEntry entry = new ZipEntry((i + 1) + "_" + fileInfo.getFileName());
                    zipOut.putNextEntry(entry);
                    // 读取文件内容并写入ZIP文件
                    IOUtils.copy(fileStream, zipOut);
                    zipOut.closeEntry();
                } catch (Exception e) {
                    // 跳过出错的文件，继续处理其余文件
                    System.err.println("Error processing file: " + fileInfo.getFileName() + ", " + e.getMessage());
                }
            }
        } catch (IOException e) {
            // Only failures of the response stream itself or of closing the archive reach this
            // handler.
            Asserts.fail(e.getMessage());
        }
    }


}

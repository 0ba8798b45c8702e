/*
 * Sends a file from under the JVM temp directory to an HTTP response as a download attachment.
 */
package com.renrelin.sip.utils;

import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 本地文件工具类
 */
public class FileUtils {

    /**
     * 本地生成文件的根目录
     */
    public static final String PATH = System.getProperty("java.io.tmpdir");

    private FileUtils() {
    }

    /**
     * 以附件形式下载本地文件 PATH + path + fileName
     *
     * @param path     相对 PATH 的目录，如 "/rollingForecast/"
     * @param fileName 文件名
     * @param response 响应
     */
    public static void downloads(String path, String fileName, HttpServletResponse response) throws IOException {
        // The parts are joined with no separator added, so path must start and end with one. For
        // example, "/rollingForecast/" and "a.xlsx" give the temp directory followed by
        // /rollingForecast/a.xlsx.
        File file = new File(PATH + path + fileName);
        response.setContentType("application/octet-stream");
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        // The name is URL-encoded as UTF-8 so non-ASCII names fit in the header. URLEncoder turns
        // spaces into '+'.
        response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8));
        // A missing file throws FileNotFoundException here, after the content type and headers
        // have already been set.
        try (InputStream in = new FileInputStream(file)) {
            in.transferTo(response.getOutputStream());
        }
        response.flushBuffer();
    }
}

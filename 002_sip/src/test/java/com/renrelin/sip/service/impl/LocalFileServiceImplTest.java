/*
 * Integration test that starts a minimal Spring Boot context and points the local base directory
 * at a JUnit temporary folder. It then checks that an upload lands on disk at base dir plus path
 * and downloads back byte for byte.
 */
package com.renrelin.sip.service.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.renrelin.sip.entity.FileInfo;
import com.renrelin.sip.service.FileService;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * file-system.type is left unset, so the auto-configured FileService is the local one. No database
 * is needed here, so the DataSource auto-configuration is left out.
 */
@SpringBootTest(classes = LocalFileServiceImplTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.NONE)
class LocalFileServiceImplTest {

    /**
     * Static, so it exists before the context starts, which is when the dynamic property below is
     * read.
     */
    @TempDir
    static Path baseDir;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        // Supplied lazily through a method reference, so each read of the property sees the
        // temporary folder's path.
        registry.add("file-system.local-path.baseDir", baseDir::toString);
    }

    @Autowired
    private FileService fileService;

    @Test
    void storesAndReadsBackFile() throws Exception {
        // Confirms that the injected bean is the local implementation before its behavior is
        // checked.
        assertInstanceOf(LocalFileServiceImpl.class, fileService);
        byte[] content = "导入错误文件".getBytes(StandardCharsets.UTF_8);

        // Uploads the multipart file under the attachment-file/ prefix, keeping its original name.
        FileInfo fileInfo = fileService.uploadFile(new MockMultipartFile("file", "error.xlsx", null, content), "attachment-file/", null);

        assertEquals("attachment-file/error.xlsx", fileInfo.getFilePath());
        // The URL must be the absolute path of the file inside the temporary folder.
        assertEquals(baseDir.resolve("attachment-file/error.xlsx").toString(), fileInfo.getFileUrl());
        assertArrayEquals(content, Files.readAllBytes(Path.of(fileInfo.getFileUrl())));
        // try-with-resources closes the downloaded stream after its bytes have been compared.
        try (InputStream in = fileService.download(fileInfo.getFilePath())) {
            assertArrayEquals(content, in.readAllBytes());
        }
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration(exclude = DataSourceAutoConfiguration.class)
    static class App {
    }
}

/*
 * End-to-end test of SysLogAspect. It boots a small application with one @SysLog multipart
 * endpoint, a MySQL-protocol database whose connection comes from environment variables with
 * defaults, and a temporary directory as the local file store. It posts a file along with a unique
 * code, then polls SysOperLogService for today's logs until it finds one whose parameters contain
 * the code. It checks the log's fields and that the backup file holds the uploaded content.
 */
package com.renrelin.sip.aspect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.dto.SysOperLogDto;
import com.renrelin.sip.service.SysOperLogService;
import com.renrelin.sip.vo.SysOperLogVO;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * An @SysLog endpoint called over MockMvc leaves a row in the log table (MariaDB from scripts/infra.sh),
 * with the uploaded file backed up through the local FileService.
 */
@SpringBootTest(classes = SysLogAspectTest.App.class, properties = {
        "sys-log.enabled=true",
        "sys-log.table-name=sys_oper_log_test",
        "spring.datasource.dynamic.primary=master",
        "spring.datasource.dynamic.datasource.master.url=jdbc:mysql://${DB_HOST:127.0.0.1}:${DB_PORT:3306}/${DB_NAME:sip}",
        "spring.datasource.dynamic.datasource.master.username=${DB_USER:sip}",
        "spring.datasource.dynamic.datasource.master.password=${DB_PASSWORD:sip}"
})
@AutoConfigureMockMvc
class SysLogAspectTest {

    // Static so the directory exists before the static DynamicPropertySource method is evaluated
    // while the context is built.
    @TempDir
    static Path baseDir;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        // A supplier, so the path is read when the property is resolved; the local FileService
        // writes backups under it.
        registry.add("file-system.local-path.baseDir", baseDir::toString);
    }

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private SysOperLogService sysOperLogService;

    @Test
    void recordsLogOfSysLogMethod() throws Exception {
        // A random code makes this call's row identifiable among other rows in the shared log
        // table.
        String code = UUID.randomUUID().toString();
        MockMultipartFile file = new MockMultipartFile("file", "import.xlsx", null, "content".getBytes(StandardCharsets.UTF_8));
        // The expected operName "tester" comes from this header.
        mockMvc.perform(multipart("/test/import").file(file).param("code", code).header("req.userName", "tester"))
                .andExpect(status().isOk());

        SysOperLogVO found = null;
        // The log is saved asynchronously, so the test polls up to 50 times at 200 ms intervals,
        // about 10 seconds, filtering today's logs by the code.
        for (int i = 0; i < 50 && found == null; i++) {
            Thread.sleep(200);
            SysOperLogDto dto = new SysOperLogDto();
            dto.setStartDate(LocalDate.now());
            dto.setEndDate(LocalDate.now());
            dto.nonPagination();
            IPage<SysOperLogVO> page = sysOperLogService.listSysOperLog(dto);
            found = page.getRecords().stream().filter(vo -> vo.getOperParam() != null && vo.getOperParam().contains(code)).findFirst().orElse(null);
        }
        assertNotNull(found);
        assertEquals("测试导入", found.getTitle());
        assertEquals("SUCCESS", found.getStatus());
        assertEquals("tester", found.getOperName());
        assertEquals("POST", found.getRequestMethod());
        assertEquals("/test/import", found.getOperUrl());
        // The result is the JSON serialization of the returned String, so it includes the quotes:
        // "ok-<code>".
        assertEquals("\"ok-" + code + "\"", found.getJsonResult());
        // the uploaded file is stored under the local base dir and its address is in the parameters
        try (var files = Files.walk(baseDir.resolve("sys-log"))) {
            // The backup name ends with _import.xlsx after the timestamp prefix; finding that name
            // inside operParam shows the file was replaced by its backup address.
            Path backup = files.filter(p -> p.getFileName().toString().endsWith("_import.xlsx")).findFirst().orElseThrow();
            assertTrue(found.getOperParam().contains(backup.getFileName().toString()));
            assertEquals("content", Files.readString(backup));
        }
    }

    @RestController
    static class TestController {

        /**
         * backupFile = true is what makes the aspect upload the file before the method runs.
         */
        @PostMapping("/test/import")
        @SysLog(title = "测试导入", backupFile = true)
        public String importFile(@RequestParam("file") MultipartFile file, @RequestParam("code") String code) {
            return "ok-" + code;
        }
    }

    // A minimal configuration with auto-configuration, a mapper scan of the shared repository
    // package, and only TestController imported as a controller.
    @SpringBootConfiguration
    @EnableAutoConfiguration
    @MapperScan("com.renrelin.sip.repository")
    @Import(TestController.class)
    static class App {
    }
}

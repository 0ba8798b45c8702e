/*
 * Packs selected Excel templates into a zip for download, and reads such a zip back to store its
 * files and update the template records. Both directions share one layout: template.json at the
 * root, holding the template list, and each template file under a folder named by its template
 * code. Each method stages files in its own temporary directory and deletes it at the end. Every
 * path built from names found in the data is checked to stay inside that directory before it is
 * written or read.
 */
package com.renrelin.sip.common.application.impl;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.common.client.ExcelClient;
import com.renrelin.sip.common.dto.ExcelTemplateDTO;
import com.renrelin.sip.common.vo.ExcelTemplateVO;
import com.renrelin.sip.entity.FileInfo;
import com.renrelin.sip.service.FileService;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
public class ExcelServiceImpl {

    /**
     * Supplies the full template list for export and receives the batch update after import.
     */
    @Resource
    private ExcelClient excelClient;

    @Resource
    private DefaultFileOperationServiceImpl fileOperationService;

    /**
     * Stores each imported template file and returns the URL that replaces the one in
     * template.json.
     */
    @Resource
    protected FileService fileService;

    /**
     * 导出迁移模板
     */
    public void exportMigrationTemplates(ExcelTemplateDTO excelTemplateDTO, HttpServletResponse response) {
        // An empty or missing code list is handed to Asserts.fail before any remote call is made.
        Asserts.fail(CollUtil.isEmpty(excelTemplateDTO.getTemplateCodes()), "迁移模板不能为空!");
        // The full list is fetched and filtered locally; requested codes with no matching template
        // are dropped, so the zip can hold fewer templates than were asked for.
        List<ExcelTemplateVO> listResult = FeignUtil.data(excelClient.listExcelTemplates());
        List<ExcelTemplateVO> excelTemplates = listResult.stream()
                .filter(item -> excelTemplateDTO.getTemplateCodes().contains(item.getTemplateCode()))
                .collect(Collectors.toList());

        // 创建临时目录
        Path tempDir = null;
        try {
            tempDir = Files.createTempDirectory("excel_migration_");
            // File.deleteOnExit deletes in reverse order of registration, so this directory,
            // registered first, is removed last, once the files registered after it are gone.
            tempDir.toFile().deleteOnExit();

            // 存储所有需要打包的文件路径
            List<Path> filesToZip = new ArrayList<>();

            // 写入 template.json 到临时目录
            String jsonFileName = "template.json";
            Path jsonFilePath = tempDir.resolve(jsonFileName);
            jsonFilePath.toFile().deleteOnExit();
            ObjectMapper objectMapper = new ObjectMapper();
            // The filtered list is written with its original URLs; importMigrationTemplates reads
            // this file back and swaps those URLs for new ones.
            objectMapper.writeValue(jsonFilePath.toFile(), excelTemplates);
            filesToZip.add(jsonFilePath);

            // 下载所有模板文件到临时目录
            for (ExcelTemplateVO template : excelTemplates) {
                // Templates with a blank URL still appear in template.json but get no file in the
                // zip.
                if (StringUtils.isNotBlank(template.getTemplateUrl())) {
                    // File names come from remote template data, so they are resolved through
                    // resolveInDirectory to keep them inside tempDir. Each file goes in a folder
                    // named by its template code, so equal file names (or "template.json") don't clash.
                    Path templateFilePath = resolveInDirectory(tempDir, template.getTemplateCode() + "/" + template.getFileName());
                    // The per-code folder must exist before downloadFile, because Files.copy does
                    // not create parent directories.
                    Files.createDirectories(templateFilePath.getParent());
                    templateFilePath.toFile().deleteOnExit();
                    // 下载文件到临时目录
                    downloadFile(template.getTemplateUrl(), templateFilePath);
                    filesToZip.add(templateFilePath);
                }
            }

            // 设置压缩文件的响应头
            response.setContentType("application/zip");
            // Headers are set before the output stream is opened and written, since they cannot
            // change once the response is committed.
            response.setHeader("Content-Disposition", "attachment; filename=excel_templates.zip");

            // 使用 ZipOutputStream 将所有文件打包到一个ZIP文件中
            try (java.util.zip.ZipOutputStream zipOut = new java.util.zip.ZipOutputStream(response.getOutputStream())) {
                for (Path filePath : filesToZip) {
                    // Entries are named by their path under tempDir, e.g. "code/file.xlsx", so
                    // templates with equal file names give distinct entries.
                    ZipEntry zipEntry = new ZipEntry(tempDir.relativize(filePath).toString());
                    zipOut.putNextEntry(zipEntry);
                    Files.copy(filePath, zipOut);
                    zipOut.closeEntry();
                }
                zipOut.finish();
            }
            // 清理临时目录(包含所有临时文件)
            FileUtils.deleteDirectory(tempDir.toFile());
        } catch (Exception e) {
            log.error("导出迁移模板失败: {}", e.getMessage(), e);
            Asserts.fail("导出迁移模板失败:" + e.getMessage());
        } finally {
            // 清理临时目录（双重保险）
            if (tempDir != null && Files.exists(tempDir)) {
                try {
                    FileUtils.deleteDirectory(tempDir.toFile());
                } catch (IOException e) {
                    log.warn("清理临时目录失败: {}", tempDir, e);
                }
            }
        }
    }

    /**
     * Resolves fileName under baseDir and rejects any result outside it. For example, with baseDir
     * /tmp/x the name "A/../../etc/p" normalizes to /tmp/etc/p, which does not start with /tmp/x
     * and goes to Asserts.fail. Path.startsWith compares whole name elements, so /tmp/x2 does not
     * count as inside /tmp/x.
     */
    private Path resolveInDirectory(Path baseDir, String fileName) {
        Path normalizedBase = baseDir.normalize();
        Path target = normalizedBase.resolve(fileName).normalize();
        if (!target.startsWith(normalizedBase)) {
            Asserts.fail("模板文件名称异常: " + fileName);
        }
        return target;
    }

    private void downloadFile(String fileUrl, Path targetPath) {
        try (InputStream in = new URL(fileUrl).openStream()) {
            // Two templates with the same code and file name resolve to the same path, and the
            // later download overwrites the earlier one.
            Files.copy(in, targetPath, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log.error("迁移模板下载异常:{}", e.getMessage(), e);
            Asserts.fail("迁移模板下载异常: " + e.getMessage());
        }
    }

    /**
     * Unpacks the uploaded zip, reads template.json, uploads each listed file under dirPrefix,
     * then sends every template, with its new URL, in a single batch update. It returns TRUE once
     * that update has been sent.
     */
    public Boolean importMigrationTemplates(MultipartFile file, String dirPrefix) {

        List<ExcelTemplateVO> saveOrUpdateList = new ArrayList<>();
        try {
            String fileName = file.getOriginalFilename();
            // The suffix check is case-sensitive, so only a lowercase ".zip" passes.
            if (!fileName.endsWith(".zip")) {
                Asserts.fail("文件格式不正确，请选择ZIP文件");
            }

            // 使用临时目录处理ZIP文件
            Path tempDir = Files.createTempDirectory("excel_import_");
            tempDir.toFile().deleteOnExit();
            try {
                // 解压ZIP文件
                try (ZipInputStream zipInputStream = new ZipInputStream(file.getInputStream())) {
                    ZipEntry entry;
                    while ((entry = zipInputStream.getNextEntry()) != null) {
                        // Directory entries are skipped because the folders a file needs are
                        // created before it is written.
                        if (!entry.isDirectory()) {
                            // An entry named "../x" normalizes to a path beside tempDir rather
                            // than in it, so it fails the check below.
                            Path entryPath = tempDir.resolve(entry.getName()).normalize();
                            // 拒绝解压到临时目录之外的条目
                            if (!entryPath.startsWith(tempDir)) {
                                Asserts.fail("文件异常，请选择正确的模板迁移文件");
                            }
                            entryPath.toFile().deleteOnExit();
                            Files.createDirectories(entryPath.getParent());
                            // Files.copy reads from the ZipInputStream only up to the end of the
                            // current entry.
                            Files.copy(zipInputStream, entryPath, StandardCopyOption.REPLACE_EXISTING);
                        }
                        zipInputStream.closeEntry();
                    }
                }

                // 读取 template.json
                Path jsonFilePath = tempDir.resolve("template.json");
                // template.json must sit at the root of the archive, where
                // exportMigrationTemplates puts it.
                if (!Files.exists(jsonFilePath)) {
                    Asserts.fail("文件异常，请选择正确的模板迁移文件");
                }
                ObjectMapper objectMapper = new ObjectMapper();
                // The TypeReference keeps the generic element type, so Jackson builds
                // ExcelTemplateVO objects rather than maps.
                List<ExcelTemplateVO> templateList = objectMapper.readValue(jsonFilePath.toFile(), new TypeReference<List<ExcelTemplateVO>>() {});

                // 处理每个模板的文件URL和FileInfo
                for (ExcelTemplateVO template : templateList) {
                    // 替换URL
                    if (StringUtils.isNotBlank(template.getTemplateUrl())) {
                        // The stored file name is taken from template.json, which the uploader
                        // controls, so it is checked for path escape again here. Archives made
                        // before the per-template folders hold the file at the top level.
                        Path templateFilePath = resolveInDirectory(tempDir, template.getTemplateCode() + "/" + template.getFileName());
                        if (!Files.exists(templateFilePath)) {
                            templateFilePath = resolveInDirectory(tempDir, template.getFileName());
                        }
                        if (!Files.exists(templateFilePath)) {
                            Asserts.fail("模板文件不存在，请检查: " + template.getFileName());
                        }
                        try (InputStream templateInputStream = Files.newInputStream(templateFilePath)) {
                            // 设置文件信息
                            FileInfo fileInfo = new FileInfo(dirPrefix + template.getTemplateCode() + "/", template.getFileName());
                            // 使用 FileService 生成文件
                            fileInfo = fileService.uploadFile(templateInputStream, fileInfo);
                            log.info("生成文件地址: " + fileInfo.getFileUrl());
                            template.setTemplateUrl(fileInfo.getFileUrl());
                        }
                    }
                    // Templates without a URL are still added, so their records are updated with
                    // the other fields in template.json.
                    saveOrUpdateList.add(template);
                }
                if (CollUtil.isNotEmpty(saveOrUpdateList)){
                    // The update is sent only after every file has been uploaded, so a failure
                    // partway through sends no update.
                    excelClient.batchUpdateExcelTemplate(saveOrUpdateList);
                }
            } finally {
                // 清理临时目录
                FileUtils.deleteDirectory(tempDir.toFile());
            }
        } catch (Exception e) {
            log.error("导入迁移模板失败: {}", e.getMessage(), e);
            Asserts.fail("导入迁移模板失败: " + e.getMessage());
            return Boolean.FALSE;
        }
        return  Boolean.TRUE;
    }

}

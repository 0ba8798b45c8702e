/*
 * Exposes REST endpoints under /excel that import Excel files, export data, generate and upload
 * templates, and list or download templates. Import and data-export requests look up a
 * FileOperationStrategy by templateCode and delegate to it. Template generation and upload go
 * straight to the default file-operation service, migration export and import go to the Excel
 * service, and template listing and download go to the sys service through the Feign client. Most
 * endpoints take an optional jsonParams string, parsed with fastjson into a map that may yield
 * uploadFileDir, which defaults to empty. The controller keeps no state beyond its injected beans.
 */
package com.renrelin.sip.common.controller;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.util.StringUtils;
import com.alibaba.fastjson.JSONObject;
import com.renrelin.sip.common.application.impl.DefaultFileOperationServiceImpl;
import com.renrelin.sip.common.application.impl.ExcelServiceImpl;
import com.renrelin.sip.common.client.ExcelClient;
import com.renrelin.sip.common.dto.ExcelTemplateDTO;
import com.renrelin.sip.common.strategy.FileOperationStrategy;
import com.renrelin.sip.common.strategy.FileOperationStrategyManager;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.common.vo.ExcelTemplateVO;
import com.renrelin.sip.model.Result;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.poi.ss.formula.functions.T;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * 通用Excel接口
 *
 */
@Tag(name = "导入公共接口")
@RestController
@RequestMapping("/excel")
public class ExcelController {

    /**
     * Resolves the strategy for a templateCode. The import and data-export endpoints turn a null
     * result for an unknown code into an IllegalArgumentException.
     */
    @Resource
    private FileOperationStrategyManager strategyManager;
    /**
     * Feign client to the sys service. It is used here only for listExcelTemplates, both by the
     * listing endpoint and to find a template's URL for download.
     */
    @Resource
    private ExcelClient excelClient;
    /**
     * Concrete default service, called directly for template generation and upload with no
     * strategy lookup.
     */
    @Resource
    private DefaultFileOperationServiceImpl fileOperationService;

    /**
     * Used only by the two migration endpoints at the end of the class.
     */
    @Resource
    private ExcelServiceImpl excelService;

    /**
     * Server-sent-events import. The emitter returned by the strategy's importToExcel is handed
     * back unchanged, and basicInfoValidFlag defaults to STRONG and is passed through as given.
     */
    @Operation(summary = "统一导入接口SSE方式")
    @PostMapping(value = "/batchImportSSE", produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public SseEmitter batchImportSSE(@RequestParam(value = "templateCode", required = true) String templateCode,
                                     @RequestParam(value = "uploadVersionCode", required = true) String uploadVersionCode,
                                     @RequestParam(value = "basicInfoValidFlag", required = false, defaultValue = "STRONG") String basicInfoValidFlag,
                                     @RequestPart("file") MultipartFile file,
                                     @RequestParam(value = "jsonParams", required = false) String jsonParams) {
        // 根据模板类型获取对应的策略
        FileOperationStrategy strategy = strategyManager.getStrategy(templateCode);
        // The templateCode is checked before jsonParams is parsed, so an unknown code is reported
        // even when the JSON is also malformed.
        if (strategy == null) {
            throw new IllegalArgumentException("不支持的模板类型: " + templateCode);
        }
        Map<String, Object> params = null;
        // Any exception from parsing is replaced by an IllegalArgumentException that quotes the
        // raw jsonParams text.
        try {
            params = JSONObject.parseObject(jsonParams, Map.class);
        } catch (Exception e) {
            throw new IllegalArgumentException("JSON解析出错: " + jsonParams);
        }
        String uploadFileDir = "";
        // When params is null, uploadFileDir stays empty. A present value of any type is converted
        // with toString, so {"uploadFileDir":"imports/a"} gives "imports/a" and
        // {"uploadFileDir":5} gives "5".
        if (ObjectUtil.isNotNull(params)) {
            uploadFileDir = params.get("uploadFileDir") == null ? "" : params.get("uploadFileDir").toString();
        }
        // 调用对应策略中的导入方法
        return strategy.importToExcel(templateCode, uploadVersionCode, basicInfoValidFlag, uploadFileDir, file, params);
    }

    /**
     * Synchronous variant of the SSE import with the same lookup and parsing. Here
     * uploadVersionCode is optional and no basicInfoValidFlag is passed on.
     */
    @Operation(summary = "统一导入接口HTTP方法")
    @PostMapping(value = "/batchImport", consumes = {MediaType.MULTIPART_FORM_DATA_VALUE})
    public Result<T> batchImport(@RequestParam(value = "templateCode", required = true) String templateCode,
                                 @RequestParam(value = "uploadVersionCode", required = false) String uploadVersionCode,
                                 @RequestPart("file") MultipartFile file,
                                 @RequestParam(value = "jsonParams", required = false) String jsonParams) {

        // 根据模板类型获取对应的策略
        FileOperationStrategy strategy = strategyManager.getStrategy(templateCode);
        if (strategy == null) {
            throw new IllegalArgumentException("不支持的模板类型: " + templateCode);
        }
        Map<String, Object> params = null;
        try {
            params = JSONObject.parseObject(jsonParams, Map.class);
        } catch (Exception e) {
            throw new IllegalArgumentException("JSON解析出错: " + jsonParams);
        }
        String uploadFileDir = "";
        if (ObjectUtil.isNotNull(params)) {
            uploadFileDir = params.get("uploadFileDir") == null ? "" : params.get("uploadFileDir").toString();
        }
        // A null or empty uploadVersionCode is replaced by a random UUID string, so the strategy
        // always receives a value.
        if (StringUtils.isEmpty(uploadVersionCode)) {
            uploadVersionCode = UUID.randomUUID().toString();
        }

        // 调用对应策略中的导入方法
        Result<T> obj = strategy.importToExcelHttp(templateCode, uploadVersionCode, uploadFileDir, file, params);
        return obj;
    }

    /**
     * No uploadFileDir is extracted here. The whole params map, which may be null, goes to the
     * strategy together with the response it writes into.
     */
    @Operation(summary = "统一导出带数据")
    @PostMapping(value = "/exportWithData")
    public void exportWithData(@RequestParam(value = "templateCode", required = true) String templateCode,
                               @RequestParam(value = "jsonParams", required = false) String jsonParams,
                               HttpServletResponse response) {
        // 根据模板类型获取对应的策略
        FileOperationStrategy strategy = strategyManager.getStrategy(templateCode);
        if (strategy == null) {
            throw new IllegalArgumentException("不支持的模板类型: " + templateCode);
        }
        Map<String, Object> params = null;
        try {
            params = JSONObject.parseObject(jsonParams, Map.class);
        } catch (Exception e) {
            throw new IllegalArgumentException("JSON解析出错: " + jsonParams);
        }

        // 调用对应策略中的导出方法
        strategy.exportWithData(templateCode, params, response);
    }

    /**
     * No strategy lookup and no check on templateCode happen here; the code and params go straight
     * to the default service.
     */
    @Operation(summary = "Excel模版生成")
    @PostMapping(value = "/generateTemplate")
    public void generateTemplate(@RequestParam(value = "templateCode", required = true) String templateCode,
                                 @RequestParam(value = "jsonParams", required = false) String jsonParams,
                                 HttpServletResponse response) {
        Map<String, Object> params = null;
        try {
            params = JSONObject.parseObject(jsonParams, Map.class);
        } catch (Exception e) {
            throw new IllegalArgumentException("JSON解析出错: " + jsonParams);
        }
        fileOperationService.generateTemplate(templateCode, params, response);
    }

    /**
     * Derives uploadFileDir the same way as the import endpoints and returns the default service's
     * raw Result as-is.
     */
    @Operation(summary = "上传模版")
    @PostMapping(value = "/uploadTemplate", consumes = {MediaType.MULTIPART_FORM_DATA_VALUE})
    public Result uploadTemplate(@RequestParam(value = "templateCode", required = true) String templateCode,
                                 @RequestPart("file") MultipartFile file,
                                 @RequestParam(value = "jsonParams", required = false) String jsonParams) {
        Map<String, Object> params = null;
        try {
            params = JSONObject.parseObject(jsonParams, Map.class);
        } catch (Exception e) {
            throw new IllegalArgumentException("JSON解析出错: " + jsonParams);
        }
        String uploadFileDir = "";
        if (ObjectUtil.isNotNull(params)) {
            uploadFileDir = params.get("uploadFileDir") == null ? "" : params.get("uploadFileDir").toString();
        }
        Result obj = fileOperationService.uploadTemplate(templateCode, uploadFileDir, file, params);
        return obj;
    }

    @Operation(summary = "获取Excel模板列表")
    @GetMapping(value = "/listTemplates")
    public Result<List<ExcelTemplateVO>> listTemplates() {
        // Passes the sys service's Result through unchanged, including failure results.
        return excelClient.listExcelTemplates();
    }

    /**
     * Finds templateCode in the full template list from the sys service. It then streams the
     * template file from either a local path or an http(s) URL into the response.
     */
    @GetMapping("/download/{templateCode}")
    public void downloadExcelTemplate(@PathVariable String templateCode, HttpServletResponse response) {
        // Every exception below lands in the catch at the end, which sets status 500 and writes
        // the message. This includes the RuntimeExceptions for an unmatched code, an empty URL, a
        // missing file or a non-200 status.
        try {
            // 通过feign client获取模板信息
            Result<List<ExcelTemplateVO>> result = excelClient.listExcelTemplates();
            // A failed list fetch and an empty list both answer 404 with plain text and return
            // early. A code that is absent from a non-empty list instead ends as a 500 through the
            // catch.
            if (result == null || !result.isSuccess()) {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                response.getWriter().write("获取模板列表失败");
                return;
            }

            List<ExcelTemplateVO> templates = result.getData();
            if (templates == null || templates.isEmpty()) {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                response.getWriter().write("模板列表为空");
                return;
            }

            // 查找匹配的模板
            ExcelTemplateVO matchedTemplate = templates.stream()
                    .filter(template -> templateCode.equals(template.getTemplateCode()))
                    .findFirst()
                    .orElseThrow(() -> new RuntimeException("未找到模板代码为: " + templateCode + " 的模板配置"));

            // Only the first template whose code matches is used.
            String templateUrl = matchedTemplate.getTemplateUrl();
            if (StringUtils.isEmpty(templateUrl)) {
                throw new RuntimeException("模板URL为空");
            }

            // 获取文件名
            String fileName = matchedTemplate.getFileName();
            // A blank fileName falls back to template.xlsx as the download name.
            if (StringUtils.isEmpty(fileName)) {
                fileName = "template.xlsx";
            }

            // 使用EasyExcel的responseHandle方法处理响应头
            EasyExcelExportUtils.responseHandle(fileName, response);

            // 判断是本地文件路径还是网络URL
            if (!templateUrl.startsWith("http://") && !templateUrl.startsWith("https://")) {
                // 本地文件路径处理
                File file = new File(templateUrl);
                if (!file.exists()) {
                    throw new RuntimeException("文件不存在: " + templateUrl);
                }

                // 设置内容长度
                response.setContentLengthLong(file.length());

                // 本地文件流传输
                try (FileInputStream fileInputStream = new FileInputStream(file);
                     OutputStream outputStream = response.getOutputStream()) {

                    // Copies in 4096-byte chunks until read returns -1. Each write sends only
                    // bytesRead, so a 10000-byte file goes out as 4096, 4096 and 1808 bytes.
                    byte[] buffer = new byte[4096]; // 4KB 缓冲区
                    int bytesRead;
                    while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }

                    // 确保所有数据都被刷新到输出流
                    outputStream.flush();
                }
            } else {
                // 网络URL处理
                URL url = new URL(templateUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                // Only status 200 is accepted; any other code, including other 2xx codes such as
                // 204, becomes a 500 through the catch.
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    // Disconnects before throwing, because the disconnect after the copy is not
                    // reached on this path.
                    connection.disconnect();
                    throw new RuntimeException("无法访问网络资源: " + templateUrl + ", HTTP状态码: " + responseCode);
                }

                // 获取输入流并传输文件内容
                try (InputStream inputStream = connection.getInputStream();
                     OutputStream outputStream = response.getOutputStream()) {

                    // 设置内容长度
                    response.setContentLengthLong(connection.getContentLengthLong());

                    // Same chunked copy as the local branch. The declared content length is taken
                    // from the remote response.
                    byte[] buffer = new byte[4096]; // 4KB 缓冲区
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }

                    // 确保所有数据都被刷新到输出流
                    outputStream.flush();
                }

                // 关闭连接
                connection.disconnect();
            }

        } catch (Exception e) {
            // The nested try keeps an IOException raised while writing the error text from
            // escaping. Both that exception and the original one are only printed to stderr.
            try {
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                response.getWriter().write("文件下载失败: " + e.getMessage());
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * Delegates entirely to the Excel service, which writes the exported templates into the
     * response. The DTO comes from the JSON request body.
     */
    @Operation(summary = "迁移下载模板数据")
    @PostMapping(value = "/exportMigrationTemplates")
    public void exportMigrationTemplates(@RequestBody ExcelTemplateDTO templateDTO,
                               HttpServletResponse httpResponse) {
        excelService.exportMigrationTemplates(templateDTO, httpResponse);
    }

    @Operation(summary = "迁移导入模板")
    @PostMapping(value = "/importMigrationTemplates", consumes = {MediaType.MULTIPART_FORM_DATA_VALUE})
    public Result<Boolean> importMigrationTemplates(
            @RequestPart MultipartFile file,
            @RequestParam(value = "jsonParams", required = false) String jsonParams
    ) {
        // Parsed the same way as the other endpoints, but only uploadFileDir is passed on; the
        // other params entries are not forwarded.
        Map params = null;
        try {
            params = JSONObject.parseObject(jsonParams, Map.class);
        } catch (Exception e) {
            throw new IllegalArgumentException("JSON解析出错: " + jsonParams);
        }
        String uploadFileDir = "";
        if (ObjectUtil.isNotNull(params)) {
            uploadFileDir = params.get("uploadFileDir") == null ? "" : params.get("uploadFileDir").toString();
        }

        // Wraps the service's return value in a success Result. Exceptions from the service
        // propagate out of this method.
        return Result.ofSuccess(excelService.importMigrationTemplates(file, uploadFileDir));
    }
}

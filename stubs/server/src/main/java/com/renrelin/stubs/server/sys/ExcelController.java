// Stand-in for the sys server that is not part of this project: excel templates (ExcelClient) and the operation log (SysLogClient).
package com.renrelin.stubs.server.sys;

import com.renrelin.sip.model.Result;
import com.renrelin.stubs.server.support.Stub;
import com.renrelin.stubs.server.support.StubData.ExcelSheet;
import com.renrelin.stubs.server.support.StubData.ExcelTemplate;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Excel templates of the data file in the shape of 001's WorkBookData / SheetData / HeaderObj / ExcelTemplateVO
 * (written as plain maps); updates are kept in memory. Operation-log entries are numbered and kept in memory.
 */
@Slf4j
@RestController
@RequiredArgsConstructor
public class ExcelController {

    private final Stub stub;
    private final List<Map<String, Object>> operationLogs = new CopyOnWriteArrayList<>();
    private final AtomicLong logIds = new AtomicLong();

    private List<ExcelTemplate> templates() {
        return stub.getData().getExcelTemplates();
    }

    private ExcelTemplate template(String code) {
        return templates().stream().filter(t -> Objects.equals(t.getTemplateCode(), code)).findFirst().orElse(null);
    }

    /** WorkBookData: templateCode, fileName, sheetDataList (sheetName + headers) and sheetDataMap by sheet name. */
    private static Map<String, Object> workbook(ExcelTemplate t) {
        Map<String, Object> book = new LinkedHashMap<>();
        book.put("templateCode", t.getTemplateCode());
        book.put("fileName", t.getFileName());
        List<Map<String, Object>> sheets = new ArrayList<>();
        Map<String, Object> byName = new LinkedHashMap<>();
        for (ExcelSheet s : t.getSheets()) {
            Map<String, Object> sheet = new LinkedHashMap<>();
            sheet.put("sheetName", s.getSheetName());
            sheet.put("headers", s.getHeaders());
            sheets.add(sheet);
            byName.put(s.getSheetName(), sheet);
        }
        book.put("sheetDataList", sheets);
        book.put("sheetDataMap", byName);
        return book;
    }

    private static Map<String, Object> templateVo(ExcelTemplate t) {
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("templateCode", t.getTemplateCode());
        vo.put("fileName", t.getFileName());
        vo.put("templateUrl", t.getTemplateUrl());
        return vo;
    }

    @PostMapping("/client/excel/selectExcelTemplate")
    public Result<Map<String, Object>> selectExcelTemplate(@RequestParam(value = "templateCode", required = false) String templateCode) {
        ExcelTemplate t = template(templateCode);
        return Result.ofSuccess(t == null ? null : workbook(t));
    }

    /** The header columns of the sheet of that name, in column order. */
    @PostMapping("/client/excel/selectExcelHeader")
    public Result<List<Map<String, Object>>> selectExcelHeader(@RequestParam(value = "templateSheetName", required = false) String templateSheetName) {
        List<Map<String, Object>> headers = new ArrayList<>();
        templates().forEach(t -> t.getSheets().stream().filter(s -> Objects.equals(s.getSheetName(), templateSheetName))
                .forEach(s -> headers.addAll(s.getHeaders())));
        headers.sort((a, b) -> Integer.compare(((Number) a.getOrDefault("sortId", 0)).intValue(), ((Number) b.getOrDefault("sortId", 0)).intValue()));
        return Result.ofSuccess(headers);
    }

    @GetMapping("/client/excel/updateExcelTemplate")
    public Result<Map<String, Object>> updateExcelTemplate(@RequestParam(value = "templateCode", required = false) String templateCode,
                                                           @RequestParam(value = "templateUrl", required = false) String templateUrl,
                                                           @RequestParam(value = "fileName", required = false) String fileName) {
        ExcelTemplate t = template(templateCode);
        if (t == null) {
            return Result.ofSuccess(null);
        }
        t.setTemplateUrl(templateUrl);
        t.setFileName(fileName);
        return Result.ofSuccess(workbook(t));
    }

    @GetMapping("/client/excel/listExcelTemplates")
    public Result<List<Map<String, Object>>> listExcelTemplates() {
        return Result.ofSuccess(templates().stream().map(ExcelController::templateVo).toList());
    }

    /** Updates the file of each template listed; a code not yet known becomes a new template without sheets. */
    @PostMapping("/client/excel/batchUpdateExcelTemplate")
    public Result<Boolean> batchUpdateExcelTemplate(@RequestBody(required = false) List<Map<String, Object>> list) {
        for (Map<String, Object> vo : list == null ? List.<Map<String, Object>>of() : list) {
            String code = (String) vo.get("templateCode");
            ExcelTemplate t = template(code);
            if (t == null) {
                t = new ExcelTemplate();
                t.setTemplateCode(code);
                templates().add(t);
            }
            t.setFileName((String) vo.get("fileName"));
            t.setTemplateUrl((String) vo.get("templateUrl"));
        }
        return Result.ofSuccess(true);
    }

    @PostMapping("/operation-log/save")
    public Result<Map<String, Object>> saveOperationLog(@RequestBody Map<String, Object> sysOperLog) {
        Map<String, Object> saved = new LinkedHashMap<>(sysOperLog);
        saved.put("id", logIds.incrementAndGet());
        saved.putIfAbsent("operTime", LocalDateTime.now().toString());
        operationLogs.add(saved);
        log.info("operation log {}: {} {} {}", saved.get("id"), saved.get("title"), saved.get("requestMethod"), saved.get("operUrl"));
        return Result.ofSuccess(saved);
    }
}

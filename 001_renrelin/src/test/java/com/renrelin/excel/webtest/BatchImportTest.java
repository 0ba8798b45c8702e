/*
 * Exercises the Excel import, template generation, data-format and migration endpoints through
 * MockMvc in a full Spring Boot context. The template client is a Mockito mock that each test
 * stubs. The default file-operation service is a spy, so a test can see whether the import handed
 * its rows on to importDataHandler, and which rows it passed. Before every test the "default_code"
 * template is stubbed with one sheet: a required name column capped at five characters, and an
 * amount column. Uploads are built in memory as a field-name row, a title row and then data;
 * refusals are checked through the JSON success flag and message, and in one test through the
 * import log.
 */
package com.renrelin.excel.webtest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.hutool.core.io.FileUtil;

import com.alibaba.excel.EasyExcel;
import com.renrelin.excel.data.HeaderObj;
import com.renrelin.excel.data.SheetData;
import com.renrelin.excel.data.WorkBookData;
import com.renrelin.sip.common.application.SysImportLogService;
import com.renrelin.sip.common.application.impl.DefaultFileOperationServiceImpl;
import com.renrelin.sip.common.client.ExcelClient;
import com.renrelin.sip.common.domain.entity.SysImportLog;
import com.renrelin.sip.common.dto.FileUploadParamsDTO;
import com.renrelin.sip.common.vo.ExcelTemplateVO;
import com.renrelin.sip.common.writeHandler.DataFormatWriteHandler;
import com.renrelin.sip.model.Result;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.bean.override.mockito.MockitoBean;
import org.springframework.test.context.bean.override.mockito.MockitoSpyBean;
import org.springframework.test.web.servlet.MockMvc;

/**
 * /excel/batchImport: 按 templateCode 取策略, 按 sys 的模板配置读取上传的 excel 行; 另有模板生成、数据格式与模板迁移
 */
@SpringBootTest
@AutoConfigureMockMvc
class BatchImportTest {

    /**
     * One name serves three purposes: the key of the template's sheetDataMap, the name of the
     * uploaded sheet, and the key under which the captured excelRowMap is read. All three must
     * agree for the rows to be found.
     */
    private static final String SHEET = "导入";

    @Autowired
    private MockMvc mockMvc;
    /**
     * Replaced by a Mockito mock, so a template code that no test stubs gets Mockito's default
     * answer; unknownTemplateCodeIsRefused relies on that.
     */
    @MockitoBean
    private ExcelClient excelClient;
    /**
     * A spy keeps the real import behaviour while recording calls, so verify and ArgumentCaptor
     * can inspect what importDataHandler received.
     */
    @MockitoSpyBean
    private DefaultFileOperationServiceImpl defaultFileOperationService;
    /**
     * The real service, used to read back the import log that the request itself wrote.
     */
    @Autowired
    private SysImportLogService sysImportLogService;

    /**
     * Runs before every test, so each one starts from the same stubbed template whatever an
     * earlier test stubbed.
     */
    @BeforeEach
    void template() {
        SheetData sheetData = new SheetData();
        sheetData.setSheetName(SHEET);
        // Rows of this sheet are turned into instances of the class named here; the first test
        // casts the captured rows to it.
        sheetData.setEntityClass(ExcelTestApplication.TestRow.class.getName());
        // Each objectField must match a name in the upload's first row, and sortId gives the
        // column order: 0 for column A, 1 for column B. The name column is required and limited to
        // 5 characters, which the strong-check and required-column tests break on purpose.
        sheetData.setHeaders(List.of(
                HeaderObj.builder().objectField("name").name("名称").sortId(0).isRequired(true).contentMaxLength(5).build(),
                HeaderObj.builder().objectField("amount").name("金额").sortId(1).build()));
        WorkBookData workBookData = new WorkBookData();
        // The code is both the stub's lookup key below and the templateCode that every import
        // request sends.
        workBookData.setTemplateCode("default_code");
        workBookData.getSheetDataMap().put(SHEET, sheetData);
        when(excelClient.selectExcelTemplate("default_code")).thenReturn(Result.ofSuccess(workBookData));
    }

    /**
     * 第一行字段名(隐藏行), 第二行标题, 其后为数据
     */
    private MockMultipartFile file(List<List<Object>> dataRows) {
        // Row 0 holds field names matching objectField, row 1 the titles, and data starts at row
        // 2. With an empty list only the two header rows are written, which is how
        // sheetWithoutDataIsRefused gets a sheet with no data.
        List<List<Object>> rows = new ArrayList<>();
        rows.add(List.of("name", "amount"));
        rows.add(List.of("名称", "金额"));
        rows.addAll(dataRows);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // No head is configured here, so both header rows are written as ordinary rows from the
        // list, in the order built above.
        EasyExcel.write(out).sheet(SHEET).doWrite(rows);
        // The part name "file" is the multipart parameter the endpoints read; the content type is
        // left null.
        return new MockMultipartFile("file", "import.xlsx", null, out.toByteArray());
    }

    @Test
    void rowsOfTheTemplateSheetReachTheStrategy() throws Exception {
        // One data row: name "a", within the 5-character limit, and amount 1.5.
        mockMvc.perform(multipart("/excel/batchImport").file(file(List.of(List.of("a", 1.5))))
                        .param("templateCode", "default_code"))
                .andExpect(jsonPath("$.success").value(true));

        ArgumentCaptor<FileUploadParamsDTO> captor = ArgumentCaptor.forClass(FileUploadParamsDTO.class);
        // verify with no count demands exactly one call, and the captor keeps the DTO passed to
        // it.
        verify(defaultFileOperationService).importDataHandler(captor.capture());
        // Rows are grouped by sheet name, so the SHEET key gives the parsed rows of the template
        // sheet.
        List<?> rows = captor.getValue().getExcelRowMap().get(SHEET);
        assertThat(rows).hasSize(1);
        ExcelTestApplication.TestRow row = (ExcelTestApplication.TestRow) rows.get(0);
        assertThat(row.getName()).isEqualTo("a");
        // isEqualByComparingTo ignores scale, so 1.5 read back as 1.50 would still pass.
        assertThat(row.getAmount()).isEqualByComparingTo(new BigDecimal("1.5"));
    }

    @Test
    void sheetWithoutDataIsRefused() throws Exception {
        // The file holds only the field-name and title rows.
        mockMvc.perform(multipart("/excel/batchImport").file(file(List.of()))
                        .param("templateCode", "default_code"))
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.msg").value(containsString("读取到数据")));
        // never() proves the refusal happens before the data is handed on.
        verify(defaultFileOperationService, never()).importDataHandler(any());
    }

    @Test
    void strongCheckRefusesBadRowsAndLogsThem() throws Exception {
        // A fresh random code ties the request to exactly the log entry it writes, so logs from
        // earlier runs in the same database cannot match.
        String uploadVersionCode = UUID.randomUUID().toString();
        // "toolongname" has 11 characters, over the 5 allowed for 名称; the user headers travel with
        // the request that writes the log.
        mockMvc.perform(multipart("/excel/batchImport").file(file(List.of(List.of("toolongname", 1))))
                        .param("templateCode", "default_code").param("uploadVersionCode", uploadVersionCode)
                        .header("req.userId", "1").header("req.userName", "tester"))
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.msg").value(containsString("名称长度超出5限制")));
        verify(defaultFileOperationService, never()).importDataHandler(any());

        // The log found by the code sent above must carry the same message the response showed,
        // plus a link to an error file.
        SysImportLog importLog = sysImportLogService.queryInfoByUploadVersionCode(uploadVersionCode);
        assertThat(importLog.getErrorMsg()).contains("名称长度超出5限制");
        assertThat(importLog.getExcelErrorUrl()).isNotBlank();
    }

    @Test
    void requiredColumnWithoutACellIsRefused() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Built with POI instead of EasyExcel so that column A of the data row is never created,
        // rather than holding an empty value.
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            Sheet sheet = workbook.createSheet(SHEET);
            Row fields = sheet.createRow(0);
            fields.createCell(0).setCellValue("name");
            fields.createCell(1).setCellValue("amount");
            Row titles = sheet.createRow(1);
            titles.createCell(0).setCellValue("名称");
            titles.createCell(1).setCellValue("金额");
            // the row has no cell at all in the required column
            sheet.createRow(2).createCell(1).setCellValue(2);
            workbook.write(out);
        }
        // Sent with its own random version code and the user headers, like the strong-check
        // upload.
        mockMvc.perform(multipart("/excel/batchImport").file(new MockMultipartFile("file", "import.xlsx", null, out.toByteArray()))
                        .param("templateCode", "default_code").param("uploadVersionCode", UUID.randomUUID().toString())
                        .header("req.userId", "1").header("req.userName", "tester"))
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.msg").value(containsString("名称不能为空")));
        verify(defaultFileOperationService, never()).importDataHandler(any());
    }

    @Test
    void unknownTemplateCodeIsRefused() throws Exception {
        // "no_such_code" has no stub, and the message echoes the code as given.
        mockMvc.perform(multipart("/excel/batchImport").file(file(List.of(List.of("a", 1))))
                        .param("templateCode", "no_such_code"))
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.msg").value("不支持的模板类型: no_such_code"));
    }

    @Test
    void generatedTemplateFormulaUsesItsOwnColumn() throws Exception {
        // A separate template under "formula_code" whose amount column carries the formula
        // "{column}1"; no entity class is set because only generation is tested.
        SheetData sheetData = new SheetData();
        sheetData.setSheetName(SHEET);
        sheetData.setHeaders(List.of(
                HeaderObj.builder().objectField("name").name("名称").sortId(0).build(),
                HeaderObj.builder().objectField("amount").name("金额").sortId(1).formula("{column}1").build()));
        WorkBookData workBookData = new WorkBookData();
        // The response of generateTemplate is read back as the workbook bytes.
        workBookData.setFileName("formula.xlsx");
        workBookData.getSheetDataMap().put(SHEET, sheetData);
        when(excelClient.selectExcelTemplate("formula_code")).thenReturn(Result.ofSuccess(workBookData));

        byte[] body = mockMvc.perform(post("/excel/generateTemplate").param("templateCode", "formula_code"))
                .andReturn().getResponse().getContentAsByteArray();
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(body))) {
            // Row 2 is the first row after the two header rows, and cell 1 is the amount column
            // (sortId 1), which is column B. So "{column}1" must become "B1", the column's own
            // letter, not A from the name column.
            assertThat(workbook.getSheet(SHEET).getRow(2).getCell(1).getCellFormula()).isEqualTo("B1");
        }
    }

    @Test
    void dataFormatReachesOnlyItsOwnColumn() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With a head, EasyExcel writes the titles in row 0 and the data from row 1 on; the
        // handler maps the title 金额 to the format "0.00".
        EasyExcel.write(out).head(List.of(List.of("名称"), List.of("金额")))
                .registerWriteHandler(new DataFormatWriteHandler(Map.of("金额", "0.00")))
                .sheet(SHEET).doWrite(List.of(List.of("a", 1.5), List.of("b", 2)));
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()))) {
            Row row = workbook.getSheet(SHEET).getRow(1);
            // The amount cell of the first data row gets the format of its own title.
            assertThat(row.getCell(1).getCellStyle().getDataFormatString()).isEqualTo("0.00");
            // The name cell in the same row keeps POI's default "General", so the format did not
            // spread to other columns.
            assertThat(row.getCell(0).getCellStyle().getDataFormatString()).isEqualTo("General");
        }
    }

    /**
     * 两个模板文件同名, 或与 template.json 同名: 导出的 ZIP 各存其文件, 导入时各自上传自己的文件
     */
    @Test
    void migrationKeepsTemplatesWithEqualFileNamesApart(@TempDir Path dir) throws Exception {
        // code_a and code_b share one file name, and code_c is named template.json. Each source
        // file holds text naming its own code, so the content read back shows which template it
        // came from.
        List<ExcelTemplateVO> templates = new ArrayList<>();
        for (String[] t : new String[][]{{"code_a", "same.xlsx"}, {"code_b", "same.xlsx"}, {"code_c", "template.json"}}) {
            Path source = Files.writeString(dir.resolve(t[0]), "content " + t[0]);
            ExcelTemplateVO vo = new ExcelTemplateVO();
            vo.setTemplateCode(t[0]);
            vo.setFileName(t[1]);
            // The temp file's URI serves as the template's download location.
            vo.setTemplateUrl(source.toUri().toString());
            templates.add(vo);
        }
        when(excelClient.listExcelTemplates()).thenReturn(Result.ofSuccess(templates));

        // Exports the three templates, chosen by code, as one ZIP.
        byte[] zip = mockMvc.perform(post("/excel/exportMigrationTemplates").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"templateCodes\":[\"code_a\",\"code_b\",\"code_c\"]}"))
                .andReturn().getResponse().getContentAsByteArray();
        // Entries are kept by name, so if two shared a name one would overwrite the other; a size
        // of 4 therefore shows every entry got its own name. The four are the three template files
        // plus one more, and containsValues checks that all three contents survived.
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertThat(entries).hasSize(4).containsValues("content code_a", "content code_b", "content code_c");

        // The exported ZIP is fed straight back to the import endpoint.
        mockMvc.perform(multipart("/excel/importMigrationTemplates").file(new MockMultipartFile("file", "m.zip", null, zip)))
                .andExpect(jsonPath("$.success").value(true));
        // A raw List.class captor; the cast to List<ExcelTemplateVO> is unchecked.
        ArgumentCaptor<List<ExcelTemplateVO>> captor = ArgumentCaptor.forClass(List.class);
        verify(excelClient).batchUpdateExcelTemplate(captor.capture());
        // Each imported template's URL is read back as UTF-8 text. The order a, b, c must pair
        // every code with its own file's content, not with the other same-named file.
        assertThat(captor.getValue()).extracting(vo -> FileUtil.readUtf8String(vo.getTemplateUrl()))
                .containsExactly("content code_a", "content code_b", "content code_c");
    }
}

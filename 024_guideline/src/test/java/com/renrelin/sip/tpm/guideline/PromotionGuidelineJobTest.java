/*
 * Integration tests for /promotionGuideline and its look-ups. One policy is followed through save,
 * re-save, list, submit, overlap refusal, export, expiry and draft deletion. Other tests cover
 * emptying a dimension on edit, the customer percentage template and import, and the display
 * template, import and display policy. fill writes rows into a downloaded template through Apache
 * POI; exports are read back with EasyExcel.
 */
package com.renrelin.sip.tpm.guideline;

import com.alibaba.excel.EasyExcel;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** /promotionGuideline: lifecycle, overlap check, export, templates and imports; /promotionGuideline/dataSupport. */
class PromotionGuidelineJobTest extends GuidelineTestSupport {

    /**
     * %s is the policy name. There is one detail with one expense type path of three codes, E10
     * then E11 then E111; the lifecycle test finds that path stored as a single expense type row.
     */
    static final String OVERLAPPING = "{\"guidelineName\":\"%s\",\"guidelineType\":\"OVERLAPPING_INVESTMENT\",\"businessZoneId\":1,"
            + "\"startDate\":\"2091-01-01\",\"endDate\":\"2091-12-31\",\"hierarchyList\":[{\"code\":\"H1000\",\"name\":\"华东大区\"}],"
            + "\"detailList\":[{\"rowNum\":\"1\",\"controlLevel\":\"SHOW_MESSAGE\",\"isControlMaterial\":false,\"isControlStore\":false,"
            + "\"expenseTypeList\":[[{\"code\":\"E10\",\"name\":\"促销费用\"},{\"code\":\"E11\",\"name\":\"陈列费\"},{\"code\":\"E111\",\"name\":\"堆头陈列费\"}]]}]}";

    @Test
    void guidelineLifecycle() throws Exception {
        JsonNode saved = call(post("/promotionGuideline/save"), String.format(OVERLAPPING, "T2091重复投资A")).get("data");
        String id = saved.get("id").asText();
        // New codes for this type start with PG02-.
        assertThat(saved.get("guidelineCode").asText()).startsWith("PG02-");
        assertThat(saved.get("status").asText()).isEqualTo("Open");
        // saving again with the same detail ids replaces the detail rows instead of adding more
        call(post("/promotionGuideline/save"), saved.toString().replace("T2091重复投资A", "T2091重复投资A1"));
        JsonNode info = call(post("/promotionGuideline/info/" + id), null).get("data");
        assertThat(info.get("guidelineName").asText()).isEqualTo("T2091重复投资A1");
        // Still one detail after the second save, and the third code of the path is E111.
        assertThat(info.get("detailList")).hasSize(1);
        assertThat(info.at("/detailList/0/expenseTypeList/0/2/code").asText()).isEqualTo("E111");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM promotion_guideline_detail_expense_type e JOIN promotion_guideline_detail d"
                + " ON d.id = e.guideline_detail_id WHERE d.guideline_id = ?", Integer.class, Long.valueOf(id))).isEqualTo(1);

        // The name filter T2091 together with organisation H1000 matches only this policy.
        JsonNode page = call(post("/promotionGuideline/pageList"), "{\"current\":0,\"pageSize\":10,\"guidelineType\":\"OVERLAPPING_INVESTMENT\","
                + "\"guidelineName\":\"T2091\",\"hierarchyCodeList\":[\"H1000\"]}").get("data");
        assertThat(page.get("total").asInt()).isEqualTo(1);
        assertThat(page.at("/datas/0/hierarchyNames").asText()).isEqualTo("华东大区");

        assertThat(call(post("/promotionGuideline/submit/" + id), null).get("data").asBoolean()).isTrue();
        // a harmless mistake the code checks: the same organisation and expense type in an overlapping period
        JsonNode clash = call(post("/promotionGuideline/save"), String.format(OVERLAPPING, "T2091重复投资B"));
        assertThat(clash.get("success").asBoolean()).isFalse();
        // The refusal names the policy it clashes with.
        assertThat(clash.get("msg").asText()).contains("T2091重复投资A1", "重复配置");
        assertThat(call(post("/promotionGuideline/delete/" + id), null).get("msg").asText()).contains("非草稿状态");

        byte[] xlsx = raw(post("/promotionGuideline/export"), "{\"current\":0,\"pageSize\":10,\"guidelineType\":\"OVERLAPPING_INVESTMENT\",\"guidelineName\":\"T2091\"}");
        // headRowNumber(0) returns the header as row 0, so data starts at row 1. Each map is keyed
        // by column index.
        List<Map<Integer, String>> rows = EasyExcel.read(new ByteArrayInputStream(xlsx)).headRowNumber(0).sheet().doReadSync();
        assertThat(rows.get(0).get(0)).isEqualTo("编码");
        assertThat(rows.get(1).get(1)).isEqualTo("T2091重复投资A1");
        // Index 6 is statusName in the ten-column layout that PromotionGuidelineListVO.toRowList
        // uses for this type.
        assertThat(rows.get(1).get(6)).isEqualTo("生效");

        assertThat(call(post("/promotionGuideline/expire/" + id), null).get("data").asBoolean()).isTrue();
        assertThat(call(post("/promotionGuideline/info/" + id), null).at("/data/status").asText()).isEqualTo("Invalidity");

        // a draft is deleted with its hierarchy and detail rows
        String draft = call(post("/promotionGuideline/save"), String.format(OVERLAPPING, "T2091重复投资C")).at("/data/id").asText();
        assertThat(call(post("/promotionGuideline/delete/" + draft), null).get("data").asBoolean()).isTrue();
        // Deleting the draft leaves no detail rows, and info for it then fails.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM promotion_guideline_detail WHERE guideline_id = ?", Integer.class, Long.valueOf(draft))).isZero();
        assertThat(call(post("/promotionGuideline/info/" + draft), null).get("success").asBoolean()).isFalse();
    }

    @Test
    void editThatEmptiesADimensionRemovesItsRows() throws Exception {
        JsonNode saved = call(post("/promotionGuideline/save"), String.format(OVERLAPPING, "T2091重复投资E")).get("data");
        String id = saved.get("id").asText();
        ((ObjectNode) saved.at("/detailList/0")).putArray("expenseTypeList");
        assertThat(call(post("/promotionGuideline/save"), saved.toString()).get("success").asBoolean()).isTrue();
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM promotion_guideline_detail_expense_type e JOIN promotion_guideline_detail d"
                + " ON d.id = e.guideline_detail_id WHERE d.guideline_id = ?", Integer.class, Long.valueOf(id))).isZero();
    }

    @Test
    void customerPercentageTemplateAndImport() throws Exception {
        Workbook template = new XSSFWorkbook(new ByteArrayInputStream(raw(post("/promotionGuideline/exportTemplate"), null)));
        // Column 6 of the header row is the combined percentage column.
        assertThat(template.getSheet("客户费比检查").getRow(0).getCell(6).getStringCellValue()).isEqualTo("*综合费比%");
        // the channel sheet lists the distributors' channels after its header row
        Sheet channels = template.getSheet("渠道");
        // At least one channel row follows the header.
        assertThat(channels.getLastRowNum()).isGreaterThanOrEqualTo(1);
        assertThat(channels.getRow(0).getCell(0).getStringCellValue()).isEqualTo("渠道编码");

        String name = "T2091客户费比";
        // Two rows share the name, dates and control level, so they form one policy with two
        // details: the list finds one, and info shows two. Column 6 holds the percentage, 12.5 and
        // 8.
        byte[] file = fill(template, "客户费比检查", new String[]{name, "2091-01-01", "2091-12-31", "不可申请", "MT01", "", "12.5", "导入"},
                new String[]{name, "2091-01-01", "2091-12-31", "不可申请", "GT01", "", "8", "导入"});
        call(multipart("/promotionGuideline/importData").file(new MockMultipartFile("file", "a.xlsx", null, file)), null);
        JsonNode page = call(post("/promotionGuideline/pageList"), "{\"current\":0,\"pageSize\":10,\"guidelineType\":\"CHECK_CUSTOMER_PERCENTAGE\",\"guidelineName\":\"T2091\"}").get("data");
        assertThat(page.get("total").asInt()).isEqualTo(1);
        // The sheet's control level name 不可申请 is stored as code CANNOT_APPLY.
        assertThat(page.at("/datas/0/controlLevel").asText()).isEqualTo("CANNOT_APPLY");
        JsonNode info = call(post("/promotionGuideline/info/" + page.at("/datas/0/id").asText()), null).get("data");
        assertThat(info.get("detailList")).hasSize(2);
        assertThat(info.at("/detailList/0/channelList/0/name").asText()).isNotBlank();

        // a harmless mistake the code checks: an unknown control level and channel are reported per row
        byte[] wrong = fill(template, "客户费比检查", new String[]{name + "X", "2091-01-01", "2091-12-31", "随便", "XX", "", "5", ""});
        JsonNode refused = call(multipart("/promotionGuideline/importData").file(new MockMultipartFile("file", "b.xlsx", null, wrong)), null);
        // Errors name sheet rows; row 2 is the first data row under the header.
        assertThat(refused.get("msg").asText()).contains("第2行");
    }

    @Test
    void displayTemplateImportAndDisplayGuideline() throws Exception {
        Workbook template = new XSSFWorkbook(new ByteArrayInputStream(raw(post("/promotionGuideline/exportDisplayTemplate"), null)));
        assertThat(template.getSheet("陈列类型价格标准").getRow(0).getCell(0).getStringCellValue()).isEqualTo("*陈列形式");
        // One data row under the header, in the template's column order.
        byte[] file = fill(template, "陈列类型价格标准", new String[]{"堆头", "大型", "一线城市", "连锁", "300"});
        JsonNode rows = call(multipart("/promotionGuideline/importDisplayData").file(new MockMultipartFile("file", "d.xlsx", null, file)), null).get("data");
        // The import answers with the rows turned into codes: 堆头 becomes DT01 and 一线城市 becomes
        // CL1.
        assertThat(rows.get(0).get("displayType").asText()).isEqualTo("DT01");
        assertThat(rows.get(0).get("cityLevel").asText()).isEqualTo("CL1");

        // %s is the name. There is one display line priced at 300 for the coded combination DT01,
        // AL1, CL1, RA1.
        String display = "{\"guidelineName\":\"%s\",\"guidelineType\":\"UNIT_PRICE_OF_DISPLAY_TOOLS\",\"businessZoneId\":1,\"startDate\":\"2091-01-01\","
                + "\"endDate\":\"2091-06-30\",\"hierarchyList\":[{\"code\":\"H1000\",\"name\":\"华东大区\"}],\"displayDetailList\":[{\"rowNum\":\"1\","
                + "\"displayType\":\"DT01\",\"areaLevel\":\"AL1\",\"cityLevel\":\"CL1\",\"retailAttribute\":\"RA1\",\"unitPrice\":300}]}";
        String id = call(post("/promotionGuideline/save"), String.format(display, "T2091陈列A")).at("/data/id").asText();
        assertThat(call(post("/promotionGuideline/info/" + id), null).at("/data/displayDetailList/0/displayTypeName").asText()).isEqualTo("堆头");
        call(post("/promotionGuideline/submit/" + id), null);
        // Same organisation and combination in an overlapping period while A is submitted; the
        // refusal names A.
        JsonNode clash = call(post("/promotionGuideline/save"), String.format(display, "T2091陈列B"));
        assertThat(clash.get("msg").asText()).contains("T2091陈列A");
    }

    @Test
    void lookups() throws Exception {
        // The tests expect three statuses, eight policy types and two control levels.
        assertThat(call(get("/promotionGuideline/dataSupport/statusList"), null).get("data")).hasSize(3);
        assertThat(call(get("/promotionGuideline/dataSupport/getGuidelineType"), null).get("data")).hasSize(8);
        assertThat(call(get("/promotionGuideline/dataSupport/hierarchyTree"), null).at("/data/0/code").asText()).isEqualTo("H0000");
        assertThat(call(get("/promotionGuideline/dataSupport/getChannelData"), null).get("data").toString()).contains("MT01");
        assertThat(call(get("/promotionGuideline/dataSupport/getActivityMechanism"), null).get("data").toString()).contains("M02");
        assertThat(call(get("/promotionGuideline/dataSupport/getExpenseData"), null).at("/data/0/expenseCode").asText()).isEqualTo("E10");
        assertThat(call(get("/promotionGuideline/dataSupport/getDistributorType"), null).get("data").toString()).contains("DT1");
        assertThat(call(get("/promotionGuideline/dataSupport/getControlLevelList"), null).get("data")).hasSize(2);
        assertThat(call(get("/promotionGuideline/dataSupport/selectMaterialScopeTab"), null).get("data").toString()).contains("all");
        // Any material at all makes the total positive.
        assertThat(call(post("/promotionGuideline/dataSupport/materialList"), "{\"current\":0,\"pageSize\":10}").at("/data/total").asInt()).isPositive();
    }

    /** The template with rows written under its header row (as a user fills it in). */
    private static byte[] fill(Workbook template, String sheetName, String[]... rows) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        template.write(out);
        try (Workbook book = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()))) {
            Sheet sheet = book.getSheet(sheetName);
            for (int r = 0; r < rows.length; r++) {
                // r + 1 leaves row 0, the header, in place.
                Row row = sheet.createRow(r + 1);
                for (int c = 0; c < rows[r].length; c++) {
                    row.createCell(c).setCellValue(rows[r][c]);
                }
            }
            // Reuses the buffer, which then holds only the filled workbook.
            out.reset();
            book.write(out);
        }
        return out.toByteArray();
    }
}

package com.renrelin.sip.tpm.activity;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.alibaba.excel.EasyExcel;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Sell-out, sell-in and POS data (SalesController): a row under the header of the downloaded template, imported once
 * with a harmless mistake and once right, then paged and exported. The rows are of month 209101, removed after each test.
 */
class SalesJobsTest extends ProjectTestSupport {

    /** The rows of the last export, its header first, each by column. */
    private List<Map<Integer, String>> exported;

    @AfterEach
    void removeRows() {
        // Only month 209101, the month every test row carries, is deleted.
        jdbc.update("DELETE FROM exec_result_sell_out WHERE financial_month = 209101");
        jdbc.update("DELETE FROM exec_result_sell_in WHERE financial_month = 209101");
        // bill_month is compared as text here, unlike the numeric months above.
        jdbc.update("DELETE FROM exec_result_pos WHERE bill_month = '209101'");
    }

    /**
     * Imports the wrong row (refused with the masked code of the reader's exception; its message, with the wrong value,
     * stays out of the answer), then the row; the page of the month and its export's header.
     */
    private JsonNode importAndPage(String kind, List<Object> row, int wrongColumn, Object wrongValue, String message, String query) throws Exception {
        List<String> header = header(download("/activity/" + kind + "/export/template"));
        // The row must have exactly one value per template column, so a column added to the
        // template fails here first.
        assertThat(header).hasSize(row.size());
        // Copied because List.of rows cannot be modified.
        List<Object> wrong = new ArrayList<>(row);
        wrong.set(wrongColumn, wrongValue);
        assertThat(perform(multipart("/activity/" + kind + "/import").file(excel(header, wrong))).getContentAsString(StandardCharsets.UTF_8))
                .contains(message).doesNotContain(String.valueOf(wrongValue));
        // The answer is not checked here; a total of 1 below proves the row arrived and the
        // refused import left nothing.
        perform(multipart("/activity/" + kind + "/import").file(excel(header, row)));
        JsonNode page = postJson("/activity/" + kind + "/page", "{\"current\":0,\"pageSize\":10," + query + "}");
        assertThat(page.path("total").asInt()).isEqualTo(1);
        byte[] export = perform(MockMvcRequestBuilders.post("/activity/" + kind + "/export").contentType(MediaType.APPLICATION_JSON).content("{" + query + "}"))
                .getContentAsByteArray();
        // headRowNumber(0) returns the header as row 0 instead of skipping it.
        exported = EasyExcel.read(new ByteArrayInputStream(export)).sheet(0).headRowNumber(0).doReadSync();
        assertThat(exported.get(0).get(0)).isEqualTo(header.get(0));
        return page.path("datas").get(0);
    }

    @Test
    void sellOut() throws Exception {
        List<Object> row = List.of(209101, "S10001", "", "", "", "", "", "ST0001", "", "M1001", "B01C0101", 10, "袋", 500, 209101);
        // Column 1, the customer code, is swapped for an unknown S99999.
        JsonNode saved = importAndPage("sellOut", row, 1, "S99999", "异常码：EAE", "\"startDate\":209101,\"endDate\":209101");
        assertThat(saved.path("dtLocalName").asText()).isEqualTo("上海鑫源商贸有限公司");
        assertThat(saved.path("materialLocalName").asText()).isEqualTo("食代说红烧牛肉面(袋)");
    }

    @Test
    void sellIn() throws Exception {
        // A mutable list, because addAll follows. The row has 31 values, and index 29 holds the
        // material code M1001.
        List<Object> row = new ArrayList<>(List.of("1000", "食代说", "SDS", 209101, "SO-1", "S10001", 10, "袋", "AG001", 0.13, 50, 565, 65, 500, 565, 65, 500));
        row.addAll(List.of(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "N", "2091-01-15", "M1001", "B01C0101"));
        JsonNode saved = importAndPage("sellIn", row, 29, "M9999", "异常码：EAE", "\"startDate\":209101,\"endDate\":209101");
        assertThat(saved.path("soldToLocalName").asText()).isEqualTo("上海鑫源商贸有限公司");
        // as other programs ask for it, through the Feign client of 019
        assertThat(ok(call(declared("getshipmentlist").param("dtcodes", "S10001").param("dateTimes", "209101")))).hasSize(1);
    }

    @Test
    void pos() throws Exception {
        List<Object> row = List.of("AG001", "华联集团", "", 12, "袋", 120, 106.19, "M1001", "6901", "面", "ST0001", "店", "20910115", "209101", 209101);
        // a quantity that is no number: the reader refuses the file
        JsonNode saved = importAndPage("posInfo", row, 3, "十二", "异常码：EDCE", "\"billStartMonth\":\"209101\",\"billEndMonth\":\"209101\"");
        assertThat(saved.path("baseUnitQty").asInt()).isEqualTo(12);
        assertThat(saved.path("businessZoneName").asText()).isNotBlank();
        // the export has the barcode under its header
        Map<Integer, String> head = exported.get(0);
        // The barcode column is found by its header text, not by position.
        assertThat(head.keySet().stream().filter(c -> "产品条形码".equals(head.get(c))).map(exported.get(1)::get)).containsExactly("6901");
    }
}

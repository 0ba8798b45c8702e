/*
 * Covers the invoice pool over HTTP. An invoice text file is uploaded to the attachment service,
 * recognised, saved, listed, exported and deleted, and manually entered invoices are saved and
 * listed with their tax-rate labels. Invoice numbers come from System.nanoTime so runs don't
 * collide. The manual entry reuses that number with a 9 appended, so both invoices can be listed
 * together and still told apart.
 */
package com.renrelin.sip.tpm.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * The invoice pool (/invoice) and invoice recognition (/invoice/recognition) with the stand-in's OCR.
 */
class InvoicePoolJobTest extends PaymentJobTestSupport {

    /** An invoice file in the stand-in's attachment store; its id. */
    private long uploadInvoice(String invoiceNum) {
        // The file is plain text laid out as invoice fields, so recognition reads the number,
        // parties, amounts and a 6% rate from it: 100 plus 6 tax makes 106.
        String text = "发票代码：031001900111\n发票号码：" + invoiceNum + "\n开票日期：2026年11月05日\n发票类型：增值税普通发票\n"
                + "销售方名称：上海华联超市股份有限公司\n销售方纳税人识别号：91310000MA1K000002\n购买方名称：上海食代说食品有限公司\n"
                + "购买方纳税人识别号：91310000MA1K100000\n合计金额：100.00\n合计税额：6.00\n价税合计：106.00\n税率：6%\n";
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // getFilename is overridden because Spring's form converter sends a part as a file only
        // when it has a filename. Without one, the bytes would go out as a plain field.
        form.add("file", new ByteArrayResource(text.getBytes(StandardCharsets.UTF_8)) {
            @Override
            public String getFilename() {
                return invoiceNum + ".txt";
            }
        });
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        headers.set("req.userId", "1");
        Map<?, ?> result = new RestTemplate().postForObject("http://localhost:8090/api/attachment-file/1/upload", new HttpEntity<>(form, headers), Map.class);
        // The upload reply holds a data list, and the id of its first entry is the file id. It is
        // read through String.valueOf so that either a number or a string parses.
        return Long.parseLong(String.valueOf(((Map<?, ?>) ((List<?>) result.get("data")).get(0)).get("id")));
    }

    @Test
    void invoicesAreRecognisedPooledListedAndDeleted() throws Exception {
        String num = Long.toString(System.nanoTime() % 100_000_000L);
        long fileId = uploadInvoice(num);
        JsonNode recognised = ok(post("/invoice/recognition/invoiceRecognition", List.of(fileId))).get(0);
        assertEquals("DONE", recognised.path("recognitionType").asText());
        JsonNode info = recognised.path("infoVO");
        assertEquals(num, info.path("invoiceNum").asText());
        assertEquals("OWNER", info.path("invoiceCategory").asText(), "the purchaser is one of our companies");
        ((com.fasterxml.jackson.databind.node.ObjectNode) info).put("operationType", "UPLOAD_RECOGNIZE");
        // The recognised info is tagged as an upload-and-recognise entry before it is saved, and
        // the saved id is kept for the later info and delete calls.
        long recognisedId = ok(post("/invoice/recognition/saveBatch", List.of(info))).get(0).path("id").asLong();

        // A HashMap is filled in two steps because Map.of takes at most ten pairs and is
        // immutable. This entry reuses the uploaded file but gets its own invoice number.
        Map<String, Object> manual = new java.util.HashMap<>(Map.of("invoiceNum", num + "9", "invoiceCode", "031001", "invoiceType", "GeneralInvoice",
                "invoiceCategory", "OWNER", "invoiceDate", "2026-11-01", "sellerRegisterNum", "91310000MA1K000002", "sellerName", "华联",
                "purchaserRegisterNum", "91310000MA1K100000", "purchaserName", "食代说", "taxRate", "0.06"));
        manual.putAll(Map.of("withTaxAmount", 106, "withoutTaxAmount", 100, "fileId", fileId, "operationType", "MANUAL_ENTRY", "statusTag", "MANUAL_ENTRY"));
        ok(post("/invoice/save", List.of(manual)));
        // a harmless mistake: the same invoice entered again
        String again = call(MockMvcRequestBuilders.post("/invoice/save").contentType(MediaType.APPLICATION_JSON)
                .content(objectMapper.writeValueAsString(List.of(manual))));
        // Saving the same invoice number a second time is refused with the duplicate message
        // rather than stored.
        assertTrue(again.contains("发票信息已存在"), again);

        // Both invoices are found by number. The first row's rate of 0.06 shows as 6%, and with
        // nothing written off yet its remaining payable amount equals the full 106.
        JsonNode page = ok(post("/invoice/list", Map.of("current", 0, "pageSize", 5, "invoiceNumList", List.of(num, num + "9"))));
        assertEquals(2, page.path("total").asInt());
        assertEquals("6%", page.path("datas").get(0).path("taxRateName").asText());
        assertEquals(106, page.path("datas").get(0).path("remainingPaymentAmount").asInt());
        assertEquals(num, ok(get("/invoice/info/" + recognisedId)).path("invoiceNum").asText());
        String excel = mockMvc.perform(user(MockMvcRequestBuilders.post("/invoice/export").contentType(MediaType.APPLICATION_JSON)
                .content("{\"invoiceNum\":\"" + num + "\"}"))).andReturn().getResponse().getContentType();
        assertTrue(excel.startsWith("application/vnd.ms-excel"), excel);
        // Deleting the recognised invoice leaves only the manual one, so the total drops from 2 to
        // 1.
        assertTrue(ok(post("/invoice/delete?id=" + recognisedId, null)).asBoolean());
        assertEquals(1, ok(post("/invoice/list", Map.of("current", 0, "pageSize", 5, "invoiceNumList", List.of(num, num + "9")))).path("total").asInt());
    }

    @Test
    void invoiceAtARateOutsideTheDictionaryIsListed() throws Exception {
        String num = Long.toString(System.nanoTime() % 100_000_000L);
        // A 1.5% rate is expected to be labelled 1.5% rather than fail; 100 plus 1.5 tax gives
        // 101.5.
        Map<String, Object> manual = new java.util.HashMap<>(Map.of("invoiceNum", num, "invoiceCode", "031001", "invoiceType", "GeneralInvoice",
                "invoiceCategory", "OWNER", "invoiceDate", "2026-11-01", "sellerRegisterNum", "91310000MA1K000002", "sellerName", "华联",
                "purchaserRegisterNum", "91310000MA1K100000", "purchaserName", "食代说", "taxRate", "0.015"));
        manual.putAll(Map.of("withTaxAmount", 101.5, "withoutTaxAmount", 100, "fileId", uploadInvoice(num), "operationType", "MANUAL_ENTRY", "statusTag", "MANUAL_ENTRY"));
        ok(post("/invoice/save", List.of(manual)));
        JsonNode page = ok(post("/invoice/list", Map.of("current", 0, "pageSize", 5, "invoiceNumList", List.of(num))));
        assertEquals("1.5%", page.path("datas").get(0).path("taxRateName").asText());
    }
}

/*
 * Drives the invoice platform proxy and the finance shared service's bill endpoints over HTTP. The
 * first test takes one bill key through a user key, company parameters, a link key, save, status
 * update, detail query and delete, each answered with code 0000, then checks the error for an
 * unconfigured company. The second syncs a bill, revokes it twice to show that only the first
 * revoke succeeds, and checks that a missing theme is refused.
 */
package com.renrelin.sip.tpm.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The invoice platform proxy (/piaozone) and the finance shared service's public bill (/ssc-tpm), through the stand-in.
 */
class PartnerJobTest extends PaymentJobTestSupport {

    @Test
    void piaozoneBillsAreKeptPerPaymentCode() throws Exception {
        // Each run uses its own bill key.
        String bill = "PZ" + unique();
        JsonNode key = ok(post("/piaozone/user-key", Map.of("companyCode", "1000", "bxdKey", bill)));
        // The client id is expected to be built from the company code, here 1000.
        assertEquals("pz-client-1000", key.path("clientId").asText());
        assertFalse(key.path("userKey").asText().isBlank());
        assertEquals("91310000MA1K100000", ok(get("/piaozone/params?companyCode=1000")).path("tin").asText());
        assertFalse(ok(post("/piaozone/link-key", null)).asText().isBlank());
        assertEquals("0000", ok(post("/piaozone/bill/save", Map.of("companyCode", "1000", "bxdKey", bill, "data", List.of(Map.of("fid", List.of("F" + bill))))))
                .path("errcode").asText());
        assertEquals("0000", ok(post("/piaozone/bill/status/update", Map.of("companyCode", "1000", "bxdKey", bill, "expenseStatus", 30))).path("errcode").asText());
        assertEquals("0000", ok(post("/piaozone/invoice/detail/query", Map.of("company_code", "1000", "fid", "F" + bill))).path("errcode").asText());
        assertEquals("0000", ok(post("/piaozone/bill/delete", Map.of("companyCode", "1000", "bxdKey", bill))).path("errcode").asText());
        // a harmless mistake: a company without invoice platform credentials
        String unknown = call(MockMvcRequestBuilders.post("/piaozone/bill/save").contentType("application/json")
                .content("{\"companyCode\":\"9999\",\"bxdKey\":\"" + bill + "\",\"data\":[{\"fid\":[\"F1\"]}]}"));
        // Company 9999 has no platform configuration, so the save is refused with a message that
        // names the company code.
        assertTrue(unknown.contains("未查询到公司票通配置:9999"), unknown);
    }

    @Test
    void sscPublicBillIsSyncedAndRevokedOnce() throws Exception {
        String number = "SSC" + unique();
        // The bill map is built in two steps because Map.of takes at most ten pairs and gives an
        // immutable map, while remove is needed on it later.
        Map<String, Object> data = new java.util.HashMap<>(Map.of("number", number, "applierNumber", "E0001", "orgNumber", "1000", "billType", "A",
                "theme", "106元-test提交的核销单", "sign", false, "currencyNumber", "CNY", "amount", 106, "rmbamount", 106, "nottaxamount", 100));
        data.putAll(Map.of("taxamount", 6, "suppliername", "华联", "createtime", "2026-12-01 10:00:00", "processId", "finance",
                "url", "http://localhost/", "expendType", "99", "isPay", "0", "isDiscount", "0"));
        JsonNode synced = ok(post("/ssc-tpm/public-bill/sync", Map.of("data", data)));
        assertTrue(synced.path("data").path("success").asBoolean(), synced::toString);
        assertTrue(ok(post("/ssc-tpm/public-bill/revoke", Map.of("data", Map.of("number", number)))).path("data").path("success").asBoolean());
        // A second revoke of the same number comes back with success false instead of an error.
        assertFalse(ok(post("/ssc-tpm/public-bill/revoke", Map.of("data", Map.of("number", number)))).path("data").path("success").asBoolean());
        // With the theme removed, the sync fails validation with the empty-theme message.
        data.remove("theme");
        String noTheme = call(MockMvcRequestBuilders.post("/ssc-tpm/public-bill/sync").contentType("application/json")
                .content(objectMapper.writeValueAsString(Map.of("data", data))));
        assertTrue(noTheme.contains("主题不能为空"), noTheme);
    }
}

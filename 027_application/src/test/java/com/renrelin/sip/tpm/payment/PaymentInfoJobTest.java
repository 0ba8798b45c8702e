/*
 * Follows a contract write-off document through its life. It covers a save refused for lacking a
 * company, a valid save, and the detail, list and page views while the document is Open.
 * Submission splits the amount over the closure months and uses up part of the item, a second
 * submit is refused for exceeding what is left, and deletion is allowed only while Open. The
 * second test checks that the bu3307 tenant prefix makes calls fail, and reads a prepayment's
 * reversal list from rows written straight into the tables.
 */
package com.renrelin.sip.tpm.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Write-off documents (/payment-info): code, save, detail, lists, invoice reuse check, submit, delete, reversal list.
 */
class PaymentInfoJobTest extends PaymentJobTestSupport {

    @Test
    void documentIsSavedListedSubmittedAndSplitAcrossTheClosureMonths() throws Exception {
        String u = unique();
        closedContract("K" + u, "C" + u);

        // a harmless mistake: no company
        String noCompany = call(MockMvcRequestBuilders.post("/payment-info/save").contentType(MediaType.APPLICATION_JSON)
                .content("{\"businessType\":\"Contract\",\"paymentMethod\":\"AR Deduction\",\"soldToCode\":\"S10002\",\"cspAccountCode\":\"S10002\"}"));
        // call() gives the raw body whatever the outcome, so a refused save is recognised by its
        // message text.
        assertTrue(noCompany.contains("公司主体不能为空"), noCompany);

        long id = savePayment("K" + u, "C" + u, "1200", "1000");
        JsonNode detail = ok(get("/payment-info/" + id));
        assertEquals("Open", detail.path("status").asText());
        assertEquals(1, detail.path("contractDetailList").size());
        // savePayment names the invoice N plus the closure code.
        assertEquals("N" + "C" + u, detail.path("invoiceList").get(0).path("invoiceNum").asText());

        JsonNode list = ok(post("/payment-info/list", Map.of("current", 0, "pageSize", 50, "kacCode", "K" + u)));
        // While the document is still Open the KAC code filter finds nothing; after submit the
        // same query finds it.
        assertEquals(0, list.path("total").asInt(), "only effective documents are listed by contract");
        list = ok(post("/payment-info/list", Map.of("current", 0, "pageSize", 50, "paymentCode", detail.path("paymentCode").asText())));
        assertEquals(1, list.path("total").asInt());
        // The detail's 0.06 rate is shown as a percentage, and an Open document offers edit,
        // submit and delete.
        assertEquals("6%", list.path("datas").get(0).path("taxRate").asText());
        assertEquals("edit,submit,delete", list.path("datas").get(0).path("operationButton").asText());
        JsonNode page = ok(post("/payment-info/page", Map.of("current", 0, "pageSize", 5, "paymentCode", detail.path("paymentCode").asText())));
        assertEquals("草稿", page.path("datas").get(0).path("statusName").asText());
        // the sys parameter IsInvoiceUsedMultipleTimes is "N": no reuse check
        assertTrue(ok(post("/payment-info/checkInvoiceUsedMultipleTimes", detail)).isNull());

        // Submit answers a bare true rather than a Result, hence the string comparison.
        assertEquals("true", call(MockMvcRequestBuilders.post("/payment-info/submit/" + id)));
        assertEquals("Pending", status(id));
        // 1200.00 is drawn from the oldest month first: 1060.00 (202611), then 140.00 (202612)
        List<Map<String, Object>> splits = jdbcTemplate.queryForList(
                "SELECT expense_year_month, apply_with_tax_amount FROM payment_amount_split WHERE payment_info_id = ? ORDER BY expense_year_month", id);
        // BigDecimal.equals also compares scale, so these hold only while the column comes back
        // with two decimals; 1060 would not equal 1060.00.
        assertEquals(new BigDecimal("1060.00"), splits.get(0).get("apply_with_tax_amount"));
        assertEquals(new BigDecimal("140.00"), splits.get(1).get("apply_with_tax_amount"));
        JsonNode item = ok(post("/dataSupport/getContractItem", Map.of("current", 0, "pageSize", 5, "kacCode", "K" + u))).path("datas").get(0);
        // The item's 1590 less the 1200 now Pending leaves 390.
        assertEquals(0, new BigDecimal("390.00").compareTo(item.path("remainingPaymentWithTaxAmount").decimalValue()));
        list = ok(post("/payment-info/list", Map.of("current", 0, "pageSize", 50, "kacCode", "K" + u)));
        assertEquals(1, list.path("total").asInt());

        // the rest of the closure item cannot take a second 1200.00
        long second = savePayment("K" + u, "C" + u, "1200", "1000");
        String tooMuch = call(MockMvcRequestBuilders.post("/payment-info/submit/" + second));
        // A second 1200 against the 390 left is refused at submit, not at save, and the document
        // stays Open.
        assertTrue(tooMuch.contains("剩余可核销含税金额"), tooMuch);
        assertEquals("Open", status(second));
        assertTrue(ok(post("/payment-info/delete?id=" + second, null)).asBoolean());
        // A deleted document's detail comes back with data null.
        assertTrue(get("/payment-info/" + second).path("data").isNull());
        String notOpen = call(MockMvcRequestBuilders.post("/payment-info/delete?id=" + id));
        // The first document is Pending now, so deleting it is refused.
        assertTrue(notOpen.contains("核销业务类型异常"), notOpen);
    }

    @Test
    void businessUnit3307ListsNoDocumentsAndReversalsAreListedByPrepayment() throws Exception {
        String failed = call(MockMvcRequestBuilders.post("/payment-info/list").header("tenantprefix", "bu3307")
                .contentType(MediaType.APPLICATION_JSON).content("{\"current\":0,\"pageSize\":5}"));
        assertTrue(failed.contains("断言"), failed);
        // Without the header the same look-up succeeds, so the bu3307 prefix alone makes it fail.
        assertFalse(get("/dataSupport/getPaymentMethod").path("data").isEmpty());
        failed = call(MockMvcRequestBuilders.get("/dataSupport/getPaymentMethod").header("tenantprefix", "bu3307"));
        assertTrue(failed.contains("断言"), failed);

        String u = unique();
        // Only the clearing side is written: a Pending Clear Prepayment document R applied for by
        // user 2, and a row that claims 200 of 500 from P+u's item. The row ids are shifted by u
        // into the 9_000_000_000 and 9_100_000_000 bands.
        jdbcTemplate.update("INSERT INTO payment_info (id, payment_code, payment_method, status, apply_user_id, business_zone_bitmap, deleted) VALUES (?, ?, 'Clear Prepayment', 'Pending', 2, 2, 0)",
                9_000_000_000L + Long.parseLong(u, 36) % 1_000_000_000L, "R" + u);
        jdbcTemplate.update("INSERT INTO payment_clear_prepayment (id, payment_clear_item_code, payment_info_id, original_payment_code, "
                + "original_payment_item_code, prepay_with_tax_amount, apply_with_tax_amount, deleted) VALUES (?, ?, ?, ?, ?, 500, 200, 0)",
                9_100_000_000L + Long.parseLong(u, 36) % 1_000_000_000L, "R" + u + "001",
                9_000_000_000L + Long.parseLong(u, 36) % 1_000_000_000L, "P" + u, "P" + u + "001");
        // The reversals are found through original_payment_code P+u alone, and data is a bare
        // array of them.
        JsonNode reversals = ok(post("/payment-info/selectReversalPageList?paymentCode=P" + u, null));
        assertEquals(1, reversals.size());
        // Pending is shown by its display name, and the applicant's name is looked up from
        // apply_user_id 2.
        assertEquals("审批中", reversals.get(0).path("statusName").asText());
        assertEquals("张华东", reversals.get(0).path("applyUserName").asText());
    }
}

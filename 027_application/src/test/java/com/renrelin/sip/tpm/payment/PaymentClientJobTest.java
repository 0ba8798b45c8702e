/*
 * Calls the client API that other programs use, through MockMvc, against freshly submitted
 * payments. One test takes a payment through a wrong-node attempt, a transfer, two approvals and a
 * refused reminder, then revokes a second payment, reads payable contract lines and hands the
 * approved payment to another user. The other saves payable business for an activity, closes the
 * activity so that its payable sum nets to zero, and updates and deletes invoice payment data.
 */
package com.renrelin.sip.tpm.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The API other programs call (client/payment): workflow result, transfer and revoke by employee number, payable
 * contract lines, activity close, handover and the invoice payment data.
 */
class PaymentClientJobTest extends PaymentJobTestSupport {

    /**
     * Reads a payment's business number by its id, because the client API addresses payments by
     * that code.
     */
    private String code(long id) {
        return jdbcTemplate.queryForObject("SELECT payment_code FROM payment_info WHERE id = ?", String.class, id);
    }

    @Test
    void externalApproverTransfersApprovesAndRevokes() throws Exception {
        String u = unique();
        long id = submittedPayment(u);
        // The payment waits at the approve node, so an approval sent for the finance node is
        // refused.
        String wrongNode = call(MockMvcRequestBuilders.post("/client/payment/workflow/approvalResult").contentType("application/json")
                .content("{\"businessNo\":\"" + code(id) + "\",\"employeeNo\":\"E0001\",\"nodeKey\":\"finance\",\"approvalResult\":\"Approved\"}"));
        assertTrue(wrongNode.contains("不在当前审批节点"), wrongNode);
        // Transferring the approve task to E0005 lets that employee send the approval that
        // follows.
        assertTrue(ok(post("/client/payment/workflow/transfer",
                Map.of("businessNo", code(id), "employeeNo", "E0005", "nodeKey", "approve"))).asBoolean());
        JsonNode result = ok(post("/client/payment/workflow/approvalResult",
                Map.of("businessNo", code(id), "employeeNo", "E0005", "nodeKey", "approve", "approvalResult", "Approved", "approvalRemark", "ok")));
        assertEquals("finance", result.path("nextNodeKey").asText());
        // the finance node's task goes to the starter (E0001); the document is approved once it is completed too
        waitForNode(id, "财务审批");
        assertEquals("Pending", status(id));
        result = ok(post("/client/payment/workflow/approvalResult",
                Map.of("businessNo", code(id), "employeeNo", "E0001", "nodeKey", "finance", "approvalResult", "Approved", "approvalRemark", "ok")));
        // No node follows finance, so the next node key is null.
        assertTrue(result.path("nextNodeKey").isNull());
        waitFor("approved", () -> "Approved".equals(status(id)));
        // A reminder for an already approved payment is refused.
        String late = call(MockMvcRequestBuilders.post("/client/payment/expediting?businessKey=" + id));
        assertTrue(late.contains("无法进行催办"), late);

        long pending = submittedPayment(u + "R");
        // The reminder needs the approvers written on the payment, so the test waits until
        // approval_user_ids is filled.
        waitFor("approver", () -> jdbcTemplate.queryForObject("SELECT approval_user_ids FROM payment_info WHERE id = ?", String.class, pending) != null);
        JsonNode reminder = ok(post("/client/payment/expediting?businessKey=" + pending, null));
        assertEquals("系统管理员", reminder.path("approvalUsers").get(0).path("name").asText());
        assertTrue(ok(post("/client/payment/workflow/revoke", Map.of("businessNo", code(pending)))).asBoolean());
        assertEquals("Open", status(pending));

        JsonNode lines = ok(post("/client/payment/selectCanPaymentPageList", Map.of("current", 0, "pageSize", 5, "kacCode", "K" + u)));
        // The kacCode query can return more than one line, so the line whose kacCode equals K plus
        // the suffix is picked from the first two rows.
        JsonNode line = lines.path("datas").get(0).path("kacCode").asText().equals("K" + u) ? lines.path("datas").get(0) : lines.path("datas").get(1);
        // A payable line is expected to carry twelve monthly amounts and 1200 already paid with
        // tax.
        assertEquals(12, line.path("monthlyAmountList").size());
        assertEquals(0, new BigDecimal("1200").compareTo(line.path("paidWithTaxAmount").decimalValue()));
        assertEquals(1, ok(post("/client/payment/selectEffectivePaymentList", Map.of("current", 0, "pageSize", 5, "kacCode", "K" + u))).path("total").asInt());
        String excel = mockMvc.perform(user(MockMvcRequestBuilders.post("/client/payment/exportCanPaymentList")
                .contentType("application/json").content("{\"kacCode\":\"K" + u + "\"}"))).andReturn().getResponse().getContentType();
        assertTrue(excel.startsWith("application/vnd.ms-excel"), excel);

        // The handover lookup filters by the handing-over user id and the business code. After the
        // payment is handed to user 2, its applicant id becomes 2.
        JsonNode list = ok(post("/client/payment/workHandover/queryList", Map.of("current", 0, "pageSize", 5, "handoverId", 1, "businessCode", code(id))));
        assertEquals("已审批", list.path("datas").get(0).path("statusName").asText());
        assertTrue(ok(post("/client/payment/workHandover", Map.of("handoverId", 1, "handoverName", "test", "receiveId", 2,
                "receiveName", "张华东", "isAll", false, "businessCodes", new String[]{code(id)}))).asBoolean());
        assertEquals(2L, jdbcTemplate.queryForObject("SELECT apply_user_id FROM payment_info WHERE id = ?", Long.class, id));
    }

    @Test
    void closingAnActivityOffsetsWhatWasNotWrittenOff() throws Exception {
        String u = unique();
        // All four %s markers take the same suffix, so the activity and closure codes are unique
        // per run. The line is payable at 1060 with tax and 1000 without.
        ok(post("/client/payment/savePaymentBusinessDetail", """
                [{"fiscalYear":"2026","expenseYearMonth":"202611","fiscalYearMonth":"202611","activityCode":"A%s","activityItemCode":"A%s-1",
                  "closureCode":"C%s","closureItemCode":"C%s-1","soldToCode":"S10001","expenseTypeCode":"E01","paymentMethodCode":"Cash",
                  "taxRate":0.06,"paymentTaxAmount":1060,"paymentWithoutTaxAmount":1000,"businessZoneBitmap":2}]""".formatted(u, u, u, u)));
        String bothCodes = call(MockMvcRequestBuilders.post("/client/payment/savePaymentBusinessDetail").contentType("application/json")
                .content("[{\"soldToCode\":\"S10001\",\"vendorCode\":\"V0001\"}]"));
        // A line carrying both a sold-to code and a vendor code is refused, since a line may name
        // only one of them.
        assertTrue(bothCodes.contains("售达方&供应商仅传一个"), bothCodes);
        // Nothing has been written off for this row yet, so both lookups return empty lists.
        assertEquals(0, ok(post("/client/payment/queryPaymentList?rowNumList=A" + u + "-1", null)).size());
        assertEquals(0, ok(post("/client/payment/queryActivityPaymentList?paymentCode=&activityItemCodes=A" + u + "-1", null)).size());
        ok(post("/client/payment/closeActivity?activityItemCodes=A" + u + "-1", null));
        // Only the sum over all rows of the item is checked, so the close must fully net out the
        // 1060 saved above.
        assertEquals(0, BigDecimal.ZERO.compareTo(jdbcTemplate.queryForObject(
                "SELECT SUM(payment_tax_amount) FROM payment_business_detail WHERE activity_item_code = ?", BigDecimal.class, "A" + u + "-1")));

        // Invoice payment data is inserted directly. Its id is 8,000,000,000 plus the base-36
        // suffix value modulo 1,000,000,000, so each run gets its own id.
        jdbcTemplate.update("INSERT INTO invoice_payment_data (id, invoice_num, payment_code, payment_amount_with_tax, status, deleted) "
                + "VALUES (?, ?, ?, 106, 'Pending', 0)", 8_000_000_000L + Long.parseLong(u, 36) % 1_000_000_000L, "I" + u, "P" + u);
        assertTrue(ok(post("/client/payment/updatePaymentDataStatus?paymentCode=P" + u + "&status=Approved", null)).asBoolean());
        assertEquals("Approved", jdbcTemplate.queryForObject("SELECT status FROM invoice_payment_data WHERE payment_code = ?", String.class, "P" + u));
        assertTrue(ok(post("/client/payment/realDelPaymentData?paymentCode=P" + u, null)).asBoolean());
    }
}

package com.renrelin.sip.tpm.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.utils.WorkflowUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Payment approval (/payment-approval) through the workflow stand-in: its task, node and instance events come back over
 * RabbitMQ to PaymentWorkflowService ("payment"). The flow has two nodes: approve (审批), then finance (财务审批); the
 * completion of the approval node pushes the bill to the finance shared service (SSC) with the next node key.
 */
class PaymentApprovalJobTest extends PaymentJobTestSupport {

    @Autowired
    private WorkflowUtil workflowUtil;

    private String code(long id) {
        return jdbcTemplate.queryForObject("SELECT payment_code FROM payment_info WHERE id = ?", String.class, id);
    }

    private long splits(long id) {
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM payment_amount_split WHERE payment_info_id = ?", Long.class, id);
    }

    private String approve(long id, String result) throws Exception {
        return call(MockMvcRequestBuilders.post("/payment-approval/approval").contentType("application/json")
                .content("{\"paymentInfoId\":" + id + ",\"approvalResult\":\"" + result + "\",\"approvalRemarks\":\"" + result + "\"}"));
    }

    private Integer pushFlag(long id) {
        return jdbcTemplate.queryForObject("SELECT push_flag FROM payment_info WHERE id = ?", Integer.class, id);
    }

    @Test
    void documentsAreApprovedRejectedRevokedAndResent() throws Exception {
        String u = unique();
        long approved = submittedPayment(u + "A");
        long rejected = submittedPayment(u + "B");
        long revoked = submittedPayment(u + "C");
        long batch = submittedPayment(u + "D");
        // node started: its approver is written on the document
        waitFor("approver", () -> "系统管理员".equals(jdbcTemplate.queryForObject(
                "SELECT approval_user_names FROM payment_info WHERE id = ?", String.class, approved)));

        JsonNode page = ok(post("/payment-approval/approvalPage", Map.of("current", 0, "pageSize", 5, "status", "todo", "paymentCode", code(approved))));
        assertEquals(1, page.path("total").asInt());
        assertEquals("approve", page.path("datas").get(0).path("nodeKey").asText());
        assertEquals("6%", page.path("datas").get(0).path("taxRate").asText());
        JsonNode total = ok(post("/payment-approval/approvalListTotalAmount", Map.of("paymentCode", code(approved))));
        assertEquals(0, new BigDecimal("1200").compareTo(total.path("extLongField2").decimalValue()));
        // the document carries no organisation, so no department grants the approval
        assertFalse(post("/payment-approval/approval/checkPermission", Map.of("paymentInfoId", approved, "approvalResult", "Pending")).asBoolean());

        assertEquals("true", approve(approved, "Approved"));
        // the finance node follows: the document stays pending until its task is completed too
        waitForNode(approved, "财务审批");
        assertEquals("Pending", status(approved));
        assertEquals("true", approve(approved, "Approved"));
        waitFor("approved", () -> "Approved".equals(status(approved)));
        assertEquals(2, splits(approved));

        assertEquals("true", approve(rejected, "Rejected"));
        waitFor("rejected", () -> "Rejected".equals(status(rejected)));
        waitFor("splits of the rejected document removed", () -> splits(rejected) == 0);

        assertTrue(post("/payment-approval/revoke/" + revoked, null).asBoolean());
        assertEquals("Open", status(revoked));
        assertEquals(0, splits(revoked));
        // a harmless mistake: only pending documents can be revoked
        String notPending = call(MockMvcRequestBuilders.post("/payment-approval/revoke/" + approved));
        assertTrue(notPending.contains("核销业务类型异常"), notPending);
        assertTrue(post("/payment-approval/resend/" + revoked, null).asBoolean());
        assertEquals("Sent", status(revoked));
        // a revoke the workflow refuses (its instance has ended) leaves the document pending and its bill at Piaozone
        long stuck = submittedPayment(u + "E");
        workflowUtil.revoke(new TaskDTO("payment", stuck));
        String refused = call(MockMvcRequestBuilders.post("/payment-approval/revoke/" + stuck));
        assertTrue(refused.contains("流程不存在"), refused);
        assertEquals("Pending", status(stuck));
        assertEquals("0000", ok(post("/piaozone/invoice/detail/query", Map.of("company_code", "1000", "fid", "FID-C" + u + "E"))).path("errcode").asText());

        String batchBody = "{\"ids\":" + List.of(batch) + ",\"approvalResult\":\"Approved\",\"approvalRemarks\":\"批量\"}";
        assertEquals("true", call(MockMvcRequestBuilders.post("/payment-approval/approvalIds").contentType("application/json").content(batchBody)));
        waitForNode(batch, "财务审批");
        assertEquals("true", call(MockMvcRequestBuilders.post("/payment-approval/approvalIds").contentType("application/json").content(batchBody)));
        waitFor("batch approved", () -> "Approved".equals(status(batch)));
    }

    @Test
    void approvalNodePushesTheBillToSscAndAFinanceRejectionRevokesIt() throws Exception {
        String u = unique();
        long kept = submittedPayment(u + "S");
        long rejected = submittedPayment(u + "T");
        assertNull(pushFlag(kept), "not pushed on submit");
        for (long id : new long[]{kept, rejected}) {
            assertEquals("true", approve(id, "Approved"));
            waitForNode(id, "财务审批");
            assertEquals(1, pushFlag(id));
        }
        assertEquals("true", approve(rejected, "Rejected"));
        waitFor("rejected", () -> "Rejected".equals(status(rejected)));
        // the stand-in holds the bill of the document still at finance; the rejected one's was revoked there
        JsonNode keptBill = ok(post("/ssc-tpm/public-bill/revoke", Map.of("data", Map.of("number", code(kept))))).path("data");
        assertTrue(keptBill.path("success").asBoolean(), keptBill::toString);
        JsonNode rejectedBill = ok(post("/ssc-tpm/public-bill/revoke", Map.of("data", Map.of("number", code(rejected))))).path("data");
        assertEquals("单据不存在或已回撤", rejectedBill.path("message").asText());
    }
}

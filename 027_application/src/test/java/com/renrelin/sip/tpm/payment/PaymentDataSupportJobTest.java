/*
 * Checks the /dataSupport look-ups against the running application. The first test posts a fresh
 * two-month closure item through closedContract and reads it back as a payable contract line,
 * filtered by KAC code and payment method. It then writes a prepayment and a pending clearing of
 * it straight into the tables with JDBC and checks what is left to clear. The second test only
 * checks that each master-data look-up answers with the expected shape or first value.
 */
package com.renrelin.sip.tpm.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Look-ups for the write-off screens (/dataSupport): payable contract and activity lines, prepayments still to clear,
 * and the master data passed through from the stand-in.
 */
class PaymentDataSupportJobTest extends PaymentJobTestSupport {

    @Test
    void payableLinesAndPrepaymentsToClear() throws Exception {
        String u = unique();
        closedContract("K" + u, "C" + u);
        // The line carries both seeded months: 1060 + 530 gives the 1590 with tax checked next,
        // and paymentAmountList has one entry per month, earliest first.
        JsonNode line = ok(post("/dataSupport/getContractItem", Map.of("current", 0, "pageSize", 5, "kacCode", "K" + u,
                "paymentMethod", "AR Deduction"))).path("datas").get(0);
        assertEquals(0, new BigDecimal("1590").compareTo(line.path("closureWithTaxAmount").decimalValue()));
        assertEquals(2, line.path("paymentAmountList").size());
        assertEquals("202611", line.path("paymentAmountList").get(0).path("expenseYearMonth").asText());
        // Both seeded months are AR Deduction, so filtering the same KAC code by Cash finds no
        // line.
        assertEquals(0, ok(post("/dataSupport/getContractItem", Map.of("current", 0, "pageSize", 5, "kacCode", "K" + u,
                "paymentMethod", "Cash"))).path("total").asInt());
        // No activity lines were seeded under this KAC code, so the activity look-up is empty.
        assertEquals(0, ok(post("/dataSupport/getActivityItem", Map.of("current", 0, "pageSize", 5, "kacCode", "K" + u))).path("total").asInt());

        // an approved prepayment of 500.00, of which a pending clearing document takes 200.00
        long base = 7_000_000_000L + Long.parseLong(u, 36) % 1_000_000_000L;
        // The four rows take ids base to base+3. Parsing u in radix 36 turns unique()'s text back
        // into a number, e.g. "ZZ" is 1295, giving base 7_000_001_295. P is the prepayment and Q
        // the clearing document.
        jdbcTemplate.update("INSERT INTO payment_info (id, payment_code, business_type, payment_method, status, pay_to_type, created_user_id, business_zone_bitmap, deleted) "
                + "VALUES (?, ?, 'Contract', 'Prepayment', 'Approved', 'soldTo', 1, 2, 0), (?, ?, 'Contract', 'Clear Prepayment', 'Pending', 'soldTo', 1, 2, 0)",
                base, "P" + u, base + 1, "Q" + u);
        // The prepayment's only item, code P+u+001; 471.70 is 500 / 1.06 rounded to cents.
        jdbcTemplate.update("INSERT INTO payment_item (id, payment_info_id, payment_item_code, sold_to_code, sold_to_name, "
                + "apply_with_tax_amount, apply_without_tax_amount, deleted) VALUES (?, ?, ?, 'S10002', '华联', 500, 471.70, 0)", base + 2, base, "P" + u + "001");
        // The clearing row belongs to Q (base+1) and points back at P's item through
        // original_payment_item_code, which is how it is charged against the prepayment.
        jdbcTemplate.update("INSERT INTO payment_clear_prepayment (id, payment_info_id, original_payment_item_code, apply_with_tax_amount, "
                + "apply_without_tax_amount, deleted) VALUES (?, ?, ?, 200, 188.68, 0)", base + 3, base + 1, "P" + u + "001");
        JsonNode prepayment = ok(post("/dataSupport/getPayInAdvanceList", Map.of("current", 0, "pageSize", 5, "paymentCode", "P" + u))).path("datas").get(0);
        // 500 less the 200 claimed by the still Pending clearing gives 300, so a clearing counts
        // against the prepayment while it is Pending.
        assertEquals(0, new BigDecimal("300").compareTo(prepayment.path("remainingWithTaxAmount").decimalValue()));
        assertEquals("S10002", prepayment.path("payToCode").asText());
    }

    @Test
    void masterDataLookUps() throws Exception {
        assertEquals(2, ok(post("/dataSupport/queryCustomer", Map.of("current", 0, "pageSize", 2))).path("datas").size());
        assertFalse(ok(post("/dataSupport/vendor/list", Map.of("current", 0, "pageSize", 2))).path("datas").isEmpty());
        assertEquals("CC1110", ok(post("/dataSupport/getCostCenter?soldToCode=S10001", null)).get(0).path("costCenterCode").asText());
        // No ok() here: this answer is read as a bare JSON array, not a Result.
        assertEquals("0.06", post("/dataSupport/getTaxRateByPaymentMethod?paymentMethod=Cash", null).get(0).path("code").asText());
        assertEquals(2, ok(post("/dataSupport/getExpensePoolType", null)).size());
        assertFalse(ok(get("/dataSupport/getExpenseData?businessType=Contract")).isEmpty());
        assertFalse(ok(get("/dataSupport/getUsersByDeptCodeAndFunctionCode?deptCode=H0000")).isEmpty());
        assertEquals("Open", ok(get("/dataSupport/getPaymentStatus")).get(0).path("code").asText());
        assertEquals(2, get("/dataSupport/getBusinessType").size());
        assertFalse(get("/dataSupport/approvalStatusList").isEmpty());
    }
}

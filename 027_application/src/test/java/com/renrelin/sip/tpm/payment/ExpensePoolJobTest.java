/*
 * Exercises the expense pool end to end over HTTP. Two pools for one dealer are saved through the
 * client API, then read back as a per-dealer total, as pool details, as an application flow and as
 * an Excel export. Each test builds its own dealer code from unique(), so rows from other runs
 * stay out of the per-dealer counts.
 */
package com.renrelin.sip.tpm.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The expense pool (/paymentExpensePool) that closures fill through client/payment/saveExpensePool.
 */
class ExpensePoolJobTest extends PaymentJobTestSupport {

    @Test
    void poolsAreTotalledPerDealerAndListed() throws Exception {
        String soldTo = "S" + unique();
        // Two contracts for the same dealer and pool type have pool amounts of 530 and 106, so the
        // total view should show 530 + 106 = 636 on a single row.
        ok(post("/client/payment/saveExpensePool", List.of(
                Map.of("soldToCode", soldTo, "expensePoolType", "AR_DEDUCTION_ON_INVOICE", "contractCode", "K1", "poolTs", 530, "availableTs", 530, "businessZoneBitmap", 2),
                Map.of("soldToCode", soldTo, "expensePoolType", "AR_DEDUCTION_ON_INVOICE", "contractCode", "K2", "poolTs", 106, "availableTs", 100, "businessZoneBitmap", 2))));
        JsonNode total = ok(post("/paymentExpensePool/pageList", Map.of("current", 0, "pageSize", 5, "soldToQuery", soldTo)));
        assertEquals(1, total.path("total").asInt());
        assertEquals(0, new BigDecimal("636").compareTo(total.path("datas").get(0).path("poolTs").decimalValue()));
        assertEquals("票扣池", total.path("datas").get(0).path("expensePoolTypeName").asText());
        // Bitmap 2 is expected to show as business zone id 1.
        assertEquals(1, total.path("datas").get(0).path("businessZoneId").asInt());

        JsonNode pools = ok(post("/paymentExpensePool/pageDetailList", Map.of("current", 0, "pageSize", 5, "soldToCode", soldTo)));
        // The detail view keeps one row per saved contract, hence 2, and each pool code is
        // expected to carry the EP- prefix.
        assertEquals(2, pools.path("total").asInt());
        assertTrue(pools.path("datas").get(0).path("expensePoolCode").asText().startsWith("EP-"));
        // a harmless mistake: the detail needs a dealer
        String noDealer = call(MockMvcRequestBuilders.post("/paymentExpensePool/pageDetailList").contentType("application/json").content("{}"));
        assertTrue(noDealer.contains("经销商编码不能为空"), noDealer);

        // A freeze record is inserted directly so the flow list has data. Its id is 6,000,000,000
        // plus the base-36 value of the unique suffix modulo 1,000,000,000; suffix 10, for
        // example, gives 6,000,000,036, which keeps ids apart between runs.
        jdbcTemplate.update("INSERT INTO payment_expense_pool_detail (id, apply_code, sold_to_code, expense_pool_type, operation_type, apply_ts, deleted) "
                + "VALUES (?, 'AP1', ?, 'AR_DEDUCTION_ON_INVOICE', 'freeze', 30, 0)", 6_000_000_000L + Long.parseLong(soldTo.substring(1), 36) % 1_000_000_000L, soldTo);
        JsonNode flow = ok(post("/paymentExpensePool/applicationFlowPageList",
                Map.of("current", 0, "pageSize", 5, "soldToCode", soldTo, "expensePoolType", "AR_DEDUCTION_ON_INVOICE")));
        assertEquals("票扣池", flow.path("datas").get(0).path("expensePoolTypeName").asText());
        String excel = mockMvc.perform(user(MockMvcRequestBuilders.post("/paymentExpensePool/export").contentType("application/json")
                .content("{\"soldToCode\":\"" + soldTo + "\"}"))).andReturn().getResponse().getContentType();
        // Only the content type is checked, which confirms that an Excel file was produced without
        // parsing it.
        assertTrue(excel.startsWith("application/vnd.ms-excel"), excel);
    }

    @Test
    void poolOverTwoZonesNamesBoth() throws Exception {
        String soldTo = "S" + unique();
        // Bitmap 6 covers two zones, so both the total row and the detail row are expected to list
        // two names joined by a comma.
        ok(post("/client/payment/saveExpensePool", List.of(Map.of("soldToCode", soldTo, "expensePoolType", "AR_DEDUCTION_ON_INVOICE",
                "contractCode", "K1", "poolTs", 530, "availableTs", 530, "businessZoneBitmap", 6))));
        JsonNode total = ok(post("/paymentExpensePool/pageList", Map.of("current", 0, "pageSize", 5, "soldToQuery", soldTo)));
        assertEquals("食代说,大药业", total.path("datas").get(0).path("businessZoneName").asText());
        JsonNode pools = ok(post("/paymentExpensePool/pageDetailList", Map.of("current", 0, "pageSize", 5, "soldToCode", soldTo)));
        assertEquals("食代说,大药业", pools.path("datas").get(0).path("businessZoneName").asText());
    }
}

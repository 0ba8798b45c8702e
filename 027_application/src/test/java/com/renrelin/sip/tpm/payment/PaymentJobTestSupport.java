/*
 * Starts the whole payment application with MockMvc and the StandInServer extension, and gives the
 * tests shared helpers. Every request goes out through call(), which adds the user headers and
 * returns the raw body; post and get parse that body as JSON, and ok() unwraps a successful
 * Result. Data is built in order: closedContract posts a closure item spread over two months,
 * savePayment saves a write-off document against it, and submittedPayment chains both and submits.
 * status, waitFor and waitForNode read the document's row back from the database.
 */
package com.renrelin.sip.tpm.payment;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrelin.stubs.server.StandInServer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The payment program as it runs (its start class, MariaDB, Redis, RabbitMQ and the stand-in server), called through
 * its controllers as user 1 of the stand-in. Each test makes its own contract write-off data under fresh codes.
 */
@ExtendWith(StandInServer.class)
@SpringBootTest(classes = PaymentApplication.class)
@AutoConfigureMockMvc
abstract class PaymentJobTestSupport {

    @Autowired
    protected MockMvc mockMvc;
    @Autowired
    protected ObjectMapper objectMapper;
    /**
     * Lets tests write and read rows directly, without going through the application's services.
     */
    @Autowired
    protected JdbcTemplate jdbcTemplate;

    /** A code part no earlier run has used. */
    protected static String unique() {
        // nanoTime modulo 10^10 written in base 36 in upper case. The value is under 36^7, so the
        // text has at most seven characters; e.g. 1295 gives "ZZ". Callers parse it back with
        // radix 36 to build row ids.
        return Long.toString(System.nanoTime() % 10_000_000_000L, 36).toUpperCase();
    }

    protected MockHttpServletRequestBuilder user(MockHttpServletRequestBuilder request) {
        // Every call() goes out as user 1, named test, in business zone 1, whether it is a post or
        // a get.
        return request.header("req.userId", "1").header("req.userName", "test").header("req.businessZoneId", "1");
    }

    protected String call(MockHttpServletRequestBuilder request) throws Exception {
        // There is no status check: an error answer is returned as its body like any other, which
        // is why tests look for message text in it. UTF-8 is given explicitly so that Chinese
        // messages decode correctly.
        return mockMvc.perform(user(request)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    protected JsonNode post(String path, Object body) throws Exception {
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.post(path);
        if (body != null) {
            // A String is taken to be JSON already and sent unchanged, as closedContract does with
            // its array; anything else, such as a Map, is serialised. With a null body no content
            // type is set either.
            request.contentType(MediaType.APPLICATION_JSON)
                    .content(body instanceof String text ? text : objectMapper.writeValueAsString(body));
        }
        return objectMapper.readTree(call(request));
    }

    protected JsonNode get(String path) throws Exception {
        return objectMapper.readTree(call(MockMvcRequestBuilders.get(path)));
    }

    /** The data of a successful {@code Result}. */
    protected static JsonNode ok(JsonNode result) {
        // A failed Result fails the test with the whole answer in the message. path("data") gives
        // a missing node rather than null when data is absent.
        assertTrue(result.path("success").asBoolean(), () -> "expected success: " + result);
        return result.path("data");
    }

    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Checks up to 100 times, 200 ms apart (about 20 s), then checks once more so that a
        // timeout fails naming what was awaited.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(200);
        }
        assertTrue(condition.getAsBoolean(), "timed out waiting for " + what);
    }

    /** Waits until the node's start event has written the node onto the document (approve "审批", then finance "财务审批"). */
    protected void waitForNode(long paymentId, String nodeName) throws InterruptedException {
        waitFor(nodeName, () -> nodeName.equals(jdbcTemplate.queryForObject("SELECT approval_node FROM payment_info WHERE id = ?", String.class, paymentId)));
    }

    protected String status(long paymentId) {
        // queryForObject throws unless exactly one row matches, so an unknown id fails rather than
        // giving null.
        return jdbcTemplate.queryForObject("SELECT status FROM payment_info WHERE id = ?", String.class, paymentId);
    }

    /** A contract's closure item, written off by month: 1060.00 (202611) and 530.00 (202612), tax rate 6%. */
    protected void closedContract(String kac, String closure) throws Exception {
        // The placeholders are, in order: expense month, fiscal month, KAC code, closure code, the
        // closure code again as prefix of the item code, amount with tax and amount without tax.
        String month = """
                {"fiscalYear":"2026","expenseYearMonth":"%s","fiscalYearMonth":"%s","kacCode":"%s","kacName":"测试合同",
                 "closureCode":"%s","closureItemCode":"%s-1","soldToCode":"S10002","soldToName":"上海华联超市股份有限公司",
                 "expenseTypeCode":"E02","paymentMethodCode":"AR Deduction","paymentMethodName":"账扣","costCenterCode":"CC1110",
                 "hierarchyCode":"H1110","taxRate":0.06,"paymentTaxAmount":%s,"paymentWithoutTaxAmount":%s,"businessZoneBitmap":2}""";
        // Both months share closure item closure-1, so that one item totals 1590 with tax and 1500
        // without, the closure amounts savePayment sends.
        ok(post("/client/payment/savePaymentBusinessDetail", "[" + month.formatted("202611", "202611", kac, closure, closure, "1060", "1000")
                + "," + month.formatted("202612", "202612", kac, closure, closure, "530", "500") + "]"));
    }

    /** A contract write-off document applying {@code amount} (with tax) to the closure item; its id. */
    protected long savePayment(String kac, String closure, String amount, String companyCode) throws Exception {
        // the code's counter is in Redis: codes that documents of an earlier run (against a Redis that lost it) hold are passed over
        String paymentCode;
        do {
            paymentCode = ok(get("/payment-info/getPaymentCode")).asText();
        } while (jdbcTemplate.queryForObject("SELECT COUNT(*) FROM payment_info WHERE payment_code = ?", Long.class, paymentCode) > 0);
        // E.g. 1200 / 1.06 = 1132.0754... gives 1132.08.
        BigDecimal withoutTax = new BigDecimal(amount).divide(new BigDecimal("1.06"), 2, RoundingMode.HALF_UP);
        // The invoice's with-tax amount and the amount used this time both equal the applied
        // amount, so each document uses up its own invoice.
        String body = """
                {"businessType":"Contract","paymentMethod":"AR Deduction","paymentCode":"%s","kacCode":"%s","soldToCode":"S10002",
                 "soldToName":"上海华联超市股份有限公司","companyCode":"%s","companyName":"上海食代说食品有限公司","cspAccountCode":"S10002",
                 "cspAccountName":"上海华联超市股份有限公司","theme":"合同核销","businessZoneBitmap":2,
                 "contractDetailList":[{"kacCode":"%s","closureCode":"%s","closureItemCode":"%s-1","soldToCode":"S10002","fiscalYear":"2026",
                   "costCenterCode":"CC1110","closureWithTaxAmount":1590,"closureWithoutTaxAmount":1500,"paidWithTaxAmount":0,
                   "applyWithTaxAmount":%s,"applyWithoutTaxAmount":%s,"taxRate":0.06,"isLastWriteOff":"N","invoiceType":"GeneralInvoice",
                   "hierarchyCode":"H1110","detailIndex":1,"businessZoneBitmap":2}],
                 "invoiceList":[{"invoiceType":"GeneralInvoice","invoiceNum":"N%s","invoiceCode":"031001","invoiceDate":"2026-11-20",
                   "withoutTaxAmount":%s,"withTaxAmount":%s,"taxRateCode":0.06,"withTaxAmountThisTime":%s,"invoiceSerialNo":"FID-%s","detailIndex":1}]}"""
                .formatted(paymentCode, kac, companyCode, kac, closure, closure, amount, withoutTax, closure, withoutTax,
                        amount, amount, closure);
        // Save answers with the bare id, read by asLong; a Result object in its place would read
        // as 0.
        return objectMapper.readTree(call(MockMvcRequestBuilders.post("/payment-info/save").contentType(MediaType.APPLICATION_JSON).content(body))).asLong();
    }

    /** A submitted (Pending) write-off of 1200.00 against a fresh closure item; its id. */
    protected long submittedPayment(String u) throws Exception {
        closedContract("K" + u, "C" + u);
        long id = savePayment("K" + u, "C" + u, "1200", "1000");
        // Submit answers a bare true; any other answer fails the set-up here.
        assertTrue(Boolean.parseBoolean(call(MockMvcRequestBuilders.post("/payment-info/submit/" + id))));
        return id;
    }
}

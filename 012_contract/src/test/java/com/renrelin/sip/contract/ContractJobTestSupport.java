/*
 * Supplies the common base for the contract job tests. It runs the full application through
 * MockMvc with gateway headers, uses JdbcTemplate to seed and check rows, and puts Mockito beans
 * in place of the activity and payment clients. Before each test it deletes every row tied to
 * contracts named CJT…, child tables first, and then stubs the accrual financial period.
 * Subclasses save contracts from the CONTRACT template and mark them approved in SQL. They also
 * insert sell-in rows, send workflow decisions and poll the database, because the workflow results
 * arrive asynchronously.
 */
package com.renrelin.sip.contract;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.feign.api.ActivityClientApi;
import com.renrelin.sip.tpm.activity.feign.client.ActivityClient;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialPeriodSettingVO;
import com.renrelin.sip.tpm.payment.feign.api.PaymentClientApi;
import com.renrelin.sip.tpm.payment.feign.client.PaymentClient;
import com.renrelin.stubs.server.StandInServer;

import jakarta.annotation.Resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.ExtendWith;
import org.mockito.Mockito;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.bean.override.mockito.MockitoBean;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * 合同作业测试的公共部分：合同服务（含结案）的整套配置，经网关请求头（用户 1、业务单元 1、功能码）调用接口，MariaDB、Redis、RabbitMQ
 * 与替身服务器。活动、核销是另外的程序，以 mock 代替（当前财务月 202611）。测试合同名称以 CJT 开头，销量的订单号为 CJT，每个测试前清除。
 */
@SpringBootTest(classes = ContractApplication.class, properties = {
        "workflow.queue.instance=contract.queue.instance",
        "workflow.queue.node=contract.queue.node",
        "workflow.queue.task=contract.queue.task"})
@AutoConfigureMockMvc
@ExtendWith(StandInServer.class)
abstract class ContractJobTestSupport {

    /** 测试合同：名称、类型、售达方、费用、固定金额/点数、金额或点数、条款的其他字段；2026 全年，按月返，袋装面。 */
    static final String CONTRACT = """
            {"operationType":"insert","contractInfo":{"kacName":"CJT%s","kacType":"%s","customerGroupCode":"AG001","customerGroupName":"华联集团",
             "startDate":"2026-01-01","endDate":"2026-12-31","materialType":"material_series","businessZoneIdList":[1],"rebateTermsAttribute":"FIXED"},
             "contractTerms":[{"kacType":"%2$s","soldToList":[{"code":"%s","type":"customer"}],"expenseTypeCode":"%s","expenseTypeName":"返利",
             "salesWotax":"Y","onOffInvoice":"Off Invoice","calcType":"%s","directSupply":%s,"directCalcSalesBasis":"sellin",
             "deductionFrequency":"byMonth","calculationCondition":"unconditional","paymentMethod":["AR Deduction"],"taxRate":0.13,
             "effectiveStartTime":"2026-01-01","effectiveEndTime":"2026-12-31","amountAllocation":"share",%s
             "calcRebateRange":[{"code":"B01C0101","name":"袋装面","materialRangeType":"3"}],
             "salesTargetRange":[{"code":"B01C0101","name":"袋装面","materialRangeType":"3"}]}]}""";

    @Resource
    protected MockMvc mockMvc;
    @Resource
    protected JdbcTemplate jdbc;
    @Resource
    protected ObjectMapper objectMapper;
    // These four clients are Mockito mocks, so calls a test does not stub return Mockito defaults.
    // Only getFinancialPeriodInfo is stubbed here.
    @MockitoBean
    protected ActivityClientApi activityClientApi;
    @MockitoBean
    protected PaymentClientApi paymentClientApi;
    @MockitoBean
    protected PaymentClient paymentClient;
    @MockitoBean
    protected ActivityClient activityClient;

    @BeforeEach
    void cleanAndPeriod() {
        // Every child-table delete below finds its rows through these subqueries on contract_info.
        // So contract_info must be emptied last: deleting it first would leave the subqueries with
        // no ids or codes, and the child rows would remain.
        String ids = "SELECT id FROM contract_info WHERE kac_name LIKE 'CJT%'";
        String codes = "SELECT kac_code FROM contract_info WHERE kac_name LIKE 'CJT%'";
        // Lumpsum ids come from the contract codes. Their terms and monthly extends are deleted
        // before contract_lumpsum_info, because these subqueries need the info rows to still
        // exist.
        String lumpsum = "SELECT id FROM contract_lumpsum_info WHERE business_code IN (" + codes + ")";
        for (String table : new String[]{"contract_accrual", "contract_accrual_detail", "contract_guideline_accrual"}) {
            jdbc.update("DELETE FROM " + table + " WHERE kac_code IN (" + codes + ")");
        }
        // A row is removed if it has this fixed id or a CJT contract code. The same applies to the
        // next statement.
        jdbc.update("DELETE FROM contract_calculation_gap WHERE id = 88504 OR business_code IN (" + codes + ")");
        jdbc.update("DELETE FROM rebate_manual_confirm WHERE id = 88505 OR rebate_code IN (" + codes + ")");
        jdbc.update("DELETE FROM contract_lumpsum_terms_extend WHERE lumpsum_id IN (" + lumpsum + ")");
        jdbc.update("DELETE FROM contract_lumpsum_terms WHERE lumpsum_id IN (" + lumpsum + ")");
        jdbc.update("DELETE FROM contract_lumpsum_info WHERE business_code IN (" + codes + ")");
        for (String table : new String[]{"contract_terms", "contract_sales_target", "contract_category"}) {
            jdbc.update("DELETE FROM " + table + " WHERE contract_id IN (" + ids + ")");
        }
        jdbc.update("DELETE FROM contract_info WHERE kac_name LIKE 'CJT%'");
        // Every row that sellIn inserts carries the order number CJT, so this single delete clears
        // them all.
        jdbc.update("DELETE FROM exec_result_sell_in WHERE sales_order_number = 'CJT'");
        // Each test then sees the same current accrual period. The subclasses' accrual assertions
        // query financial_month by that value.
        ActivityFinancialPeriodSettingVO period = new ActivityFinancialPeriodSettingVO();
        period.setAccrualFinancialPeriod(202611);
        Mockito.when(activityClient.getFinancialPeriodInfo()).thenReturn(Result.ofSuccess(period));
    }

    // Every request helper passes through here, so each call carries the same user and
    // business-unit headers.
    protected MockHttpServletRequestBuilder user(MockHttpServletRequestBuilder request) {
        return request.header("req.userId", "1").header("req.userName", "test").header("req.businessZoneId", "1").header("funcCode", "301");
    }

    // The HTTP status is never checked. An error response is returned as its body text, which lets
    // tests assert on the error message. The body is decoded as UTF-8 so that Chinese messages
    // compare correctly.
    protected String call(MockHttpServletRequestBuilder request) throws Exception {
        return mockMvc.perform(user(request)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    private MockHttpServletRequestBuilder json(String path, String json) {
        // A null body is sent as {}. Callers use this for endpoints whose input is in the path or
        // query string.
        return MockMvcRequestBuilders.post(path).contentType(MediaType.APPLICATION_JSON).content(json == null ? "{}" : json);
    }

    protected JsonNode post(String path, String json) throws Exception {
        return objectMapper.readTree(call(json(path, json)));
    }

    protected JsonNode get(String path) throws Exception {
        return objectMapper.readTree(call(MockMvcRequestBuilders.get(path)));
    }

    /** The data of a successful {@code Result}. */
    protected static JsonNode ok(JsonNode result) {
        // The whole response is the assertion description, so a failure shows it. A missing
        // success field reads as false and fails.
        assertThat(result.path("success").asBoolean()).as("%s", result).isTrue();
        return result.path("data");
    }

    /** A file download (POST with a JSON body) read as a workbook. */
    protected Workbook download(String path, String json) throws Exception {
        // WorkbookFactory detects the file format from the bytes. An error response that is not a
        // workbook fails here during parsing.
        return WorkbookFactory.create(new ByteArrayInputStream(mockMvc.perform(user(json(path, json))).andReturn().getResponse().getContentAsByteArray()));
    }

    protected String upload(String path, byte[] xlsx, String... params) throws Exception {
        // The part is named "file" with no content type. Any extra form fields come from params.
        var request = MockMvcRequestBuilders.multipart(path).file(new MockMultipartFile("file", "import.xlsx", null, xlsx));
        // Params are read as name/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return call(request);
    }

    /** A one-sheet workbook: its rows, the first being the header. */
    protected static byte[] xlsx(String sheet, String[]... rows) throws Exception {
        try (XSSFWorkbook book = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            XSSFSheet s = book.createSheet(sheet);
            for (int r = 0; r < rows.length; r++) {
                // Column 0 creates the row and later columns fetch it. An empty row array creates
                // no row at all. Every value is written as a string cell, numbers included.
                for (int c = 0; c < rows[r].length; c++) {
                    (c == 0 ? s.createRow(r) : s.getRow(r)).createCell(c).setCellValue(rows[r][c]);
                }
            }
            book.write(out);
            return out.toByteArray();
        }
    }

    /** Saves a contract (see {@link #CONTRACT}); its contractInfo. */
    protected JsonNode contract(String name, String kacType, String soldTo, String expense, String calcType, String amount, String extra) throws Exception {
        return contractOfYear(2026, name, kacType, soldTo, expense, calcType, amount, extra);
    }

    /** The test contract over another whole year. */
    protected JsonNode contractOfYear(int year, String name, String kacType, String soldTo, String expense, String calcType, String amount, String extra)
            throws Exception {
        // Replacing "2026-" rewrites all six dates to the given year before formatting. The
        // ordinary %s slots take the arguments in order, and %2$s repeats kacType inside the term.
        // The sixth argument lands unquoted after directSupply, so it must be a JSON literal. The
        // seventh is spliced raw ahead of calcRebateRange, so it must be empty or end with a
        // comma.
        JsonNode saved = post("/contract/save", CONTRACT.replace("2026-", year + "-").formatted(name, kacType, soldTo, expense, calcType, amount, extra));
        // The save answer is not a Result wrapper. The presence of contractInfo is the only
        // success check.
        assertThat(saved.has("contractInfo")).as("%s", saved).isTrue();
        return saved.path("contractInfo");
    }

    /** A KA contract of 2% of sell-in (with tax) for S10002. */
    protected JsonNode kaContract(String name) throws Exception {
        return contract(name, "ka_contract", "S10002", "E211", "contract_percentage", "2", "");
    }

    /** The contract as its approval leaves it: submitted, approved and taking part in the accrual. */
    protected void approved(JsonNode contract) {
        // This sets the approved status and is_calculate directly in SQL, so tests that only need
        // an approved contract skip the workflow and its callback.
        jdbc.update("UPDATE contract_info SET status = 'Approved', is_calculate = 1, commit_by = 1, commit_user = 'test', commit_date = NOW()"
                + " WHERE id = ?", contract.path("id").asLong());
    }

    /** Sell-in of 袋装面 (M1001) for the sold-to in a month, with and without tax. */
    protected void sellIn(long id, String soldTo, int month, String withTax, String withoutTax) {
        // The financial month and the TPM month both take the given month. The NIV columns repeat
        // the GSV amounts. Material, series and quantity 100 are fixed.
        jdbc.update("INSERT INTO exec_result_sell_in (id, sales_order_number, financial_month, tpm_financial_month, sold_to_code, material_code,"
                        + " material_series_code, quantity, gsv_with_tax, gsv_without_tax, niv_with_tax, niv_without_tax, is_giveaway, tenant_id,"
                        + " business_zone_bitmap, deleted) VALUES (?, 'CJT', ?, ?, ?, 'M1001', 'B01C0101', 100, ?, ?, ?, ?, 'N', 1, 2, 0)",
                id, month, month, soldTo, withTax, withoutTax, withTax, withoutTax);
    }

    /** Approves or rejects the document's running task through /contract-wf/approvalIds. */
    protected JsonNode decide(String businessType, long id, String result, String remark) throws Exception {
        // The body is built by concatenation, so the remark must not contain quotes or
        // backslashes. A null remark leaves the approvalRemark field out.
        return post("/contract-wf/approvalIds", "{\"ids\":[" + id + "],\"businessType\":\"" + businessType + "\",\"approvalResult\":\"" + result + "\""
                + (remark == null ? "" : ",\"approvalRemark\":\"" + remark + "\"") + "}");
    }

    protected String status(String table, long id) {
        return jdbc.queryForObject("SELECT status FROM " + table + " WHERE id = ?", String.class, id);
    }

    /** Waits (up to 30 s) for the workflow callback to set the status. */
    protected void waitForStatus(String table, long id, String expected) throws InterruptedException {
        // The loop polls 150 times at 200 ms, giving 30 s, and stops as soon as the status
        // matches. The final assertion then reports the last status read.
        for (int i = 0; i < 150 && !expected.equals(status(table, id)); i++) {
            Thread.sleep(200);
        }
        assertThat(status(table, id)).as("status of %s %s", table, id).isEqualTo(expected);
    }

    /** Waits (up to 10 s) until the count query answers the expected number. */
    protected void waitForCount(int expected, String sql, Object... args) throws InterruptedException {
        // The loop polls 50 times at 200 ms, giving 10 s, and stops once the count matches.
        for (int i = 0; i < 50 && jdbc.queryForObject(sql, Integer.class, args) != expected; i++) {
            Thread.sleep(200);
        }
        assertThat(jdbc.queryForObject(sql, Integer.class, args)).as(sql).isEqualTo(expected);
    }
}

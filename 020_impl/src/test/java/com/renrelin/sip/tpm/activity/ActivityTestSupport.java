/*
 * Gives each activity test a running application plus one freshly inserted project, and helpers
 * that drive the activity controllers through MockMvc. project() stubs the mocked closure and
 * payment calls and writes four linked rows keyed off a random id. removeProjectAndActivities()
 * finds every activity under that project code and deletes its rows before the project's own rows.
 * Every request passes through perform, which adds user 1's headers, and call, which parses the
 * body; ok and refused then check the Result envelope's success flag. The usual flow is activity,
 * saveActivity, then submit or approve: submit needs the saved id, and approve waits for the
 * status to change.
 */
package com.renrelin.sip.tpm.activity;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.Mockito.when;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrelin.sip.closure.feign.ActivityClosureClient;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.feign.client.ActivityClient;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.guideline.feign.client.PromotionGuidelineClient;
import com.renrelin.sip.tpm.payment.feign.api.PaymentClientApi;
import com.renrelin.sip.tpm.payment.feign.client.PaymentClient;
import com.renrelin.stubs.server.StandInServer;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.bean.override.mockito.MockitoBean;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * The activity program (start class, MariaDB, Redis, RabbitMQ, the stand-in server) called through its controllers
 * with the gateway's headers for user 1. The other programs it calls (closure, payment, guideline, budget) are
 * Mockito beans. Each test gets an approved special-fund project (E112, 上海一区 H1110) written straight to the
 * tables; the project and the activities under it are removed after the test.
 */
@ExtendWith(StandInServer.class)
@SpringBootTest(classes = ActivityApplication.class)
@AutoConfigureMockMvc
abstract class ActivityTestSupport {

    @Autowired
    protected MockMvc mockMvc;
    @Autowired
    protected JdbcTemplate jdbc;
    /**
     * Replaced in the context by a Mockito mock. Its three closure look-ups are stubbed in
     * project() to answer empty successes; its other methods answer Mockito's defaults.
     */
    @MockitoBean
    protected ActivityClosureClient activityClosureClient;
    @MockitoBean
    protected PaymentClient paymentClient;
    @MockitoBean
    protected PaymentClientApi paymentClientApi;
    @MockitoBean
    protected PromotionGuidelineClient promotionGuidelineClient;
    @MockitoBean
    protected BudgetClient budgetClient;

    protected final ObjectMapper json = new ObjectMapper();
    /** The project of the test and the first month of next year, in which its activities run. */
    protected String projectCode;
    /**
     * Computed when the instance is built, which JUnit does for each test method by default, so
     * every test sees January 1 of the year after the run. The inserted split row and activity()
     * both take their month from it.
     */
    protected final LocalDate month = LocalDate.now().plusYears(1).withDayOfYear(1);
    /**
     * Random per test. The item, hierarchy and split rows take projectId + 1, + 2 and + 3, and the
     * cleanup deletes by it.
     */
    private long projectId;

    @BeforeEach
    void project() {
        // thenAnswer builds a new empty map on each call, so a caller that fills one result cannot
        // change what the next call sees.
        when(activityClosureClient.queryClosureRuleSettingByExpenseAndChannelCodes(anyList())).thenAnswer(i -> Result.ofSuccess(new HashMap<>()));
        when(activityClosureClient.getActivityClosureLog(any(), any())).thenAnswer(i -> Result.ofSuccess(new ArrayList<>()));
        when(activityClosureClient.getExpensePoolClosure(anyList())).thenAnswer(i -> Result.ofSuccess(new ArrayList<>()));
        when(paymentClientApi.closeActivity(anyList())).thenAnswer(i -> new ArrayList<>());
        // The bounds give a ten-digit id, the upper bound excluded, so projectCode is PJT followed
        // by ten digits and the three derived ids keep ten digits too.
        projectId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        projectCode = "PJT" + projectId;
        // The yyyymm key of January of the activity year, year * 100 + 1. activity() uses the same
        // formula for tsSplitByDate, so the split row and the activity name the same month.
        int ym = month.getYear() * 100 + 1;
        jdbc.update("INSERT INTO project_info (id, project_type, project_code, project_name, expense_type_code, project_theme, project_start_date,"
                + " project_end_date, status, is_enable, version, is_effective, is_calculate, is_special_fund, business_zone_bitmap, tenant_id, deleted)"
                + " VALUES (?, 'GENERAL', ?, '活动测试方案', 'E112', 'PT11', '2026-01-01', '2099-12-31', 'Approved', 'ENABLED', 1, 1, 1, 1, 2, 1, 0)", projectId, projectCode);
        // One item of 106000 with tax and 100000 without at rate 0.06 (100000 × 1.06), coded
        // projectCode-01, on budget owner BO11, series B01 and channel MT.
        jdbc.update("INSERT INTO project_item (id, project_id, expense_type_code, start_date, end_date, apply_end_date, amount_with_tax, tax_rate, amount_without_tax,"
                + " item_code, budget_owner_code, material_series_code, channel_code, budget_type_code, business_zone_bitmap, tenant_id, deleted)"
                + " VALUES (?, ?, 'E112', '2026-01-01', '2099-12-31', '2099-12-31', 106000, 0.06, 100000, ?, 'BO11', 'B01', 'MT', 'BT111', 2, 1, 0)",
                projectId + 1, projectId, projectCode + "-01");
        // Links item projectId + 1 to hierarchy H1110 at hierarchy level 4, with split row number
        // projectCode-01-01.
        jdbc.update("INSERT INTO project_item_hierarchy (id, project_id, item_id, split_row_num, level, hierarchy_level, hierarchy_code, hierarchy_name,"
                + " status, is_available, material_tag_type, business_zone_bitmap, tenant_id, deleted)"
                + " VALUES (?, ?, ?, ?, 1, 4, 'H1110', '上海一区', 'Approved', 1, 'all', 2, 1, 0)", projectId + 2, projectId, projectId + 1, projectCode + "-01-01");
        // The month split under that hierarchy row: 10600 with tax and 10000 without, in January
        // of the activity year. year_month is quoted with backticks because YEAR_MONTH is a
        // reserved word in MariaDB.
        jdbc.update("INSERT INTO project_item_hierarchy_split (id, project_id, item_id, item_hierarchy_id, `year_month`, fiscal_year, amount_with_tax,"
                + " tax_rate, amount_without_tax, business_zone_bitmap, tenant_id, deleted) VALUES (?, ?, ?, ?, ?, ?, 10600, 0.06, 10000, 2, 1, 0)",
                projectId + 3, projectId, projectId + 1, projectId + 2, ym, month.getYear());
    }

    @AfterEach
    void removeProjectAndActivities() {
        // Read before anything is deleted, because the activity ids and the activity codes are
        // both needed to reach the child tables.
        List<Map<String, Object>> activities = jdbc.queryForList("SELECT id, activity_code FROM activity_info WHERE project_code = ?", projectCode);
        for (Map<String, Object> a : activities) {
            // Child tables keyed by activity_id. The table name is joined into the SQL text; only
            // the id is bound.
            for (String table : List.of("activity_item", "activity_split_ts", "activity_warn_info", "activity_item_extend", "activity_item_series_split",
                    "activity_budget_info", "activity_item_sales_promotion_store")) {
                jdbc.update("DELETE FROM " + table + " WHERE activity_id = ?", a.get("id"));
            }
            // This table names its link to the activity activity_info_id instead of activity_id.
            jdbc.update("DELETE FROM activity_item_store WHERE activity_info_id = ?", a.get("id"));
            // These tables refer to the activity by its code, not its id.
            for (String table : List.of("activity_info_extend", "activity_close_log", "activity_budget_occupy_ts", "activity_adjust_log",
                    "activity_financial_accrual")) {
                jdbc.update("DELETE FROM " + table + " WHERE activity_code = ?", a.get("activity_code"));
            }
        }
        jdbc.update("DELETE FROM activity_info WHERE project_code = ?", projectCode);
        // Deleted from the split up to the item, the reverse of the insert order in project().
        for (String table : List.of("project_item_hierarchy_split", "project_item_hierarchy", "project_item")) {
            jdbc.update("DELETE FROM " + table + " WHERE project_id = ?", projectId);
        }
        jdbc.update("DELETE FROM project_info WHERE id = ?", projectId);
    }

    /**
     * A general activity of the test's project over the first month of next year: one rule of expense E112 for
     * 上海华联 (S10002, 华联集团), brand 食代说, 1060 with tax (1000 without), split into that one month.
     */
    protected String activity(String name) {
        String start = month.toString();
        String end = month.withDayOfMonth(31).toString();
        String ym = String.valueOf(month.getYear() * 100 + 1);
        // Eleven placeholders, filled in order: the name, the project code, start and end four
        // times (activity and expense dates on both info and item), then the month key. The 1060
        // with tax is 1000 at rate 0.06, a tenth of the split row's 10600.
        return """
                {"isTemporary":false,"paramsType":"new_activity",
                 "activityInfo":{"activityName":"%s","projectCode":"%s","projectName":"活动测试方案","projectThemeCode":"PT11","businessZoneId":1,
                   "activityStartDate":"%s","activityEndDate":"%s","expenseStartDate":"%s","expenseEndDate":"%s"},
                 "activityItemList":[{"index":1,"activityTemplateCode":"general","expenseTypeCode":"E112","expenseTypeName":"端架陈列费",
                   "activityMechanism":"M01","activityMechanismName":"买赠","costCenterCode":"CC1110","costCenterName":"上海一区销售成本中心",
                   "channelCode":"MT02","channelName":"超市","calculationType":"FIXED","paymentMethod":["AR Deduction"],
                   "activityStartDate":"%s","activityEndDate":"%s","expenseStartDate":"%s","expenseEndDate":"%s","hierarchyCode":"H1110",
                   "soldToCode":"S10002","soldToName":"上海华联超市股份有限公司","accountGroupCode":"AG001","accountGroupName":"华联集团",
                   "materialTagType":"1","materialSeriesRange":["B01"],"materialSeriesRangeList":[{"code":"B01","name":"食代说"}],
                   "tsSplitByDate":[{"yearMonth":"%s","tsWithTax":1060,"tsWithoutTax":1000}],
                   "amountWithTax":1060,"taxRate":0.06,"amountWithoutTax":1000,"ratio":10,"salesForecast":10000}]}"""
                .formatted(name, projectCode, start, end, start, end, start, end, start, end, ym);
    }

    /**
     * ok fails the test unless success is true. The new id is read from data.id, and is 0 if the
     * answer carries no id.
     */
    protected long saveActivity(String body) throws Exception {
        return ok(call(MockMvcRequestBuilders.post("/activity/save").header("activityType", "ACTIVITY")
                .contentType(MediaType.APPLICATION_JSON).content(body))).path("id").asLong();
    }

    /**
     * The column name goes into the SQL text, so only real columns of activity_info may be passed.
     * The value comes back as a string whatever its type.
     */
    protected String column(long id, String column) {
        return jdbc.queryForObject("SELECT " + column + " FROM activity_info WHERE id = ?", String.class, id);
    }

    protected long submit(long id) throws Exception {
        assertThat(ok(call(MockMvcRequestBuilders.post("/activity/apply").param("id", String.valueOf(id)))).asBoolean()).isTrue();
        assertThat(column(id, "status")).isEqualTo("Pending");
        return task(id);
    }

    /** The open approval task of the activity, from the approval page. */
    protected long task(long id) throws Exception {
        // Scans only the first 100 rows of the approval page as seen by user 1, matching the
        // activity id to read its flowTaskId.
        for (JsonNode row : ok(postJson("/activity/approvalPage", "{\"current\":0,\"pageSize\":100}")).path("datas")) {
            if (row.path("id").asLong() == id) {
                return row.path("flowTaskId").asLong();
            }
        }
        throw new AssertionError("no open task for activity " + id);
    }

    protected void approve(long id) throws Exception {
        long task = submit(id);
        ok(call(MockMvcRequestBuilders.post("/activity/pass").param("taskIds", String.valueOf(task)).param("remark", "同意")));
        // Polled rather than read once, since the status need not be Approved yet when pass
        // returns.
        waitFor("activity approved", () -> "Approved".equals(column(id, "status")));
    }

    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 100 checks 200 ms apart, about 20 seconds, stopping as soon as the condition
        // holds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(200);
        }
        // One more check after the loop decides the assertion, so a condition that becomes true
        // during the last wait still passes.
        assertThat(condition.getAsBoolean()).as("timed out waiting for " + what).isTrue();
    }

    protected MockHttpServletResponse perform(MockHttpServletRequestBuilder request) throws Exception {
        return mockMvc.perform(user(request)).andReturn().getResponse();
    }

    protected static MockHttpServletRequestBuilder user(MockHttpServletRequestBuilder request) {
        // The gateway's identity headers: user 1, named test, business zone 1.
        return request.header("req.userId", "1").header("req.userName", "test").header("req.businessZoneId", "1");
    }

    protected JsonNode call(MockHttpServletRequestBuilder request) throws Exception {
        // UTF-8 is used when the response names no charset, so the Chinese messages come out
        // readable.
        return json.readTree(perform(request).getContentAsString(StandardCharsets.UTF_8));
    }

    protected JsonNode postJson(String path, String body) throws Exception {
        return call(MockMvcRequestBuilders.post(path).contentType(MediaType.APPLICATION_JSON).content(body));
    }

    protected JsonNode post(String path, String... params) throws Exception {
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.post(path);
        // The arguments are name-value pairs, and a last name without a value is skipped:
        // ("a","1","b") sends only a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return call(request);
    }

    /** A request of the method and path that the Feign client ActivityClient (019), through which other programs call this one, declares for the method. */
    protected static MockHttpServletRequestBuilder declared(String method, Object... uriVariables) {
        // findMergedAnnotation also resolves @PostMapping and @GetMapping to RequestMapping. The
        // first method of that name returned by getMethods is used, and orElseThrow fails if
        // ActivityClient has none.
        RequestMapping mapping = Arrays.stream(ActivityClient.class.getMethods()).filter(m -> m.getName().equals(method)).findFirst()
                .map(m -> AnnotatedElementUtils.findMergedAnnotation(m, RequestMapping.class)).orElseThrow();
        // Only the first declared HTTP method and the first path are taken, and uriVariables fill
        // the path's placeholders. The user headers are added later, when perform runs the
        // request.
        return MockMvcRequestBuilders.request(HttpMethod.valueOf(mapping.method()[0].name()), mapping.path()[0], uriVariables);
    }

    protected JsonNode get(String path) throws Exception {
        return call(MockMvcRequestBuilders.get(path));
    }

    protected static JsonNode ok(JsonNode result) {
        // The whole result goes into the failure message. data is returned as a node, which is a
        // missing node when absent.
        assertThat(result.path("success").asBoolean()).as("expected success: %s", result).isTrue();
        return result.path("data");
    }

    protected static String refused(JsonNode result) {
        assertThat(result.path("success").asBoolean()).as("expected a refusal: %s", result).isFalse();
        return result.path("msg").asText();
    }
}

package com.renrelin.sip.budget;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.tpm.budget.domain.dimension.handler.DimensionHandlerStrategy;
import com.renrelin.stubs.server.StandInServer;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * The budget program's jobs through its own wiring (controllers, services, mapper XML) against MariaDB, Redis,
 * RabbitMQ and the stand-in server. Data of year 2091 (ids 9100xx-9300xx) is made and removed by each test.
 */
@ExtendWith(StandInServer.class)
@SpringBootTest(classes = BudgetApplication.class)
@AutoConfigureMockMvc
class BudgetJobsTest {

    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private DimensionHandlerStrategy dimensionHandlerStrategy;

    private final ObjectMapper json = new ObjectMapper();

    @BeforeEach
    void data() {
        clean();
        // one control dimension (华东大区/陈列预算/2091年3月) over two allocation dimensions (上海省区 1000, 江苏省区 500)
        jdbc.update("INSERT INTO budget_dimensions_control (id, budget_year, time, budget_template_code, bo_code, hierarchy_code, budget_type_code, business_zone_bitmap)"
                + " VALUES (920901, '2091', '209103', 'TPL_NATION', 'BO00', 'H1000', 'BT11', 2)");
        jdbc.update("INSERT INTO budget_dimensions_allocation (id, budget_year, time, budget_template_code, bo_code, hierarchy_code, hierarchy_name, channel_code,"
                + " series_code, budget_type_code, budget_type_name, expense_type_code, business_zone_bitmap) VALUES"
                + " (910901, '2091', '209103', 'TPL_NATION', 'BO00', 'H1100', '上海省区', 'CH01', 'MS01', 'BT11', '陈列预算', 'ET01', 2),"
                + " (910902, '2091', '209103', 'TPL_NATION', 'BO00', 'H1200', '江苏省区', 'CH01', 'MS01', 'BT11', '陈列预算', 'ET02', 2)");
        jdbc.update("INSERT INTO budget_available_ts (id, allocation_dimension_id, control_dimension_id, allocation_time, available_ts, import_ts, first_import_ts,"
                + " freeze, business_zone_bitmap) VALUES (930901, 910901, 920901, '209103', 1000, 1000, 1000, 0, 2), (930902, 910902, 920901, '209103', 500, 500, 500, 0, 2)");
    }

    @AfterEach
    void clean() {
        jdbc.update("DELETE FROM budget_available_ts WHERE id IN (930901, 930902)");
        jdbc.update("DELETE FROM budget_dimensions_allocation WHERE id IN (910901, 910902)");
        jdbc.update("DELETE FROM budget_dimensions_control WHERE id = 920901");
        jdbc.update("DELETE FROM budget_occupy_ts WHERE activity_code LIKE 'T2091%' OR project_code LIKE 'T2091%'");
        jdbc.update("DELETE FROM budget_setting_dimensions WHERE setting_year = '2091'");
        jdbc.update("DELETE FROM budget_approval_log WHERE business_key IN (SELECT id FROM budget_all_business WHERE third_party_business_code LIKE 'T2091%')");
        jdbc.update("DELETE FROM budget_modified_ts WHERE dimension_id IN (910901, 910902)");
        jdbc.update("DELETE FROM budget_all_business WHERE third_party_business_code LIKE 'T2091%'");
    }

    /** The request as the gateway sends it (user headers), with the business unit and function in the request context. */
    private JsonNode call(MockHttpServletRequestBuilder request, String body) throws Exception {
        ServiceContext.getContext().set("readBusinessZoneIds", "1");
        ServiceContext.getContext().set("funcCode", "305");
        request.header("req.userId", "1").header("req.userName", "test").header("req.businessZoneId", "1");
        if (body != null) {
            request.contentType(MediaType.APPLICATION_JSON).content(body);
        }
        String text = mockMvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        JsonNode node = json.readTree(text);
        return node.has("success") && node.has("data") ? node : json.createObjectNode().put("success", true).set("data", node);
    }

    private static final String SETTINGS = "{\"settingYear\":\"2091\",\"versionType\":\"LE\",\"budgetTemplate\":\"TPL_NATION\",\"budgetOwnerCode\":\"all\",\"lineList\":["
            + "{\"sortId\":1,\"dimensionCode\":\"time\",\"dimensionName\":\"时间维度\",\"isAllocationDimension\":%s,\"isRequired\":true,\"allocationLevel\":\"3\",\"isControlDimension\":true,\"controlLevel\":\"3\"},"
            + "{\"sortId\":2,\"dimensionCode\":\"hierarchy\",\"dimensionName\":\"销售组织\",\"isAllocationDimension\":true,\"isRequired\":true,\"allocationLevel\":\"3\",\"isControlDimension\":true,\"controlLevel\":\"2\"},"
            + "{\"sortId\":3,\"dimensionCode\":\"budgetType\",\"dimensionName\":\"预算科目\",\"isAllocationDimension\":true,\"isRequired\":true,\"allocationLevel\":\"2\",\"isControlDimension\":true,\"controlLevel\":\"2\"}]}";

    @Test
    void settingsSaveAndList() throws Exception {
        // a harmless mistake the code checks: the time dimension must be allocated
        JsonNode wrong = call(post("/setting/budgetSettingDimensionsSave"), String.format(SETTINGS, "false"));
        assertThat(wrong.get("success").asBoolean()).isFalse();
        assertThat(wrong.get("msg").asText()).contains("时间维度必须分配");

        assertThat(call(post("/setting/budgetSettingDimensionsSave"), String.format(SETTINGS, "true")).get("data").asBoolean()).isTrue();
        JsonNode list = call(post("/setting/budgetSettingDimensionsList"), "{\"settingYear\":\"2091\",\"versionType\":\"LE\",\"budgetTemplate\":\"TPL_NATION\"}").get("data");
        assertThat(list.get("lineList")).hasSize(3);
        assertThat(list.get("lineList").get(1).get("controlLevelName").asText()).isEqualTo("大区");
        // the latest configured year not after the asked one is used
        JsonNode dims = call(get("/budgetImport/dimensionData").param("year", "2092").param("budgetTemplate", "TPL_NATION").param("versionType", "LE"), null).get("data");
        assertThat(dims.toString()).isEqualTo("[\"time\",\"hierarchy\",\"budgetType\"]");
    }

    @Test
    void occupationAgainstTheAvailableBalance() throws Exception {
        String occupy = "[{\"activityCode\":\"T2091A1\",\"projectCode\":\"T2091P1\",\"status\":\"Pending\",\"budgetYear\":\"2091\",\"showMessage\":%s,\"detailedList\":[{\"controlDimensionId\":920901,"
                + "\"allocationDimensionId\":910901,\"allocationTime\":\"209103\",\"tsWithTax\":%s,\"tsWithoutTax\":%s,\"activityItemCode\":\"T2091A1-1\",\"projectBudgetIndex\":1}]}]";
        JsonNode verify = call(post("/budget/occupy/getAvailableTs"), String.format(occupy, "null", "1200", "1100")).get("data").get(0);
        assertThat(verify.get("isUsable").asBoolean()).isFalse();
        assertThat(new BigDecimal(verify.get("availableTs").asText())).isEqualByComparingTo("1500");

        assertThat(call(post("/budget/occupy/save"), String.format(occupy, "null", "1200", "1100")).get("data").asBoolean()).isTrue();
        // a second activity that asks for more than the rest of the control dimension is over the balance
        String other = String.format(occupy, "null", "400", "380").replace("T2091A1", "T2091A2");
        JsonNode over = call(post("/budget/occupy/getAvailableTs"), other).get("data").get(0);
        assertThat(over.get("isUsable").asBoolean()).isTrue();
        assertThat(new BigDecimal(over.get("availableTs").asText())).isEqualByComparingTo("300");
        // re-checking the saved activity does not count its own earlier occupation
        assertThat(call(post("/budget/occupy/getAvailableTs"), String.format(occupy, "null", "1200", "1100")).get("data").get(0).get("isUsable").asBoolean()).isFalse();

        assertThat(call(post("/special/useActivityList").param("projectCode", "T2091P1"), null).get("data").get(0).get("rowNum").asText()).isEqualTo("1");
        assertThat(call(get("/client/budgetUsage/year"), null).get("data").toString()).contains("2091");
        JsonNode keys = call(post("/client/budget/getControlKeyByDimension"), "[{\"year\":2091,\"time\":\"209103\",\"hierarchyCode\":\"H1100\",\"budgetTypeCode\":\"BT11\"}]").get("data");
        assertThat(keys.toString()).isEqualTo("[\"920901\"]");
        JsonNode usage = call(post("/client/batch/budgetUsage"), "{\"inActivityCodeList\":[\"T2091A1\"]}").get("data").get(0);
        assertThat(new BigDecimal(usage.get("currentApply").asText())).isEqualByComparingTo("1200");
        // within 1500 nothing is over budget; after a further 400 the control dimension is
        assertThat(call(post("/client/budget/selectActivityByOverBudget"), "[\"920901\"]").get("data")).isEmpty();
        call(post("/budget/occupy/save"), other);
        assertThat(call(post("/client/budget/selectActivityByOverBudget"), "[\"920901\"]").get("data").toString()).contains("T2091A1", "T2091A2");
    }

    @Test
    void expenseControlModificationWritesTheApprovalLogThroughTheEvent() throws Exception {
        String modified = "{\"businessNo\":\"T2091M1\",\"applyUserName\":\"张三\",\"remark\":\"调整\",\"detailList\":[{\"time\":\"209103\",\"boCode\":\"BO00\","
                + "\"channelCode\":\"CH01\",\"seriesCode\":\"MS01\",\"expenseTypeCode\":\"%s\",\"budgetTypeCode\":\"BT11\",\"modifiedTs\":-100}]}";
        // a dimension that does not exist is refused with its row number
        JsonNode wrong = call(post("/client/budget/budgetModified"), String.format(modified, "ET99"));
        assertThat(wrong.get("msg").asText()).contains("编制维度不存在TPM");

        JsonNode done = call(post("/client/budget/budgetModified"), String.format(modified, "ET01"));
        assertThat(done.get("data").get("businessCode").asText()).startsWith("BUDGET-M-");
        assertThat(jdbc.queryForObject("SELECT available_ts FROM budget_available_ts WHERE id = 930901", BigDecimal.class)).isEqualByComparingTo("900");
        // BudgetLogEvent goes through RabbitMQ to BudgetLogMqHandler, which writes the log
        String sql = "SELECT COUNT(1) FROM budget_approval_log l JOIN budget_all_business b ON b.id = l.business_key"
                + " WHERE b.third_party_business_code = 'T2091M1' AND l.approval_node = 'PRE_MODIFY_BUDGET'";
        for (int i = 0; i < 50 && jdbc.queryForObject(sql, Integer.class) == 0; i++) {
            Thread.sleep(200);
        }
        assertThat(jdbc.queryForObject(sql, Integer.class)).isEqualTo(1);
    }

    @Test
    void reportsAndRefund() throws Exception {
        JsonNode page = call(post("/budgetView/allocationPage"), "{\"budgetYear\":\"2091\",\"functionCode\":\"305\",\"current\":0,\"pageSize\":10}").get("data");
        assertThat(page.get("total").asInt()).isEqualTo(2);
        assertThat(page.get("datas").get(0).get("importTsList").get(0).get("ts").asText()).isNotEmpty();
        assertThat(call(get("/refund/year"), null).get("data").toString()).contains("2091");
        byte[] file = mockMvc.perform(post("/refund/export").header("req.userId", "1").header("req.businessZoneId", "1")
                        .contentType(MediaType.APPLICATION_JSON).content("{\"year\":\"2091\",\"hierarchyCode\":\"H1000\"}"))
                .andReturn().getResponse().getContentAsByteArray();
        // an xlsx (zip) file filled from templates/rollingForecast.xlsx
        assertThat(file.length).isGreaterThan(1000);
        assertThat(new String(file, 0, 2, StandardCharsets.ISO_8859_1)).isEqualTo("PK");
    }

    @Test
    void controlViews() throws Exception {
        JsonNode control = call(post("/budgetView/controlPage"), "{\"budgetYear\":\"2091\",\"functionCode\":\"305\",\"current\":0,\"pageSize\":10}").get("data");
        assertThat(control.get("total").asInt()).isEqualTo(1);
        assertThat(control.get("datas").get(0).get("controlIds").asText()).isEqualTo("920901");
        JsonNode available = call(post("/budgetImport/selectAvailableTsPageList"), "{\"budgetYear\":\"2091\",\"budgetTemplateCode\":\"TPL_NATION\","
                + "\"versionType\":\"LE\",\"funcCode\":\"305\",\"current\":0,\"pageSize\":10}").get("data");
        assertThat(available.get("total").asInt()).isEqualTo(2);
        JsonNode his = call(post("/budgetView/availableTsHisTotalAmount"), "{\"year\":\"2091\"}").get("data");
        assertThat(new BigDecimal(his.get("availableTs").asText())).isEqualByComparingTo("1500");
        JsonNode ytd = call(post("/client/budget/getYtdUsableBalance"), "{\"controlDimensionIds\":[920901]}").get("data").get(0);
        assertThat(new BigDecimal(ytd.get("ytdUsableTs").asText())).isEqualByComparingTo("1500");
    }

    @Test
    void pageListAndWorkHandover() throws Exception {
        JsonNode page = call(post("/budgetPageList/page"), "{\"current\":0,\"pageSize\":10,\"businessType\":\"BUDGET_MODIFIED\",\"budgetYear\":\"2091\"}").get("data");
        assertThat(page.get("total").asInt()).isZero();
        JsonNode handover = call(post("/client/budget/workHandover/queryList"), "{\"handoverId\":1,\"current\":0,\"pageSize\":10}");
        assertThat(handover.get("success").asBoolean()).isTrue();
    }

    @Test
    void dimensionHandlersByCode() {
        for (String code : new String[]{"accountGroup", "budgetOwner", "budgetTemplate", "budgetType", "channel", "soldTo", "expenseType", "hierarchy",
                "sku", "materialSeries", "newProduct", "projectTheme", "supplyType", "time"}) {
            assertThat(dimensionHandlerStrategy.getStrategy(code).getDimensionCode()).isEqualTo(code);
        }
        assertThat(dimensionHandlerStrategy.getStrategy("unknown")).isNull();
    }
}

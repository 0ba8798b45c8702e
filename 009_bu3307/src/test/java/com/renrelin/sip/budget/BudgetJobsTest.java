/*
 * Runs the whole budget application, together with a Feign client of its own API, against real
 * databases and messaging. Each job is checked through its HTTP routes, through services no route
 * calls, or through that client. Before each test, clean() empties everything of the test year and
 * the T2091 code prefix; then one control dimension is inserted over two allocation dimensions
 * holding 1000 and 500, and clean() runs again after the test. Requests go through call, ok and
 * download, which send the gateway's user headers and turn every answer into a success flag with
 * data. Services called directly read the user from ServiceContext, set by asGatewayUser.
 * Documents move through submit and decide, and balances are read back with available.
 */
package com.renrelin.sip.budget;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.mp.flow.api.task.FlowTaskApi;
import com.renrelin.mp.flow.api.task.dto.FlowTaskInfoListDto;
import com.renrelin.mp.flow.api.task.enums.FlowTaskStatus;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.vo.BudgetTypeVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.budget.application.BudgetAppendApiService;
import com.renrelin.sip.tpm.budget.application.BudgetApprovedApiService;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetAppendSaveDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetApprovalDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetControlListQueryDTO;
import com.renrelin.sip.tpm.budget.dto.query.BudgetApprovedQueryDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAllBusinessApprovalVO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlListVO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlTimeTsVO;
import com.renrelin.sip.tpm.budget.domain.dimension.handler.DimensionHandlerStrategy;
import com.renrelin.sip.tpm.budget.domain.importTs.service.BudgetImportAllocationService;
import com.renrelin.stubs.server.StandInServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.bean.override.mockito.MockitoSpyBean;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.doReturn;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * The budget program's jobs through its own wiring (controllers, services, mapper XML) against MariaDB, Redis,
 * RabbitMQ and the stand-in server. Data of year 2091 (ids 9100xx-9300xx) is made and removed by each test. The program
 * listens on its own port (8082), where the other programs' client of it (budget-update) reaches it.
 */
@ExtendWith(StandInServer.class)
@SpringBootTest(classes = {BudgetApplication.class, BudgetJobsTest.OtherProgramsClient.class}, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@AutoConfigureMockMvc
class BudgetJobsTest {

    /** The client through which activity and payment call the budget program. */
    @TestConfiguration
    @EnableFeignClients(clients = BudgetClient.class)
    static class OtherProgramsClient {
    }

    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private DimensionHandlerStrategy dimensionHandlerStrategy;
    @Autowired
    private BudgetApprovedApiService approved;
    // Used by decide to find a document's running workflow task.
    @Autowired
    private FlowTaskApi flowTaskApi;
    @Autowired
    private BudgetAppendApiService budgetAppendApiServiceImpl;
    // The Feign client sends real HTTP requests to the running program, so its calls pass through
    // the same web layer that another program's calls would.
    @Autowired
    private BudgetClient budgetClient;
    @Autowired
    private BudgetImportAllocationService budgetImportAllocationService;
    // A spy keeps the real client for every test but lets reportsAndRefund replace one answer;
    // Spring resets the spy after each test.
    @MockitoSpyBean
    private ExpenseRelatedClient expenseRelatedClient;

    // Parses responses and builds DTOs from the same single-quoted JSON the requests use.
    private final ObjectMapper json = new ObjectMapper();

    @BeforeEach
    void data() {
        // Cleaning first also removes rows an aborted run left behind, which would collide with
        // the fixed ids below.
        clean();
        // one control dimension (华东大区/陈列预算/2091年3月) over two allocation dimensions (上海省区 1000, 江苏省区 500)
        jdbc.update("INSERT INTO budget_dimensions_control (id, budget_year, time, budget_template_code, bo_code, hierarchy_code, budget_type_code, business_zone_bitmap)"
                + " VALUES (920901, '2091', '209103', 'TPL_NATION', 'BO00', 'H1000', 'BT11', 2)");
        // Both rows share the control row's year, time, template, owner and budget type, with
        // child hierarchies H1100 and H1200 of its H1000; they differ in expense type, ET01 and
        // ET02. A bitmap of 2 is 1 << 1, the bit of business zone 1 that the requests send.
        jdbc.update("INSERT INTO budget_dimensions_allocation (id, budget_year, time, budget_template_code, bo_code, hierarchy_code, hierarchy_name, channel_code,"
                + " series_code, budget_type_code, budget_type_name, expense_type_code, business_zone_bitmap) VALUES"
                + " (910901, '2091', '209103', 'TPL_NATION', 'BO00', 'H1100', '上海省区', 'CH01', 'MS01', 'BT11', '陈列预算', 'ET01', 2),"
                + " (910902, '2091', '209103', 'TPL_NATION', 'BO00', 'H1200', '江苏省区', 'CH01', 'MS01', 'BT11', '陈列预算', 'ET02', 2)");
        // Each balance points to its allocation dimension and to control 920901, so the control
        // dimension's total is 1000 + 500 = 1500, the figure many checks below start from.
        jdbc.update("INSERT INTO budget_available_ts (id, allocation_dimension_id, control_dimension_id, allocation_time, available_ts, import_ts, first_import_ts,"
                + " freeze, business_zone_bitmap) VALUES (930901, 910901, 920901, '209103', 1000, 1000, 1000, 0, 2), (930902, 910902, 920901, '209103', 500, 500, 500, 0, 2)");
    }

    @AfterEach
    void clean() {
        // Ids of every document of the test year or with a T2091 third-party code, used by the
        // child-table deletes.
        String docs = "(SELECT id FROM budget_all_business WHERE budget_year = '2091' OR third_party_business_code LIKE 'T2091%')";
        // Order matters: each delete finds its rows through a subquery on a table deleted later.
        // So balances go while their allocation dimensions still exist, document details while the
        // documents exist, and snapshots while their versions exist.
        for (String sql : new String[]{
                "DELETE FROM budget_available_ts WHERE allocation_dimension_id IN (SELECT id FROM budget_dimensions_allocation WHERE budget_year = '2091')",
                "DELETE FROM budget_occupy_ts WHERE activity_code LIKE 'T2091%' OR project_code LIKE 'T2091%'",
                "DELETE FROM budget_approval_log WHERE business_key IN " + docs,
                "DELETE FROM business_operation_log WHERE business_id IN " + docs,
                "DELETE FROM budget_modified_ts WHERE budget_modified_id IN " + docs,
                "DELETE FROM budget_transfer_ts WHERE budget_transfer_id IN " + docs,
                "DELETE FROM budget_append_ts WHERE budget_append_id IN " + docs,
                "DELETE FROM budget_all_business WHERE budget_year = '2091' OR third_party_business_code LIKE 'T2091%'",
                "DELETE FROM budget_snapshot_data WHERE version_code IN (SELECT version_code FROM budget_version WHERE year = '2091')",
                "DELETE FROM budget_version WHERE year = '2091'"}) {
            jdbc.update(sql);
        }
        // Dimension and import tables go after the balance delete above, whose subquery reads
        // budget_dimensions_allocation.
        for (String table : new String[]{"import_allocation_ts", "import_allocation_gs", "dimensions_allocation", "dimensions_control"}) {
            jdbc.update("DELETE FROM budget_" + table + " WHERE budget_year = '2091'");
        }
        for (String table : new String[]{"dimensions", "control_rules", "hierarchy", "template_type", "control_type"}) {
            jdbc.update("DELETE FROM budget_setting_" + table + " WHERE setting_year = '2091'");
        }
        // This hierarchy row is inserted under the current year, not the test year, so the year
        // filter above does not catch it and it is removed by id.
        jdbc.update("DELETE FROM budget_setting_hierarchy WHERE id = 940911");
    }

    /** The request as the gateway sends it (user headers), with the business unit and function in the request context. */
    private JsonNode call(MockHttpServletRequestBuilder request, String body) throws Exception {
        // The readable zone and function code are put in the context on the test thread before the
        // request.
        ServiceContext.getContext().set("readBusinessZoneIds", "1");
        ServiceContext.getContext().set("funcCode", "305");
        request.header("req.userId", "1").header("req.userName", "test").header("req.businessZoneId", "1");
        // Bodies are written with single quotes and turned into JSON here, so no body value may
        // itself contain an apostrophe.
        if (body != null) {
            request.contentType(MediaType.APPLICATION_JSON).content(body.replace('\'', '"'));
        }
        String text = mockMvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // Objects, arrays and a bare true are parsed as JSON; any other text, such as a plain
        // code, becomes a text node.
        JsonNode node = text.startsWith("{") || text.startsWith("[") || text.equals("true") ? json.readTree(text) : json.getNodeFactory().textNode(text);
        // An answer already shaped as {success, data} is kept as is. Anything else, such as a bare
        // array from a route that returns its result directly, is wrapped as successful data, so
        // ok works on both kinds.
        return node.has("success") && node.has("data") ? node : json.createObjectNode().put("success", true).set("data", node);
    }

    /** The data of an answer that must have succeeded. */
    private JsonNode ok(MockHttpServletRequestBuilder request, String body) throws Exception {
        JsonNode node = call(request, body);
        // The whole answer becomes the failure message, so a refused call shows its msg.
        assertThat(node.get("success").asBoolean()).as(node.toString()).isTrue();
        return node.get("data");
    }

    /** A file download (POST with a JSON body): it must be an xlsx (zip) file. */
    private byte[] download(String url, String body) throws Exception {
        // Unlike call, this also sends the function code as a header.
        ServiceContext.getContext().set("funcCode", "305");
        byte[] file = mockMvc.perform(post(url).header("req.userId", "1").header("req.userName", "test").header("req.businessZoneId", "1")
                .header("funcCode", "305").contentType(MediaType.APPLICATION_JSON).content(body.replace('\'', '"'))).andReturn().getResponse().getContentAsByteArray();
        // Every xlsx file is a zip, which starts with the two bytes "PK"; ISO-8859-1 maps each
        // byte to one character. On failure the body is shown as UTF-8 text, revealing an error
        // answer sent instead of a file.
        assertThat(new String(file, 0, 2, StandardCharsets.ISO_8859_1)).as(new String(file, StandardCharsets.UTF_8)).isEqualTo("PK");
        return file;
    }

    /** Four dimensions, each required and controlled (the time dimension allocated or not, by the argument). */
    private static final String SETTINGS = ("{'settingYear':'2091','versionType':'LE','budgetTemplate':'TPL_NATION','budgetOwnerCode':'all','lineList':["
            + "{'sortId':1,'dimensionCode':'time','dimensionName':'时间维度','isAllocationDimension':%s,'allocationLevel':'3','controlLevel':'3'},"
            + "{'sortId':2,'dimensionCode':'hierarchy','dimensionName':'销售组织','isAllocationDimension':true,'allocationLevel':'3','controlLevel':'2'},"
            + "{'sortId':3,'dimensionCode':'budgetType','dimensionName':'预算科目','isAllocationDimension':true,'allocationLevel':'2','controlLevel':'2'},"
            + "{'sortId':4,'dimensionCode':'budgetOwner','dimensionName':'预算归属','isAllocationDimension':true,'allocationLevel':'1','controlLevel':'1'}]}")
            .replace("'allocationLevel'", "'isRequired':true,'isGsDimension':false,'isControlDimension':true,'allocationLevel'");

    /** 华东大区 allocates down to its provinces; 上海省区 is a budget centre that does not. */
    private static final String HIERARCHY = "[{'hierarchyCode':'H1000','levelId':2,'needDownwardAllocation':true,'downwardAllocationLevel':3,'reserveRatio':100,"
            + "'children':[{'hierarchyCode':'H1100','levelId':3,'needDownwardAllocation':false,'reserveRatio':100}]}]";

    @Test
    void settingsSaveAndList() throws Exception {
        // a harmless mistake the code checks: the time dimension must be allocated
        JsonNode wrong = call(post("/setting/budgetSettingDimensionsSave"), String.format(SETTINGS, "false"));
        assertThat(wrong.get("msg").asText()).contains("时间维度必须分配");

        assertThat(ok(post("/setting/budgetSettingDimensionsSave"), String.format(SETTINGS, "true")).asBoolean()).isTrue();
        JsonNode list = ok(post("/setting/budgetSettingDimensionsList"), "{'settingYear':'2091','versionType':'LE','budgetTemplate':'TPL_NATION'}");
        // The four dimensions come back as saved; the second, hierarchy, has controlLevel 2, whose
        // name is 大区.
        assertThat(list.get("lineList")).hasSize(4);
        assertThat(list.get("lineList").get(1).get("controlLevelName").asText()).isEqualTo("大区");
        // the latest configured year not after the asked one is used
        JsonNode dims = ok(get("/budgetImport/dimensionData").param("year", "2092").param("budgetTemplate", "TPL_NATION").param("versionType", "LE"), null);
        // The codes come back in sortId order.
        assertThat(dims.toString()).isEqualTo("[\"time\",\"hierarchy\",\"budgetType\",\"budgetOwner\"]");
        assertThat(ok(get("/setting/budgetOwnerTree"), null).toString()).contains("BO00");

        // control rules: one changed, the page lists all seven with their dictionary names, the history shows the change
        rules();
        ok(post("/setting/budgetsettingcontrolrulessave"), "{'settingYear':'2091','paramCode':'CODE_1','paramName':'预算是否强管控','value':'weak'}");
        JsonNode rules = ok(post("/setting/budgetsettingcontrolrulespage"), "{'settingYear':'2091','current':0,'pageSize':10}").get("datas");
        // Seven, one per inserted rule.
        assertThat(rules).hasSize(7);
        assertThat(rules.get(0).get("valueName").asText()).isEqualTo("弱管控");
        assertThat(ok(post("/setting/budgetsettingcontrolhistory"), "{'settingYear':'2091','paramCode':'CODE_1','current':0,'pageSize':10}")
                .get("datas").get(0).get("valueNow").asText()).isEqualTo("weak");
        // Read from the year's rules inserted above.
        assertThat(ok(get("/setting/getAmountUnitSetting").param("year", "2091"), null).asText()).isEqualTo("元");
        // control types per expense type (a row without its control type is refused), and the import template type
        String controlType = "{'settingYear':'2091','budgetOwnerCode':'BO00','list':[{'expenseTypeCode':'E10'}]}";
        // The list row lacks controlType, so the save is refused; the next call supplies one.
        assertThat(call(post("/setting/budgetSettingControlTypeSave"), controlType).toString()).contains("控制类型不能为空");
        ok(post("/setting/budgetSettingControlTypeSave"), "{'settingYear':'2091','budgetOwnerCode':'BO00','list':[{'expenseTypeCode':'E10','controlType':'RATIO'}]}");
        assertThat(ok(get("/setting/budgetSettingControlTypeList").param("settingYear", "2091").param("budgetOwnerCode", "BO00"), null)
                .get(0).get("controlType").asText()).isEqualTo("RATIO");
        String templateType = "{'settingYear':'2091','versionType':'LE','budgetTemplate':'TPL_NATION','importTemplateType':'ratio'}";
        // The same body both saves the type and serves as the query that reads it back.
        ok(post("/setting/budgetSettingTemplateTypeSave"), templateType);
        assertThat(ok(post("/setting/budgetSettingTemplateTypeInfo"), templateType).get("importTemplateType").asText()).isEqualTo("ratio");
    }

    @Test
    void occupationAgainstTheAvailableBalance() throws Exception {
        // The two %s take tsWithTax and tsWithoutTax of one detail on allocation 910901 under
        // control 920901.
        String occupy = "[{'activityCode':'T2091A1','projectCode':'T2091P1','status':'Pending','budgetYear':'2091','detailedList':[{'controlDimensionId':920901,"
                + "'allocationDimensionId':910901,'allocationTime':'209103','tsWithTax':%s,'tsWithoutTax':%s,'activityItemCode':'T2091A1-1','projectBudgetIndex':1}]}]";
        // Asks for 1200 with tax on 910901, more than its own 1000 though within the control
        // total.
        JsonNode verify = ok(post("/budget/occupy/getAvailableTs"), String.format(occupy, "1200", "1100")).get(0);
        assertThat(verify.get("isUsable").asBoolean()).isFalse();
        // 1500 is the control total, 1000 + 500, with nothing occupied yet.
        assertThat(verify.get("availableTs").decimalValue()).isEqualByComparingTo("1500");

        assertThat(ok(post("/budget/occupy/save"), String.format(occupy, "1200", "1100")).asBoolean()).isTrue();
        // a second activity that asks for more than the rest of the control dimension is over the balance
        String other = String.format(occupy, "400", "380").replace("T2091A1", "T2091A2");
        // After 1200 is saved for T2091A1, the control dimension has 1500 - 1200 = 300 left, less
        // than the 400 that T2091A2 asks for.
        JsonNode over = ok(post("/budget/occupy/getAvailableTs"), other).get(0);
        assertThat(over.get("isUsable").asBoolean()).isTrue();
        assertThat(over.get("availableTs").decimalValue()).isEqualByComparingTo("300");
        // re-checking the saved activity does not count its own earlier occupation
        assertThat(ok(post("/budget/occupy/getAvailableTs"), String.format(occupy, "1200", "1100")).get(0).get("isUsable").asBoolean()).isFalse();

        assertThat(ok(post("/special/useActivityList").param("projectCode", "T2091P1"), null).get(0).get("rowNum").asText()).isEqualTo("1");
        assertThat(ok(get("/client/budgetUsage/year"), null).toString()).contains("2091");
        // Asked for by the child hierarchy H1100, the key found is control 920901, whose hierarchy
        // is the parent H1000.
        JsonNode keys = ok(post("/client/budget/getControlKeyByDimension"), "[{'year':2091,'time':'209103','hierarchyCode':'H1100','budgetTypeCode':'BT11'}]");
        assertThat(keys.toString()).isEqualTo("[\"920901\"]");
        JsonNode usage = ok(post("/client/batch/budgetUsage"), "{'inActivityCodeList':['T2091A1']}").get(0);
        // 1200 is the tsWithTax saved for T2091A1.
        assertThat(usage.get("currentApply").decimalValue()).isEqualByComparingTo("1200");
        // within 1500 nothing is over budget; after a further 400 the control dimension is
        assertThat(ok(post("/client/budget/selectActivityByOverBudget"), "['920901']")).isEmpty();
        // Uses call rather than ok, yet the next check shows T2091A2 saved: 1200 + 400 = 1600 now
        // exceeds 1500.
        call(post("/budget/occupy/save"), other);
        assertThat(ok(post("/client/budget/selectActivityByOverBudget"), "['920901']").toString()).contains("T2091A1", "T2091A2");

        // a payment gives back part of what the activity occupied
        ok(post("/budget/occupy/payment"), String.format(occupy, "-200", "-180").replace("'status'", "'paymentCode':'T2091PAY','status'"));
        // Checked for a third activity so that none of the saved ones is left out: 1500 - 1200 -
        // 400 + 200 = 100.
        assertThat(ok(post("/budget/occupy/getAvailableTs"), other.replace("T2091A2", "T2091A3")).get(0).get("availableTs").decimalValue()).isEqualByComparingTo("100");
        // T2091A1's current application drops by the 200 paid back, from 1200 to 1000.
        assertThat(ok(post("/client/budgetUsage/page"), "{'year':'2091','hierarchyCode':'H1100','activityCodeList':['T2091A1']}").get(0).get("currentApply").decimalValue())
                .isEqualByComparingTo("1000");
        assertThat(ok(post("/client/batch/projectBudgetUsage"), "{'inActivityCodeList':['T2091A1'],'outActivityCodeList':['T2091A1']}").get(0).get("projectCode").asText())
                .isEqualTo("T2091P1");
        // The item's budget shows the control dimension's total of 1500.
        assertThat(ok(post("/client/budget/queryBudgetByActivityItemCodeList"), "['T2091A1-1']").get(0).get("budgetTs").decimalValue()).isEqualByComparingTo("1500");
    }

    /** Another program occupies through its client while it serves its user: budget saves the occupation as that user, in that zone. */
    @Test
    void occupationFromAnotherProgramCarriesItsUserAndZone() throws Exception {
        asGatewayUser();
        String occupy = "[{'activityCode':'T2091A9','projectCode':'T2091P9','status':'Pending','budgetYear':'2091','detailedList':[{'controlDimensionId':920901,"
                + "'allocationDimensionId':910901,'allocationTime':'209103','tsWithTax':100,'tsWithoutTax':90,'activityItemCode':'T2091A9-1','projectBudgetIndex':1}]}]";
        // No headers are set for this call; the user id and zone saved below match what
        // asGatewayUser put in ServiceContext.
        assertThat(budgetClient.occupySave(json.readValue(occupy.replace('\'', '"'), new TypeReference<List<BudgetOccupyTsDTO>>() { })).getData()).isTrue();
        // "1/2" is user 1 and the bitmap of zone 1.
        assertThat(jdbc.queryForList("SELECT DISTINCT CONCAT(created_user_id, '/', business_zone_bitmap) FROM budget_occupy_ts WHERE activity_code = 'T2091A9'",
                String.class)).containsExactly("1/2");
    }

    @Test
    void expenseControlModificationWritesTheApprovalLogThroughTheEvent() throws Exception {
        // The %s takes the expense type; every other field matches allocation 910901, so the
        // expense type alone decides the match.
        String modified = "{'businessNo':'T2091M1','applyUserName':'张三','remark':'调整','detailList':[{'time':'209103','boCode':'BO00',"
                + "'channelCode':'CH01','seriesCode':'MS01','expenseTypeCode':'%s','budgetTypeCode':'BT11','modifiedTs':-100}]}";
        // a dimension that does not exist is refused with its row number
        JsonNode wrong = call(post("/client/budget/budgetModified"), String.format(modified, "ET99"));
        // ET99 has no allocation dimension, so no row matches.
        assertThat(wrong.get("msg").asText()).contains("编制维度不存在TPM");

        // ET01 matches 910901, whose 1000 drops by 100 to 900 at once.
        JsonNode done = call(post("/client/budget/budgetModified"), String.format(modified, "ET01"));
        assertThat(done.get("data").get("businessCode").asText()).startsWith("BUDGET-M-");
        available(910901, "900");
        // BudgetLogEvent goes through RabbitMQ to BudgetLogMqHandler, which writes the log
        String sql = "SELECT COUNT(1) FROM budget_approval_log l JOIN budget_all_business b ON b.id = l.business_key"
                + " WHERE b.third_party_business_code = 'T2091M1' AND l.approval_node = 'PRE_MODIFY_BUDGET'";
        // The log is written asynchronously, so it is polled up to 50 times at 200 ms (about 10
        // seconds) before the final count is checked.
        for (int i = 0; i < 50 && jdbc.queryForObject(sql, Integer.class) == 0; i++) {
            Thread.sleep(200);
        }
        assertThat(jdbc.queryForObject(sql, Integer.class)).isEqualTo(1);

        // released (rejected upstream): the amount comes back, once
        ok(post("/client/budget/executeModifyRelease"), "{'businessNo':'T2091M1'}");
        available(910901, "1000");
        assertThat(call(post("/client/budget/executeModifyRelease"), "{'businessNo':'T2091M1'}").get("msg").asText()).contains("单据已拒绝");
        // executed, rolled back, executed again and ended: the decrease stays and the document is approved
        ok(post("/client/budget/budgetModified"), String.format(modified, "ET01").replace("T2091M1", "T2091M2"));
        // Pass takes 100, Rollback gives it back, Pass takes it again and Callback ends the
        // document, leaving one decrease of 100.
        for (String step : new String[]{"Pass", "Rollback", "Pass", "Callback"}) {
            ok(post("/client/budget/executeModify" + step), "{'businessNo':'T2091M2'}");
        }
        available(910901, "900");
        assertThat(jdbc.queryForObject("SELECT status FROM budget_all_business WHERE third_party_business_code = 'T2091M2'", String.class)).isEqualTo("Approved");
    }

    @Test
    void reportsAndRefund() throws Exception {
        // Two rows, one per allocation dimension inserted before the test.
        JsonNode page = ok(post("/budgetView/allocationPage"), "{'budgetYear':'2091','functionCode':'305','current':0,'pageSize':10}");
        assertThat(page.get("total").asInt()).isEqualTo(2);
        assertThat(page.get("datas").get(0).get("importTsList").get(0).get("ts").asText()).isNotEmpty();
        assertThat(ok(get("/refund/year"), null).toString()).contains("2091");
        // an xlsx file filled from templates/rollingForecast.xlsx
        assertThat(download("/refund/export", "{'year':'2091','hierarchyCode':'H1000'}").length).isGreaterThan(1000);
        // a top-level budget type without child types does not stop the export of the others
        BudgetTypeVO childless = new BudgetTypeVO();
        childless.setBudgetTypeCode("BT9");
        childless.setBudgetTypeName("其他预算");
        childless.setLevel(1);
        childless.setChild(new ArrayList<>());
        // The real tree is fetched and copied first, then a level-1 type with an empty child list
        // is appended.
        List<BudgetTypeVO> tree = new ArrayList<>(expenseRelatedClient.getBudgetTypeTree().getData());
        tree.add(childless);
        // doReturn stubs the spy without calling the real method, which when(...) would do.
        doReturn(Result.ofSuccess(tree)).when(expenseRelatedClient).getBudgetTypeTree();
        // The export must still produce a zip with the extra type present.
        download("/refund/export", "{'year':'2091','hierarchyCode':'H1000'}");
        assertThat(ok(get("/refund/dimension/channel"), null).toString()).contains("MT");
        assertThat(ok(get("/refund/hierarchy"), null).get(0).get("code").asText()).isEqualTo("H0000");
        download("/budgetView/allocationReportExport", "{'budgetYear':'2091','functionCode':'305'}");
        download("/budgetView/controlReportExport", "{'budgetYear':'2091','functionCode':'305'}");
    }

    @Test
    void controlViews() throws Exception {
        // One control dimension, 920901, over the two allocation rows.
        JsonNode control = ok(post("/budgetView/controlPage"), "{'budgetYear':'2091','functionCode':'305','current':0,'pageSize':10}");
        assertThat(control.get("total").asInt()).isEqualTo(1);
        assertThat(control.get("datas").get(0).get("controlIds").asText()).isEqualTo("920901");
        // 1000 + 500 from the two balances.
        assertThat(ok(post("/budgetView/availableTsHisTotalAmount"), "{'year':'2091'}").get("availableTs").decimalValue()).isEqualByComparingTo("1500");
        assertThat(ok(post("/client/budget/getYtdUsableBalance"), "{'controlDimensionIds':[920901]}").get(0).get("ytdUsableTs").decimalValue()).isEqualByComparingTo("1500");
        // Two history rows, one per balance.
        assertThat(ok(post("/budgetView/availableTsHisList"), "{'year':'2091','current':0,'pageSize':10}").get("total").asInt()).isEqualTo(2);

        // a backup freezes the control amounts under a version the control report can show
        assertThat(ok(post("/budgetView/controlBackUp").param("budgetYear", "2091"), null).asBoolean()).isTrue();
        String version = jdbc.queryForObject("SELECT version_code FROM budget_version WHERE year = '2091'", String.class);
        assertThat(ok(get("/budgetView/controlVersion"), null).toString()).contains(version);
        // The live balance of 910901 is set to 0, so the 1500 shown below can only come from the
        // backup version.
        jdbc.update("UPDATE budget_available_ts SET available_ts = 0 WHERE id = 930901");
        JsonNode backup = ok(post("/budgetView/controlPage"), "{'version':'" + version + "','budgetYear':'2091','functionCode':'305','current':0,'pageSize':10}");
        assertThat(backup.toString()).contains("1500");
    }

    @Test
    void pageListHandoverAndDelete() throws Exception {
        rules();
        // A decrease of 100 on 910901; the save returns the new document's id.
        long id = ok(post("/budgetModified/save"), "{'budgetYear':'2091','budgetTemplate':'TPL_NATION','list':[{'rowIndex':1,'dimensionId':910901,'ts':-100}]}").asLong();
        JsonNode page = ok(post("/budgetPageList/page"), "{'current':0,'pageSize':10,'businessType':'BUDGET_MODIFIED','budgetYear':'2091'}");
        assertThat(page.get("total").asInt()).isEqualTo(1);
        String code = ok(post("/budgetPageList/selectInfoById/" + id), null).get("businessCode").asText();
        assertThat(page.get("datas").get(0).get("businessCode").asText()).isEqualTo(code);
        // user 1 hands the document over to user 2
        assertThat(ok(post("/client/budget/workHandover/queryList"), "{'handoverId':1,'current':0,'pageSize':100}").toString()).contains(code);
        assertThat(ok(post("/client/budget/workHandover"), "{'handoverId':1,'receiveId':2,'receiveName':'张华东','isAll':false,'businessCodes':['" + code + "']}")
                .asBoolean()).isTrue();
        // The handover moves the applicant to user 2.
        assertThat(jdbc.queryForObject("SELECT apply_user_id FROM budget_all_business WHERE id = ?", Long.class, id)).isEqualTo(2L);
        // The business type and id go as query parameters of a POST.
        String delete = "/budgetPageList/delete?businessType=BUDGET_MODIFIED&id=" + id;
        assertThat(ok(post(delete), null).asBoolean()).isTrue();
        // A second delete of the same id is refused with a message, not ignored.
        assertThat(call(post(delete), null).get("msg").asText()).contains("单据不存在或已删除");
    }

    /** What activity, payment and the special-fund pages ask the budget program, on the year's settings. */
    @Test
    void clientQueries() throws Exception {
        // Saves the year's dimension settings and budget centres, which the following queries
        // read.
        call(post("/setting/budgetSettingDimensionsSave"), String.format(SETTINGS, "true"));
        call(post("/setting/budgetcentersave/2091"), HIERARCHY);
        // H1100 is the level-3 budget centre under H1000.
        assertThat(ok(get("/special/allocationDept").param("funCode", "305").param("startYear", "2091").param("endYear", "2091"), null).toString()).contains("H1100");
        // Hierarchy is controlled at level 2, the level of H1000.
        assertThat(ok(post("/special/controlDimension"), "{'funCode':'305','dimensionCode':'hierarchy','startYear':'2091','endYear':'2091'}").toString()).contains("H1000");
        assertThat(ok(post("/special/dimensionSettingList").param("startYear", "2091").param("endYear", "2091"), null).toString()).contains("budgetOwner");
        // controlGranularity 2 is hierarchy's controlLevel; budgetType's allocationLevel 2 gives
        // the allocationGranularity below.
        assertThat(ok(get("/client/getDimensionSettingForActivity").param("dimensionCode", "hierarchy").param("year", "2091").param("budgetTemplateCode", "TPL_NATION")
                .param("boCode", "BO00"), null).get("controlGranularity").asText()).isEqualTo("2");
        assertThat(ok(post("/client/getDimensionSettingByControlDimensionId").param("dimensionCode", "budgetType").param("controlDimensionId", "920901"), null)
                .get("allocationGranularity").asText()).isEqualTo("2");
        // by year alone: each dimension's setting of the year
        assertThat(ok(get("/client/getDimensionSetting").param("dimensionCode", "hierarchy").param("year", "2091"), null).get("controlLevel").asText()).isEqualTo("2");
        assertThat(ok(get("/client/getDimensionSetting").param("dimensionCode", "budgetOwner").param("year", "2091"), null).get("allocationLevel").asText()).isEqualTo("1");
        ok(get("/client/budget/getBudgetDimensionTemplateList").param("boCode", "BO00"), null);

        // One query body reused by several client routes below.
        String query = "{'startDate':'2091-01-01','endDate':'2091-12-31','funCode':'305','current':0,'pageSize':10,'controlDimensionIds':[920901]}";
        // through the client, as activity builds its batch template: each month names its allocation dimension
        asGatewayUser();
        BudgetControlListQueryDTO control = new BudgetControlListQueryDTO();
        control.setStartDate(LocalDate.of(2091, 1, 1));
        control.setEndDate(LocalDate.of(2091, 12, 31));
        control.setFunCode("305");
        control.setCurrent(0);
        control.setPageSize(10);
        control.setControlDimensionIds(List.of(920901L));
        // The same query sent as a DTO through the client, the way another program calls it.
        BudgetControlListVO row = budgetClient.budgetControlList(control).getData().getDatas().get(0);
        assertThat(row.getHierarchyCode()).isEqualTo("H1000");
        assertThat(row.getTsList()).filteredOn(ts -> "209103".equals(ts.getAllocationTime()))
                .extracting(BudgetControlTimeTsVO::getAllocationDimensionId).containsExactly(910901L);
        assertThat(ok(post("/client/budget/specialFundTitle"), query).get(1).toString()).contains("209103");
        assertThat(ok(post("/client/budget/selectBudgetDimensionsControlList"), query).get(0).get("id").asText()).isEqualTo("920901");
        assertThat(ok(post("/client/budget/budgetControlTitleList"), query).toString()).contains("销售组织");
        // ET02 exists only on 910902.
        assertThat(ok(post("/client/budget/queryAllocationDimensionByExpenseType"), "{'budgetYear':'2091','expenseTypeCodes':['ET02']}").toString()).isEqualTo("[\"910902\"]");
        assertThat(ok(post("/client/budget/queryDimensionPairList"), "{'budgetOwnerCodeList':['BO00'],'expenseYearMonthList':['209103']}")
                .get(0).get("controlDimensionId").asText()).isEqualTo("920901");
        // the levels of this year's budget centres that hold amounts
        jdbc.update("INSERT INTO budget_setting_hierarchy (id, setting_year, hierarchy_code, level_id, need_downward_allocation, reserve_ratio, business_zone_bitmap)"
                + " VALUES (940911, ?, 'H1100', 3, 0, 100, 2)", String.valueOf(LocalDate.now().getYear()));
        // Level 3 is offered with the label L3.
        assertThat(ok(get("/special/controlLevel"), null).toString()).contains("{\"value\":\"3\",\"label\":\"L3\"}");
        // balances are kept on LE templates only: a TPL_NATION dimension is refused
        String balance = "{'time':'209103','boCode':'BO00','channelCode':'CH01','seriesCode':'MS01','expenseTypeCode':'ET01','budgetTypeCode':'BT11'}";
        assertThat(call(post("/client/budget/getUsableBalance"), balance).get("msg").asText()).contains("编制维度不存在TPM");
        // an external row that matches no budget dimension is reported back by its row number
        String sync = "{'syncRequestId':'T2091S','items':[{'rowNo':'1','scenariosId':'budget_cut','versionId':'T2091V','year':'2091','timePeriod':'3','entityId':'BO00',"
                + "'customerId':'MT01','productId':'B01C01','spare2Id':'BT11','projectId':'E11','commitmentItemId':'6601000000P','amount':100}]}";
        // With entityId changed to X, the single row (rowNo 1) is reported under key "1" in
        // failedMap.
        assertThat(ok(post("/client/budget/syncExternalBudget"), sync.replace("BO00", "X")).get("failedMap").get("1").asText()).contains("无法匹配预算部门");
        // a matching row on the LE template of its commitment item (LE-P) is saved approved, its amount available at once
        rules();
        StringBuilder lines = new StringBuilder();
        // Each entry is a dimension code followed by its level digit: "time3" gives code time,
        // with allocation and control level 3.
        for (String dimension : new String[]{"time3", "budgetOwner1", "channel2", "materialSeries2", "budgetType2", "expenseType2"}) {
            String level = dimension.substring(dimension.length() - 1);
            // sortId is the length of the text built so far: 0 for the first line, then a larger
            // number for each next one. So the order holds even though the ids are not
            // consecutive. The leading comma of every line is dropped once by substring(1) below.
            lines.append(",{'sortId':").append(lines.length()).append(",'dimensionCode':'").append(dimension, 0, dimension.length() - 1)
                    .append("','isAllocationDimension':true,'isRequired':true,'isControlDimension':true,'allocationLevel':'").append(level).append("','controlLevel':'").append(level).append("'}");
        }
        ok(post("/setting/budgetSettingDimensionsSave"), "{'settingYear':'2091','versionType':'LE','budgetTemplate':'LE-P','budgetOwnerCode':'all','lineList':[" + lines.substring(1) + "]}");
        // The unchanged row now matches the LE-P dimensions saved above, so one row succeeds.
        JsonNode synced = ok(post("/client/budget/syncExternalBudget"), sync);
        assertThat(synced.get("successCount").asInt()).as(synced.toString()).isEqualTo(1);
        // The balance query now names the synced row's channel MT01, series B01C01 and expense
        // type E11.
        balance = balance.replace("CH01", "MT01").replace("MS01", "B01C01").replace("ET01", "E11");
        // 100, the synced amount, available at once.
        assertThat(ok(post("/client/budget/getUsableBalance"), balance).get("ts").decimalValue()).isEqualByComparingTo("100");
        assertThat(call(post("/client/budget/syncExternalBudget"), "{'syncRequestId':'T2091S','items':[]}").get("msg").asText()).contains("预算明细列表不能为空");
    }

    /** The year's control rules (strong control, 100%, amounts in 元, no sales targets), as the settings page saves them. */
    private void rules() {
        // Fixed ids let tests change one rule directly: 940901 is CODE_1 and 940904 is CODE_6. All
        // rows carry bitmap 2, the bit of zone 1.
        jdbc.update("INSERT INTO budget_setting_control_rules (id, param_code, value, setting_year, business_zone_bitmap) VALUES (940901, 'CODE_1', 'strong', '2091', 2),"
                + " (940902, 'CODE_2', '100%', '2091', 2), (940903, 'CODE_3', '1', '2091', 2), (940904, 'CODE_6', 'N', '2091', 2), (940905, 'CODE_8', 'Y', '2091', 2),"
                + " (940906, 'CODE_9', 'N', '2091', 2), (940907, 'CODE_10', 'N', '2091', 2)");
    }

    private void available(long allocationDimensionId, String ts) {
        // queryForObject demands exactly one balance row per allocation dimension; compareTo
        // ignores scale.
        assertThat(jdbc.queryForObject("SELECT available_ts FROM budget_available_ts WHERE allocation_dimension_id = ?", BigDecimal.class, allocationDimensionId))
                .isEqualByComparingTo(ts);
    }

    /** The gateway's user in the context, for the services that no route calls. */
    private void asGatewayUser() {
        // The same user and zone "1" that the request headers in call send.
        for (String key : new String[]{"req.userId", "req.businessZoneId", "readBusinessZoneIds", "businessZoneIdList"}) {
            ServiceContext.getContext().set(key, "1");
        }
        ServiceContext.getContext().set("req.userName", "test");
    }

    /** Submits the document through BudgetApprovedApiService (no route calls it), with the gateway's user in the context. */
    private void submit(String type, long id) {
        asGatewayUser();
        // apply submits with the remark given; the document must then wait at Pending.
        assertThat(approved.apply(type, id, "提交")).isTrue();
        assertThat(jdbc.queryForObject("SELECT status FROM budget_all_business WHERE id = ?", String.class, id)).isEqualTo("Pending");
    }

    /**
     * Approves or rejects the document's task as the approval page does; the workflow stand-in sends the events through
     * RabbitMQ and the callback of the business type changes the document. Returns the status it reaches.
     */
    private String decide(String type, long id, boolean pass) throws Exception {
        // Finds the document's running task through the workflow API.
        FlowTaskInfoListDto query = new FlowTaskInfoListDto();
        query.setBusinessKey(id);
        query.setStatus(List.of(FlowTaskStatus.RUNNING));
        BudgetApprovalDTO decision = new BudgetApprovalDTO();
        decision.setTaskIds(List.of(flowTaskApi.listFlowTaskInfo(query).get(0).getId()));
        decision.setRemark(pass ? "同意" : "不同意");
        // The task id is taken from the first running task found.
        assertThat(pass ? approved.pass(type, decision) : approved.reject(type, decision)).isTrue();
        String sql = "SELECT status FROM budget_all_business WHERE id = " + id;
        // The callback arrives asynchronously, so the status is polled up to 50 times at 200 ms
        // (about 10 seconds) while it is still Pending. If time runs out, Pending is returned and
        // the caller's equality check fails.
        for (int i = 0; i < 50 && "Pending".equals(jdbc.queryForObject(sql, String.class)); i++) {
            Thread.sleep(200);
        }
        return jdbc.queryForObject(sql, String.class);
    }

    @Test
    void modificationApproved() throws Exception {
        rules();
        call(post("/setting/budgetSettingDimensionsSave"), String.format(SETTINGS, "true"));
        // a decrease is held when submitted, an increase is added when approved
        long id = ok(post("/budgetModified/save"), "{'budgetYear':'2091','list':[{'rowIndex':1,'dimensionId':910901,'ts':-100},"
                + "{'rowIndex':2,'dimensionId':910902,'ts':50}]}").asLong();
        // voList's second entry is row 2, on 910902 of hierarchy 江苏省区.
        assertThat(ok(get("/budgetModified/info/" + id), null).get("voList").get(1).get("hierarchyName").asText()).isEqualTo("江苏省区");
        submit("BUDGET_MODIFIED", id);
        // On submit only the decrease is applied: 1000 - 100 = 900, while 910902 stays at 500.
        available(910901, "900");
        available(910902, "500");
        // the approval page lists the task just submitted
        BudgetApprovedQueryDTO tasks = new BudgetApprovedQueryDTO();
        tasks.setBudgetYear("2091");
        tasks.setBusinessType("BUDGET_MODIFIED");
        tasks.setCurrent(0);
        tasks.setPageSize(10);
        // containsExactly shows the page for the test year holds this one task and no other.
        assertThat(approved.approvePage(tasks).getDatas()).extracting(BudgetAllBusinessApprovalVO::getId).containsExactly(id);
        assertThat(decide("BUDGET_MODIFIED", id, true)).isEqualTo("Approved");
        available(910901, "900");
        // Approval adds the increase, 500 + 50 = 550, and 910901 keeps 900.
        available(910902, "550");
        // the change shows in the dimension's history and in the adjustment process list
        assertThat(ok(post("/budgetView/availableTsHisInfo").param("allocationDimensionId", "910902"), null).toString()).contains("预算调整", "50");
        // Two entries, one per row of the document.
        assertThat(ok(post("/budgetView/availableTsProcessList"), "{'year':'2091','current':0,'pageSize':10}").get("total").asInt()).isEqualTo(2);
        download("/budgetView/exportAvailableTsProcessList", "{'year':'2091'}");
    }

    /** A decrease beside an increase under one control dimension: the increased row's balance still counts against what is occupied. */
    @Test
    void modificationWithAnIncreaseUnderTheSameControlDimension() throws Exception {
        rules();
        call(post("/setting/budgetSettingDimensionsSave"), String.format(SETTINGS, "true"));
        // T2091A1 occupies 1200 of control 920901 before the modification is made.
        ok(post("/budget/occupy/save"), "[{'activityCode':'T2091A1','projectCode':'T2091P1','status':'Pending','budgetYear':'2091','detailedList':[{'controlDimensionId':920901,"
                + "'allocationDimensionId':910901,'allocationTime':'209103','tsWithTax':1200,'tsWithoutTax':1100,'activityItemCode':'T2091A1-1','projectBudgetIndex':1}]}]");
        // 900 and 500 still cover the 1200 occupied
        long id = ok(post("/budgetModified/save"), "{'budgetYear':'2091','list':[{'rowIndex':1,'dimensionId':910901,'ts':-100},"
                + "{'rowIndex':2,'dimensionId':910902,'ts':50}]}").asLong();
        // The submit must pass and apply the decrease.
        submit("BUDGET_MODIFIED", id);
        available(910901, "900");
    }

    /** Weak control skips the control-dimension check, not the check that a row keeps its balance. */
    @Test
    void weakControlStillRefusesABalanceBelowZero() throws Exception {
        rules();
        // Rule 940901 is CODE_1, now set to weak.
        jdbc.update("UPDATE budget_setting_control_rules SET value = 'weak' WHERE id = 940901");
        // 1000 - 1200 would leave 910901 at -200.
        long modified = ok(post("/budgetModified/save"), "{'budgetYear':'2091','list':[{'rowIndex':1,'dimensionId':910901,'ts':-1200}]}").asLong();
        assertThatThrownBy(() -> submit("BUDGET_MODIFIED", modified)).hasMessageContaining("可用预算金额不足");
        // Moving 1200 out of 910901 into 910902 would also leave -200.
        long transfer = ok(post("/budgetTransfer/save"), "{'budgetYear':'2091','dimensionList':[{'rowIndex':1,'dimensionId':910901,'inDimensionId':910902,'ts':1200}]}").asLong();
        assertThatThrownBy(() -> submit("BUDGET_TRANSFER", transfer)).hasMessageContaining("可用预算金额不足");
        // Neither refused document changed the balance.
        available(910901, "1000");
    }

    /** An off-budget supplement (no route saves it: through its service) adds its amount to the dimension when approved. */
    @Test
    void appendApproved() throws Exception {
        rules();
        call(post("/setting/budgetSettingDimensionsSave"), String.format(SETTINGS, "true"));
        asGatewayUser();
        String line = "{'rowIndex':1,'budgetYear':'2091','budgetTemplateCode':'TPL_NATION','time':'209103','boCode':'BO00','hierarchyCode':'H1100',"
                + "'channelCode':'CH01','seriesCode':'MS01','budgetTypeCode':'BT11','expenseTypeCode':'ET01','ts':100}";
        String document = "{'budgetYear':'2091','versionType':'LE','budgetTemplate':'TPL_NATION','list':[" + line + "]}";
        // Saved through the service with the context user set above; the returned value is the
        // document id.
        long id = budgetAppendApiServiceImpl.save(json.readValue(document.replace('\'', '"'), BudgetAppendSaveDTO.class));
        assertThat(budgetAppendApiServiceImpl.info(id).getVoList()).singleElement()
                .satisfies(appended -> assertThat(appended.getNewTs()).isEqualByComparingTo("1100"));
        submit("BUDGET_APPEND", id);
        // Submitting changes nothing; the 100 is added only on approval, giving 1000 + 100 = 1100.
        available(910901, "1000");
        assertThat(decide("BUDGET_APPEND", id, true)).isEqualTo("Approved");
        available(910901, "1100");
    }

    @Test
    void transferRejected() throws Exception {
        rules();
        // The %s takes the amount moved from 910901 into 910902.
        String transfer = "{'budgetYear':'2091','dimensionList':[{'rowIndex':1,'dimensionId':910901,'inDimensionId':910902,'ts':%s}]}";
        // more than the balance of the dimension it comes from is refused on submit
        long tooMuch = ok(post("/budgetTransfer/save"), String.format(transfer, 1200)).asLong();
        assertThatThrownBy(() -> submit("BUDGET_TRANSFER", tooMuch)).hasMessageContaining("可用预算金额不足");

        long id = ok(post("/budgetTransfer/save"), String.format(transfer, 300)).asLong();
        // inHierarchyCode is that of 910902, the receiving dimension.
        assertThat(ok(get("/budgetTransfer/info/" + id), null).get("dimensionVOList").get(0).get("inHierarchyCode").asText()).isEqualTo("H1200");
        // the amount that goes out is held while the transfer waits, and given back when it is revoked or rejected
        long revoked = ok(post("/budgetTransfer/save"), String.format(transfer, 300)).asLong();
        submit("BUDGET_TRANSFER", revoked);
        // 1000 - 300, held while the transfer waits.
        available(910901, "700");
        assertThat(approved.revoke("BUDGET_TRANSFER", revoked)).isTrue();
        available(910901, "1000");
        // The 300 is held again while this transfer waits, then given back on rejection.
        submit("BUDGET_TRANSFER", id);
        assertThat(decide("BUDGET_TRANSFER", id, false)).isEqualTo("Rejected");
        available(910901, "1000");
        // 910902 never received the 300, since the transfer was rejected.
        available(910902, "500");
    }

    /** The import of a budget file: the template the program exports, filled in as a user would, read back and approved. */
    @Test
    void budgetFileImportedAndApproved() throws Exception {
        rules();
        call(post("/setting/budgetSettingDimensionsSave"), String.format(SETTINGS, "true"));
        // Saves the budget centres so the export offers the provinces of H1000.
        assertThat(ok(post("/setting/budgetcentersave/2091"), HIERARCHY).asBoolean()).isTrue();
        assertThat(ok(get("/setting/budgetcentertree/2091"), null).toString()).contains("\"downwardAllocationLevelName\":\"省区\"");
        // The template exported for H1000.
        byte[] template = download("/budgetImport/export", "{'year':'2091','versionType':'LE','budgetTemplate':'TPL_NATION','hierarchyCode':'H1000','funcCode':'305'}");
        Workbook book = WorkbookFactory.create(new ByteArrayInputStream(template));
        Sheet sheet = book.getSheet("预算模板");
        // the first header row names the fields, the second is the title; the selectors offer the provinces of 华东大区
        Row fields = sheet.getRow(0);
        // Row 1 is the title row; the hierarchy column comes first and is marked required with *.
        assertThat(sheet.getRow(1).getCell(0).getStringCellValue()).isEqualTo("销售组织*");
        Row row = sheet.createRow(2);
        // Remembers the column of the first month so its amount can be changed below.
        int march = 0;
        for (int i = 0; i < fields.getLastCellNum(); i++) {
            // Columns are found by the field name in row 0, not by position; each selector cell is
            // filled as code/name.
            switch (fields.getCell(i).getStringCellValue()) {
                case "hierarchy" -> row.createCell(i).setCellValue("H1100/上海省区");
                case "budgetType" -> row.createCell(i).setCellValue("BT11/陈列预算");
                case "budgetOwner" -> row.createCell(i).setCellValue("BO00/全国预算池");
                // march = i both creates the cell and records its column.
                case "209103" -> row.createCell(march = i).setCellValue(400);
                case "209104" -> row.createCell(i).setCellValue(400);
                default -> { }
            }
        }
        // a month amount below zero is refused
        row.getCell(march).setCellValue(-400);
        // The refusal comes back as errMsg inside a successful answer, not as a failed call.
        assertThat(ok(upload(book), null).get("errMsg").asText()).contains("预算金额必须≥0");
        row.getCell(march).setCellValue(400);
        // The corrected amount, 400, for the first month.
        JsonNode imported = ok(upload(book), null);
        String code = imported.get("businessCode").asText();
        long id = imported.get("id").asLong();

        String query = "{'businessCode':'" + code + "','isTs':true,'budgetYear':'2091','budgetTemplateCode':'TPL_NATION','versionType':'LE','current':0,'pageSize':10}";
        JsonNode data = ok(post("/budgetImport/selectImportData"), query);
        // The imported row comes back with the hierarchy's name rather than its code, H1100.
        assertThat(data.get("datas").get(0).get("hierarchy").asText()).isEqualTo("上海省区");
        // 400 + 400 for the two months.
        assertThat(ok(post("/budgetImport/selectImportSum"), query).get("tsTotal").decimalValue()).isEqualByComparingTo("800");
        // One title per month of the year, 12 in all.
        assertThat(ok(post("/budgetImport/selectTitle").param("year", "2091"), null)).hasSize(12);
        download("/budgetImport/exportImportData", query);
        download("/budgetImport/exportSelectImportData", query);
        // an LE import goes through approval; once approved its amounts are available
        submit("BUDGET_IMPORT", id);
        assertThat(decide("BUDGET_IMPORT", id, true)).isEqualTo("Approved");
        // Dimensions created by the import get new ids above 999999, beyond every fixed id this
        // class inserts, so only they are summed.
        String imported2091 = " FROM budget_available_ts WHERE allocation_dimension_id IN (SELECT id FROM budget_dimensions_allocation WHERE budget_year = '2091' AND id > 999999)";
        // 400 + 400, available only after approval.
        assertThat(jdbc.queryForObject("SELECT SUM(available_ts)" + imported2091, BigDecimal.class)).isEqualByComparingTo("800");
        // in the submitter's business zone (1), which the flow events carry to the approval callback
        assertThat(jdbc.queryForList("SELECT DISTINCT business_zone_bitmap" + imported2091, Long.class)).containsExactly(2L);
        // The smallest such id; its history must show 400.
        String dimension = jdbc.queryForObject("SELECT MIN(allocation_dimension_id)" + imported2091, String.class);
        assertThat(ok(post("/budgetView/availableTsHisInfo").param("allocationDimensionId", dimension), null).toString()).contains("400");
        assertThat(ok(post("/budgetImport/selectAvailableTsPageList"), "{'budgetYear':'2091','budgetTemplateCode':'TPL_NATION','versionType':'LE',"
                + "'funcCode':'305','current':0,'pageSize':10}").get("total").asInt()).isEqualTo(3);
    }

    /** The filled budget template, sent as the import page sends it. */
    private MockHttpServletRequestBuilder upload(Workbook book) throws Exception {
        // The workbook is written again on every call, so cell changes made since the last upload
        // are sent.
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        book.write(file);
        // Uses the same year, version, template and hierarchy the template was exported with; the
        // file's part name is "file".
        return multipart("/budgetImport/import").file(new MockMultipartFile("file", "预算.xlsx", null, file.toByteArray()))
                .param("funcCode", "305").param("year", "2091").param("versionType", "LE").param("budgetTemplate", "TPL_NATION")
                .param("hierarchyCode", "H1000").param("businessZoneId", "1");
    }

    /** 上海省区's full-cover import to 上海一区 with adjustments covered (CODE_6): each parent month gets back only its own month's adjustment. */
    @Test
    void fullCoverImportGivesEachParentMonthItsOwnAdjustment() {
        rules();
        // Rule 940904 is CODE_6, set to Y.
        jdbc.update("UPDATE budget_setting_control_rules SET value = 'Y' WHERE id = 940904");
        // A control dimension for the April period, 209104, beside March's 920901.
        jdbc.update("INSERT INTO budget_dimensions_control (id, budget_year, time, budget_template_code, bo_code, hierarchy_code, budget_type_code, business_zone_bitmap)"
                + " VALUES (920902, '2091', '209104', 'TPL_NATION', 'BO00', 'H1000', 'BT11', 2)");
        // 910903 is 上海省区 in April; 910904 and 910905 are 上海一区 in March and April.
        jdbc.update("INSERT INTO budget_dimensions_allocation (id, budget_year, time, budget_template_code, bo_code, hierarchy_code, hierarchy_name, channel_code,"
                + " series_code, budget_type_code, budget_type_name, expense_type_code, business_zone_bitmap) VALUES"
                + " (910903, '2091', '209104', 'TPL_NATION', 'BO00', 'H1100', '上海省区', 'CH01', 'MS01', 'BT11', '陈列预算', 'ET01', 2),"
                + " (910904, '2091', '209103', 'TPL_NATION', 'BO00', 'H1110', '上海一区', 'CH01', 'MS01', 'BT11', '陈列预算', 'ET01', 2),"
                + " (910905, '2091', '209104', 'TPL_NATION', 'BO00', 'H1110', '上海一区', 'CH01', 'MS01', 'BT11', '陈列预算', 'ET01', 2)");
        // 上海省区 gave 300 of March to 上海一区, which was then adjusted by 50 and is frozen by the new import
        jdbc.update("UPDATE budget_available_ts SET available_ts = 700, output_ts = 300 WHERE id = 930901");
        // 930904 holds 350 = 300 imported + 50 modified, and is frozen by document 910912. 930903
        // has no modification of its own.
        jdbc.update("INSERT INTO budget_available_ts (id, allocation_dimension_id, control_dimension_id, allocation_time, available_ts, import_ts, modified_ts, first_import_ts,"
                + " freeze, freeze_business_id, business_zone_bitmap) VALUES (930903, 910903, 920902, '209104', 1000, 1000, NULL, 1000, 0, NULL, 2),"
                + " (930904, 910904, 920901, '209103', 350, 300, 50, 300, 1, 910912, 2)");
        // 910911 is the approved import of H1000, and 910912 is its pending full-cover child for
        // H1100, linked by parent_business_code T2091I1.
        jdbc.update("INSERT INTO budget_all_business (id, parent_business_code, business_type, business_code, budget_year, version_type, budget_template, budget_owner,"
                + " hierarchy_code, is_all_cover, status, apply_time, business_zone_bitmap) VALUES"
                + " (910911, NULL, 'BUDGET_IMPORT', 'T2091I1', '2091', 'LE', 'TPL_NATION', 'BO00', 'H1000', 1, 'Approved', NOW(), 2),"
                + " (910912, 'T2091I1', 'BUDGET_IMPORT', 'T2091I2', '2091', 'LE', 'TPL_NATION', 'BO00', 'H1100', 1, 'Pending', NOW(), 2)");
        // 华东大区's import gave 上海省区 1000 a month; 上海省区's import gives 上海一区 400 in March and 100 in April
        jdbc.update("INSERT INTO budget_import_allocation_ts (id, allocation_id, allocation_dimension_id, control_dimension_id, plan_ts, budget_year, time, budget_template_code,"
                + " bo_code, hierarchy_code, hierarchy_name, channel_code, series_code, budget_type_code, expense_type_code, business_zone_bitmap) VALUES"
                + " (910921, 910911, 910901, 920901, 1000, '2091', '209103', 'TPL_NATION', 'BO00', 'H1100', '上海省区', 'CH01', 'MS01', 'BT11', 'ET01', 2),"
                + " (910922, 910911, 910903, 920902, 1000, '2091', '209104', 'TPL_NATION', 'BO00', 'H1100', '上海省区', 'CH01', 'MS01', 'BT11', 'ET01', 2),"
                + " (910923, 910912, 910904, 920901, 400, '2091', '209103', 'TPL_NATION', 'BO00', 'H1110', '上海一区', 'CH01', 'MS01', 'BT11', 'ET01', 2),"
                + " (910924, 910912, 910905, 920902, 100, '2091', '209104', 'TPL_NATION', 'BO00', 'H1110', '上海一区', 'CH01', 'MS01', 'BT11', 'ET01', 2)");
        asGatewayUser();
        // Approves the child import directly, as the user set above.
        budgetImportAllocationService.pass(910912L);
        // March: 700 + 300 given back + 50 adjusted - 400; April: 1000 - 100, with no adjustment of its own
        available(910901, "650");
        available(910903, "900");
    }

    @Test
    void dimensionHandlersByCode() {
        // Fourteen codes, each of which must resolve to a handler reporting that same code.
        for (String code : new String[]{"accountGroup", "budgetOwner", "budgetTemplate", "budgetType", "channel", "soldTo", "expenseType", "hierarchy",
                "sku", "materialSeries", "newProduct", "projectTheme", "supplyType", "time"}) {
            assertThat(dimensionHandlerStrategy.getStrategy(code).getDimensionCode()).isEqualTo(code);
        }
        // An unknown code yields null rather than an error.
        assertThat(dimensionHandlerStrategy.getStrategy("unknown")).isNull();
    }
}

/*
 * Gives the activity tests a shared base that creates, submits, approves and removes projects, and
 * builds and reads Excel files. Before each test the budget and payment clients are stubbed, so
 * project saving and approval never reach those programs. Each project id a test records through
 * saveProject or removeLater goes into one list, and the after-each step walks that list to delete
 * the project's rows. submitProject needs a saved project: it applies it, checks it is Pending and
 * looks up its open flow task. approveProject passes that task and then polls until the status
 * turns Approved.
 */
package com.renrelin.sip.tpm.activity;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.Mockito.when;

import com.alibaba.excel.EasyExcel;
import com.fasterxml.jackson.databind.JsonNode;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.budget.vo.DimensionSettingVO;
import com.renrelin.sip.tpm.budget.vo.expensecontrol.BudgetYtdUsableTsVO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Projects through the activity program's wiring (see {@link ActivityTestSupport}); the budget program answers
 * through its mocked client: time control level per month, a YTD balance of 5000 on control dimension 1.
 * Projects made by a test are removed after it.
 */
abstract class ProjectTestSupport extends ActivityTestSupport {

    /** A general project (second form) of 1000 over Jan-Mar 2026, one item of expense E111 for budget owner BO11. */
    protected static final String PROJECT = """
            {"projectInfo":{"businessZoneId":1,"projectType":"GENERAL","projectName":"%s","projectTheme":"PT1",
              "projectStartDate":"2026-01-01","projectEndDate":"2026-03-31","totalAmount":%s,"applyAmount":1000},
             "projectSpecialFundList":[{"index":1,"controlDimensionId":1,"allocationDimensionId":1,"allocationTime":"202601",
              "allocationTimeName":"2026年1月","ts":1000,"hierarchyCode":"H1110"}],
             "itemList":[{"detailIndex":1,"expenseTypeCode":"E111","budgetOwnerCode":"BO11","startDate":"2026-01-01",
              "endDate":"2026-03-31","amountWithTax":1000}]}""";

    /**
     * Ids recorded during the current test; removeProjects reads them and then empties the list.
     */
    private final List<Long> projects = new ArrayList<>();

    @BeforeEach
    void budgetAnswers() {
        DimensionSettingVO time = new DimensionSettingVO();
        time.setControlLevel("3");
        // The any() matchers make every call answer the same setting, whatever dimension or other
        // argument it is asked with.
        when(budgetClient.getDimensionSettingByControlDimensionId(any(), any())).thenReturn(Result.ofSuccess(time));
        BudgetYtdUsableTsVO ytd = new BudgetYtdUsableTsVO();
        ytd.setControlDimensionId(1L);
        ytd.setYtdUsableTs(new BigDecimal("5000"));
        // The answer is a one-element list, so only control dimension 1 has a usable balance.
        when(budgetClient.getYtdUsableBalance(any())).thenReturn(Result.ofSuccess(List.of(ytd)));
        // An empty payment list means the project being handled has no payments.
        when(paymentClient.queryPaymentList(anyList())).thenReturn(Result.ofSuccess(List.of()));
    }

    @AfterEach
    void removeProjects() {
        for (Long id : projects) {
            // If the project row is already gone, the code falls back to "-", and the deletes
            // below then match mainly by id.
            String code = jdbc.queryForList("SELECT project_code FROM project_info WHERE id = ?", String.class, id).stream().findFirst().orElse("-");
            // These split tables are keyed by project_code rather than project_id, so they are
            // cleared by code.
            jdbc.update("DELETE FROM project_item_split_release WHERE project_code = ?", code);
            jdbc.update("DELETE FROM project_item_split_occupy WHERE project_code = ?", code);
            for (String table : List.of("project_item_hierarchy_split", "project_item_hierarchy", "project_item", "project_special_fund",
                    "project_operation_log", "project_bom_burst", "project_range", "project_adjust_log")) {
                // Child rows are found through project_info, so they must be deleted before the
                // project_info row below; otherwise the subquery would no longer find the
                // project's id.
                jdbc.update("DELETE FROM " + table + " WHERE project_id IN (SELECT id FROM project_info WHERE project_code = ? OR id = ?)", code, id);
            }
            jdbc.update("DELETE FROM project_info WHERE project_code = ? OR id = ?", code, id);
        }
        // Clearing the list keeps the same ids from being deleted a second time.
        projects.clear();
    }

    protected long saveProject(String name) throws Exception {
        // PROJECT has two placeholders, the name and totalAmount, and here totalAmount is 1000,
        // equal to applyAmount. The id in the answer is read as a long and recorded for removal.
        return removeLater(ok(postJson("/project/saveV2", PROJECT.formatted(name, "1000"))).asLong());
    }

    protected long removeLater(long id) {
        projects.add(id);
        return id;
    }

    /**
     * The value is read as a String whatever the column type; Spring's queryForObject throws if no
     * row has this id.
     */
    protected String projectColumn(long id, String column) {
        return jdbc.queryForObject("SELECT " + column + " FROM project_info WHERE id = ?", String.class, id);
    }

    protected long submitProject(long id) throws Exception {
        assertThat(ok(post("/project/apply", "id", String.valueOf(id), "showMessage", "false")).asBoolean()).isTrue();
        assertThat(projectColumn(id, "status")).isEqualTo("Pending");
        // Only page 0 with 100 rows is searched, so a task that falls outside that page makes the
        // method throw the AssertionError below.
        for (JsonNode row : ok(postJson("/project/approvalPage", "{\"current\":0,\"pageSize\":100}")).path("datas")) {
            if (row.path("id").asLong() == id) {
                return row.path("flowTaskId").asLong();
            }
        }
        throw new AssertionError("no open task for project " + id);
    }

    /** The callback from RabbitMQ sets the project Approved. */
    protected void approveProject(long id) throws Exception {
        ok(post("/project/pass", "taskIds", String.valueOf(submitProject(id)), "remark", "同意"));
        // Approval arrives asynchronously, so the status is polled instead of being checked once.
        waitFor("project approved", () -> "Approved".equals(projectColumn(id, "status")));
    }

    protected byte[] download(String path, String... params) throws Exception {
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.post(path);
        // Params are name/value pairs, and the i + 1 bound drops an unpaired trailing name:
        // ("a","1","b") sets only a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return perform(request).getContentAsByteArray();
    }

    protected static MockMultipartFile excel(List<String> header, List<Object> row) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each header string becomes a one-element list, which gives a single header row; one data
        // row is written on a sheet named 导入.
        EasyExcel.write(out).head(header.stream().map(List::of).toList()).sheet("导入").doWrite(List.of(row));
        // The part is named "file", the name the import endpoints receive.
        return new MockMultipartFile("file", "import.xlsx", "application/vnd.ms-excel", out.toByteArray());
    }

    protected static List<String> header(byte[] workbook) {
        // headRowNumber(0) keeps the first row as data, so the header itself is returned instead
        // of being consumed.
        List<Map<Integer, String>> rows = EasyExcel.read(new ByteArrayInputStream(workbook)).sheet(0).headRowNumber(0).doReadSync();
        // The TreeMap orders cells by column index, so the names come out left to right; a
        // workbook with no rows gives an empty list.
        return rows.isEmpty() ? List.of() : new ArrayList<>(new TreeMap<>(rows.get(0)).values());
    }
}

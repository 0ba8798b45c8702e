/*
 * Drives the project controllers end to end inside the activity program's test context, using the
 * helpers and mocks this class inherits. Each test saves projects over HTTP and moves them through
 * submission, approval, rejection, editing, occupation, release and closing. It checks both the
 * JSON answers and the rows left in the project tables. The budget program is the inherited
 * budgetClient mock, stubbed per test or through budgetAnswers, and its recorded calls are checked
 * where the amounts it receives matter. Spreadsheet endpoints are tested by downloading templates,
 * filling them with Apache POI and uploading them again; tables and SSE bodies are polled where
 * the answer comes later.
 */
package com.renrelin.sip.tpm.activity;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsDTO;
import com.renrelin.sip.tpm.budget.dto.SpecialDimensionDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlListVO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlTimeTsVO;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionsControlVO;
import com.renrelin.sip.tpm.budget.vo.BudgetPageTitleVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSelectorVO;
import com.renrelin.sip.tpm.budget.vo.SelectVO;
import com.renrelin.sip.tpm.budget.vo.expensecontrol.BudgetYtdUsableTsVO;
import com.renrelin.sip.vo.PageResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The project jobs (/project, /project/dataSupport): both forms of save, approval through the workflow stand-in and
 * its RabbitMQ callback, the life of an approved project, occupation by activities, templates, imports, look-ups.
 */
class ProjectJobsTest extends ProjectTestSupport {

    /**
     * Used only to start the pool's core threads before a request, so they are created on the test
     * thread while it has no user context.
     */
    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Test
    void saveViewAndSubmitWithoutApproval() throws Exception {
        // With the second value of PROJECT set to null, the save is refused with this message.
        assertThat(refused(postJson("/project/saveV2", PROJECT.formatted("测试方案", "null")))).isEqualTo("申请金额错误");
        long id = saveProject("测试方案");
        String code = projectColumn(id, "project_code");
        // the item is split over the months of the project on its budget owner
        assertThat(jdbc.queryForList("SELECT amount_with_tax FROM project_item_hierarchy_split WHERE project_id = ?", BigDecimal.class, id)
                .stream().reduce(BigDecimal.ZERO, BigDecimal::add)).isEqualByComparingTo("1000");
        // The list filtered by the new code shows this draft as its first row.
        JsonNode page = ok(postJson("/project/pageList", "{\"current\":0,\"pageSize\":10,\"projectCode\":\"" + code + "\"}"));
        assertThat(page.path("datas").get(0).path("statusName").asText()).isEqualTo("草稿");
        assertThat(ok(get("/project/infoV2/" + id + "?functionCode=40101")).path("itemDto")).hasSize(1);
        // A newly saved project has exactly one version, named V1.
        assertThat(ok(get("/project/getProjectVersion?projectCode=" + code)).get(0).path("versionName").asText()).isEqualTo("V1");
        // ProjectOperationRecordAspect logs the save; a line may also be added by hand
        waitFor("save logged", () -> jdbc.queryForObject("SELECT COUNT(1) FROM project_operation_log WHERE project_id = ?", Integer.class, id) > 0);
        // Filtering the log by type 备注 then brings this manual line back as the first row.
        ok(postJson("/project/operationLog/add", "{\"projectId\":" + id + ",\"projectCode\":\"" + code + "\",\"operationType\":\"备注\",\"remark\":\"手工\"}"));
        assertThat(ok(postJson("/project/operationLog/pageList", "{\"current\":0,\"pageSize\":10,\"projectId\":" + id + ",\"operationType\":\"备注\"}"))
                .path("datas").get(0).path("remark").asText()).isEqualTo("手工");

        // publishing without approval needs the YTD balance of the budget: 100 is too little for January's 333.33
        BudgetYtdUsableTsVO low = new BudgetYtdUsableTsVO();
        low.setControlDimensionId(1L);
        // Ten to the power 2, that is 100.
        low.setYtdUsableTs(BigDecimal.TEN.pow(2));
        // Answers every balance query with this single VO, whatever dimensions are asked for.
        when(budgetClient.getYtdUsableBalance(any())).thenReturn(Result.ofSuccess(List.of(low)));
        assertThat(refused(postJson("/project/submitV2", "{\"id\":" + id + "}"))).startsWith("预算余额不足");
        // Stubbing the budget client again lets the same submit pass.
        budgetAnswers();
        assertThat(ok(postJson("/project/submitV2", "{\"id\":" + id + "}")).asBoolean()).isTrue();
        // Concatenated so one assertion checks both values: status Approved and publisher test,
        // the req.userName the helpers send.
        assertThat(projectColumn(id, "status") + projectColumn(id, "publish_user_name")).isEqualTo("Approvedtest");
    }

    @Test
    void saveOfTheFirstFormAndSplitAgain() throws Exception {
        // The first save form. The apply amount is its only placeholder, and its single item is
        // split on H1110 into January only.
        String v1 = """
                {"projectInfo":{"businessZoneId":1,"projectType":"GENERAL","projectName":"测试方案V1","projectTheme":"PT1","projectStartDate":"2026-01-01",
                  "projectEndDate":"2026-03-31","applyEndDate":"2026-03-31","isSpecialFund":false,"applyAmount":%s},
                 "projectSpecialFundList":[{"index":1,"controlDimensionId":1,"allocationDimensionId":1,"allocationTime":"202601","allocationTimeName":"2026年1月","ts":1000}],
                 "itemDto":[{"detailIndex":1,"expenseTypeCode":"E111","startDate":"2026-01-01","endDate":"2026-03-31","amountWithTax":1000,"amountWithoutTax":1000,
                   "taxRate":0,"itemSplitVo":[{"hierarchyCode":"H1110","level":0,"amountWithTax":1000,"amountWithoutTax":1000,
                   "monthVo":[{"yearMonth":202601,"amountWithTax":1000,"amountWithoutTax":1000}]}]}]}""";
        assertThat(refused(postJson("/project/save", v1.formatted("null")))).isEqualTo("申请金额错误");
        // removeLater hands the id back, so the project is registered for removal as soon as it
        // exists.
        long id = removeLater(ok(postJson("/project/save", v1.formatted("1000"))).path("projectInfo").path("id").asLong());
        // Saving this body writes two project_range rows.
        assertThat(jdbc.queryForObject("SELECT COUNT(1) FROM project_range WHERE project_id = ?", Integer.class, id)).isEqualTo(2);
        // The info look-up fills in the expense type's name for E111, which the body does not
        // send.
        assertThat(ok(get("/project/info/" + id + "?projectType=GENERAL&functionCode=40101")).path("itemDto").get(0).path("expenseTypeName").asText())
                .isEqualTo("堆头陈列费");
        // approved, it may be split again: the split row comes back with its January row and a new February row
        approveProject(id);
        // Each queryForObject expects exactly one row and throws otherwise; that holds for this
        // project of one item, one hierarchy row and one month.
        long item = jdbc.queryForObject("SELECT id FROM project_item WHERE project_id = ?", Long.class, id);
        long row = jdbc.queryForObject("SELECT id FROM project_item_hierarchy WHERE project_id = ?", Long.class, id);
        long january = jdbc.queryForObject("SELECT id FROM project_item_hierarchy_split WHERE item_hierarchy_id = ?", Long.class, row);
        // The January row keeps its id and drops to 600. The February row has no id and takes 400,
        // so the hierarchy row still totals 1000.
        String split = """
                {"projectInfo":{"id":%d,"functionCode":"40101"},"projectSpecialFundList":[{"index":1,"controlDimensionId":1,"ts":1000}],
                 "itemDto":[{"projectItemId":%d,"detailIndex":1,"amountWithTax":1000,"itemSplitVo":[{"id":%d,"hierarchyCode":"H1110","level":0,
                   "amountWithTax":1000,"amountWithoutTax":1000,"monthVo":[{"id":%d,"yearMonth":202601,"amountWithTax":600,"amountWithoutTax":600},
                   {"yearMonth":202602,"amountWithTax":400,"amountWithoutTax":400}]}]}]}""".formatted(id, item, row, january);
        ok(postJson("/project/saveSplit", split));
        // Only undeleted rows count. They are compared with compareTo, so a scale difference such
        // as 600 against 600.00 does not matter.
        assertThat(jdbc.queryForList("SELECT amount_with_tax FROM project_item_hierarchy_split WHERE item_hierarchy_id = ? AND deleted = 0", BigDecimal.class, row))
                .usingElementComparator(BigDecimal::compareTo).containsExactlyInAnyOrder(new BigDecimal("600"), new BigDecimal("400"));
    }

    @Test
    void approvalThroughTheWorkflow() throws Exception {
        long passed = saveProject("审批通过方案");
        approveProject(passed);
        assertThat(projectColumn(passed, "is_calculate")).isEqualTo("1");
        assertThat(projectColumn(passed, "approval_user_names")).isNotBlank();
        assertThat(ok(get("/project/getApprovalStatus/" + passed)).asText()).isEqualTo("completed");
        // The code of the approved project leads back to its id.
        assertThat(ok(get("/project/getProjectIdByCode?projectCode=" + projectColumn(passed, "project_code"))).asLong()).isEqualTo(passed);

        long rejected = saveProject("审批拒绝方案");
        String task = String.valueOf(submitProject(rejected));
        // Without a remark the rejection fails, and the error code is looked for in the whole
        // answer text.
        assertThat(post("/project/reject", "taskIds", task).toString()).contains("异常码：MSRPE");
        ok(post("/project/reject", "taskIds", task, "remark", "预算不足"));
        // Polled, since the Rejected status need not be set when reject returns.
        waitFor("project rejected", () -> "Rejected".equals(projectColumn(rejected, "status")));
        // a rejected first version may be deleted
        assertThat(ok(postJson("/project/delete/" + rejected, "{}")).asBoolean()).isTrue();
        assertThat(projectColumn(rejected, "deleted")).isEqualTo("1");

        long revoked = saveProject("撤回方案");
        submitProject(revoked);
        // Revoking a pending project puts it back to Open, so the second revoke, now of an open
        // project, is refused.
        ok(post("/project/revoke", "id", String.valueOf(revoked)));
        assertThat(projectColumn(revoked, "status")).isEqualTo("Open");
        assertThat(refused(post("/project/revoke", "id", String.valueOf(revoked)))).contains("方案状态错误");
    }

    @Test
    void lifeOfAnApprovedProject() throws Exception {
        long id = saveProject("生命周期方案");
        String code = projectColumn(id, "project_code");
        String ids = String.valueOf(id);
        approveProject(id);
        // other programs ask through ActivityClient for the project of a code and the number of projects of a theme
        assertThat(ok(call(declared("getProjectInfoByCode").param("projectCode", code))).path("projectName").asText()).isEqualTo("生命周期方案");
        // Setting the theme to the project's own code makes this the only project of that theme.
        // The count over that code and PT-NONE is therefore 1.
        jdbc.update("UPDATE project_info SET project_theme = ? WHERE project_code = ?", code, code);
        assertThat(ok(call(declared("countProjectThemeProjectReferences").param("codes", code, "PT-NONE"))).asInt()).isEqualTo(1);
        // disabled projects are listed as 禁用 and cannot be chosen by activities
        ok(post("/project/isEnable", "id", ids, "isEnable", "DISABLED"));
        // The status is the placeholder, and the code limits both lists to this one project.
        String filter = "{\"current\":0,\"pageSize\":10,\"status\":\"%s\",\"projectCode\":\"" + code + "\"}";
        assertThat(ok(postJson("/project/pageList", filter.formatted("DISABLED"))).path("datas").get(0).path("statusName").asText()).isEqualTo("禁用");
        // While disabled, the project is missing from the activity's list even when filtered by
        // Approved. After it is enabled again it shows up.
        assertThat(ok(postJson("/project/pageListByActivity", filter.formatted("Approved"))).path("datas")).isEmpty();
        ok(post("/project/isEnable", "id", ids, "isEnable", "ENABLED"));
        assertThat(ok(postJson("/project/pageListByActivity", filter.formatted("Approved"))).path("datas")).hasSize(1);

        // formatted("") closes the body right after actualSalesIncrement 20 and leaves out
        // actualBaseSales. The second call adds it as 100.
        String conclusion = "{\"id\":" + id + ",\"projectConclusion\":\"达成\",\"actualSalesIncrement\":20%s}";
        assertThat(refused(postJson("/project/updateProjectConclusion", conclusion.formatted("")))).isEqualTo("实际基础销量不能为空");
        ok(postJson("/project/updateProjectConclusion", conclusion.formatted(",\"actualBaseSales\":100")));
        assertThat(projectColumn(id, "project_conclusion")).isEqualTo("达成");

        // an edit is a new version waiting for submission, the approved one stays in force until then; back to it
        ObjectNode edit = (ObjectNode) json.readTree(PROJECT.formatted("生命周期方案-调整", "1000"));
        ((ObjectNode) edit.path("projectInfo")).put("id", id).put("projectCode", code);
        // With the existing id and code in projectInfo, saveV2 writes a new version of this
        // project, and the new version's id comes back as data.
        long v2 = removeLater(ok(postJson("/project/saveV2", edit.toString())).asLong());
        // Status and version in one string: ReOpen and version 2.
        assertThat(projectColumn(v2, "status") + projectColumn(v2, "version")).isEqualTo("ReOpen2");
        assertThat(ok(get("/project/getProjectVersion?projectCode=" + code))).hasSize(2);
        // Only the new version can be taken back; the approved one is refused.
        assertThat(refused(post("/project/reBack", "id", ids))).isEqualTo("方案不能回退");
        ok(post("/project/reBack", "id", String.valueOf(v2)));
        // Going back deletes version 2 and leaves version 1 in force: deleted 1 and is_effective
        // 1.
        assertThat(projectColumn(v2, "deleted") + projectColumn(id, "is_effective")).isEqualTo("11");

        // release of the unused item amount, month by month, then closing
        long item = jdbc.queryForObject("SELECT id FROM project_item WHERE project_id = ?", Long.class, id);
        ok(postJson("/project/releaseItemAmountV2", "{\"projectId\":" + id + ",\"projectItemIdList\":[" + item + "]}"));
        // Nothing was occupied, so the item's whole 1000 is released across its months.
        assertThat(jdbc.queryForObject("SELECT SUM(release_amount_with_tax) FROM project_item_split_release WHERE project_code = ?", BigDecimal.class, code))
                .isEqualByComparingTo("1000");
        ok(postJson("/project/closed", "{\"id\":" + id + "}"));
        assertThat(projectColumn(id, "status")).isEqualTo("Closed");
        // Polled until the disable, enable and close operations done above all appear in the log.
        waitFor("operations logged", () -> jdbc.queryForList("SELECT operation_type FROM project_operation_log WHERE project_id = ?", String.class, id)
                .containsAll(List.of("禁用", "启用", "关闭")));
    }

    @Test
    void budgetOfASpecialFundWithTwoItemsInOneMonth() throws Exception {
        // 900 of a special fund: item 1 600, item 2 300, both in January on control dimension 1
        String fund = "{\"index\":%d,\"controlDimensionId\":1,\"allocationDimensionId\":1,\"allocationTime\":\"202601\",\"allocationTimeName\":\"2026年1月\",\"ts\":%d,\"hierarchyCode\":\"H1110\"}";
        // %1$d reuses the first argument without moving the ordinary index. So formatted(1, 600)
        // gives detailIndex 1, materialSeriesCode B01 and amountWithTax 600.
        String item = "{\"detailIndex\":%d,\"materialSeriesCode\":\"B0%1$d\",\"expenseTypeCode\":\"E111\",\"budgetOwnerCode\":\"BO11\",\"startDate\":\"2026-01-01\",\"endDate\":\"2026-01-31\",\"amountWithTax\":%d}";
        // PROJECT is reworked into a special fund of 900 that ends with January, so both items
        // fall in the one month.
        ObjectNode body = (ObjectNode) json.readTree(PROJECT.formatted("专款方案", "900"));
        ((ObjectNode) body.path("projectInfo")).put("isSpecialFund", true).put("projectEndDate", "2026-01-31").put("applyAmount", 900);
        body.set("projectSpecialFundList", json.readTree("[" + fund.formatted(1, 600) + "," + fund.formatted(2, 300) + "]"));
        // The items are given under itemList, replacing any list PROJECT holds under that key.
        body.set("itemList", json.readTree("[" + item.formatted(1, 600) + "," + item.formatted(2, 300) + "]"));
        long id = removeLater(ok(postJson("/project/saveV2", body.toString())).asLong());
        String code = projectColumn(id, "project_code");
        approveProject(id);
        // an activity uses 120 of item 1, whose other 480 is released; then the project is closed
        ok(postJson("/project/occupyProject", "[{\"projectCode\":\"" + code + "\",\"activityCode\":\"TACT-" + id + "\",\"status\":\"Approved\","
                + "\"projectOccupyItemDTOList\":[{\"projectItemCode\":\"" + code + "001\",\"projectSplitCode\":\"" + code + "001-001\",\"expenseTypeCode\":\"E111\","
                + "\"activityItemCode\":\"TACT-" + id + "-1\",\"yearMonth\":202601,\"activityAmountWithTax\":120,\"activityAmountWithoutTax\":120}]}]"));
        long first = jdbc.queryForObject("SELECT id FROM project_item WHERE project_id = ? AND detail_index = 1", Long.class, id);
        // Only item 1 is released: its 600 less the 120 occupied, that is 480.
        ok(postJson("/project/releaseItemAmountV2", "{\"projectId\":" + id + ",\"projectItemIdList\":[" + first + "]}"));
        ok(postJson("/project/closed", "{\"id\":" + id + "}"));
        // what each call to the budget program occupies per fund row (its item's index): submitted the whole 900,
        // approved each item's own, after the release 420, closed item 1's 120
        ArgumentCaptor<List<BudgetOccupyTsDTO>> sent = ArgumentCaptor.captor();
        // Exactly four occupations are sent, one each for submit, approval, release and closing.
        verify(budgetClient, times(4)).occupySave(sent.capture());
        // Each call is reduced to its first DTO's status and its rows as index:amount, sorted;
        // stripTrailingZeros and toPlainString turn 900.00 into 900. After the release, item 1
        // holds 120 (600 − 480) and item 2 its 300, 420 in all. On closing, item 2's unused 300
        // goes to 0.
        assertThat(sent.getAllValues().stream().map(call -> call.get(0).getStatus() + call.get(0).getDetailedList().stream()
                .map(d -> d.getProjectBudgetIndex() + ":" + d.getTsWithTax().stripTrailingZeros().toPlainString()).sorted().toList()).toList())
                .containsExactly("Pending[1:900]", "Approved[1:600, 2:300]", "Approved[1:120, 2:300]", "Approved[1:120, 2:0]");
    }

    @Test
    void occupationByActivitiesAndExecutionInfo() throws Exception {
        long id = saveProject("占用方案");
        String code = projectColumn(id, "project_code");
        approveProject(id);
        String splitRow = jdbc.queryForObject("SELECT split_row_num FROM project_item_hierarchy WHERE project_id = ?", String.class, id);
        // The two placeholders are the activity's amounts with and without tax.
        String occupy = "[{\"projectCode\":\"" + code + "\",\"activityCode\":\"TACT-" + id + "\",\"activityName\":\"测试活动\",\"status\":\"Approved\","
                + "\"projectOccupyItemDTOList\":[{\"projectItemCode\":\"" + code + "001\",\"projectSplitCode\":\"" + splitRow + "\",\"expenseTypeCode\":\"E111\","
                + "\"activityItemCode\":\"TACT-" + id + "-1\",\"yearMonth\":202601,\"activityAmountWithTax\":%s,\"activityAmountWithoutTax\":%s}]}]";
        // January holds 333.33 of the project
        assertThat(refused(postJson("/project/occupyProject", occupy.formatted(400, 400)))).endsWith("余额不足");
        // 100 stays within January's 333.33 (1000 spread over three months), so this occupation
        // succeeds and shows in the execution info.
        assertThat(ok(postJson("/project/occupyProject", occupy.formatted(100, 100))).asBoolean()).isTrue();
        JsonNode info = ok(post("/project/getExecutionInfo", "projectCode", code, "functionCode", "40101"));
        assertThat(info.get(0).path("activityCode").asText()).isEqualTo("TACT-" + id);
        assertThat(new BigDecimal(info.get(0).path("amountWithTax").asText())).isEqualByComparingTo("100");
        // The export only has to produce bytes; its content is not read.
        assertThat(download("/project/exportExecutionInfo", "projectCode", code, "functionCode", "40101")).isNotEmpty();
        // Removing the occupation by activity code empties the execution info again.
        assertThat(ok(post("/project/deleteOccupyProject", "activityCodeList", "TACT-" + id)).asBoolean()).isTrue();
        assertThat(ok(post("/project/getExecutionInfo", "projectCode", code, "functionCode", "40101"))).isEmpty();
        assertThat(ok(post("/project/projectSpecialFund", "projectId", String.valueOf(id), "status", "Approved")).asBoolean()).isTrue();
    }

    @Test
    void templatesAndImports() throws Exception {
        // The templateByBogo download has exactly the two sold-to columns.
        assertThat(header(download("/project/download/templateByBogo"))).containsExactly("售达方编码", "售达方名称");
        // For SAMPLE_FEE the template has 13 columns, beginning with the sold-to and ship-to ones.
        assertThat(header(download("/project/download/templateByProjectType", "projectType", "SAMPLE_FEE"))).startsWith("售达方", "送达方").hasSize(13);
        List<String> stores = header(download("/project/download/templateByStore"));
        // An unknown store code is refused, while ST0001 is resolved to its store name.
        assertThat(refused(call(multipart("/project/import/templateByStore").file(excel(stores, List.of("ST9999", "")))))).contains("storeCode错误");
        assertThat(ok(call(multipart("/project/import/templateByStore").file(excel(stores, List.of("ST0001", "")))))
                .get(0).path("storeName").asText()).isEqualTo("华联超市(南京西路店)");
        assertThat(ok(call(multipart("/project/import/templateByBogo").file(excel(List.of("售达方编码", "售达方名称"), List.of("S10001", "")))))
                .get(0).path("soldToName").asText()).isEqualTo("上海鑫源商贸有限公司");
        // the batch import: its template from the sys excel configuration; the upload answers over SSE
        byte[] batch = download("/project/exportToExcel", "projectType", "GENERAL", "budgetYear", "2026");
        assertThat(header(batch)).contains("projectName", "businessZoneId");
        // The answer is streamed, so the response bytes are polled for it; the batch template as
        // downloaded holds no rows and is answered 空文件.
        MockHttpServletResponse sse = perform(multipart("/project/projectBatchImportSSE").file(new MockMultipartFile("file", "b.xlsx", "application/vnd.ms-excel", batch))
                .param("uploadVersionCode", "UV" + System.nanoTime()).param("projectType", "GENERAL").param("budgetYear", "2026"));
        waitFor("import answer", () -> new String(sse.getContentAsByteArray(), StandardCharsets.UTF_8).contains("空文件"));
        // Cancelling an upload code with no import running still answers true.
        assertThat(ok(post("/project/cancelProjectImport", "uploadVersionCode", "UV1")).asBoolean()).isTrue();
        // the special-fund allocation template, its drop-downs from the budget program, asked by budget's dimension codes
        when(budgetClient.allocationDeptList(any(), any(), any(), any())).thenReturn(Result.ofSuccess(List.of(new SelectVO("H1110", "上海一区"))));
        List<String> codes = new CopyOnWriteArrayList<>();
        // Records each dimension code asked for. Only the first call answers a selector (陈列费预算 /
        // BT11); every later call answers an empty list.
        when(budgetClient.controlDimension(any())).thenAnswer(i -> {
            codes.add(i.<SpecialDimensionDTO>getArgument(0).getDimensionCode());
            return Result.ofSuccess(codes.size() == 1 ? List.of(new BudgetSelectorVO("陈列费预算", "BT11")) : List.of());
        });
        byte[] fund = download("/project/export", "projectStartDate", "2097-01-01", "projectEndDate", "2097-03-31", "level", "4");
        assertThat(header(fund)).containsExactly("分配组织", "预算科目", "产品系列", "渠道", "分配金额");
        // The codes were asked in this order, so only the budget type column got the selector.
        assertThat(codes).containsExactly("budgetType", "materialSeries", "channel");
        // filled with two rows, it comes back as those rows with the codes of their labels; for other dates it is out of date
        codes.clear();
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(fund))) {
            for (int r = 1; r <= 2; r++) {
                // Existing rows of the template are reused, and missing ones are created.
                Row row = wb.getSheetAt(0).getRow(r) == null ? wb.getSheetAt(0).createRow(r) : wb.getSheetAt(0).getRow(r);
                row.createCell(0).setCellValue("上海一区");
                row.createCell(1).setCellValue("陈列费预算");
                // Columns 0 and 1 take the labels and column 4 the amount: 100 for row 1 and 200
                // for row 2.
                row.createCell(4).setCellValue(100 * r);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            wb.write(out);
            MockMultipartFile file = new MockMultipartFile("file", "f.xlsx", null, out.toByteArray());
            List<String> rows = new ArrayList<>();
            // Each returned row is reduced to hierarchy/budget type/ts, showing the labels turned
            // back into codes.
            ok(call(multipart("/project/import").file(file).param("projectStartDate", "2097-01-01").param("projectEndDate", "2097-03-31").param("level", "4")))
                    .forEach(row -> rows.add(row.path("hierarchyCode").asText() + "/" + row.path("budgetTypeCode").asText() + "/" + row.path("ts").asInt()));
            assertThat(rows).containsExactly("H1110/BT11/100", "H1110/BT11/200");
            // The same file, sent with an April end date in place of March, no longer matches the
            // dates the template was made for.
            assertThat(refused(call(multipart("/project/import").file(file).param("projectStartDate", "2097-01-01").param("projectEndDate", "2097-04-30")
                    .param("level", "4")))).isEqualTo("模板已过期,请下载最新模板");
        }
    }

    @Test
    void storeImportWithARowWithoutCode() throws Exception {
        // The store template's header gives the column names for a workbook built from scratch.
        List<String> stores = header(download("/project/download/templateByStore"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            Sheet sheet = wb.createSheet("导入");
            Row head = sheet.createRow(0);
            for (int c = 0; c < stores.size(); c++) {
                head.createCell(c).setCellValue(stores.get(c));
            }
            sheet.createRow(1).createCell(0).setCellValue("ST0001");
            // a row with a store name but no store code
            sheet.createRow(2).createCell(1).setCellValue("门店甲");
            wb.write(out);
        }
        JsonNode rows = ok(call(multipart("/project/import/templateByStore")
                .file(new MockMultipartFile("file", "import.xlsx", "application/vnd.ms-excel", out.toByteArray()))));
        // Both rows come back, the one without a code included; only the first is checked for a
        // resolved store name.
        assertThat(rows).hasSize(2);
        assertThat(rows.get(0).path("storeName").asText()).isEqualTo("华联超市(南京西路店)");
    }

    @Test
    void batchImportOfTwoProjects() throws Exception {
        // the template's budget sheet holds Budget-1, control dimension 1 in January; the budget program answers that
        // dimension with its business zone bitmap only (zone 1), as it copies its entity into the VO
        String ym = String.valueOf(month.getYear() * 100 + 1);
        BudgetControlTimeTsVO ts = new BudgetControlTimeTsVO();
        ts.setAllocationTime(ym);
        ts.setControlDimensionId(1L);
        ts.setAllocationDimensionId(1L);
        BudgetControlListVO budget = new BudgetControlListVO();
        budget.setTsList(List.of(ts));
        // The title tree: the month key with one child column keyed month + availableTs.
        BudgetPageTitleVO available = new BudgetPageTitleVO();
        available.setKey(ym + "availableTs");
        available.setTitle("可用");
        BudgetPageTitleVO title = new BudgetPageTitleVO();
        title.setKey(ym);
        title.setChildren(List.of(available));
        when(budgetClient.budgetControlTitleList(any())).thenReturn(Result.ofSuccess(List.of(title)));
        List<Long> budgetCallers = new CopyOnWriteArrayList<>();
        // Records the user found in ServiceContext on whichever thread calls the budget program.
        when(budgetClient.budgetControlList(any())).thenAnswer(i -> {
            budgetCallers.add(ServiceContext.getContext().getRequestUserId());
            return Result.ofSuccess(PageResult.restPage(List.of(budget)));
        });
        BudgetDimensionsControlVO dimension = new BudgetDimensionsControlVO();
        dimension.setId(1L);
        dimension.setBusinessZoneBitmap(2L);
        when(budgetClient.selectBudgetDimensionsControlList(any())).thenReturn(Result.ofSuccess(List.of(dimension)));
        // the template's sheets are built on the pool's threads (started here without a user), which carry the requesting
        // user (2) on to the budget program
        ServiceContext.removeContext();
        threadPoolTaskExecutor.getThreadPoolExecutor().prestartAllCoreThreads();
        // Uses mockMvc directly instead of perform, so the request carries user 2 instead of user
        // 1.
        byte[] template = mockMvc.perform(MockMvcRequestBuilders.post("/project/exportToExcel").param("projectType", "GENERAL")
                .param("budgetYear", String.valueOf(month.getYear())).header("req.userId", "2").header("req.userName", "user2").header("req.businessZoneId", "1"))
                .andReturn().getResponse().getContentAsByteArray();
        // A single budget list call, made as user 2, shows that the pool thread took on the
        // requesting user.
        assertThat(budgetCallers).containsExactly(2L);
        // two rows below the template's three header rows: two projects of 100 in January on 上海一区
        String name = "导入方案" + System.nanoTime() + "-";
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(template))) {
            Sheet sheet = wb.getSheet("基本信息");
            List<String> fields = header(template);
            for (int r = 3; r <= 4; r++) {
                Row row = sheet.getRow(r) == null ? sheet.createRow(r) : sheet.getRow(r);
                // Key-value pairs. Each key is looked up in the template's header; a key not found
                // gives index -1, on which createCell throws.
                String[] values = {"businessZoneId", "食代说", "projectName", name + r, "budgetCode", "Budget-1", "expenseType", "E111/堆头陈列费", "amount", "100",
                        "paymentMethod", "AR Deduction", "taxRate", "6", "startDate", month.toString(), "endDate", month.withDayOfMonth(31).toString(),
                        "applyEndDate", month.withDayOfMonth(31).toString(), "hierarchy", "H1110/上海一区", "materialTagType", "all", "splitMonth", ym, "splitAmount", "100"};
                for (int i = 0; i < values.length; i += 2) {
                    row.createCell(fields.indexOf(values[i])).setCellValue(values[i + 1]);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            wb.write(out);
            // The SSE answer is not read here; the outcome is checked in project_info instead.
            perform(multipart("/project/projectBatchImportSSE").file(new MockMultipartFile("file", "b.xlsx", null, out.toByteArray()))
                    .param("uploadVersionCode", "UV" + System.nanoTime()).param("projectType", "GENERAL").param("budgetYear", String.valueOf(month.getYear())));
        }
        Supplier<List<Long>> imported = () -> jdbc.queryForList("SELECT id FROM project_info WHERE project_name LIKE ?", Long.class, name + "%");
        waitFor("two projects imported", () -> imported.get().size() == 2);
        // Both projects are registered for removal once they exist.
        imported.get().forEach(this::removeLater);
    }

    @Test
    void splitTemplateAndImport() throws Exception {
        // the project form being edited: its item's split on 上海一区 holds 1000 in January
        String form = """
                {"projectInfo":{"businessZoneId":1,"projectType":"GENERAL","needSplitDown":true,"splitDownToLevel":4},"itemDto":[{"detailIndex":1,"expenseTypeCode":"E111","startDate":"2026-01-01",
                  "endDate":"2026-03-31","taxRate":0,"itemSplitVo":[{"detailIndex":11,"hierarchyCode":"H1110","hierarchyName":"上海一区","materialTagType":"all",
                  "batchSplitChoose":true,"isDisplay":false,"isCanModify":true,"monthVo":[{"yearMonth":202601,"amountWithTax":1000,"amountWithoutTax":1000}]}]}]}""";
        byte[] template = perform(MockMvcRequestBuilders.post("/project/exportSplitTemplate").contentType(MediaType.APPLICATION_JSON).content(form))
                .getContentAsByteArray();
        // A January amount of -1 is refused.
        assertThat(splitImport(form, template, -1)).contains("金额不能小于0");
        // January keeps 600, a February row takes 400; the form comes back split so
        String answer = splitImport(form, template, 600);
        // The pattern finds a February entry whose amountWithTax is 400 within the same JSON
        // object.
        assertThat(answer).contains("拆分批量导入完成!").containsPattern("\"yearMonth\":202602,[^}]*\"amountWithTax\":400");
    }

    /** Sets January's amount in the template's row, adds a February row of 400, imports it for the form; the events. */
    private String splitImport(String form, byte[] template, int january) throws Exception {
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(template))) {
            Sheet sheet = wb.getSheet("拆分信息");
            // Row 2 is the first data row. Cell 4 holds the hierarchy and cell 7 the month as a
            // number, which prints as 202601.0.
            Row row = sheet.getRow(2);
            assertThat(row.getCell(4).getStringCellValue() + row.getCell(7).getNumericCellValue()).isEqualTo("H1110/上海一区202601.0");
            row.getCell(8).setCellValue(january);
            Row february = sheet.getRow(3) == null ? sheet.createRow(3) : sheet.getRow(3);
            // Copies columns 0, 4 and 5 of January's row as text. Numeric cells print with .0,
            // which is stripped, so 1.0 becomes 1.
            for (int c : new int[] {0, 4, 5}) {
                february.createCell(c).setCellValue(row.getCell(c).toString().replace(".0", ""));
            }
            february.createCell(7).setCellValue(202602);
            february.createCell(8).setCellValue(400);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            wb.write(out);
            // The form travels as a JSON part named dto next to the file.
            MockHttpServletResponse sse = perform(multipart("/project/projectSplitBatchImportSSE").file(new MockMultipartFile("file", "s.xlsx", null, out.toByteArray()))
                    .file(new MockMultipartFile("dto", "", "application/json", form.getBytes(StandardCharsets.UTF_8))).param("uploadVersionCode", "UV" + System.nanoTime()));
            // Waits until an event carries the form back, then returns everything streamed so far.
            waitFor("split import", () -> new String(sse.getContentAsByteArray(), StandardCharsets.UTF_8).contains("\"projectInfo\""));
            return new String(sse.getContentAsByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void lookups() throws Exception {
        assertThat(ok(get("/project/dataSupport/projectStatus")).toString()).contains("Approved");
        // January to March gives three monthly weights.
        assertThat(ok(postJson("/project/dataSupport/splitWeightByMonth", "{\"startDate\":\"2026-01-01\",\"endDate\":\"2026-03-31\"}"))).hasSize(3);
        String budgets = "{\"current\":0,\"pageSize\":10,\"startDate\":\"2026-01-01\",\"endDate\":\"2026-03-31\",\"funCode\":\"40101\"%s}";
        // Without activityTypeCodes the budget list is refused.
        assertThat(refused(postJson("/project/dataSupport/budgetControlList4Project", budgets.formatted("")))).isEqualTo("activityTypeCodes不能为空");
        // An unknown type code gives an empty page.
        assertThat(ok(postJson("/project/dataSupport/budgetControlList4Project", budgets.formatted(",\"activityTypeCodes\":[\"T-NONE\"]"))).path("total").asInt()).isZero();
    }
}

/*
 * Runs the activity endpoints end to end through MockMvc, against a database the tests read and
 * write directly with JDBC, while the Feign clients of other services are Mockito mocks stubbed
 * per test. Most tests save a sample activity and drive it through submit, pass, reject, revoke,
 * close or cancel, then check both the HTTP answer and the stored columns. Steps that finish
 * asynchronously, such as approval results and the SSE import, are polled with waitFor instead of
 * read once. Imports build real Excel workbooks with POI from the exported templates. Several
 * tests delete the rows they leave behind so later tests see a clean state.
 */
package com.renrelin.sip.tpm.activity;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.when;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renrelin.sip.closure.vo.ActivityClosureListVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.vo.ActivityCheckWarnVO;
import com.renrelin.sip.tpm.payment.vo.ActivityClosedVO;
import com.renrelin.sip.tpm.payment.vo.PaymentActivityPaidDetailVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The jobs of /activity: save, list and detail, delete; approval through the workflow stand-in and RabbitMQ;
 * new version and rollback, close, cancel; the calculations; the store template and import; the batch import;
 * payment and closure views; SFA sync.
 */
class ActivityJobsTest extends ActivityTestSupport {

    /** The template (by name) through which WorkflowUtil keeps its guard. */
    @Resource
    private RedisTemplate<String, String> redisTemplate;

    @Test
    void saveListDetailDelete() throws Exception {
        // Keeps the sample body with an empty name as a tree, so the same invalid JSON can be
        // posted twice.
        ObjectNode noName = (ObjectNode) json.readTree(activity(""));
        // Without the activityType header the save is refused for some reason; only the second
        // post, which carries the header, has its message checked against the empty-name error.
        refused(postJson("/activity/save", noName.toString()));
        assertThat(refused(call(MockMvcRequestBuilders.post("/activity/save").header("activityType", "ACTIVITY")
                .contentType("application/json").content(noName.toString())))).isEqualTo("活动名称不能为空");

        // A valid save starts as a draft with status Open and already has monthly split rows in
        // activity_split_ts.
        long id = saveActivity(activity("保存活动"));
        assertThat(column(id, "status")).isEqualTo("Open");
        assertThat(jdbc.queryForObject("SELECT COUNT(1) FROM activity_split_ts WHERE activity_id = ?", Integer.class, id)).isPositive();
        String code = column(id, "activity_code");

        // Filtering by this unique name and the test's project must give exactly one row, so index
        // 0 is the activity just saved.
        JsonNode page = ok(postJson("/activity/pageList", "{\"current\":0,\"pageSize\":100,\"activityName\":\"保存活动\",\"projectCode\":\"" + projectCode + "\"}"));
        assertThat(page.path("total").asInt()).isEqualTo(1);
        assertThat(page.path("datas").get(0).path("activityCode").asText()).isEqualTo(code);
        // The list shows the Open status through its display name 草稿, not the raw code.
        assertThat(page.path("datas").get(0).path("statusName").asText()).isEqualTo("草稿");

        JsonNode detail = ok(get("/activity/getInfo/" + id));
        assertThat(detail.path("activityInfo").path("activityCode").asText()).isEqualTo(code);
        // The sample's item comes back at 1060 with tax, which is 1000 plus 6%.
        assertThat(detail.path("activityItemList").get(0).path("amountWithTax").decimalValue()).isEqualByComparingTo("1060");

        assertThat(ok(post("/activity/delete", "id", String.valueOf(id))).asBoolean()).isTrue();
        // Delete answers true, and afterwards no row with this id and deleted = 0 remains, so the
        // check counts live rows only.
        assertThat(jdbc.queryForObject("SELECT COUNT(1) FROM activity_info WHERE id = ? AND deleted = 0", Integer.class, id)).isZero();
    }

    @Test
    void approvalPassRejectRevoke() throws Exception {
        long passed = saveActivity(activity("审批通过"));
        // submit returns the workflow task id that pass and reject later take as taskIds.
        long task = submit(passed);
        assertThat(ok(postJson("/activity/approvalListTotalAmount", "{\"current\":0,\"pageSize\":10}")).isObject()).isTrue();
        assertThat(ok(get("/activity/getApprovalStatus/" + passed + "?taskId=" + task)).asText()).isEqualTo("todo");
        // Applying again while the activity is in approval is refused with the status error.
        assertThat(refused(post("/activity/apply", "id", String.valueOf(passed)))).isEqualTo("活动状态错误, 请刷新页面后进行操作");
        ok(post("/activity/pass", "taskIds", String.valueOf(task), "remark", "同意"));
        // The pass result lands asynchronously, so the status is polled until it turns Approved.
        waitFor("activity approved", () -> "Approved".equals(column(passed, "status")));
        // Approval also sets is_calculate to 1 and stores the pre-tax 1000 as
        // original_approved_amount in the extend table, keyed by activity code.
        assertThat(column(passed, "is_calculate")).isEqualTo("1");
        String code = column(passed, "activity_code");
        assertThat(jdbc.queryForObject("SELECT original_approved_amount FROM activity_info_extend WHERE activity_code = ?", BigDecimal.class, code))
                .isEqualByComparingTo("1000");
        assertThat(ok(get("/activity/getInfoByActivityCode?activityCode=" + code)).path("activityInfo").path("activityCode").asText()).isEqualTo(code);

        long rejected = saveActivity(activity("审批拒绝"));
        ok(post("/activity/reject", "taskIds", String.valueOf(submit(rejected)), "remark", "金额不对"));
        // A rejection also arrives asynchronously, hence the wait for Rejected.
        waitFor("activity rejected", () -> "Rejected".equals(column(rejected, "status")));

        long revoked = saveActivity(activity("审批撤回"));
        submit(revoked);
        assertThat(ok(post("/activity/revoke", "id", String.valueOf(revoked))).asBoolean()).isTrue();
        // Revoke needs no wait: the status is back to Open as soon as the call returns.
        assertThat(column(revoked, "status")).isEqualTo("Open");
    }

    @Test
    void approvalPageAfterRejectWithoutReason() throws Exception {
        long id = saveActivity(activity("无理由驳回"));
        // An empty remark rejects without a reason; the second submit below must still find its
        // task on the approval page.
        ok(post("/activity/reject", "taskIds", String.valueOf(submit(id)), "remark", ""));
        waitFor("activity rejected", () -> "Rejected".equals(column(id, "status")));
        // submitted again (once the workflow's 10 s guard against a second start is gone), it carries the reject info
        // "test," without a reason; submit() finds its task on /activity/approvalPage
        redisTemplate.delete("workflow:activity:" + id);
        submit(id);
    }

    @Test
    void newVersionRollbackCloseCancel() throws Exception {
        long id = saveActivity(activity("版本活动"));
        approve(id);
        ObjectNode edit = (ObjectNode) json.readTree(activity("版本活动V2"));
        ((ObjectNode) edit.path("activityInfo")).put("id", id).put("activityCode", column(id, "activity_code"));
        // Saving an approved activity with its own id and code does not update that row. It
        // creates a new row v2 as version 2 in ReOpen, and the first row stops being effective.
        long v2 = saveActivity(edit.toString());
        assertThat(v2).isNotEqualTo(id);
        assertThat(column(v2, "status")).isEqualTo("ReOpen");
        assertThat(column(v2, "version")).isEqualTo("2");
        assertThat(column(id, "is_effective")).isEqualTo("0");

        // Rolling back v2 makes the first version effective again, which is the row closed below.
        assertThat(ok(post("/activity/rollback", "id", String.valueOf(v2))).asBoolean()).isTrue();
        assertThat(column(id, "is_effective")).isEqualTo("1");

        assertThat(ok(postJson("/activity/close", "{\"activityId\":\"" + id + "\"}")).asBoolean()).isTrue();
        assertThat(column(id, "status")).isEqualTo("Closed");
        // A second close is refused because the activity is already Closed.
        assertThat(refused(postJson("/activity/close", "{\"activityId\":\"" + id + "\"}"))).isEqualTo("活动状态错误, 请刷新页面后进行操作");

        long cancelled = saveActivity(activity("取消活动"));
        // A draft cannot be cancelled; after approval the same call succeeds and the status
        // becomes Canceled.
        assertThat(refused(post("/activity/cancel", "id", String.valueOf(cancelled)))).isEqualTo("活动不能取消");
        approve(cancelled);
        assertThat(ok(post("/activity/cancel", "id", String.valueOf(cancelled))).asBoolean()).isTrue();
        assertThat(column(cancelled, "status")).isEqualTo("Canceled");
    }

    @Test
    void calculationsAndChecks() throws Exception {
        // 普通模板：费用 = 点数% × 销量预测，未税 = 含税 / (1 + 税率)
        JsonNode general = ok(postJson("/activity/calculateItemTs", "{\"activityTemplateCode\":\"general\",\"ratio\":10,\"salesForecast\":10000,\"taxRate\":0.06}"));
        assertThat(general.path("amountWithTax").decimalValue()).isEqualByComparingTo("1000");
        // Trace: 10% of 10000 is 1000 with tax, and 1000 / 1.06 = 943.396, which comes back as
        // 943.40.
        assertThat(general.path("amountWithoutTax").decimalValue()).isEqualByComparingTo("943.40");
        JsonNode lumpSum = ok(postJson("/activity/calculateItemTs", "{\"activityTemplateCode\":\"lump_sum\",\"ratio\":10,\"salesForecast\":10000}"));
        // The lump_sum template ignores ratio and forecast, so the same inputs give 0.
        assertThat(lumpSum.path("amountWithTax").decimalValue()).isEqualByComparingTo("0");
        // Without ratio or salesForecast, the general template is refused with the required-fields
        // message.
        assertThat(refused(postJson("/activity/calculateItemTs", "{\"activityTemplateCode\":\"general\",\"taxRate\":0.06}"))).isEqualTo("点数，销量不能为空");

        // 按天数拆到各月，合计等于总额
        JsonNode split = ok(postJson("/activity/splitActivityAmount",
                "{\"amountWithoutTax\":1000,\"amountWithTax\":1060,\"startDate\":\"2027-01-15\",\"endDate\":\"2027-03-10\"}"));
        // The range spans three calendar months, so three rows come back. Their with-tax parts are
        // summed to show that rounding each month still adds up to exactly 1060.
        assertThat(split).hasSize(3);
        BigDecimal withTax = BigDecimal.ZERO;
        for (JsonNode m : split) {
            withTax = withTax.add(m.path("tsWithTax").decimalValue());
        }
        assertThat(withTax).isEqualByComparingTo("1060");

        assertThat(ok(post("/activity/isDateBack", "expenseStartDate", month.toString())).asBoolean()).isFalse();
        // A start in the test month is not back-dated, while a start in a long-past year is.
        assertThat(ok(post("/activity/isDateBack", "expenseStartDate", "2020-01-01")).asBoolean()).isTrue();
        // 租户前缀 bu3307：控制器选用 020_impl 的 Bu3307ActivityApiServiceImpl，倒签时报其特定逻辑
        assertThat(refused(call(MockMvcRequestBuilders.post("/activity/isDateBack").param("expenseStartDate", "2020-01-01")
                .header("tenantprefix", "bu3307")))).isEqualTo("Bu3307对应的特定逻辑");
        long id = saveActivity(activity("校验活动"));
        assertThat(ok(postJson("/activity/checkSpecialFund", "[" + id + "]")).asInt()).isEqualTo(2);
        // 商贸政策由 guideline 服务按活动全貌校验
        ActivityCheckWarnVO warn = new ActivityCheckWarnVO();
        warn.setErrMsg("低于指导价");
        // The stub matches only when the activity sent to the guideline client has exactly one
        // item, so the returned warning proves that the whole activity, items included, was passed
        // on.
        when(promotionGuidelineClient.checkGuideline(argThat(a -> a.getActivityItemList().size() == 1))).thenReturn(Result.ofSuccess(warn));
        assertThat(ok(post("/activity/checkGuideline", "id", String.valueOf(id))).path("errMsg").asText()).isEqualTo("低于指导价");
        assertThat(ok(post("/activity/auditRemark", "activityId", String.valueOf(id), "auditRemark", "稽查通过")).asBoolean()).isTrue();
        // The audit remark saved for the id is read back through the client API by activity code.
        assertThat(ok(post("/client/activity/queryAuditRemark", "activityCodeList", column(id, "activity_code"))).toString()).contains("稽查通过");
    }

    @Test
    void storeTemplateAndImport() throws Exception {
        // The store template is exported for one sold-to, expense and project, and importStore
        // sends the same three values back with the upload.
        byte[] template = perform(MockMvcRequestBuilders.post("/activity/exportStoreTemplate").contentType("application/json")
                .content("{\"soldToCode\":\"S10002\",\"expenseCode\":\"E112\",\"projectCode\":\"" + projectCode + "\"}")).getContentAsByteArray();
        // An unknown store code fails on the first data row; that row sits at index 1 and is
        // reported as 第2行.
        assertThat(refused(importStore(template, "NOSTORE"))).contains("第2行").contains("storeCode错误");
        JsonNode stores = ok(importStore(template, "ST0001"));
        assertThat(stores.get(0).path("storeName").asText()).isEqualTo("华联超市(南京西路店)");
        assertThat(stores.get(0).path("displayActivityMechanism").asText()).isEqualTo("M01");
        // The valid store resolves to its name and the mechanism M01, and its pre-tax amount of 21
        // comes from the evaluated formula.
        assertThat(stores.get(0).path("amountWithoutTax").decimalValue()).isEqualByComparingTo("21");
    }

    /** Fills the store template's first row (买赠, 2 × 10.5 = 21, as Excel computes its formula) and imports it. */
    private JsonNode importStore(byte[] template, String store) throws Exception {
        // The sheet checks confirm the layout that the fixed cell indexes below depend on.
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(template))) {
            assertThat(wb.getSheetName(0)).isEqualTo("导入模板");
            assertThat(wb.getSheet("陈列项").getRow(1).getCell(0).getStringCellValue()).isEqualTo("买赠");
            // Row index 1 is the first data row. Columns 0, 2, 3 and 4 receive the store, the
            // mechanism, the price 10.5 and the quantity 2.
            Row row = wb.getSheetAt(0).getRow(1);
            row.createCell(0).setCellValue(store);
            row.createCell(2).setCellValue("买赠");
            row.createCell(3).setCellValue(10.5);
            row.createCell(4).setCellValue(2);
            // evaluateAll stores each formula's result in the workbook, so a reader of cached cell
            // values sees 21 instead of an empty result.
            wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
            return call(MockMvcRequestBuilders.multipart("/activity/importStore").file(new MockMultipartFile("file", "s.xlsx", null, bytes(wb)))
                    .param("soldToCode", "S10002").param("expenseCode", "E112").param("projectCode", projectCode));
        }
    }

    /**
     * Serializes the workbook in memory so it can be posted again as an upload.
     */
    private static byte[] bytes(XSSFWorkbook wb) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        return out.toByteArray();
    }

    @Test
    void batchImportOverSse() throws Exception {
        // During this test, any closure rule page query returns a fresh empty page.
        when(activityClosureClient.rulePage(any())).thenAnswer(i -> Result.ofSuccess(new PageResult<>()));
        byte[] template = perform(MockMvcRequestBuilders.post("/activity/exportToExcel")).getContentAsByteArray();
        // The exported template with no filled rows parses to no valid data. Each import uses a
        // fresh nanoTime version code so that the results and logs of the three imports do not
        // mix.
        assertThat(importSse("UV" + System.nanoTime(), template)).contains("未解析到有效数据, 请检查!");
        // 方案不存在：导入失败，失败日志带各行错误
        String failed = "UV" + System.nanoTime();
        assertThat(importSse(failed, filled(template, "PJT0/无此方案"))).contains("\"isSuccess\":false");
        // An unknown project fails the import, and the log for that version shows the error on
        // 第3行, the data row written at index 2.
        assertThat(ok(get("/activity/import/getImportLog?uploadVersionCode=" + failed)).path("errorMsg").asText()).isEqualTo("第3行:方案不可使用,或不存在");
        assertThat(importSse("UV" + System.nanoTime(), filled(template, projectCode + "/活动测试方案"))).contains("\"isSuccess\":true");
        // The successful row becomes an activity named 导入活动, whose item holds 1000 plus 6% = 1060
        // with tax.
        assertThat(jdbc.queryForObject("SELECT amount_with_tax FROM activity_info i JOIN activity_item t ON t.activity_id = i.id"
                + " WHERE i.project_code = ? AND i.activity_name = '导入活动'", BigDecimal.class, projectCode)).isEqualByComparingTo("1060");
        // Only the failed import's log row is removed here.
        jdbc.update("DELETE FROM activity_import_log WHERE upload_version_code = ?", failed);
        // Cancelling an import version that was never used still answers true.
        assertThat(ok(post("/activity/cancelActivityImport", "uploadVersionCode", "UV" + System.nanoTime())).asBoolean()).isTrue();
    }

    /** The exported batch template with one activity row in the test's month: the project, E112 买赠 for 华联 in 上海一区, brand 食代说, 1000 + 6%. */
    private byte[] filled(byte[] template, String project) throws Exception {
        // Pairs of header key and cell value: even positions hold keys, odd positions the values
        // that follow them.
        String[] values = {"project", project, "activityName", "导入活动", "activityStartDate", month.toString(),
            "activityEndDate", month.withDayOfMonth(31).toString(), "expenseType", "E112/端架陈列费", "activityMechanism", "M01/买赠", "accountGroup", "AG001/华联集团",
            "soldTo", "S10002/上海华联超市股份有限公司", "hierarchy", "H1110/上海一区", "costCenter", "CC1110/上海一区销售成本中心",
            "materialTagType", "1/品牌", "materialRange", "B01/食代说", "channel", "MT02/超市", "paymentMethod", "AR Deduction/账扣",
            "taxRate", "6%"};
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(template))) {
            Sheet sheet = wb.getSheet("活动申请");
            // The data goes to row index 2, created if the template lacks it; row 0 holds the
            // header keys the loop matches.
            Row row = sheet.getRow(2) == null ? sheet.createRow(2) : sheet.getRow(2);
            for (Cell key : sheet.getRow(0)) {
                int at = List.of(values).indexOf(key.getStringCellValue());
                // indexOf gives the first position of the header text. Requiring an even index
                // stops a header that happens to equal a value from being filled with the next
                // key.
                if (at >= 0 && at % 2 == 0) {
                    row.createCell(key.getColumnIndex()).setCellValue(values[at + 1]);
                } else if ("amount".equals(key.getStringCellValue())) {
                    // amount is written as a number, unlike the text values of the pairs.
                    row.createCell(key.getColumnIndex()).setCellValue(1000);
                }
            }
            return bytes(wb);
        }
    }

    /** Posts the workbook to the SSE import and returns the events once the last one (with isSuccess) arrived. */
    private String importSse(String version, byte[] workbook) throws Exception {
        // The result is kept because the import goes on writing events into this response after
        // perform returns.
        var sse = mockMvc.perform(user(MockMvcRequestBuilders.multipart("/activity/activityBatchImportSSE").file(new MockMultipartFile("file", "a.xlsx", null, workbook))
                .param("uploadVersionCode", version))).andReturn();
        // (?s) lets .* run across the line breaks between events; polling ends at the first body
        // that contains isSuccess true or false.
        waitFor("import result", () -> new String(sse.getResponse().getContentAsByteArray(), StandardCharsets.UTF_8).matches("(?s).*isSuccess\":(true|false).*"));
        return new String(sse.getResponse().getContentAsByteArray(), StandardCharsets.UTF_8);
    }

    /** An activity with an accrual: the closure service's approved closure books True Up and Reverse rows, closing it releases the rest. */
    @Test
    void closureAndCloseOfAnActivityWithAccruals() throws Exception {
        long id = saveActivity(activity("计提活动"));
        approve(id);
        String code = column(id, "activity_code");
        // January of the test month's year as a yyyymm number, the key shared by the accrual row
        // and the closure payload.
        int ym = month.getYear() * 100 + 1;
        // One Initial accrual of 1060 with tax and 1000 without, for the item code-001 in business
        // zone bitmap 2.
        jdbc.update("INSERT INTO activity_financial_accrual (id, activity_code, activity_item_code, expense_type_code, expense_year_month, financial_year_month,"
                + " plan_ts_with_tax, plan_ts_without_tax, accrual_type, operation_type, business_zone_bitmap, tenant_id, deleted)"
                + " VALUES (?, ?, ?, 'E112', ?, ?, 1060, 1000, 'Initial', 'add', 2, 1, 0)", id, code, code + "-001", ym, ym);
        String closure = "[{\"activityItemCode\":\"" + code + "-001\",\"expenseYearMonth\":" + ym + ",\"closureWithTaxAmount\":600,\"closureWithoutTaxAmount\":566}]";
        assertThat(ok(call(declared("activityClosureCallback", "approved").contentType(MediaType.APPLICATION_JSON).content(closure))).asBoolean()).isTrue();
        // CONCAT with ROUND turns each row into one comparable string such as True Up 600, so
        // decimal scale cannot break the match.
        String rows = "SELECT CONCAT(accrual_type, ' ', ROUND(plan_ts_with_tax)) FROM activity_financial_accrual WHERE activity_code = ? AND operation_type = ?";
        // The approved closure of 600 with tax books a True Up of 600 and a Reverse of -600 as
        // closure rows.
        assertThat(jdbc.queryForList(rows, String.class, code, "closure")).containsExactlyInAnyOrder("True Up 600", "Reverse -600");
        assertThat(ok(postJson("/activity/close", "{\"activityId\":\"" + id + "\"}")).asBoolean()).isTrue();
        // Closing then writes exactly one close row, releasing the full initial 1060.
        assertThat(jdbc.queryForList(rows, String.class, code, "close")).containsExactly("Release -1060");
    }

    @Test
    void paymentOverTwoActivitiesCannotOverdrawTheSplitRow() throws Exception {
        long first = saveActivity(activity("付款占用一"));
        approve(first);
        long second = saveActivity(activity("付款占用二"));
        approve(second);
        // the split row holds 10000 (10600 with tax); one payment asks 6000 for each activity
        String row = """
                {"paymentCode":"PAY%d","activityCode":"%s","budgetOwnerCode":"BO11","channelCode":"MT","budgetTypeCode":"BT111",
                 "expenseTypeCode":"E112","materialSeriesCode":"B01","expenseYearMonth":%d,"amountWithTax":6360,"amountWithoutTax":6000,"taxRate":0.06}""";
        int ym = month.getYear() * 100 + 1;
        // Both rows carry the payment code built from the first id, so they form one payment.
        // Together they ask 6000 + 6000 = 12000 against the row's 10000, and occupying is refused
        // with the insufficient split balance message.
        String rows = "[" + row.formatted(first, column(first, "activity_code"), ym) + "," + row.formatted(first, column(second, "activity_code"), ym) + "]";
        try {
            assertThat(refused(call(declared("occupyPaymentProjectBudget").contentType(MediaType.APPLICATION_JSON).content(rows))))
                    .startsWith("方案拆分条款余额不足");
        } finally {
            // Occupation rows for this project are removed even when the assertion fails, so later
            // tests start from the full balance.
            jdbc.update("DELETE FROM project_item_split_occupy WHERE project_code = ?", projectCode);
        }
    }

    @Test
    void closeWithPaymentAndPendingClosureInOneMonth() throws Exception {
        long id = saveActivity(activity("付款结案同月关闭"));
        approve(id);
        String item = column(id, "activity_code") + "-001";
        // The yyyymm of January in the test month's year, used as text for the payment and as a
        // number for the closure split.
        String ym = String.valueOf(month.getYear() * 100 + 1);
        // in the activity's month the item has a payment of 106 and a closure of 53 waiting to be pushed
        ActivityClosedVO paid = new ActivityClosedVO();
        paid.setActivityItemCode(item);
        paid.setExpenseYearMonth(ym);
        paid.setFiscalYearMonth(ym);
        paid.setPaymentTaxAmount(new BigDecimal("106"));
        paid.setPaymentWithoutTaxAmount(new BigDecimal("100"));
        // thenAnswer builds a new mutable list on each call, so a caller that changes the list
        // does not change what the next call receives.
        when(paymentClientApi.closeActivity(anyList())).thenAnswer(i -> new ArrayList<>(List.of(paid)));
        ActivityClosureListVO.SplitVO split = new ActivityClosureListVO.SplitVO();
        split.setExpenseYearMonth(Integer.valueOf(ym));
        split.setClosureWithTaxAmount(new BigDecimal("53"));
        split.setClosureWithoutTaxAmount(new BigDecimal("50"));
        ActivityClosureListVO pending = new ActivityClosureListVO();
        pending.setActivityItemCode(item);
        pending.setSplitList(List.of(split));
        when(activityClosureClient.getExpensePoolClosure(anyList())).thenAnswer(i -> Result.ofSuccess(new ArrayList<>(List.of(pending))));

        assertThat(ok(postJson("/activity/close", "{\"activityId\":\"" + id + "\"}")).asBoolean()).isTrue();
        // The close still succeeds and ends in Closed, with a payment of 106 and a pending closure
        // of 53 both in the same month.
        assertThat(column(id, "status")).isEqualTo("Closed");
    }

    @Test
    void paymentAndClosureViewsAndSfaSync() throws Exception {
        long id = saveActivity(activity("付款结案"));
        approve(id);
        String code = column(id, "activity_code");
        PaymentActivityPaidDetailVO paid = new PaymentActivityPaidDetailVO();
        paid.setActivityItemCode(code + "-001");
        // Any payment list query returns one paid row for the item code-001.
        when(paymentClient.queryActivityPaymentList(any(), anyList())).thenReturn(Result.ofSuccess(List.of(paid)));
        JsonNode payments = ok(post("/activity/queryPaymentDetailList", "activityCode", code));
        assertThat(payments.get(0).path("activityItemCode").asText()).isEqualTo(code + "-001");
        assertThat(perform(MockMvcRequestBuilders.post("/activity/exportPaymentDetailList").param("activityCode", code)).getContentAsByteArray()).isNotEmpty();

        // The closure list comes back empty, and its export still answers 200.
        assertThat(ok(post("/activity/activityClosureList", "activityCode", code))).isEmpty();
        assertThat(perform(MockMvcRequestBuilders.post("/activity/exportActivityClosureList").param("activityCode", code)).getStatus()).isEqualTo(200);

        JsonNode sync = ok(post("/activity/syncTpmActivityToSfa/" + id));
        // The SFA sync answer echoes the activity code as actCode inside returnObject.
        assertThat(sync.path("returnObject").path("actCode").asText()).isEqualTo(code);
    }
}

/*
 * Checks the read-side and integration endpoints: the data-support look-ups behind the forms, the
 * detail items and SFA execute data written through the client API, and the client paths other
 * services call for closure details, payable items, work handover, execute results and budget
 * warnings. Budget answers come from Mockito stubs set up inside each test. Tests that write
 * shared rows, such as refresh rows and detail data keyed by a nanoTime code, delete them at the
 * end.
 */
package com.renrelin.sip.tpm.activity;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.when;

import com.fasterxml.jackson.databind.JsonNode;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.budget.vo.BudgetControlKeyVO;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The look-ups (/activity/dataSupport), detail items and SFA execute data, the client API other programs call
 * (/client/activity, /client/project, /client/payment, /exec/result/client).
 */
class ActivityLookupsTest extends ActivityTestSupport {

    @Test
    void dataSupportLookups() throws Exception {
        // The status look-up lists Open together with its display name 草稿.
        assertThat(ok(get("/activity/dataSupport/getActivityStatus")).toString()).contains("\"code\":\"Open\"").contains("草稿");
        assertThat(ok(get("/activity/dataSupport/getActivityMechanism?expenseCode=E112")).get(0).path("activityMechanismCode").asText()).isEqualTo("M01");
        JsonNode expenses = ok(get("/activity/dataSupport/getExpenseData?activityType=ACTIVITY&projectCode=" + projectCode));
        // The project offers exactly one expense, E112, for the activity type ACTIVITY.
        assertThat(expenses).hasSize(1);
        assertThat(expenses.get(0).path("expenseCode").asText()).isEqualTo("E112");
        assertThat(ok(get("/activity/dataSupport/getCostCenterList")).toString()).contains("CC1110");
        assertThat(ok(get("/activity/dataSupport/getAccountGroupData")).toString()).contains("AG001");
        // projectList with only an expense type is refused.
        refused(get("/activity/dataSupport/projectList?expenseTypeCode=E112"));
        // the budget's allocation dimensions of the project's expenses, for the default activity type ACTIVITY
        when(budgetClient.queryAllocationDimensionByExpenseType(argThat(q -> List.of("E112").equals(q.getExpenseTypeCodes())))).thenReturn(Result.ofSuccess(List.of(7L)));
        assertThat(ok(postJson("/activity/dataSupport/getExpenseAllocationData", "{\"projectCode\":\"" + projectCode + "\"}")).get(0).asLong()).isEqualTo(7);
    }

    @Test
    void detailItemsAndSfaExecuteData() throws Exception {
        String code = "DI" + System.nanoTime();
        assertThat(ok(postJson("/activityDetailItem/create", "{\"activityCode\":\"" + code + "\",\"activityItemId\":1}")).asBoolean()).isTrue();
        // The same code is saved twice, once by create and once by upsert, which is why the
        // version table below holds two snapshots.
        assertThat(ok(postJson("/client/activity/detailItem/upsert", "{\"activityCode\":\"" + code + "\",\"activityItemId\":1}")).asBoolean()).isTrue();
        assertThat(ok(postJson("/activityDetailItem/list", "{}")).toString()).contains(code);
        // pageSize 1 caps the page at a single row even when more rows exist.
        assertThat(ok(postJson("/client/activity/detailItem/pageList", "{\"current\":0,\"pageSize\":1}")).path("datas")).hasSize(1);
        // 每次保存留一份版本快照
        assertThat(jdbc.queryForObject("SELECT COUNT(1) FROM activity_detail_item_version WHERE activity_code = ?", Integer.class, code)).isEqualTo(2);

        // Template for one execute row; formatted fills in the item id and the quantity.
        String store = "{\"activityItemId\":%d,\"activityCode\":\"" + code + "\",\"businessType\":\"display\",\"storeCode\":\"ST0001\",\"executePhotoUrls\":[\"a.jpg\"],\"quantity\":%d}";
        String base = "/client/activity/itemSfaExecuteData";
        assertThat(ok(postJson(base + "/create", store.formatted(7, 2))).asBoolean()).isTrue();
        // The batch upsert sends the same item and store again, this time with quantity 3.
        assertThat(ok(postJson(base + "/upsertBatch", "[" + store.formatted(7, 3) + "]")).asBoolean()).isTrue();
        JsonNode rows = ok(postJson(base + "/list", "{}"));
        assertThat(rows.toString()).contains(code).contains("a.jpg");
        // Cleanup removes the execute data, then the versions, then the detail items, all by this
        // run's code.
        jdbc.update("DELETE FROM activity_item_sfa_execute_data WHERE activity_code = ?", code);
        jdbc.update("DELETE FROM activity_detail_item_version WHERE activity_code = ?", code);
        jdbc.update("DELETE FROM activity_detail_item WHERE activity_code = ?", code);
    }

    @Test
    void clientApiForOtherPrograms() throws Exception {
        long id = saveActivity(activity("客户端活动"));
        approve(id);
        String code = column(id, "activity_code");
        String item = code + "-001";
        assertThat(ok(get("/client/activity/getActivityClosureDetail?activityCode=" + code)).path("projectCode").asText()).isEqualTo(projectCode);
        JsonNode itemDetail = ok(postJson("/client/activity/getActivityItemClosureDetail", "{\"activityCode\":\"" + code + "\"}"));
        assertThat(itemDetail.get(0).path("activityItemCode").asText()).isEqualTo(item);
        // The item's month split carries the full 1060 as its closure amount with tax.
        assertThat(ok(get("/client/activity/getActivityItemMonthSplitList?activityItemCode=" + item)).get(0).path("applyClosureAmountWithTax").decimalValue())
                .isEqualByComparingTo("1060");
        // A window from the test month to one month later, for expense E112, must find the
        // approved activity.
        assertThat(ok(post("/client/activity/selectActivityNumber", "activityStartDate", month.toString(), "activityEndDate", month.plusMonths(1).toString(),
                "expenseTypeCode", "E112")).toString()).contains(code);
        assertThat(ok(postJson("/client/activity/activityItemMasterDataByCodes", "[\"" + item + "\"]")).get(0).path("expenseTypeCode").asText()).isEqualTo("E112");
        assertThat(ok(get("/client/activity/financialPeriod/info")).path("activityFinancialPeriod").asInt()).isPositive();
        assertThat(ok(postJson("/client/activity/workHandover/queryList", "{\"handoverId\":1,\"current\":0,\"pageSize\":100}")).toString()).contains(code);
        // 结案服务经 Feign 调用的路径
        assertThat(ok(get("/client/project/getBoByprojectCode?projectCode=" + projectCode)).isArray()).isTrue();
        assertThat(ok(postJson("/exec/result/client/queryExecResultSfaList", "{\"activityItemCodes\":[\"" + item + "\"]}")).isArray()).isTrue();
        assertThat(perform(MockMvcRequestBuilders.get("/exec/result/client/getExecResultSfaListByIds").param("ids", "1")).getStatus()).isEqualTo(200);
        // the paths that the Feign client of 019 declares: the payment's activity items, the budget warnings' refresh
        JsonNode payable = ok(call(declared("getActivityItem").contentType(MediaType.APPLICATION_JSON).content("{\"current\":0,\"pageSize\":10,\"activityCode\":\"" + code + "\"}")));
        // In the payable list, rowNum holds the activity item code.
        assertThat(payable.path("datas").get(0).path("rowNum").asText()).isEqualTo(item);
        String key = "CK-" + code;
        assertThat(ok(call(declared("saveActivityWarnRefreshKey").param("refreshKey", key))).asBoolean()).isTrue();
        // Saving the refresh key completes asynchronously, so the table is polled until exactly
        // one row holds the key.
        waitFor("refresh key saved", () -> jdbc.queryForObject("SELECT COUNT(1) FROM activity_warn_refresh WHERE control_key = ?", Integer.class, key) == 1);
        BudgetControlKeyVO over = new BudgetControlKeyVO();
        over.setActivityCode(code);
        over.setControlKey(key);
        // The budget stub reports this key as over budget for this activity, so the refresh must
        // store an OVER_BUDGET warning for it.
        when(budgetClient.selectActivityByOverBudget(argThat(keys -> keys.contains(key)))).thenReturn(Result.ofSuccess(List.of(over)));
        assertThat(ok(call(declared("refreshActivityWarn"))).asBoolean()).isTrue();
        assertThat(jdbc.queryForObject("SELECT warn_type FROM activity_warn_info WHERE activity_code = ?", String.class, code)).isEqualTo("OVER_BUDGET");
        // Removes the refresh row so later refresh runs do not see it.
        jdbc.update("DELETE FROM activity_warn_refresh WHERE control_key = ?", key);
    }

    @Test
    void warnRefreshOfAnActivityThatNoWarningNames() throws Exception {
        // the only pending refresh row: TWARN-0 is to be added to other activities' warnings, but no warning names it
        jdbc.update("DELETE FROM activity_warn_refresh WHERE deleted = 0");
        // nanoTime serves as an id unlikely to clash with existing rows; the row is stamped one
        // minute in the past.
        jdbc.update("INSERT INTO activity_warn_refresh (id, activity_code, warn_type, repeat_is_delete, last_modified_time, deleted) "
                + "VALUES (?, 'TWARN-0', 'OVERLAPPING_INVESTMENT', 0, ?, 0)", System.nanoTime(), LocalDateTime.now().minusMinutes(1));
        // The refresh still answers true even though no warning names TWARN-0.
        assertThat(ok(call(declared("refreshActivityWarn"))).asBoolean()).isTrue();
        // the refresh row is used up
        assertThat(jdbc.queryForObject("SELECT COUNT(1) FROM activity_warn_refresh WHERE activity_code = 'TWARN-0' AND deleted = 0", Integer.class)).isZero();
    }
}

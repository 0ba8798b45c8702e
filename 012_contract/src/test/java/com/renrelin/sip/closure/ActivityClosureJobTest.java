/*
 * Exercises the activity closure HTTP endpoints end to end against the database and mocked
 * activity clients. Before each test, setup seeds three closures of one activity item in different
 * statuses, with month and material splits. It also stubs the activity client to return a detail
 * with 200 applied and 100 accrued in each of two months. Each test posts JSON through inherited
 * MockMvc helpers and checks JSON fields, database rows or generated Excel workbooks.
 */
package com.renrelin.sip.closure;

import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.vo.ExecResultSfaVO;
import com.renrelin.sip.tpm.activity.vo.SkuSplitWeightVO;
import com.renrelin.sip.tpm.activity.vo.SplitActivityItemByMonthAndStoreVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureDetailVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO.FinancialAccrual;
import com.renrelin.sip.vo.PageResult;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * 活动结案（/activityClosure/）与其客户端接口（/client/activityClosure/）。活动明细 JTA3-001（申请 200，202601、202602 各计提 100）
 * 已有三张结案单：结案中（202601 月拆分 30）、已结案（202601 月拆分 20 及产品拆分，票扣）、草稿（202601 月拆分 50）。
 */
class ActivityClosureJobTest extends ClosureJobTestSupport {

    /**
     * Runs before every test with fixed ids; every expected amount below depends on exactly these
     * three closures and their splits.
     */
    @BeforeEach
    void closures() {
        // Pending closure whose month split of 30 counts toward the done amount.
        closure(88030, "activity", "Pending", "JTA3", "JTACT3");
        activityItem(88031, 88030, "JTA3-001", "JTA3-001", "30", "26.55");
        split(88032, 88030, 88031, "MONTH", 202601, "30", "26.55");
        // Approved closure of 20; its invoice-deduction payment method is what the page query
        // later reports as the historical method.
        closure(88040, "activity", "Approved", "JTA4", "JTACT3");
        activityItem(88041, 88040, "JTA3-001", "JTA4-001", "20", "17.7");
        jdbc.update("UPDATE closure_activity_item SET payment_method = 'AR Deduction on Invoice' WHERE id = 88041");
        split(88042, 88040, 88041, "MONTH", 202601, "20", "17.7");
        // The material split must not be added to done amounts, or 202601 would read 30 + 20 + 20
        // = 70 instead of 50.
        split(88043, 88040, 88041, "MATERIAL", 202601, "20", "17.7");
        // Draft (Open) closure of 50 that the done amount leaves out.
        closure(88050, "activity", "Open", "JTA5", "JTACT3");
        activityItem(88051, 88050, "JTA3-001", "JTA5-001", "50", "44.25");
        split(88052, 88050, 88051, "MONTH", 202601, "50", "44.25");

        // A system-calculated amount of 500 exceeds the applied 200, so the applied amount is the
        // binding ceiling in the save test.
        ActivityClosureItemDetailVO detail = JSON.parseObject("{\"activityItemCode\":\"JTA3-001\",\"activityCode\":\"JTACT3\",\"activityItemRowNum\":\"1\","
                + "\"soldToCode\":\"S10001\",\"expenseTypeCode\":\"E111\",\"expenseTypeName\":\"堆头陈列费\",\"amountWithTax\":200,\"activityTaxRate\":0.13,"
                + "\"activityStartDate\":\"2026-01-01\",\"activityEndDate\":\"2026-02-28\",\"expenseEndDate\":\"2099-12-31\",\"paymentMethod\":[\"Cash\"],"
                + "\"systemCulClosureWithTaxAmount\":500}", ActivityClosureItemDetailVO.class);
        BigDecimal plan = new BigDecimal("100");
        // Accruals are given 202602 first, yet results start with 202601, so output is ordered by
        // month rather than by input order.
        detail.setAccrualList(List.of(new FinancialAccrual("JTA3-001", 202602, null, plan, plan, null, null),
                new FinancialAccrual("JTA3-001", 202601, null, plan, plan, null, null)));
        // Stubs the detail and page queries on both client beans; the second bean wraps its page
        // in a Result.
        when(activityClientApi.getActivityItemClosureDetail(any())).thenReturn(List.of(detail));
        when(activityClientApi.queryNeedClosureActivityItemPage(any())).thenReturn(PageResult.restPage(List.of(detail)));
        when(activityClient.queryNeedClosureActivityItemPage(any())).thenReturn(Result.ofSuccess(PageResult.restPage(List.of(detail))));
    }

    /** 按月拆分：已结案 = 结案中与已结案单据的月拆分合计（草稿、产品拆分不计），本次金额按月份先后填满待结案金额。 */
    @Test
    void monthSplitTakesWhatIsLeftPerMonth() throws Exception {
        // Trace: done for 202601 is 30 + 20 = 50 and 0 for 202602; each month holds 100 accrued,
        // so 120 fills 202601 with 100 - 50 = 50 and 202602 with the remaining 70.
        postAs(1, "/activityClosure/getMonthSplitListByActivityItemCode", "{\"activityItemCode\":\"JTA3-001\",\"closureWithTaxAmount\":120}")
                .andExpect(jsonPath("$.data[0].expenseYearMonth").value("202601"))
                .andExpect(jsonPath("$.data[0].doneClosureAmountWithTax").value(50))
                .andExpect(jsonPath("$.data[0].closureAmountWithTax").value(50))
                .andExpect(jsonPath("$.data[1].doneClosureAmountWithTax").value(0))
                .andExpect(jsonPath("$.data[1].closureAmountWithTax").value(70));
    }

    /** 保存后查看：已结案金额取结案中与已结案的明细，月拆分自动生成；上限 Min(申请 200, 系统计算 500) - 已结案 50，160 超出。 */
    @Test
    void closureIsSavedWithinTheCeilingAndShown() throws Exception {
        String save = "{\"closureItemList\":[{\"activityCode\":\"JTACT3\",\"activityItemCode\":\"JTA3-001\",\"activityItemRowNum\":\"1\","
                + "\"paymentMethod\":\"Cash\",\"taxRate\":0.13,\"totalSalesWithTax\":1000,\"closureWithTaxAmount\":120}]}";
        String saved = postAs(1, "/activityClosure/save", save).andReturn().getResponse().getContentAsString();
        // The regex pulls the id out of the raw JSON whether it is serialised quoted or unquoted.
        long id = Long.parseLong(saved.replaceAll(".*\"id\":\"?(\\d+).*", "$1"));
        assertThat(closureStatus(id)).isEqualTo("Open");
        // 120 with tax at 13% gives 120 / 1.13 = 106.19 net; the done 50 is the pending 30 plus
        // the approved 20.
        assertThat(jdbc.queryForObject("SELECT CONCAT(ROUND(closure_without_tax_amount, 2), '/', ROUND(done_closure_with_tax_amount, 2))"
                + " FROM closure_activity_item WHERE closure_id = ?", String.class, id)).isEqualTo("106.19/50.00");
        // Read back as a different user from the one who saved.
        getAs(5, "/activityClosure/getDetail/" + id)
                .andExpect(jsonPath("$.data.activityCode").value("JTACT3"))
                .andExpect(jsonPath("$.data.activityClosureItemList[0].monthSplitLists[0].closureAmountWithTax").value(50))
                .andExpect(jsonPath("$.data.activityClosureItemList[0].monthSplitLists[1].closureAmountWithTax").value(70))
                .andExpect(jsonPath("$.data.activityClosureItemList[0].monthSplitLists[0].applyClosureAmountWithTax").value(100));
        // Only the amount changes because 120 appears once in the payload; 160 is above the
        // ceiling of 150.
        postAs(1, "/activityClosure/save", save.replace("120", "160"))
                .andExpect(jsonPath("$.msg").value("ERROR-结案明细行号：1，当前输入的结案金额大于结案金额上限，请调整后提交！"));
    }

    /** 结案明细导入模板：待结案明细填入“结案明细”页，下载条件藏在首页第 301 行，导入时与所选条件核对。 */
    @Test
    void closureItemTemplateIsExportedAndCheckedOnImport() throws Exception {
        String query = "{\"activityCode\":\"JTACT3\",\"activityItemCodeList\":[\"JTA3-001\"],\"paymentMethod\":\"Cash\"}";
        // Downloads the template with the same query that is later sent as importParams.
        byte[] xlsx = postAs(1, "/activityClosure/exportClosureItemTemplate", query).andReturn().getResponse().getContentAsByteArray();
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(xlsx))) {
            // Row index 1 is the first data row under the header; column 2 holds the activity item
            // code.
            assertThat(workbook.getSheet("结案明细").getRow(1).getCell(2).getStringCellValue()).isEqualTo("JTA3-001");
            // getRow(300) is zero-based, so this reads row 301 on the first sheet, where the
            // download conditions are kept.
            assertThat(workbook.getSheetAt(0).getRow(300).getCell(0).getStringCellValue()).contains("JTACT3");
        }
        // Swapping JTACT3 for JTACT9 in importParams makes them disagree with the conditions
        // stored in the workbook, so the import is rejected.
        mockMvc.perform(user(MockMvcRequestBuilders.multipart("/activityClosure/importClosureItem")
                        .file(new MockMultipartFile("file", "t.xlsx", null, xlsx)).param("importParams", query.replace("JTACT3", "JTACT9")), 1))
                .andExpect(jsonPath("$.msg").value("ERROR-导入失败，模版不一致!"));
    }

    /** 申请页与待结案明细带出累计已结案金额与上次结案的核销方式；活动服务取结案金额、待推送费用池的结案与结案记录。 */
    @Test
    void neededItemsAndClientQueries() throws Exception {
        ActivityClosureDetailVO activity = new ActivityClosureDetailVO();
        activity.setActivityName("测试堆头活动");
        when(activityClientApi.getActivityClosureDetail("JTACT3")).thenReturn(activity);
        postAs(1, "/activityClosure/getClosureDetail", "{\"activityCode\":\"JTACT3\",\"activityItemCodeList\":[\"JTA3-001\"]}")
                .andExpect(jsonPath("$.data.activityName").value("测试堆头活动"))
                .andExpect(jsonPath("$.data.activityItemList[0].doneClosureWithTaxAmount").value(50));
        // hisPaymentMethodCode comes from the approved closure 88040, whose payment method setup
        // changed by SQL.
        postAs(1, "/activityClosure/queryNeedClosureActivityItemPage", "{\"activityCode\":\"JTACT3\"}")
                .andExpect(jsonPath("$.data.datas[0].doneClosureWithTaxAmount").value(50))
                .andExpect(jsonPath("$.data.datas[0].hisPaymentMethodCode").value("AR Deduction on Invoice"));
        // 系统参数不为 "1" 时取未税：26.55 + 17.7
        postAs(1, "/client/activityClosure/queryClosureTs", "[\"JTA3-001\"]").andExpect(jsonPath("$.data['JTA3-001']").value(44.25));
        // Expects the 20 from the approved closure JTA4 as the first split.
        postAs(1, "/client/activityClosure/getExpensePoolClosure", "[\"JTA3-001\"]")
                .andExpect(jsonPath("$.data[0].splitList[0].closureWithTaxAmount").value(20));
        // Two log entries are expected, and for JTA3 the tax is 30 - 26.55 = 3.45.
        getAs(1, "/client/activityClosure/getActivityClosureLog?activityItemCodes=JTA3-001")
                .andExpect(jsonPath("$.data.length()").value(2))
                .andExpect(jsonPath("$.data[?(@.closureCode=='JTA3')].taxAmount").value(3.45));
    }

    /** 门店：结案金额按门店申请金额依次分摊；门店模板带出申请金额，导入只收本明细范围内的门店；执行照片按月份与门店归组。 */
    @Test
    void storesShareTheClosureAndAreImportedFromTheirTemplate() throws Exception {
        // Store one applied 100 and store two 80, both in 202601.
        List<SplitActivityItemByMonthAndStoreVO> stores = List.of(
                new SplitActivityItemByMonthAndStoreVO("JTA3-001", "202601", "ST0001", "门店一", new BigDecimal("100"), new BigDecimal("88.5"), null, null, null),
                new SplitActivityItemByMonthAndStoreVO("JTA3-001", "202601", "ST0002", "门店二", new BigDecimal("80"), new BigDecimal("70.8"), null, null, null));
        when(activityClientApi.getByMonthAndStoreSlitList(any())).thenReturn(stores);
        // 150 is allocated in order: store one takes its full 100 and store two the remaining 50.
        postAs(1, "/activityClosure/getExecListByActivityItemCode", "{\"activityItemCode\":\"JTA3-001\",\"closureWithTaxAmount\":150}")
                .andExpect(jsonPath("$.data[0].closureAmountWithTax").value(100))
                .andExpect(jsonPath("$.data[1].closureAmountWithTax").value(50));
        // Template requested only for ST0002, so its single data row must be that store.
        byte[] xlsx = postAs(1, "/activityClosure/exportStoreImportTemplate", "{\"activityItemCode\":\"JTA3-001\",\"storeCodeList\":[\"ST0002\"]}")
                .andReturn().getResponse().getContentAsByteArray();
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(xlsx)); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Row row = workbook.getSheetAt(0).getRow(1);
            // Column 1 holds the store code and column 3 the applied amount, 80 for ST0002.
            assertThat(row.getCell(1).getStringCellValue() + "=" + row.getCell(3).getNumericCellValue()).isEqualTo("ST0002=80.0");
            // Column 4 gets the closure amount 60, and the rewritten workbook replaces the bytes
            // to import.
            row.createCell(4).setCellValue(60);
            workbook.write(out);
            xlsx = out.toByteArray();
        }
        // The same request builder is performed twice, once against each stub.
        var importStores = MockMvcRequestBuilders.multipart("/activityClosure/importStoreList").file(new MockMultipartFile("file", "s.xlsx", null, xlsx))
                .param("projectCode", "P1").param("activityCode", "JTACT3").param("activityItemCode", "JTA3-001");
        mockMvc.perform(user(importStores, 1)).andExpect(jsonPath("$.data.dataList[0].closureAmountWithTax").value(60));
        // a harmless mistake: a store outside the activity item
        when(activityClientApi.getByMonthAndStoreSlitList(any())).thenReturn(stores.subList(0, 1));
        // After restubbing to only ST0001, the imported ST0002 row falls outside the item's
        // stores.
        mockMvc.perform(user(importStores, 1)).andExpect(jsonPath("$.msg").value("ERROR-第1行数据,门店：门店二, 不在当前活动明细范围内!"));

        ExecResultSfaVO photo = new ExecResultSfaVO();
        photo.setBusinessMonth("202601");
        photo.setStoreCode("ST0001");
        // The same photo for ST0001 in 202601 is returned twice, and the two are grouped into one
        // row with two images.
        when(activityClientApi.queryExecResultSfaList(any())).thenReturn(List.of(photo, photo));
        postAs(1, "/activityClosure/queryActivityExecuteList", "{\"activityItemCode\":\"JTA3-001\"}")
                .andExpect(jsonPath("$.data[0].storeCode").value("ST0001")).andExpect(jsonPath("$.data[0].executeImageList.length()").value(2));
    }

    /** 产品拆分：月拆分金额按权重分到产品，末行取差额；费用计算把含税销额交给活动服务。 */
    @Test
    void skuSplitFollowsTheWeightsAndTheCalculationAsksTheActivity() throws Exception {
        // Weights 1 and 2 out of a total of 3.
        when(activityClientApi.getSkuSplitWeight(any())).thenReturn(List.of(
                new SkuSplitWeightVO("M1001", "红烧牛肉面", null, null, null, BigDecimal.ONE, new BigDecimal("3")),
                new SkuSplitWeightVO("M1002", "酸菜牛肉面", null, null, null, new BigDecimal("2"), new BigDecimal("3"))));
        String query = "{\"activityItemId\":1,\"activityItemCode\":\"JTA3-001\",\"materialSelectVO\":{\"materialTagType\":\"sku\","
                + "\"materialRange\":[\"M1001\",\"M1002\"]},\"monthSplitLists\":[{\"expenseYearMonth\":202601,\"closureAmountWithTax\":100}]}";
        // 100 split by weight gives 100 × 1/3 = 33.33 for M1001; the last row takes the remainder
        // 100 - 33.33 = 66.67.
        postAs(1, "/activityClosure/getSkuSplitListByActivityItemCode", query)
                .andExpect(jsonPath("$.data[0].closureAmountWithTax").value(33.33))
                .andExpect(jsonPath("$.data[1].materialCode").value("M1002"))
                .andExpect(jsonPath("$.data[1].closureAmountWithTax").value(66.67));
        // The greedy regex removes the monthSplitLists property through its closing bracket,
        // leaving valid JSON without month splits.
        postAs(1, "/activityClosure/getSkuSplitListByActivityItemCode", query.replaceAll(",\"monthSplitLists.*]", ""))
                .andExpect(jsonPath("$.msg").value("ERROR-按月拆分数据不能为空"));

        ActivityItemDTO ts = new ActivityItemDTO();
        ts.setAmountWithTax(new BigDecimal("56.5"));
        // The stub answers only when salesForecast equals 1130, so the posted totalSalesWithTax
        // must reach the client as the sales forecast.
        when(activityClientApi.calculateItemTs(argThat(item -> new BigDecimal("1130").compareTo(item.getSalesForecast()) == 0))).thenReturn(ts);
        postAs(1, "/activityClosure/calculateItemTs", "{\"activityItemCode\":\"JTA3-001\",\"activityTaxRate\":0.13,\"totalSalesWithTax\":1130}")
                .andExpect(jsonPath("$.data.amountWithTax").value(56.5));
        postAs(1, "/activityClosure/calculateItemTs", "{\"activityItemCode\":\"JTA3-001\"}").andExpect(jsonPath("$.msg").value("ERROR-实际销售额(含税)不能为空"));
    }
}

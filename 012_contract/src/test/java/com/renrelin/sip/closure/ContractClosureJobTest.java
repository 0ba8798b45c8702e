/*
 * Integration tests for contract and rebate closure. Setup inserts one approved rebate contract,
 * its term, one actual accrual and a rebate statistics flag, and stubs the financial period call
 * to succeed with no data. The tests call the list, total, export, save and view endpoints. Saving
 * sends the filter itself as a JSON string in closureCondition, and later checks find the created
 * rows by the closure code taken from the response.
 */
package com.renrelin.sip.closure;

import com.renrelin.sip.model.Result;

import java.io.ByteArrayInputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * 合同/返利结案（/closure）：可结案计提、合计与导出，按筛选条件保存返利结案（台账记为草稿），按结案单号查看。
 * 数据：经销商返利 JTK9，条款 JTT9（S10001，E211，按月，现金，13%），2026 年已签约，202601 实际计提 113。
 */
class ContractClosureJobTest extends ClosureJobTestSupport {

    /**
     * Filter on rebate type and test contract JTK9, first page of ten; the list, total, export and
     * id calls all reuse it.
     */
    private static final String QUERY = "{\"current\":0,\"pageSize\":10,\"kacType\":\"dt_rebate\",\"kacCode\":\"JTK9\"}";

    /**
     * Deletes this class's rows by the id band 88090 to 88094 in each of the four tables.
     */
    @AfterEach
    void removeRebateContract() {
        for (String table : new String[]{"contract_info", "contract_terms", "contract_accrual", "rebate_statistics"}) {
            jdbc.update("DELETE FROM " + table + " WHERE id BETWEEN 88090 AND 88094");
        }
    }

    @BeforeEach
    void rebateContract() {
        // Cleans first as well, because the base cleanup deletes contracts and accruals only for
        // JTK1 and does not reach these ids.
        removeRebateContract();
        jdbc.update("INSERT INTO contract_info (id, kac_code, kac_name, kac_type, sold_to_list, hierarchy_code, start_date, end_date, status,"
                + " is_enable, is_calculate, tenant_id, business_zone_bitmap) VALUES (88090, 'JTK9', '测试经销商返利', 'dt_rebate',"
                + " '[\"S10001\"]', '[\"H1110\"]', '2026-01-01', '2026-12-31', 'Approved', 1, 1, 1, 2)");
        jdbc.update("INSERT INTO contract_terms (id, contract_id, kac_type, terms_code, sold_to_list, expense_type_code, expense_type_name,"
                + " sales_target_range, calc_rebate_range, payment_method, calc_type, deduction_frequency, tax_rate, tenant_id,"
                + " business_zone_bitmap) VALUES (88091, 88090, 'dt_rebate', 'JTT9', '[{\"code\":\"S10001\"}]', 'E211', '年度返利',"
                + " '[]', '[]', '[\"Cash\"]', 'contract_percentage', 'MONTH', 0.13, 1, 2)");
        // One actual accrual for January 2026 with ts and finally_ts of 113, the amount the list,
        // total, exports and split all expect.
        jdbc.update("INSERT INTO contract_accrual (id, contract_id, contract_term_id, contract_term_code, kac_code, expense_type_code,"
                + " sold_to_code, data_type, expense_month, financial_month, payment_month, sales, ts, finally_ts, tenant_id,"
                + " business_zone_bitmap) VALUES (88092, 88090, 88091, 'JTT9', 'JTK9', 'E211', 'S10001', 'actual', 202601, 202601, 202601,"
                + " 1000, 113, 113, 1, 2)");
        // Upsert, so the 2026 S10001 statistics row reads 'Y' whether or not a row with the same
        // key already exists.
        jdbc.update("INSERT INTO rebate_statistics (id, `year`, sold_to_code, contract_status) VALUES (88093, '2026', 'S10001', 'Y')"
                + " ON DUPLICATE KEY UPDATE contract_status = 'Y'");
        // 财务期间来自活动服务；没有时按当月
        when(activityClient.getFinancialPeriodInfo()).thenReturn(Result.ofSuccess(null));
    }

    @Test
    void rebateClosureIsSavedFromTheClosableAccruals() throws Exception {
        postAs(1, "/closure/contract/pageList", QUERY)
                .andExpect(jsonPath("$.data.datas[0].termsCode").value("JTT9"))
                .andExpect(jsonPath("$.data.datas[0].closureStatus").value("Closure_no"));
        // totalTs is expected as a two-decimal string, so 113 appears as 113.00.
        postAs(1, "/closure/totalTs", QUERY).andExpect(jsonPath("$.data.totalTs").value("113.00"));
        postAs(1, "/closure/listAccrualId", QUERY).andExpect(jsonPath("$.data[0]").value("88092"));
        // In the rebate export's first data row, cell 2 holds the kac code and cell 25 the amount.
        byte[] xlsx = postAs(1, "/closure/rebate/export", QUERY).andReturn().getResponse().getContentAsByteArray();
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(xlsx))) {
            Row row = workbook.getSheetAt(0).getRow(1);
            assertThat(row.getCell(2).getStringCellValue() + " " + row.getCell(25).getNumericCellValue()).isEqualTo("JTK9 113.0");
        }
        // In the contract export, cell 3 holds the customer name and cell 10 the amount.
        xlsx = postAs(1, "/closure/contract/export", QUERY).andReturn().getResponse().getContentAsByteArray();
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(xlsx))) {
            Row row = workbook.getSheetAt(0).getRow(1);
            assertThat(row.getCell(3).getStringCellValue() + " " + row.getCell(10).getNumericCellValue()).isEqualTo("上海鑫源商贸有限公司 113.0");
        }

        // closureCondition is itself JSON inside the JSON body, so its quotes are escaped twice,
        // once for Java and once for JSON.
        String save = "{\"closureType\":\"dt_rebate\",\"paymentMethod\":\"Cash\",\"taxRate\":0.13,\"businessZoneBitmap\":2,"
                + "\"closureCondition\":\"{\\\"kacType\\\":\\\"dt_rebate\\\",\\\"kacCode\\\":\\\"JTK9\\\"}\"}";
        // 筛选条件下没有可结案的计提
        postAs(1, "/closure/save", save.replace("JTK9", "JTK0")).andExpect(jsonPath("$.msg").value("权限异常"));
        String saved = postAs(1, "/closure/save", save).andReturn().getResponse().getContentAsString();
        // The greedy .* on both sides leaves the value of the last closureCode in the response
        // text. If there is none, replaceAll returns the text unchanged.
        String code = saved.replaceAll(".*\"closureCode\":\"([^\"]+)\".*", "$1");
        assertThat(jdbc.queryForObject("SELECT CONCAT(closure_type, '/', status, '/', original_business_code) FROM closure_info"
                + " WHERE closure_code = ?", String.class, code)).isEqualTo("dt_rebate/Open/JTK9");
        // Saving moves the accrual from Closure_no to Open, the draft state.
        assertThat(accrualStatus(88092)).isEqualTo("Open");
        postAs(1, "/closure/selectByClosureCode/" + code, "").andExpect(jsonPath("$.data.closureInfoList[0].termsCode").value("JTT9"));
    }

    /** 结案金额为 0 的条款排在前面时，后面的条款仍有自己的拆分。 */
    @Test
    void everyRebateItemGetsItsSplitAfterAZeroItem() throws Exception {
        // A second accrual on term code JTT8 with ts 50 but finally_ts 0, so its item closes at
        // zero.
        jdbc.update("INSERT INTO contract_accrual (id, contract_id, contract_term_id, contract_term_code, kac_code, expense_type_code,"
                + " sold_to_code, data_type, expense_month, financial_month, payment_month, sales, ts, finally_ts, tenant_id,"
                + " business_zone_bitmap) VALUES (88094, 88090, 88091, 'JTT8', 'JTK9', 'E211', 'S10001', 'actual', 202601, 202601, 202601,"
                + " 500, 50, 0, 1, 2)");
        String save = "{\"closureType\":\"dt_rebate\",\"paymentMethod\":\"Cash\",\"taxRate\":0.13,\"businessZoneBitmap\":2,"
                + "\"closureCondition\":\"{\\\"kacType\\\":\\\"dt_rebate\\\",\\\"kacCode\\\":\\\"JTK9\\\"}\"}";
        String code = postAs(1, "/closure/save", save).andReturn().getResponse().getContentAsString()
                .replaceAll(".*\"closureCode\":\"([^\"]+)\".*", "$1");
        // Sorted ascending, the zero split for JTT8 comes first and JTT9's 113.00 second.
        assertThat(jdbc.queryForList("SELECT ROUND(s.closure_with_tax_amount, 2) FROM closure_contract_split s JOIN closure_info i"
                + " ON i.id = s.closure_id WHERE i.closure_code = ? ORDER BY s.closure_with_tax_amount", String.class, code))
                .containsExactly("0.00", "113.00");
    }

    /** 条款没有支付方式时，合同结案列表照样导出。 */
    @Test
    void closuresWithoutPaymentMethodAreExported() throws Exception {
        // An empty JSON array leaves the term without a payment method, yet the export row must
        // still show 113.
        jdbc.update("UPDATE contract_terms SET payment_method = '[]' WHERE id = 88091");
        byte[] xlsx = postAs(1, "/closure/contract/export", QUERY).andReturn().getResponse().getContentAsByteArray();
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(xlsx))) {
            assertThat(workbook.getSheetAt(0).getRow(1).getCell(10).getNumericCellValue()).isEqualTo(113.0);
        }
    }
}

/*
 * Tests the lumpsum application flow against a fixed-amount contract that fixedContract saves and
 * marks approved. Applications come from the LUMPSUM template, which applies for 2000 split over
 * two months. The first test checks the split validation, then save, list, detail, apply, revoke
 * and soft delete, and finally a workflow approval that books accruals. The second test rejects a
 * rebate-type application, and the third fills the exported template and imports the monthly
 * amounts.
 */
package com.renrelin.sip.contract;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;

/** 固定金额申请（/contract/lumpsum）：可申请条款、保存、列表、详情、提交审批（CONTRACT_FIX / REBATE_FIX）、撤回、删除、模板与导入。 */
class ContractLumpsumJobTest extends ContractJobTestSupport {

    /**
     * %1$s fills both the business code and the term code kacCode-001. The fourth argument is the
     * second month's amount. With 1000 it adds to 1000 + 1000 = 2000, the amount applied for. With
     * 500 it gives 1500, which triggers the split-mismatch message.
     */
    private static final String LUMPSUM = """
            {"contractLumpsumInfo":{"businessCode":"%1$s","lumpsumName":"CJT买断费","customerGroupCode":"AG001","startDate":"2026-11-01",
             "endDate":"2026-12-31","kacType":"%2$s","fixedApplyType":"N","businessZoneIdList":[1]},
             "contractLumpsumTerms":[{"businessCode":"%1$s","termsCode":"%1$s-001","soldToCode":"%3$s","expenseTypeCode":"E212",
             "calcType":"contract_fixed","deductionFrequency":"byMonth","directCalcSalesBasis":"sellin","paymentMethod":["AR Deduction"],
             "applyAmount":2000,"lumpsumTermsExtends":[{"yearMonth":"202611","amount":1000},{"yearMonth":"202612","amount":%4$s}]}]}""";

    private JsonNode fixedContract(String name, String kacType, String soldTo) throws Exception {
        // A contract_fixed term for 12000. It must be approved before any lumpsum can be applied
        // against it.
        JsonNode contract = contract(name, kacType, soldTo, "E212", "contract_fixed", "12000", "");
        approved(contract);
        return contract;
    }

    @Test
    void contractLumpSumIsAppliedRevokedAndApproved() throws Exception {
        String kacCode = fixedContract("Ls1", "ka_contract", "S10002").path("kacCode").asText();
        // The window covers the contract year. Exactly one contract is expected, and its first
        // term code kacCode-001 is the one the LUMPSUM template applies to.
        JsonNode can = post("/contract/lumpsum/canApplyContractLumpsumInfo",
                "{\"startDate\":\"2026-01-01\",\"endDate\":\"2026-12-31\",\"kacCode\":\"" + kacCode + "\",\"kacType\":\"ka_contract\"}");
        assertThat(can).hasSize(1);
        assertThat(can.get(0).path("lumpsumTermsList").get(0).path("termsCode").asText()).isEqualTo(kacCode + "-001");
        // a harmless mistake: the months do not add up to the amount applied for
        assertThat(post("/contract/lumpsum/save", LUMPSUM.formatted(kacCode, "ka_contract", "S10002", "500")).path("msg").asText())
                .contains("拆分金额不等于申请金额");

        JsonNode saved = post("/contract/lumpsum/save", LUMPSUM.formatted(kacCode, "ka_contract", "S10002", "1000"));
        long id = saved.path("id").asLong();
        assertThat(saved.path("status").asText()).isEqualTo("Open");
        assertThat(ok(post("/contract/lumpsum/pageList", "{\"current\":0,\"pageSize\":100}")).path("datas").findValuesAsText("lumpsumCode"))
                .contains(saved.path("lumpsumCode").asText());
        JsonNode info = ok(get("/contract/lumpsum/info/" + id));
        assertThat(info.path("lumpsumTermsList").get(0).path("soldToCode").asText()).isEqualTo("S10002");

        // Apply moves the application to Pending and revoke returns it to Open. Delete is soft:
        // the row stays with deleted = 1.
        assertThat(post("/contract/lumpsum/apply/" + id, null).asBoolean()).isTrue();
        assertThat(status("contract_lumpsum_info", id)).isEqualTo("Pending");
        assertThat(post("/contract/lumpsum/revoke/" + id, null).asBoolean()).isTrue();
        assertThat(status("contract_lumpsum_info", id)).isEqualTo("Open");
        assertThat(post("/contract/lumpsum/deleteInfo/" + id, null).asBoolean()).isTrue();
        assertThat(jdbc.queryForObject("SELECT deleted FROM contract_lumpsum_info WHERE id = ?", Integer.class, id)).isEqualTo(1);

        // The first application is deleted, so approval needs a fresh save and apply.
        long second = post("/contract/lumpsum/save", LUMPSUM.formatted(kacCode, "ka_contract", "S10002", "1000")).path("id").asLong();
        assertThat(post("/contract/lumpsum/apply/" + second, null).asBoolean()).isTrue();
        // decide returns as soon as the task is handled. The Approved status is written later by
        // the workflow callback, so the test polls for it.
        assertThat(decide("CONTRACT_FIX", second, "Approved", null).asBoolean()).isTrue();
        waitForStatus("contract_lumpsum_info", second, "Approved");
        // the approval books the months applied for as accruals of the current financial month
        String booked = "SELECT COUNT(*) FROM contract_accrual WHERE kac_code = ? AND data_type_extend = 'lumpSum apply' AND ts = 1000 AND financial_month = 202611";
        // There are two rows, one per applied month, each of 1000. Both are booked in the mocked
        // current financial month, not in their own months.
        waitForCount(2, booked, kacCode);
    }

    @Test
    void rebateLumpSumIsRejected() throws Exception {
        // A dt_rebate application is approved under the REBATE_FIX business type rather than
        // CONTRACT_FIX.
        String kacCode = fixedContract("Ls2", "dt_rebate", "S10001").path("kacCode").asText();
        long id = post("/contract/lumpsum/save", LUMPSUM.formatted(kacCode, "dt_rebate", "S10001", "1000")).path("id").asLong();
        assertThat(post("/contract/lumpsum/apply/" + id, null).asBoolean()).isTrue();
        assertThat(decide("REBATE_FIX", id, "Rejected", "金额过高").asBoolean()).isTrue();
        waitForStatus("contract_lumpsum_info", id, "Rejected");
    }

    @Test
    void monthlyAmountsComeFromTheFilledTemplate() throws Exception {
        String kacCode = fixedContract("Ls3", "ka_contract", "S10002").path("kacCode").asText();
        String dates = "\"startDate\":\"2026-11-01\",\"endDate\":\"2026-12-31\",\"termsCode\":\"" + kacCode + "-001\"";
        byte[] filled;
        try (Workbook book = download("/contract/lumpsum/exportTemplate", "{" + dates + "}"); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Row row = book.getSheetAt(0).getRow(1);
            assertThat(row.getCell(2).getStringCellValue()).isEqualTo("S10002");
            // Month columns outside the start-to-end range are hidden in the exported template.
            assertThat(book.getSheetAt(0).isColumnHidden(6)).isTrue(); // January is outside Nov-Dec
            // Column 5 gets 2500, which equals the two month cells 1000 + 1500. The import maps
            // column 16 to the first month and column 17 to the second.
            row.createCell(5).setCellValue(2500);
            row.createCell(16).setCellValue(1000);
            row.createCell(17).setCellValue(1500);
            book.write(out);
            filled = out.toByteArray();
        }
        // The same range and term code as the export let the import match the filled row to its
        // term.
        JsonNode terms = objectMapper.readTree(upload("/contract/lumpsum/importData", filled,
                "startDate", "2026-11-01", "endDate", "2026-12-31", "termsCode", kacCode + "-001"));
        JsonNode months = terms.get(0).path("lumpsumTermsExtendList");
        assertThat(months.get(0).path("yearMonth").asText() + "=" + months.get(0).path("amount").asInt()).isEqualTo("202611=1000");
        assertThat(months.get(1).path("yearMonth").asText() + "=" + months.get(1).path("amount").asInt()).isEqualTo("202612=1500");
    }
}

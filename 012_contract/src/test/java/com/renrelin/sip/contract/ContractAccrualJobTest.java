/*
 * Integration tests for contract accrual calculation and its reports, driven through the HTTP
 * endpoints and checked against the accrual tables with JDBC. Each test creates and approves a
 * contract with the support class's helpers, inserts sell-in or confirmation rows, runs one
 * accrual job for a month, and then reads `contract_accrual` through `accruals`. A few cases call
 * `AbstractCalcServiceImpl` directly to reach a method or a failure path without going over HTTP.
 * The tests reuse fixed row ids in the 885xx range and fixed customers S10001, S10002 and S10004,
 * and they delete the rows they would otherwise leave behind.
 */
package com.renrelin.sip.contract;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.JsonNode;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.domain.contract.service.calc.AbstractCalcServiceImpl;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.time.Year;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** 合同计提（/contract/calc*）与计提报表：点数、坎级（全量/增量）、固定金额条款，差异补提，指引测算，人工确认计提；结案金额计算、返利追溯与差异对比（/closure）。 */
class ContractAccrualJobTest extends ContractJobTestSupport {

    /**
     * Threshold term fragment whose `%s` takes the sales rule (全量 or 增量), with two bands: up to
     * 10000 at 1% and above 10000 at 3%.
     */
    private static final String LEVELS = "\"isThreshold\":true,\"salesCalcRules\":\"%s\",\"amountOrRate\":\"amount\",\"thresholdLevelSettings\":["
            + "{\"lowThresholdAmount\":0,\"topThresholdAmount\":10000,\"percentage\":1},{\"lowThresholdAmount\":10000,\"percentage\":3}],";

    /**
     * Injected so tests can call calculation methods directly and see the exceptions they throw,
     * which an HTTP call would hide.
     */
    @Resource
    private AbstractCalcServiceImpl calcService;

    /** "expense month, extended data type, sales, ts" of the contract's accruals. */
    private List<String> accruals(JsonNode contract) {
        // Ordering by expense month keeps the `containsExactly` order stable, and `deleted = 0`
        // skips rows that were logically removed. `stripTrailingZeros` turns a stored 226.00 into
        // "226". A null `data_type_extend` shows up as the text "null".
        return jdbc.query("SELECT expense_month, data_type_extend, sales, ts FROM contract_accrual WHERE kac_code = ? AND deleted = 0 ORDER BY expense_month",
                (rs, i) -> rs.getInt(1) + " " + rs.getString(2) + " " + rs.getBigDecimal(3).stripTrailingZeros().toPlainString() + " "
                        + rs.getBigDecimal(4).stripTrailingZeros().toPlainString(), contract.path("kacCode").asText());
    }

    /**
     * Adds the `yearMonth` parameter only when a month is given, so the job can also run for its
     * default month.
     */
    private void calc(String job, JsonNode contract, String month) throws Exception {
        ok(get("/contract/" + job + "?kacCode=" + contract.path("kacCode").asText() + (month == null ? "" : "&yearMonth=" + month)));
    }

    @Test
    void percentageTermAccruesOnTheCurrentMonthsSellInAndIsReported() throws Exception {
        JsonNode ka = kaContract("Acc1");
        approved(ka);
        // The fourth argument, 11300, is the sales figure the accrual later reports. The 226 below
        // is 2% of it.
        sellIn(88501, "S10002", 202611, "11300", "10000");
        calc("calcContractExpense", ka, null); // the current financial month (activity: 202611)
        assertThat(accruals(ka)).containsExactly("202611 actual 11300 226");
        JsonNode page = ok(post("/contract/accrualReport/pageList", "{\"current\":0,\"pageSize\":200,\"kacType\":\"ka_contract\"}"));
        // `findParents("kacCode")` collects every record object on the page, so other contracts'
        // rows don't break the match. `anySatisfy` passes if one of them matches.
        assertThat(page.path("pageResult").path("records").findParents("kacCode")).anySatisfy(r -> assertThat(
                r.path("kacCode").asText() + " " + r.path("totalSales").asText() + " " + r.path("totalTs").asText() + " " + r.path("dataTypeName").asText())
                .isEqualTo(ka.path("kacCode").asText() + " 11300.00 226.00 正常计提-实际"));
        try (Workbook book = download("/contract/accrualReport/export", "{\"kacType\":\"ka_contract\"}")) {
            // Cell index 11 is the 12th column, which holds the accrued amount. `DataFormatter`
            // renders the numeric cell as "226", as a user would see it in the sheet.
            assertThat(book.getSheetAt(0)).anySatisfy(r -> assertThat(new DataFormatter().formatCellValue(r.getCell(11))).isEqualTo("226"));
        }
    }

    @Test
    void thresholdLevelsRebateOnTheWholeSalesOrOnEachBand() throws Exception {
        // The two contracts differ only in the sales rule, so the gap between 339 and 139 comes
        // from how the bands are applied.
        JsonNode all = contract("Acc2", "dt_rebate", "S10001", "E211", "contract_percentage", "0", LEVELS.formatted("全量"));
        approved(all);
        JsonNode add = contract("Acc3", "dt_rebate", "S10001", "E211", "contract_percentage", "0", LEVELS.formatted("增量"));
        approved(add);
        sellIn(88502, "S10001", 202611, "11300", "10000");
        calc("calcContractExpense", all, "202611");
        calc("calcContractExpense", add, "202611");
        assertThat(accruals(all)).containsExactly("202611 actual 11300 339"); // 11300 x 3%
        assertThat(accruals(add)).containsExactly("202611 actual 11300 139"); // 10000 x 1% + 1300 x 3%
    }

    @Test
    void fixedTermAccruesItsAmount() throws Exception {
        // A fixed term has no sales basis, so its accrual row has sales 0 and the term's amount as
        // ts.
        JsonNode fixed = contract("Acc5", "ka_contract", "S10002", "E212", "contract_fixed", "12000", "");
        approved(fixed);
        calc("calcContractExpense", fixed, "202611");
        assertThat(accruals(fixed)).containsExactly("202611 actual 0 12000");
    }

    /** 年返条款跨年（到次年 6 月）：年中的计提在当年 12 月付款；按日历达成率调整时每条计提取自己的达成率与日历达成率中较小的。 */
    @Test
    void yearlyAccrualIsPaidAtTheYearsEndAndScaledByItsOwnRatio() throws Exception {
        // Moving the end date to 2027-06-30 and switching to yearly deduction makes the term cross
        // the year end.
        JsonNode yearly = post("/contract/save", CONTRACT.formatted("Acc12", "ka_contract", "S10002", "E211", "contract_percentage", "2", "")
                .replace("2026-12-31", "2027-06-30").replace("byMonth", "byYear")).path("contractInfo");
        approved(yearly);
        sellIn(88510, "S10002", 202611, "11300", "10000");
        calc("calcContractExpense", yearly, "202611");
        // A November accrual of a yearly term gets payment month 202612, the year end, and not its
        // own month.
        assertThat(jdbc.queryForList("SELECT payment_month FROM contract_accrual WHERE kac_code = ? AND deleted = 0", Integer.class,
                yearly.path("kacCode").asText())).containsExactly(202612);

        // The adjustment takes the smaller of each accrual's ratio and the calendar rate of 80%:
        // min(0.5, 0.8) × 100 gives 50.00, and min(0.9, 0.8) × 100 gives 80.00.
        List<ContractAccrual> accruals = List.of(new ContractAccrual(), new ContractAccrual());
        accruals.get(0).setRatio(new BigDecimal("0.5"));
        accruals.get(1).setRatio(new BigDecimal("0.9"));
        accruals.forEach(accrual -> accrual.setTs(new BigDecimal("100")));
        assertThat(calcService.realContractAccrualWithReachingRate(accruals, new BigDecimal("80"))).extracting(ContractAccrual::getTs)
                .containsExactly(new BigDecimal("50.00"), new BigDecimal("80.00"));
    }

    /** 固定金额条款上传了各售达方的金额：每个售达方按自己的金额（全年均摊到月）计提。 */
    @Test
    void uploadedFixedAmountsAccruePerSoldTo() throws Exception {
        // Replaces the single sold-to with two customers and uploads their amounts, which add up
        // to the 36000 term total.
        JsonNode fixed = post("/contract/save", CONTRACT.formatted("Acc9", "ka_contract", "S10002", "E212", "contract_fixed", "36000", "")
                .replace("[{\"code\":\"S10002\",\"type\":\"customer\"}]", "[{\"code\":\"S10002\",\"type\":\"customer\"},{\"code\":\"S10004\",\"type\":\"customer\"}],"
                        + "\"termsCostDtoList\":[{\"soldToCode\":\"S10002\",\"amount\":12000},{\"soldToCode\":\"S10004\",\"amount\":24000}]")).path("contractInfo");
        approved(fixed);
        calc("calcContractExpense", fixed, "202611");
        // Removes the uploaded amounts once the job has run. The assertion below only reads the
        // accrual rows the job already wrote.
        jdbc.update("DELETE FROM contract_terms_cost WHERE contract_terms_id IN (SELECT id FROM contract_terms WHERE contract_id = ?)", fixed.path("id").asLong());
        // Each sold-to accrues a twelfth of its own upload: 12000 / 12 = 1000 and 24000 / 12 =
        // 2000.
        assertThat(jdbc.query("SELECT sold_to_code, ts FROM contract_accrual WHERE kac_code = ? AND deleted = 0 ORDER BY sold_to_code",
                (rs, i) -> rs.getString(1) + " " + rs.getBigDecimal(2).stripTrailingZeros().toPlainString(), fixed.path("kacCode").asText()))
                .containsExactly("S10002 1000", "S10004 2000");
    }

    /** 产品范围：按标签选中（新品 = M1001）；目标范围剔除 M1001 后，取全部产品的返利范围仍含 M1001。 */
    @Test
    void tagAndEliminatedRangesPickTheirMaterials() throws Exception {
        String range = "[{\"code\":\"B01C0101\",\"name\":\"袋装面\",\"materialRangeType\":\"3\"}]";
        // Both fragments must match the `CONTRACT` template text exactly, or `replace` leaves the
        // template unchanged.
        String calcRange = "\"calcRebateRange\":" + range, targetRange = "\"salesTargetRange\":" + range;
        JsonNode tag = post("/contract/save", CONTRACT.formatted("Acc10", "dt_rebate", "S10001", "E211", "contract_percentage", "2", "")
                .replace(calcRange, "\"calcRebateRange\":[{\"code\":\"新品\",\"name\":\"新品\",\"materialRangeType\":\"tag\"}]")).path("contractInfo");
        approved(tag);
        // This contract eliminates M1001 from the target range but uses an "all" calc range.
        JsonNode rest = post("/contract/save", CONTRACT.formatted("Acc11", "dt_rebate", "S10001", "E211", "contract_percentage", "2", "")
                .replace(targetRange, "\"salesTargetRange\":[{\"code\":\"M1001\",\"materialRangeType\":\"sku\",\"selectOrEliminate\":\"eliminate\"}]")
                .replace(calcRange, "\"calcRebateRange\":[{\"materialRangeType\":\"all\"}]")).path("contractInfo");
        approved(rest);
        sellIn(88509, "S10001", 202611, "11300", "10000");
        calc("calcContractExpense", tag, "202611");
        calc("calcContractExpense", rest, "202611");
        // Both contracts accrue 226 (2% of 11300), so the sell-in counts in the tag range and in
        // the "all" range despite the target exclusion.
        assertThat(accruals(tag)).containsExactly("202611 actual 11300 226");
        assertThat(accruals(rest)).containsExactly("202611 actual 11300 226");
    }

    @Test
    void changedTermGetsTheGapOfEarlierMonthsAndTargetsGiveTheGuideline() throws Exception {
        // Inserts a sales target of 50000 for 202611 before the terms. The guideline job uses it
        // further down.
        JsonNode ka = post("/contract/save", CONTRACT.formatted("Acc4", "ka_contract", "S10002", "E211", "contract_percentage", "2", "")
                .replace("\"contractTerms\"", "\"contractSalesTarget\":[{\"soldToList\":[{\"code\":\"S10002\",\"type\":\"customer\"}],"
                        + "\"materialRange\":[{\"code\":\"B01C0101\",\"name\":\"袋装面\",\"materialRangeType\":\"3\"}],"
                        + "\"yearMonthAmounts\":[{\"yearMonth\":202611,\"amount\":50000}]}],\"contractTerms\"")).path("contractInfo");
        approved(ka);
        String kacCode = ka.path("kacCode").asText();
        // The sell-in is in October, the month before the one the gap job runs for.
        sellIn(88503, "S10002", 202610, "5650", "5000");
        // A TERM_CHANGE gap row on term `<kacCode>-001` is what makes the gap job recalculate that
        // term's earlier months.
        jdbc.update("INSERT INTO contract_calculation_gap (id, business_type, business_code, business_item_code, change_type, deleted)"
                + " VALUES (88504, 'ka_contract', ?, ?, 'TERM_CHANGE', 0)", kacCode, kacCode + "-001");
        calc("calcContractExpenseGap", ka, "202611");
        // October is recalculated as an "adjust add" row: 5650 × 2% = 113.
        assertThat(accruals(ka)).containsExactly("202610 adjust add 5650 113");
        // The job marks the gap row deleted once it has been handled.
        assertThat(jdbc.queryForObject("SELECT deleted FROM contract_calculation_gap WHERE id = 88504", Integer.class)).isEqualTo(1);
        // 50000 × 2% = 1000.
        calc("calcGuidelineAccrual", ka, "202611"); // 2% of the 202611 target
        assertThat(jdbc.queryForObject("SELECT ts FROM contract_guideline_accrual WHERE kac_code = ?", BigDecimal.class, kacCode)).isEqualByComparingTo("1000");
    }

    @Test
    void manualConfirmationsAreAccruedOnce() throws Exception {
        JsonNode dt = contract("Acc6", "dt_rebate", "S10001", "E211", "contract_percentage", "2", "");
        approved(dt);
        String kacCode = dt.path("kacCode").asText();
        // A confirmed (manual_confirm Y) but not yet accrued (actual_is_complete 0) row for
        // 202610.
        jdbc.update("INSERT INTO rebate_manual_confirm (id, sold_to_code, rebate_code, rebate_terms_code, expense_type_code, `year_month`,"
                + " manual_confirm, actual_is_complete, deleted) VALUES (88505, 'S10001', ?, ?, 'E211', 202610, 'Y', 0, 0)", kacCode, kacCode + "-001");
        assertThat(ok(post("/contract/calcManualConfirmAccrual", null)).asBoolean()).isTrue();
        // Waits until the asynchronous accrual sets the completion flag to 1.
        waitForCount(1, "SELECT actual_is_complete FROM rebate_manual_confirm WHERE id = 88505");
        // a recalculation that fails keeps the month's accruals and leaves the confirmation to be accrued
        jdbc.update("UPDATE rebate_manual_confirm SET actual_is_complete = 0 WHERE id = 88505");
        // An existing actual accrual for 202611 with ts 5. After the failed run it must still be
        // there.
        jdbc.update("INSERT INTO contract_accrual (id, contract_id, kac_code, contract_term_code, sold_to_code, data_type, expense_month, financial_month, sales,"
                + " ts, deleted) VALUES (88511, ?, ?, ?, 'S10001', 'actual', 202611, 202611, 0, 5, 0)", dt.path("id").asLong(), kacCode, kacCode + "-001");
        // Pointing the term at customer S19999 makes the direct recalculation below throw.
        jdbc.update("UPDATE contract_terms SET sold_to_list = '[{\"code\":\"S19999\",\"type\":\"customer\"}]' WHERE contract_id = ?", dt.path("id").asLong());
        assertThatThrownBy(() -> calcService.calcManualConfirmAccrual()).isInstanceOf(RuntimeException.class);
        assertThat(jdbc.queryForObject("SELECT deleted FROM contract_accrual WHERE id = 88511", Integer.class)).isZero();
        assertThat(jdbc.queryForObject("SELECT actual_is_complete FROM rebate_manual_confirm WHERE id = 88505", Integer.class)).isZero();
    }

    /** 人工判断（聚合模型）的客户集团：只有集团下的客户有确认、集团本身没有时，集团按达成率 0 计提。 */
    @Test
    void aggregatedManualJudgmentWithoutTheGroupsOwnConfirmation() throws Exception {
        // Turns the term into a manual-judgment term with an aggregated model, and its sold-to
        // S10002 into a customer group.
        JsonNode dt = post("/contract/save", CONTRACT.formatted("Acc13", "dt_rebate", "S10002", "E211", "contract_percentage", "2",
                "\"manualModel\":\"Comprehensive Indicators\",").replace("unconditional", "manual_judgment").replace("\"customer\"}", "\"customer_group\"}")).path("contractInfo");
        approved(dt);
        String kacCode = dt.path("kacCode").asText();
        sellIn(88512, "S10004", 202611, "11300", "10000");
        // Only S10004, a member of the group, has a confirmation (reaching rate 1). The group
        // itself has none.
        jdbc.update("INSERT INTO rebate_manual_confirm (id, sold_to_code, rebate_code, rebate_terms_code, expense_type_code, deduction_frequency, `year_month`,"
                + " manual_confirm, reaching_rate, actual_is_complete, deleted) VALUES (88505, 'S10004', ?, ?, 'E211', 'byMonth', 202611, 'Y', 1, 0, 0)", kacCode, kacCode + "-001");
        calc("calcContractExpense", dt, "202611");
        // The group's row and the member's row both accrue 0, and the member's row still carries
        // its 11300 sales.
        assertThat(accruals(dt)).containsExactlyInAnyOrder("202611 null 0 0", "202611 null 11300 0"); // S10002 and S10004
    }

    /** 结案金额：KA 点数条款（非 sell-in/sell-out 依据）按填报的销额重算（按系统销量分摊），人工判断的再乘达标率。 */
    @Test
    void closureAmountIsRecalculatedOnTheSalesEntered() throws Exception {
        // Switching the basis from sellin to pos takes the term off sell-in, so the closure amount
        // is recalculated from the entered sales.
        JsonNode ka = post("/contract/save", CONTRACT.formatted("Acc7", "ka_contract", "S10002", "E211", "contract_percentage", "2", "")
                .replace("\"sellin\"", "\"pos\"")).path("contractInfo");
        approved(ka);
        sellIn(88506, "S10002", 202610, "5650", "5000");
        // The first `%s` is the kac code, and `%1$s` reuses it for the term code. The second `%s`
        // takes an optional `reachingRate` fragment, which is empty in the failing case.
        String rows = "[{\"id\":\"r1\",\"kacCode\":\"%s\",\"termsCode\":\"%1$s-001\",\"soldToCode\":\"S10002\",\"expenseTypeCode\":\"E211\","
                + "\"expenseMonth\":202610,\"financialMonth\":202610,\"salesAmount\":20000,\"taxRate\":0.13,\"calculationCondition\":\"manual_judgment\","
                + "%s\"businessZoneBitmap\":2,\"closureWithTaxAmount\":226}]";
        String path = "/closure/contract/closureAmount/calculation";
        // a harmless mistake: a manually judged term without its reaching rate
        assertThat(post(path, rows.formatted(ka.path("kacCode").asText(), "")).path("msg").asText()).contains("请输入达标率");
        // The response is an array with one result per posted row.
        JsonNode amount = post(path, rows.formatted(ka.path("kacCode").asText(), "\"reachingRate\":0.5,")).get(0);
        assertThat(amount.path("totalAmount").decimalValue()).isEqualByComparingTo("200"); // 20000 x 2% x 50%
        assertThat(amount.path("closureWithoutTaxAmount").decimalValue()).isEqualByComparingTo("200"); // 226 / 1.13
    }

    /** 返利追溯：实际计提为 0 的月份按追溯设置的点数重算，记入当期；差异对比先记下条款的客户与产品范围，客户变了再登记差异补提。 */
    @Test
    void zeroAccrualsAreTracedBackAndChangedCustomersNoted() throws Exception {
        // the trace back looks from January of the clock's year (DateUtils.getMonthsUntil), so this contract lies in that year
        int year = Year.now().getValue();
        // The target-proportion term accrues 0 as an actual. The trace setting re-rates a quarter
        // at 3 points.
        JsonNode dt = contractOfYear(year, "Acc8", "dt_rebate", "S10001", "E211", "contract_percentage", "0",
                "\"calculationCondition\":\"target_proportion\",\"isTrace\":\"Y\",\"traceSettings\":[{\"number\":1,\"traceSettings\":[{\"traceTarget\":\"quarter\"}],\"tracePoints\":3}],");
        approved(dt);
        String kacCode = dt.path("kacCode").asText();
        sellIn(88507, "S10001", year * 100 + 10, "11300", "10000");
        // A zero actual accrual for October, which is the month the trace back looks for.
        jdbc.update("INSERT INTO contract_accrual (id, contract_id, kac_code, contract_term_code, sold_to_code, data_type, expense_month, financial_month, sales,"
                + " ts, deleted) VALUES (88508, ?, ?, ?, 'S10001', 'actual', ?, ?, 0, 0, 0)", dt.path("id").asLong(), kacCode, kacCode + "-001", year * 100 + 10, year * 100 + 10);
        // Traces back to October and books the result in November.
        post("/closure/rebate/rebateTracing?kacCode=" + kacCode + "&traceBackToMonth=" + (year * 100 + 10) + "&yearMonth=" + (year * 100 + 11), null);
        assertThat(accruals(dt)).containsExactly(year + "10 null 0 0", year + "11 trace back 11300 339"); // October's sell-in x 3%, booked in November

        String term = kacCode + "-001";
        // Clears earlier contrast rows so that the rows asserted below come from these calls.
        jdbc.update("DELETE FROM diff_data_contrast WHERE business_code = ?", term);
        // An "all" target range lets the material scope record the value "all:M1001".
        jdbc.update("UPDATE contract_terms SET sales_target_range = '[{\"materialRangeType\":\"all\"}]' WHERE terms_code = ?", term);
        // The endpoint answers 处理中, and the assertion right after it expects the contrast rows to
        // be written already.
        assertThat(call(MockMvcRequestBuilders.post("/closure/diffRelatedCustomers"))).isEqualTo("处理中");
        assertThat(call(MockMvcRequestBuilders.post("/closure/materialScope"))).isEqualTo("处理中");
        assertThat(jdbc.queryForList("SELECT DISTINCT CONCAT(data_type, ':', group_value, ':', data_value) FROM diff_data_contrast WHERE business_code = ?", String.class, term))
                .contains("RELATED_CUSTOMERS:S10001:S10001", "MATERIAL_SCOPE:all:M1001");
        // Changing the term's customer from S10001 to S10002 differs from the recorded contrast,
        // so one gap row is registered.
        jdbc.update("UPDATE contract_terms SET sold_to_list = '[{\"code\":\"S10002\",\"type\":\"customer\"}]' WHERE terms_code = ?", term);
        assertThat(call(MockMvcRequestBuilders.post("/closure/diffRelatedCustomers"))).isEqualTo("处理中");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM contract_calculation_gap WHERE business_item_code = ? AND deleted = 0", Integer.class, term)).isEqualTo(1);
        // a customer group (its main customer S10002) stands for the customers mapped to it
        jdbc.update("UPDATE contract_terms SET sold_to_list = '[{\"code\":\"S10002\",\"type\":\"customer_group\"}]' WHERE terms_code = ?", term);
        assertThat(call(MockMvcRequestBuilders.post("/closure/diffRelatedCustomers"))).isEqualTo("处理中");
        // The group is expanded to its mapped customers, so both S10002 and S10004 are recorded.
        assertThat(jdbc.queryForList("SELECT DISTINCT data_value FROM diff_data_contrast WHERE business_code = ? AND data_type = 'RELATED_CUSTOMERS'", String.class, term))
                .contains("S10002", "S10004");
        // Removes this term's contrast rows so later runs start without them.
        jdbc.update("DELETE FROM diff_data_contrast WHERE business_code = ?", term);
    }
}

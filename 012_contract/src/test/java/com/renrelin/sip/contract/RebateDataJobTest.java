/*
 * Tests rebate adjustments and their REBATE_ADJUST approval, which books an accrual, along with
 * the adjustment import template. It also covers distributor sales targets, customer-group export
 * and import, rebate statistics import, and manual confirmations. Most data here uses sold-to
 * S10001 and the header user name test. Rows the base cleanup does not reach are deleted by
 * removeImports after each test. The manual-confirmation test also calls it first, because it
 * inserts indicator rows with fixed ids.
 */
package com.renrelin.sip.contract;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** 返利调整（rebateAdjustInfo，审批 REBATE_ADJUST）、人工确认、经销商销额目标、客户组、返利统计。 */
class RebateDataJobTest extends ContractJobTestSupport {

    /**
     * There is one adjustment term, and only kacCode varies. The remark CJT调整 marks rows for
     * deletion. The adjustAmount 300 is the ts value the accrual check looks for.
     */
    private static final String ADJUST = "{\"operationType\":\"insert\",\"rebateAdjustInfo\":{\"remark\":\"CJT调整\"},\"rebateAdjustTerms\":[{\"soldToCode\":\"S10001\","
            + "\"kacCode\":\"%s\",\"kacName\":\"CJTAdj\",\"expenseTypeCode\":\"E211\",\"expenseTypeName\":\"年度返利\",\"skuCode\":\"M1001\",\"expenseMonth\":202610,"
            + "\"financialMonth\":202611,\"adjustAmount\":300,\"remark\":\"补差\",\"businessZoneId\":1}]}";

    /** The distributor's target and statistics rows are shared with the closure tests: removed after each test. */
    @AfterEach
    void removeImports() {
        // created_user_name 'test' matches the userName header that user() sends. The condition
        // contract_id IS NULL picks imported targets, not those belonging to contracts.
        jdbc.update("DELETE FROM rebate_statistics WHERE sold_to_code = 'S10001' AND created_user_name = 'test'");
        jdbc.update("DELETE FROM contract_sales_target WHERE contract_id IS NULL AND created_user_name = 'test' AND `year_month` = 202611");
        jdbc.update("DELETE FROM rebate_indicators WHERE id = 88510");
        jdbc.update("DELETE FROM rebate_indicators_model_mapping WHERE id = 88511");
    }

    private static String cells(Row row, int... cols) {
        // DataFormatter renders each cell as displayed, so numeric cells compare as text. The
        // chosen columns are joined with single spaces.
        return Arrays.stream(cols).mapToObj(c -> new DataFormatter().formatCellValue(row.getCell(c))).collect(Collectors.joining(" "));
    }

    private String cell(Workbook book, String sheet, int row, int col) {
        // getStringCellValue fails on a numeric cell, so this helper is only used for text cells.
        return book.getSheet(sheet).getRow(row).getCell(col).getStringCellValue();
    }

    @Test
    void rebateAdjustmentIsRevokedOrApprovedAndAccrued() throws Exception {
        JsonNode dt = contract("Adj", "dt_rebate", "S10001", "E211", "contract_percentage", "2", "");
        approved(dt);
        String kacCode = dt.path("kacCode").asText();
        // Adjustment tables are not covered by the base cleanup, so earlier rows with this remark
        // are removed by hand first.
        jdbc.update("DELETE FROM rebate_adjust_terms WHERE rebate_adjust_id IN (SELECT id FROM rebate_adjust_info WHERE remark = 'CJT调整')");
        jdbc.update("DELETE FROM rebate_adjust_info WHERE remark = 'CJT调整'");
        long id = post("/rebateAdjustInfo/save", ADJUST.formatted(kacCode)).path("rebateAdjustInfo").path("id").asLong();
        // The second adjustment takes the submit, revoke and delete path without touching the one
        // that gets approved.
        long other = post("/rebateAdjustInfo/save", ADJUST.formatted(kacCode)).path("rebateAdjustInfo").path("id").asLong();
        assertThat(ok(post("/rebateAdjustInfo/pageList", "{\"current\":0,\"pageSize\":100}")).path("datas").findValuesAsText("id")).contains(String.valueOf(id));
        // A freshly saved adjustment has a single version, V1.
        assertThat(post("/rebateAdjustInfo/versionList/" + id, null).findValuesAsText("versionName")).containsExactly("V1");
        assertThat(post("/rebateAdjustInfo/submit/" + other, null).asBoolean()).isTrue();
        assertThat(post("/rebateAdjustInfo/revoke/" + other, null).asBoolean()).isTrue();
        assertThat(status("rebate_adjust_info", other)).isEqualTo("Open");
        assertThat(post("/rebateAdjustInfo/delete/" + other, null).asBoolean()).isTrue();

        assertThat(post("/rebateAdjustInfo/submit/" + id, null).asBoolean()).isTrue();
        // The Approved status is set asynchronously by the workflow callback, hence the wait.
        assertThat(decide("REBATE_ADJUST", id, "Approved", null).asBoolean()).isTrue();
        waitForStatus("rebate_adjust_info", id, "Approved");
        // the approval books the adjustment as an accrual of the current financial month
        String booked = "SELECT COUNT(*) FROM contract_accrual WHERE kac_code = ? AND data_type = 'manual adjust' AND ts = 300 AND financial_month = 202611";
        waitForCount(1, booked, kacCode);
        assertThat(ok(post("/rebateAdjustInfo/manualAdjust?id=" + id, null)).asBoolean()).isTrue();
        assertThat(ok(get("/rebateAdjustInfo/" + id)).path("rebateAdjustTerms").get(0).path("skuName").asText()).isEqualTo("食代说红烧牛肉面(袋)");
    }

    @Test
    void adjustmentsAreImportedFromTheTemplate() throws Exception {
        // A null body is sent as {}, and the answer is the blank template whose first header is
        // checked.
        try (Workbook book = download("/rebateAdjustInfo/export", null)) {
            assertThat(cell(book, "人工调整导入模板", 0, 0)).isEqualTo("*售达方编码");
        }
        // The header labels must match the template. The import resolves the business-unit name
        // and the rebate type name into codes, and the SKU code into its name.
        String[] head = {"*售达方编码", "*业务单元", "*返利名称", "*返利类型", "*SKU编码", "*费用年月", "*调整金额", "*调整原因"};
        JsonNode term = ok(objectMapper.readTree(upload("/rebateAdjustInfo/import", xlsx("人工调整导入模板", head,
                new String[]{"S10001", "默认业务单元", "CJTAdj", "年度返利", "M1001", "202610", "300", "补差"})))).get(0);
        assertThat(term.path("expenseTypeCode").asText() + " " + term.path("skuName").asText()).isEqualTo("E211 食代说红烧牛肉面(袋)");
        // a harmless mistake: a business unit that does not exist
        assertThat(upload("/rebateAdjustInfo/import", xlsx("人工调整导入模板", head, new String[]{"S10001", "无此单元", "CJTAdj", "年度返利", "M1001", "202610", "300", "补差"})))
                .contains("业务单元 输入无效");
    }

    @Test
    void targetsCustomerGroupsStatisticsAndConfirmationsAreKept() throws Exception {
        String[] target = {"*客户编码/名称", "*业务单元", "*范围类型", "*范围名称", "*年月", "*销额目标金额（元）（含税）"};
        // Customer and business unit are given as code/name pairs. Range type 子品类 with code
        // B01C0101 resolves to the range name that pageList returns. The upload's own answer is
        // not checked.
        upload("/rebateSalesTarget/import", xlsx("经销商目标维护", target, new String[]{"S10001/上海鑫源商贸有限公司", "1/默认业务单元", "子品类", "B01C0101", "202611", "80000"}));
        JsonNode targets = ok(post("/rebateSalesTarget/pageList", "{\"current\":0,\"pageSize\":10,\"soldToCode\":\"S10001\"}")).path("datas");
        assertThat(targets.findValuesAsText("materialRangeName")).containsExactly("袋装面");
        // exportALL filters by sold-to. The blank template carries a 业务单元 sheet listing the units.
        try (Workbook all = download("/rebateSalesTarget/exportALL", "{\"soldToCode\":\"S10001\"}"); Workbook blank = download("/rebateSalesTarget/export", null)) {
            assertThat(cell(all, "经销商目标维护", 1, 0)).isEqualTo("S10001/上海鑫源商贸有限公司");
            assertThat(cell(blank, "业务单元", 1, 1)).isEqualTo("默认业务单元");
        }

        // selectCustomerList takes a form parameter, not JSON. Its data, serialised back to text,
        // becomes the export body.
        String customers = ok(objectMapper.readTree(call(MockMvcRequestBuilders.post("/contract/customer/selectCustomerList").param("soldToCodeList", "S10002")))).toString();
        try (Workbook book = download("/contract/customer/export", customers)) {
            assertThat(cell(book, "范围限定-客户关联客户导入目标", 1, 1)).isEqualTo("S10002/上海华联超市股份有限公司");
        }
        String[] customer = {"战略组", "*客户编码/名称", "是否包含关联客户"};
        // The strategic-group cell is left empty, and Y includes related customers.
        JsonNode group = ok(objectMapper.readTree(upload("/contract/customer/import", xlsx("范围限定-客户关联客户导入目标", customer, new String[]{"", "S10002/上海华联超市股份有限公司", "Y"}))));
        assertThat(group.get(0).path("soldToCode").asText()).isEqualTo("S10002");

        String[] stat = {"*客户编码", "客户名称", "*年份", "*合同是否签约", "*合同中是否有返利条款"};
        assertThat(ok(objectMapper.readTree(upload("/rebateStatistics/excelImport", xlsx("经销商返利统计", stat, new String[]{"S10001", "", "2026", "Y", "N"})))).asBoolean()).isTrue();
        // The signed flag must be Y or N, so 是 is rejected with a message naming the column.
        assertThat(upload("/rebateStatistics/excelImport", xlsx("经销商返利统计", stat, new String[]{"S10001", "", "2026", "是", "N"}))).contains("合同是否签约(Y/N)输入错误");
        // The statistics query answer is read without ok(): datas is taken from the top level of
        // the response.
        JsonNode row = post("/rebateStatistics/query", "{\"current\":0,\"pageSize\":10,\"soldToCode\":\"S10001\"}").path("datas").get(0);
        assertThat(row.path("contractStatusName").asText() + row.path("soldToName").asText()).isEqualTo("已签约上海鑫源商贸有限公司");
        try (Workbook data = download("/rebateStatistics/dataExport", "{\"soldToCode\":\"S10001\"}"); Workbook blank = download("/rebateStatistics/templateExport", null)) {
            assertThat(cell(data, "经销商返利统计", 1, 3)).isEqualTo("已签约");
            assertThat(cell(blank, "经销商数据", 1, 0)).isEqualTo("S10001");
        }

        // The extra fragment switches the term to manual judgment with a manual model. It ends
        // with a comma because it is spliced before calcRebateRange.
        JsonNode dt = contract("Mc", "dt_rebate", "S10001", "E211", "contract_percentage", "2",
                "\"calculationCondition\":\"manual_judgment\",\"manualModel\":\"Comprehensive Indicators\",");
        // generateData creates confirmation rows for the contract's terms; the list then shows
        // term code kacCode-001.
        post("/rebateManualConfirm/generateData?contractId=" + dt.path("id").asLong(), null);
        JsonNode confirm = post("/rebateManualConfirm/pageList", "{\"current\":0,\"pageSize\":100}").path("datas");
        assertThat(confirm.findValuesAsText("rebateTermsCode")).contains(dt.path("kacCode").asText() + "-001");
    }

    /** 人工确认：模板按模型分页列出当月待确认的行，填好达成比率上传后记为已确认，导出查询带出确认结果。 */
    @Test
    void manualConfirmationsAreFilledInTheTemplateAndExported() throws Exception {
        // @AfterEach only runs after the test, so cleanup runs first as well to free the fixed ids
        // 88510 and 88511 before inserting them.
        removeImports();
        jdbc.update("INSERT INTO rebate_indicators (id, rebate_indicators_code, rebate_indicators_name, `status`, rebate_indicators_type, deleted)"
                + " VALUES (88510, 'CJTI2', '达成率', 'ENABLED', 'decimal', 0)");
        jdbc.update("INSERT INTO rebate_indicators_model_mapping (id, rebate_indicators_code, rebate_manual_confirm_model_code, deleted)"
                + " VALUES (88511, 'CJTI2', 'Comprehensive Indicators', 0)");
        // The term requires indicator CJTI2 to be at least 90. The export renders this as the text
        // 达成率大于等于90.
        JsonNode dt = contract("Mc2", "dt_rebate", "S10001", "E211", "contract_percentage", "2", "\"calculationCondition\":\"manual_judgment\","
                + "\"manualModel\":\"Comprehensive Indicators\",\"manualConfirm\":[{\"indicator\":\"CJTI2\",\"indicatorName\":\"达成率\",\"judgingSymbol\":\">=\",\"judgingStandard\":\"90\"}],");
        String kacCode = dt.path("kacCode").asText();
        post("/rebateManualConfirm/generateData?contractId=" + dt.path("id").asLong(), null);
        String sheet = "人工确认指标综合达成结果";
        try (Workbook book = download("/rebateManualConfirm/export", null)) {
            // Columns 3, 7 and 8 hold the rebate code, the expense month and the indicator text.
            assertThat(book.getSheet(sheet)).anySatisfy(r -> assertThat(cells(r, 3, 7, 8)).isEqualTo(kacCode + " 202611 达成率大于等于90"));
        }
        String[] head = {"*客户编码", "业务单元", "*客户名称", "*返利编码", "*返利名称", "*返利类型", "*返利频率", "*费用年月", "*达成指标", "*达成比率 单位%", "*达成情况描述", "*确认人", "*确认时间", "提交人", "提交时间"};
        // The row fills 13 of the 15 header columns, leaving the submitter columns empty. A rate
        // of 150 is rejected first, then 80 is accepted.
        String[] row = {"S10001", "默认业务单元", "上海鑫源商贸有限公司", kacCode, "CJTMc2", "返利", "月返", "202611", "达成率大于等于90", "150", "达成八成", "张三", "2026-11-30"};
        // a harmless mistake: a rate above 100%
        assertThat(upload("/rebateManualConfirm/save", xlsx(sheet, head, row))).contains("达成比率必须在 0~100 之间");
        row[9] = "80";
        assertThat(ok(objectMapper.readTree(upload("/rebateManualConfirm/save", xlsx(sheet, head, row)))).asBoolean()).isTrue();
        // ROUND turns the stored decimal rate into 80, and manual_confirm becomes Y once saved.
        assertThat(jdbc.queryForObject("SELECT CONCAT(manual_confirm, ' ', ROUND(reaching_rate), ' ', comfirm_user) FROM rebate_manual_confirm"
                + " WHERE rebate_code = ? AND `year_month` = 202611", String.class, kacCode)).isEqualTo("Y 80 张三");
        try (Workbook book = download("/rebateManualConfirm/exportALL", "{}")) {
            assertThat(book.getSheet(sheet)).anySatisfy(r -> assertThat(cells(r, 3, 9, 11)).isEqualTo(kacCode + " 80 张三"));
        }
    }
}

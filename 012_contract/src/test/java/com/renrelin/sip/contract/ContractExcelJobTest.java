/*
 * Integration tests for the contract Excel endpoints. Each test downloads a template or export and
 * checks the header text or a known cell. It then uploads a sheet built in memory and checks how
 * the returned JSON maps the cells. Of the two private helpers, one turns a sheet's first row into
 * a single string and the other parses an upload response into JSON.
 */
package com.renrelin.sip.contract;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;

/** 合同的 Excel 导入导出：人工确认规则、固定金额设置、销额目标、条件返利规则、产品范围。 */
class ContractExcelJobTest extends ContractJobTestSupport {

    /**
     * Appends each header cell's text followed by '|', so cells a and b give "a|b|"; POI throws if
     * a header cell is numeric.
     */
    private static String head(Workbook book, String sheet) {
        StringBuilder text = new StringBuilder();
        book.getSheet(sheet).getRow(0).forEach(c -> text.append(c.getStringCellValue()).append('|'));
        return text.toString();
    }

    private JsonNode imported(String path, byte[] xlsx, String... params) throws Exception {
        return ok(objectMapper.readTree(upload(path, xlsx, params)));
    }

    @Test
    void manualConfirmRulesAreImported() throws Exception {
        // Only the first seven export headers are compared, through startsWith.
        String[] head = {"序号", "客户编码", "客户名称", "*指标", "*判断", "*判断标准", "组合判断"};
        try (Workbook book = download("/contract/rebateManualConfirm/export", null)) {
            assertThat(head(book, book.getSheetName(0))).startsWith(String.join("|", head));
        }
        // The row's labels are expected to come back as codes: 金额, >= and 且 give AMOUNT, GE and
        // AND, concatenated into one check.
        JsonNode rule = imported("/contract/rebateManualConfirm/import", xlsx("s", head, new String[]{"1", "S10001", "鑫源", "金额", ">=", "100000", "且"})).get(0);
        assertThat(rule.path("indicator").asText() + rule.path("judgingSymbol").asText() + rule.path("conditionalCombo").asText()).isEqualTo("AMOUNTGEAND");
        // a harmless mistake: an indicator the dictionary does not know
        assertThat(upload("/contract/rebateManualConfirm/import", xlsx("s", head, new String[]{"1", "S10001", "x", "体积", ">=", "1", "且"}))).contains("*指标 输入错误");
    }

    @Test
    void fixedAmountsPerCustomerAreExportedAndImported() throws Exception {
        // A fixed-amount contract whose cost list has one entry of 5000 for S10002.
        JsonNode fixed = contract("Xls1", "ka_contract", "S10002", "E212", "contract_fixed", "12000", "\"termsCostDtoList\":[{\"soldToCode\":\"S10002\",\"amount\":5000}],");
        long termId = ok(get("/contract/" + fixed.path("id").asLong())).path("contractTerms").get(0).path("id").asLong();
        // Both export and exportAll must show the customer as code/name in the template sheet.
        for (String export : new String[]{"export", "exportAll"}) {
            try (Workbook book = download("/contract/contractTermsCost/" + export, "{\"contractTermsId\":" + termId + "}")) {
                assertThat(book.getSheet("返利规则-固定金额设置模板").getRow(1).getCell(1).getStringCellValue()).isEqualTo("S10002/上海华联超市股份有限公司");
            }
        }
        // The cell S10002/上海华联 is expected to import as code S10002 alone, with an amount of 6000.
        JsonNode cost = imported("/contract/contractTermsCost/import", xlsx("s", new String[]{"序号", "*客户编码", "*金额(元)"}, new String[]{"1", "S10002/上海华联", "6000"})).get(0);
        assertThat(cost.path("soldToCode").asText() + "=" + cost.path("amount").asText()).isEqualTo("S10002=6000");
    }

    @Test
    void salesTargetsAndMaterialScopesAreImported() throws Exception {
        try (Workbook book = download("/contract/contractSalesTarget/export", "{\"customerGroupCode\":\"AG001\"}")) {
            assertThat(head(book, "合同销额目标导入")).startsWith("*客户编码|客户名称|*产品范围（类型）|*产品范围（名称）|*年份|合计(元)|1月|");
            assertThat(book.getSheet("客户主数据").getRow(1).getCell(0).getStringCellValue()).isEqualTo("S10002");
        }
        String[] months = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
        // Six fixed columns plus twelve months make 18 headers, matching the row's length; the
        // total of 3000 is January's 1000 plus December's 2000.
        String[] head = new String[18];
        String[] row = {"S10002", "华联", "子品类", "B01C0101", "2026", "3000", "1000", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "2000"};
        System.arraycopy(new String[]{"*客户编码", "客户名称", "*产品范围（类型）", "*产品范围（名称）", "*年份", "合计(元)"}, 0, head, 0, 6);
        System.arraycopy(months, 0, head, 6, 12);
        JsonNode target = imported("/contract/contractSalesTarget/import", xlsx("合同销额目标导入", head, row), "customerGroupCode", "AG001").get(0);
        assertThat(target.path("materialRangeName").asText()).isEqualTo("袋装面");
        // Index 11 is the twelfth month, so year 2026 gives yearMonth 202612.
        assertThat(target.path("yearMonthAmounts").get(11).toString()).contains("\"yearMonth\":202612", "\"amount\":2000");

        for (String scope : new String[]{"salesTarget", "calcRebate"}) {
            try (Workbook book = download("/contract/materialScope/" + scope + "/export", null)) {
                // Scope templates must have exactly these three headers, so isEqualTo is used
                // instead of startsWith.
                assertThat(head(book, book.getSheetName(0))).isEqualTo("*范围类型|选中/剔除|*范围名称|");
                assertThat(book.getSheet("产品范围-子品类").getRow(1).getCell(1).getStringCellValue()).isEqualTo("袋装面");
            }
        }
        String[] ms = {"*范围类型", "选中/剔除", "*范围名称"};
        assertThat(imported("/contract/materialScope/salesTarget/import", xlsx("业绩目标产品范围", ms, new String[]{"子品类", "选中", "B01C0101"}))
                .path("materialRangeName").asText()).isEqualTo("袋装面");
        // The 剔除 cell is expected to import as eliminate.
        assertThat(imported("/contract/materialScope/calcRebate/import", xlsx("计算返利产品范围", ms, new String[]{"SKU", "剔除", "M1002"}))
                .path("contractTermRangeList").get(0).path("selectOrEliminate").asText()).isEqualTo("eliminate");
    }

    @Test
    void conditionalRebatesAreExported() throws Exception {
        JsonNode dt = contract("Xls2", "dt_rebate", "S10001", "E211", "contract_percentage", "3", "");
        approved(dt);
        // pageSize -1 is sent in the export filter, and each listed sheet must have a row whose
        // first cell is the new contract's kac code.
        try (Workbook book = download("/contract/rebate/export", "{\"current\":0,\"pageSize\":-1,\"kacType\":\"dt_rebate\"}")) {
            for (String sheet : new String[]{"条件返利规则全量数据列表", "计算返利产品范围", "客户客户组"}) {
                assertThat(book.getSheet(sheet)).anySatisfy(row -> assertThat(row.getCell(0).getStringCellValue()).isEqualTo(dt.path("kacCode").asText()));
            }
        }
    }
}

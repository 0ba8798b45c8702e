/*
 * Drives the sales promotion and terminal packaging entries through the web layer and reads the
 * results back from the database. It uses the inherited request, column, task and polling helpers,
 * along with the base class's project code, month and JDBC template. Two JSON builders produce
 * valid save bodies, and each test varies them by a store fee, a quantity or extra fields spliced
 * in after the remark. A display price row for material KT under rule 99001 is written before each
 * test and removed after it. The terminal packaging bodies point at that rule, so their computed
 * amount depends on that row. The brand split query and the direct application save are called on
 * their services instead of over HTTP.
 */
package com.renrelin.sip.tpm.activity;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrelin.sip.tpm.activity.application.CommonActivityApiService;
import com.renrelin.sip.tpm.activity.application.DirectApplicationActivityApiService;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemSeriesSplitQueryDTO;
import com.renrelin.sip.tpm.activity.dto.DirectApplicationActivityDTO;

import jakarta.annotation.Resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Sales promotion (动销) and terminal packaging (终端包装) activities: code, save, detail, modify check and save, apply
 * and approval, store import; the brand split query and the direct application (直接申请) save, called on their services.
 * Filed under the test's project, they are removed with it. KT board costs 12.50.
 */
class PromotionActivityJobsTest extends ActivityTestSupport {

    /**
     * Path prefix of the sales promotion entry, to which each endpoint name is appended. Some
     * tests post one entry's activity to the other entry to check that the mismatch is refused.
     */
    private static final String SP = "/salesPromotionActivity";
    private static final String TP = "/terminalPackagingActivity";

    /**
     * Turns JSON text into the DTOs that are passed straight to the services, outside the web
     * layer.
     */
    @Resource
    private ObjectMapper objectMapper;
    @Resource
    private CommonActivityApiService commonActivityApiService;
    @Resource
    private DirectApplicationActivityApiService directApplicationActivityApiService;
    /** The request of the test's thread, through which the services called here read the user. */
    @Resource
    private MockHttpServletRequest request;

    /**
     * The row is deleted first, so a row left behind by an aborted run cannot clash with the fixed
     * id 990001 on insert.
     */
    @BeforeEach
    void price() {
        jdbc.update("DELETE FROM activity_display_price_detail WHERE id = 990001");
        jdbc.update("INSERT INTO activity_display_price_detail (id, rule_id, material_code, unit_price, deleted) VALUES (990001, 99001, 'KT', 12.50, 0)");
    }

    @AfterEach
    void removePrice() {
        // Removing the row keeps the 12.50 price from reaching tests that expect no price to
        // match.
        jdbc.update("DELETE FROM activity_display_price_detail WHERE id = 990001");
    }

    /** A 食代说 sales promotion of 100 for 华联 (S10002) in the test's month, its fee spread over two stores. */
    private String salesPromotion(String name, String extra, int secondStoreFee) {
        // The arguments fill, in order: project code, name, start and end date, the extra fields,
        // the two plan dates and the second store's fee. Month must have 31 days, because
        // withDayOfMonth(31) throws otherwise. Extra lands right after the remark value, so it
        // must be empty or begin with a comma. With the first store at 60, a fee of 40 makes the
        // store total equal the item's 100.
        return """
                {"businessZoneIdList":[1],"projectCode":"%s","activityName":"%s","activityStartDate":"%s","activityEndDate":"%s","remark":"动销"%s,
                 "activityItemList":[{"index":1,"soldToCode":"S10002","materialSeriesCodeList":[{"code":"B01"}],
                  "activityTypeCode":"AT01","budgetTypeCode":"BT111","expenseTypeCode":"E112","commitmentItem":"CI6601","budgetOwnerCode":"BO11",
                  "paymentMethod":"AR Deduction","amountWithoutTax":100,"seriesSplitList":[{"materialSeriesCode":"B01","applyAmountWithoutTax":100}],
                  "itemExtend":{"channelTypeCode":"MT","chainCode":"AG001","assessmentDimensionCode":"NO_ASSESSMENT",
                   "planActivityDate":"%s","planActivityEndDate":"%s"},
                  "storeImportList":[{"storeCode":"ST0001","singleStoreFee":60},{"storeCode":"ST0002","singleStoreFee":%d}]}]}"""
                .formatted(projectCode, name, month, month.withDayOfMonth(31), extra, month.plusDays(4), month.plusDays(19), secondStoreFee);
    }

    /** A terminal packaging of KT boards of 1.25 m² over the test's month and the next; its amount is computed. */
    private String terminalPackaging(String name, String extra, int quantity) {
        // The body's amountWithoutTax of 1 is only a placeholder. The save recomputes the amount
        // from rule 99001, the material, the quantity and the area. The end date falls in the
        // following month, so the amount is spread over two months.
        return """
                {"businessZoneIdList":[1],"projectCode":"%s","activityName":"%s","activityStartDate":"%s","activityEndDate":"%s","remark":"门头"%s,
                 "activityItemList":[{"index":1,"soldToCode":"S10002","materialSeriesCodeList":[{"code":"B01"}],
                  "activityTypeCode":"AT02","budgetTypeCode":"BT111","expenseTypeCode":"E112","commitmentItem":"CI6601","budgetOwnerCode":"BO11",
                  "paymentMethod":"AR Deduction","amountWithoutTax":1,"seriesSplitList":[{"materialSeriesCode":"B01"}],
                  "itemExtend":{"productionMaterialRuleId":99001,"productionMaterial":"KT","productionQuantity":%d,"productionArea":1.25,
                   "planProductionStoreCount":2}}]}""".formatted(projectCode, name, month, month.plusMonths(1).withDayOfMonth(28), extra, quantity);
    }

    /**
     * Adds every returned value starting from zero, so an activity with no matching rows sums to
     * 0.
     */
    private BigDecimal sum(String sql, long id) {
        return jdbc.queryForList(sql, BigDecimal.class, id).stream().reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @Test
    void codeAndSave() throws Exception {
        // Both entries hand out a code starting with CN, and both refuse an empty body with a
        // required-field message.
        for (String entry : List.of(SP, TP)) {
            assertThat(ok(get(entry + "/getActivityCode")).asText()).startsWith("CN");
            assertThat(refused(postJson(entry + "/save", "{}"))).endsWith("不能为空");
        }
        // 门店单店费用合计须等于申请费用
        assertThat(refused(postJson(SP + "/save", salesPromotion("动销活动", "", 30)))).isEqualTo("费用明细第1行门店导入单店费用合计必须等于费用明细申请费用");
        // Stores 60 + 40 = 100 match the item amount and the save succeeds, whereas 60 + 30 = 90
        // was refused just above.
        long sp = ok(postJson(SP + "/save", salesPromotion("动销活动", "", 40))).asLong();
        // Type and status are concatenated so that a single comparison checks both.
        assertThat(column(sp, "type") + column(sp, "status")).isEqualTo("SALES_PROMOTIONOpen");
        // The store rows and the budget rows each carry the full 100 between them.
        assertThat(sum("SELECT single_store_fee FROM activity_item_sales_promotion_store WHERE activity_id = ?", sp)).isEqualByComparingTo("100");
        assertThat(sum("SELECT amount_without_tax FROM activity_budget_info WHERE activity_id = ?", sp)).isEqualByComparingTo("100");

        // 终端包装：申请费用 = 单价 12.50 × 数量 3 × 面积 1.25，未匹配到单价时不测算
        assertThat(ok(postJson(TP + "/calculateApplyAmount", "{}")).path("matched").asBoolean()).isFalse();
        JsonNode amount = ok(postJson(TP + "/calculateApplyAmount",
                "{\"productionMaterialRuleId\":99001,\"productionMaterial\":\"KT\",\"productionQuantity\":3,\"productionArea\":1.25}"));
        assertThat(amount.path("amountWithoutTax").decimalValue()).isEqualByComparingTo("46.88");
        // The saved apply amount is the computed 12.50 × 3 × 1.25 = 46.875, held as 46.88, not the
        // body's 1. Its two monthly split rows are 46.88 / 2 = 23.44 each.
        long tp = ok(postJson(TP + "/save", terminalPackaging("终端包装", "", 3))).asLong();
        assertThat(new BigDecimal(column(tp, "apply_amount_without_tax"))).isEqualByComparingTo("46.88");
        // 按月平均拆分，两个月合计等于申请费用
        assertThat(jdbc.queryForList("SELECT amount_without_tax FROM activity_split_ts WHERE activity_id = ?", BigDecimal.class, tp))
                .usingElementComparator(BigDecimal::compareTo).containsExactly(new BigDecimal("23.44"), new BigDecimal("23.44"));
    }

    @Test
    void saveWithBrandSplitGivenByRatioOnly() throws Exception {
        // the brand split carries only its ratio (100 %), not its own amount
        String body = salesPromotion("动销比例拆分", "", 40).replace("\"applyAmountWithoutTax\":100", "\"allocationRatio\":100");
        // A ratio of 100 on an item amount of 100 gives split rows that add up to 100, even though
        // no split amount was sent.
        long sp = ok(postJson(SP + "/save", body)).asLong();
        assertThat(sum("SELECT amount_without_tax FROM activity_split_ts WHERE activity_id = ?", sp)).isEqualByComparingTo("100");
    }

    @Test
    void brandSplitRatios() throws Exception {
        // two brands under an activity type that is not found share 100 evenly
        CommonActivityItemSeriesSplitQueryDTO query = objectMapper.readValue("""
                {"activityTypeCode":"AT_NONE","amountWithoutTax":100,"itemIndex":1,
                 "seriesSplitList":[{"materialSeriesCode":"B01"},{"materialSeriesCode":"B02"}]}""", CommonActivityItemSeriesSplitQueryDTO.class);
        // With no activity type found, the 100 is shared by the two brands, 100 / 2 = 50 each.
        assertThat(commonActivityApiService.getSeriesSplitInfo(List.of(query)).get(0).getSeriesSplitList())
                .extracting(split -> split.getAllocationRatio().intValue()).containsExactly(50, 50);
        // a direct application whose brand split ratios add up to 90 % is refused, one of 100 % is saved
        String direct = """
                {"businessZoneIdList":[2],"projectCode":"%s","activityName":"直接申请","activityStartDate":"%s","activityEndDate":"%s",
                 "remark":"直接申请","paymentMethod":"activityCashRemittance",
                 "activityItemList":[{"index":1,"soldToCode":"S10002","activityTypeCode":"AT01","materialSeriesCodeList":[{"code":"B01"},{"code":"B02"}],
                  "budgetTypeCode":"BT111","expenseTypeCode":"E112","commitmentItem":"CI6601","budgetOwnerCode":"BO11","amountWithoutTax":100,
                  "itemExtend":{"claimUserId":1},"seriesSplitList":[
                   {"companyCode":"C1","soldToCode":"S10002","materialSeriesCode":"B01","publicCostCenterCode":"CC1110","allocationRatio":60,"applyAmountWithoutTax":60},
                   {"companyCode":"C1","soldToCode":"S10002","materialSeriesCode":"B02","publicCostCenterCode":"CC1110","allocationRatio":%d,"applyAmountWithoutTax":40}]}]}""";
        // The last format argument is the second brand's ratio: 60 + 30 = 90, which is short of
        // 100.
        DirectApplicationActivityDTO ninety = objectMapper.readValue(direct.formatted(projectCode, month, month.withDayOfMonth(31), 30), DirectApplicationActivityDTO.class);
        // The service reads the user id from this header on the thread's request, so it has to be
        // set before save is called.
        request.addHeader("req.userId", "1");
        assertThatThrownBy(() -> directApplicationActivityApiService.save(ninety)).hasMessage("费用明细第1行品牌拆分分摊比例合计必须为100%");
        // With 40, the ratios add up to 60 + 40 = 100 and the save returns a value.
        assertThat(directApplicationActivityApiService.save(objectMapper.readValue(direct.formatted(projectCode, month, month.withDayOfMonth(31), 40),
                DirectApplicationActivityDTO.class))).isNotNull();
    }

    @Test
    void detail() throws Exception {
        long sp = ok(postJson(SP + "/save", salesPromotion("动销详情", "", 40))).asLong();
        // Status Open is shown with its draft display name.
        JsonNode detail = ok(postJson(SP + "/detail", "{\"id\":" + sp + "}"));
        assertThat(detail.path("statusName").asText()).isEqualTo("草稿");
        // The first store's name is filled in from store data, since the body carries only its
        // code.
        assertThat(detail.path("activityItemList").get(0).path("storeImportList").get(0).path("storeName").asText()).isEqualTo("华联超市(南京西路店)");
        assertThat(detail.path("budgetInfoList").get(0).path("budgetOwnerCode").asText()).isEqualTo("BO11");
        long tp = ok(postJson(TP + "/save", terminalPackaging("终端包装详情", "", 3))).asLong();
        // The terminal packaging detail returns its own item extension, here the quantity 3 that
        // was sent.
        assertThat(ok(postJson(TP + "/detail", "{\"id\":" + tp + "}")).path("activityItemList").get(0).path("itemExtend").path("productionQuantity").asInt())
                .isEqualTo(3);
        // The sales promotion id is refused on the terminal packaging detail, so the detail
        // endpoint checks the activity type as well as the id.
        assertThat(refused(postJson(TP + "/detail", "{\"id\":" + sp + "}"))).isEqualTo("非终端包装活动不能从终端包装活动入口查询详情");
    }

    @Test
    void applyAndApproval() throws Exception {
        // 保存即提交
        long sp = ok(postJson(SP + "/save", salesPromotion("动销提交", ",\"submitAfterSave\":true", 40))).asLong();
        // submitAfterSave makes the save also submit, so the activity leaves Open at once.
        assertThat(column(sp, "status")).isEqualTo("Pending");
        // The approval task of the activity is looked up and passed; the status change is then
        // awaited by polling rather than read straight away.
        ok(post("/activity/pass", "taskIds", String.valueOf(task(sp)), "remark", "同意"));
        waitFor("sales promotion approved", () -> "Approved".equals(column(sp, "status")));

        long tp = ok(postJson(TP + "/save", terminalPackaging("终端包装提交", "", 3))).asLong();
        // Apply checks the entry type before anything else, so the sales promotion entry refuses a
        // terminal packaging activity.
        assertThat(refused(postJson(SP + "/apply", "{\"id\":" + tp + "}"))).isEqualTo("非动销活动不能从动销活动入口提交");
        assertThat(ok(postJson(TP + "/apply", "{\"id\":" + tp + "}")).asBoolean()).isTrue();
        // The first apply moved the activity out of Open, so a second apply fails the status
        // check.
        assertThat(refused(postJson(TP + "/apply", "{\"id\":" + tp + "}"))).isEqualTo("活动状态错误, 请刷新页面后进行操作");
        ok(post("/activity/reject", "taskIds", String.valueOf(task(tp)), "remark", "金额不对"));
        waitFor("terminal packaging rejected", () -> "Rejected".equals(column(tp, "status")));
    }

    @Test
    void modifyCheckAndSave() throws Exception {
        // 草稿修改：新记录替换原记录，版本不变
        long draft = ok(postJson(SP + "/save", salesPromotion("动销草稿", "", 40))).asLong();
        // A draft is reported as in the Draft stage and open to modification.
        JsonNode check = ok(postJson(SP + "/modify/check", "{\"id\":" + draft + "}"));
        assertThat(check.path("modifyStageCode").asText() + check.path("canModify").asBoolean()).isEqualTo("Drafttrue");
        // originalActivityId ties the new body to the draft it replaces.
        JsonNode saved = ok(postJson(SP + "/modify/save", salesPromotion("动销草稿改", ",\"originalActivityId\":" + draft, 40)));
        // Version 1 with status Open shows that a draft edit does not start a new version.
        assertThat(saved.path("version").asInt() + saved.path("status").asText()).isEqualTo("1Open");
        // The replaced draft is soft-deleted.
        assertThat(column(draft, "deleted")).isEqualTo("1");

        // 审批后调整：锁定字段不可改，生成新版本，原版本失效
        long tp = ok(postJson(TP + "/save", terminalPackaging("终端包装", ",\"submitAfterSave\":true", 3))).asLong();
        ok(post("/activity/pass", "taskIds", String.valueOf(task(tp)), "remark", "同意"));
        waitFor("terminal packaging approved", () -> "Approved".equals(column(tp, "status")));
        check = ok(postJson(TP + "/modify/check", "{\"id\":" + tp + "}"));
        assertThat(check.path("modifyStageCode").asText()).isEqualTo("Adjust");
        // The field rules list productionQuantity, which is the field that is locked once
        // approved.
        assertThat(check.path("fieldRuleList").toString()).contains("productionQuantity");
        String modify = ",\"originalActivityId\":" + tp;
        // Changing the quantity from 3 to 4 breaks that lock and is refused with the item's row
        // number.
        assertThat(refused(postJson(TP + "/modify/save", terminalPackaging("终端包装V2", modify, 4)))).isEqualTo("费用明细第1行制作数量不可修改");
        // Keeping quantity 3 but changing the name is allowed, and it produces a new version.
        saved = ok(postJson(TP + "/modify/save", terminalPackaging("终端包装V2", modify, 3)));
        assertThat(saved.path("newVersion").asBoolean()).isTrue();
        // The new activity's version 2 and the original's is_effective 0 are concatenated to "20".
        assertThat(column(saved.path("activityId").asLong(), "version") + column(tp, "is_effective")).isEqualTo("20");
        // Modifying through the sales promotion entry with a terminal packaging original is
        // refused on type.
        assertThat(refused(postJson(SP + "/modify/save", salesPromotion("动销", modify, 40)))).isEqualTo("活动类型不符，不能从当前入口修改");
    }

    @Test
    void storeImport() throws Exception {
        // Brand B01 yields at least one category, and the first one is checked by name.
        assertThat(ok(postJson(SP + "/queryBomBurstCategories", "{\"budgetBrandCodes\":[\"B01\"]}")).get(0).path("categoryName").asText()).isEqualTo("方便面");
        // The template comes from the server, so the import fills the same layout that the server
        // then reads.
        byte[] template = perform(MockMvcRequestBuilders.post(SP + "/exportStoreImportTemplate")).getContentAsByteArray();
        // An unknown store code rejects the whole file, and the message names the code.
        assertThat(importStores(template, "ST9999")).isEqualTo("门店编码不存在：ST9999");
        JsonNode stores = ok(json.readTree(importStores(template, "ST0002")));
        // Index 1 is the second data row, so the given store keeps its fee of 40.5 and has its
        // name filled in from store data.
        assertThat(stores.get(1).path("storeName").asText()).isEqualTo("华联超市(徐家汇店)");
        assertThat(stores.get(1).path("singleStoreFee").decimalValue()).isEqualByComparingTo("40.5");
    }

    /** Fills the downloaded template with ST0001 (60) and the given store (40.5) and imports it; the answer, or the refusal. */
    private String importStores(byte[] template, String store) throws Exception {
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(template))) {
            Sheet sheet = wb.getSheetAt(0);
            // The third column of the header row has to be the single-store fee, or the cells
            // filled below would land in the wrong column.
            assertThat(sheet.getRow(0).getCell(2).getStringCellValue()).isEqualTo("单店费用（元）");
            // The store code goes in the first column and the fee in the third; the second column
            // is left empty.
            sheet.createRow(1).createCell(0).setCellValue("ST0001");
            sheet.getRow(1).createCell(2).setCellValue(60);
            sheet.createRow(2).createCell(0).setCellValue(store);
            sheet.getRow(2).createCell(2).setCellValue(40.5);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            wb.write(out);
            // The part must be named file; it is sent as a multipart upload of the written
            // workbook bytes.
            JsonNode answer = call(MockMvcRequestBuilders.multipart(SP + "/importStore")
                    .file(new MockMultipartFile("file", "stores.xlsx", "application/vnd.ms-excel", out.toByteArray())));
            // On success the whole answer is returned as JSON text for the caller to parse;
            // otherwise only its message is returned.
            return answer.path("success").asBoolean() ? answer.toString() : answer.path("msg").asText();
        }
    }
}

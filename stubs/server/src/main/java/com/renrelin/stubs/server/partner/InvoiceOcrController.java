// Stand-in for the invoice OCR / verification service (Baidu VAT invoice API), an outside partner of payment that is not part of this project.
package com.renrelin.stubs.server.partner;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The OCR API under /baidu (set docking-config.baidu-api.token-url to http://localhost:8090/baidu/oauth/2.0/token,
 * vat-url to .../baidu/rest/2.0/ocr/v1/vat_invoice and vat-invoice-url to .../baidu/rest/2.0/ocr/v1/vat_invoice_verification).
 * The stand-in reads no images: it "recognises" the invoice fields written as text lines ("InvoiceNum: 12345678" or
 * "发票号码：12345678") in the uploaded file (a text file, or a PDF whose text is stored uncompressed), keeps each
 * invoice it recognised, and verifies an invoice against those it keeps.
 */
@Slf4j
@RestController
@RequestMapping("/baidu")
public class InvoiceOcrController {

    /** Field → the labels it may carry in the file. */
    private static final Map<String, List<String>> LABELS = new LinkedHashMap<>();

    static {
        LABELS.put("InvoiceCode", List.of("InvoiceCode", "发票代码"));
        LABELS.put("InvoiceNum", List.of("InvoiceNum", "发票号码"));
        LABELS.put("InvoiceDate", List.of("InvoiceDate", "开票日期"));
        LABELS.put("InvoiceType", List.of("InvoiceType", "发票类型"));
        LABELS.put("SellerName", List.of("SellerName", "销售方名称"));
        LABELS.put("SellerRegisterNum", List.of("SellerRegisterNum", "销售方纳税人识别号"));
        LABELS.put("PurchaserName", List.of("PurchaserName", "购买方名称"));
        LABELS.put("PurchaserRegisterNum", List.of("PurchaserRegisterNum", "购买方纳税人识别号"));
        LABELS.put("TotalAmount", List.of("TotalAmount", "合计金额"));
        LABELS.put("TotalTax", List.of("TotalTax", "合计税额"));
        LABELS.put("AmountInFiguers", List.of("AmountInFiguers", "价税合计"));
        LABELS.put("CommodityTaxRate", List.of("CommodityTaxRate", "税率"));
        LABELS.put("CheckCode", List.of("CheckCode", "校验码"));
        LABELS.put("NoteDrawer", List.of("NoteDrawer", "开票人"));
        LABELS.put("Remarks", List.of("Remarks", "备注"));
    }

    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> invoices = new ConcurrentHashMap<>();

    @PostMapping("/oauth/2.0/token")
    public Map<String, Object> token(@RequestParam(value = "grant_type", required = false) String grantType,
                                     @RequestParam(value = "client_id", required = false) String clientId,
                                     @RequestParam(value = "client_secret", required = false) String clientSecret) {
        Map<String, Object> vo = new LinkedHashMap<>();
        // Any non-blank client_id and client_secret get a token here. The Baidu service issues a
        // token only for a registered application's key pair and answers invalid_client for any
        // other pair.
        if (!"client_credentials".equals(grantType) || blank(clientId) || blank(clientSecret)) {
            vo.put("error", "invalid_client");
            vo.put("error_description", "unknown client id");
            return vo;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        vo.put("access_token", token);
        vo.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        vo.put("expires_in", 2592000L);
        return vo;
    }

    private boolean valid(String accessToken) {
        Long until = accessToken == null ? null : tokens.get(accessToken);
        return until != null && until > System.currentTimeMillis();
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static Map<String, Object> error(String code, String msg) {
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("log_id", System.nanoTime());
        vo.put("error_code", code);
        vo.put("error_msg", msg);
        return vo;
    }

    @PostMapping("/rest/2.0/ocr/v1/vat_invoice")
    public Map<String, Object> vatInvoice(@RequestParam(value = "access_token", required = false) String accessToken,
                                          @RequestParam(value = "image", required = false) String image,
                                          @RequestParam(value = "pdf_file", required = false) String pdfFile,
                                          @RequestParam(value = "ofd_file", required = false) String ofdFile) {
        if (!valid(accessToken)) {
            return error("110", "Access token invalid or no longer valid");
        }
        String base64 = image != null ? image : pdfFile != null ? pdfFile : ofdFile;
        if (blank(base64)) {
            return error("216101", "param image not exist");
        }
        String text;
        try {
            text = new String(Base64.getMimeDecoder().decode(base64.replace(' ', '+')), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return error("216201", "image format error");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        LABELS.forEach((field, labels) -> {
            for (String label : labels) {
                Matcher m = Pattern.compile(Pattern.quote(label) + "\\s*[:：=]\\s*([^\\r\\n)]+)").matcher(text);
                if (m.find()) {
                    fields.put(field, m.group(1).trim());
                    break;
                }
            }
        });
        if (blank(fields.get("InvoiceNum")) || blank(fields.get("TotalAmount")) && blank(fields.get("AmountInFiguers"))) {
            return error("282103", "target recognize error");
        }
        normalise(fields, text);
        invoices.put(key(fields.get("InvoiceCode"), fields.get("InvoiceNum")), fields);
        log.info("invoice {} recognised, amount {}", fields.get("InvoiceNum"), fields.get("AmountInFiguers"));
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("log_id", System.nanoTime());
        vo.put("words_result_num", fields.size());
        vo.put("words_result", wordsResult(fields));
        return vo;
    }

    private static String key(String code, String num) {
        return (code == null ? "" : code) + "|" + num;
    }

    /** Dates to ISO, rates to "6%", missing amounts computed from the others, seal from the text. */
    private static void normalise(Map<String, String> f, String text) {
        String date = f.get("InvoiceDate");
        if (date != null) {
            String digits = date.replaceAll("[^0-9]", "");
            if (digits.length() == 8) {
                f.put("InvoiceDate", LocalDate.parse(digits, DateTimeFormatter.BASIC_ISO_DATE).toString());
            }
        }
        BigDecimal total = amount(f.get("TotalAmount"));
        BigDecimal tax = amount(f.get("TotalTax"));
        BigDecimal all = amount(f.get("AmountInFiguers"));
        if (all == null && total != null) {
            all = total.add(tax == null ? BigDecimal.ZERO : tax);
        }
        if (total == null && all != null) {
            total = all.subtract(tax == null ? BigDecimal.ZERO : tax);
        }
        if (tax == null) {
            tax = all.subtract(total);
        }
        f.put("TotalAmount", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
        f.put("TotalTax", tax.setScale(2, RoundingMode.HALF_UP).toPlainString());
        f.put("AmountInFiguers", all.setScale(2, RoundingMode.HALF_UP).toPlainString());
        String rate = f.get("CommodityTaxRate");
        if (rate == null && total.signum() != 0) {
            rate = tax.multiply(BigDecimal.valueOf(100)).divide(total, 0, RoundingMode.HALF_UP) + "%";
        } else if (rate != null && !rate.endsWith("%")) {
            BigDecimal r = amount(rate);
            rate = (r != null && r.compareTo(BigDecimal.ONE) < 0 ? r.multiply(BigDecimal.valueOf(100)).stripTrailingZeros().toPlainString() : rate) + "%";
        }
        f.put("CommodityTaxRate", rate == null ? "0%" : rate);
        // If the file names no invoice type, this stub reports it as a special VAT invoice
        // whatever the document is. The Baidu service instead gives the type it reads off the
        // invoice.
        f.putIfAbsent("InvoiceType", "增值税专用发票");
        // The seal flag comes only from a text match on 发票专用章, or on the word seal in any case,
        // and not from finding a stamp on the image.
        f.put("company_seal", text.contains("发票专用章") || text.toLowerCase().contains("seal") ? "1" : "0");
    }

    private static BigDecimal amount(String s) {
        if (s == null) {
            return null;
        }
        String n = s.replaceAll("[^0-9.\\-]", "");
        return n.isEmpty() ? null : new BigDecimal(n);
    }

    private static Map<String, Object> wordsResult(Map<String, String> f) {
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("InvoiceCode", f.get("InvoiceCode"));
        w.put("InvoiceNum", f.get("InvoiceNum"));
        w.put("InvoiceType", f.get("InvoiceType"));
        w.put("InvoiceDate", f.get("InvoiceDate"));
        w.put("SellerRegisterNum", f.get("SellerRegisterNum"));
        w.put("SellerName", f.get("SellerName"));
        w.put("PurchaserRegisterNum", f.get("PurchaserRegisterNum"));
        w.put("PurchaserName", f.get("PurchaserName"));
        // This stub gives only one commodity row, holding the invoice-wide rate and total tax, and
        // SheetNum is fixed at 1. The Baidu service reports a row for each commodity line it
        // recognises.
        w.put("CommodityTaxRate", List.of(Map.of("row", "1", "word", f.get("CommodityTaxRate"))));
        w.put("TotalAmount", f.get("TotalAmount"));
        w.put("CommodityTax", List.of(Map.of("row", "1", "word", f.get("TotalTax"))));
        w.put("TotalTax", f.get("TotalTax"));
        w.put("AmountInFiguers", f.get("AmountInFiguers"));
        w.put("SheetNum", "1");
        w.put("CheckCode", f.get("CheckCode"));
        w.put("company_seal", Integer.valueOf(f.get("company_seal")));
        w.put("NoteDrawer", f.get("NoteDrawer"));
        w.put("Remarks", f.get("Remarks"));
        return w;
    }

    /** Checks the invoice against those recognised: number (and code), date and amount (with or without tax). */
    @PostMapping("/rest/2.0/ocr/v1/vat_invoice_verification")
    public Map<String, Object> verification(@RequestParam(value = "access_token", required = false) String accessToken,
                                            @RequestParam(value = "invoice_code", required = false) String invoiceCode,
                                            @RequestParam(value = "invoice_num", required = false) String invoiceNum,
                                            @RequestParam(value = "invoice_date", required = false) String invoiceDate,
                                            @RequestParam(value = "invoice_type", required = false) String invoiceType,
                                            @RequestParam(value = "check_code", required = false) String checkCode,
                                            @RequestParam(value = "total_amount", required = false) String totalAmount) {
        if (!valid(accessToken)) {
            return error("110", "Access token invalid or no longer valid");
        }
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("log_id", System.nanoTime());
        vo.put("InvoiceNum", invoiceNum);
        vo.put("InvoiceCode", invoiceCode);
        if (blank(invoiceNum) || blank(invoiceDate) || blank(totalAmount)) {
            vo.put("VerifyResult", "1008");
            vo.put("VerifyMessage", "发票请求参数不能为空");
            return vo;
        }
        // Lookups use only the invoices this instance recognised since it started, which are kept
        // in memory, and not the tax authority's records that the Baidu service checks. If code
        // and number together find nothing, the first kept invoice with that number alone is used,
        // so a wrong or missing code still matches.
        Map<String, String> f = invoices.get(key("null".equals(invoiceCode) ? null : invoiceCode, invoiceNum));
        if (f == null) {
            f = invoices.values().stream().filter(i -> Objects.equals(i.get("InvoiceNum"), invoiceNum)).findFirst().orElse(null);
        }
        if (f == null) {
            vo.put("VerifyResult", "0009");
            vo.put("VerifyMessage", "所查发票不存在");
            return vo;
        }
        BigDecimal asked = amount(totalAmount);
        boolean sameDate = f.get("InvoiceDate") != null && f.get("InvoiceDate").replace("-", "").equals(invoiceDate.replace("-", ""));
        boolean sameAmount = asked != null && (asked.compareTo(amount(f.get("TotalAmount"))) == 0 || asked.compareTo(amount(f.get("AmountInFiguers"))) == 0);
        if (!sameDate || !sameAmount) {
            vo.put("VerifyResult", "0006");
            vo.put("VerifyMessage", "发票信息不一致");
            return vo;
        }
        vo.put("VerifyResult", "0001");
        vo.put("VerifyMessage", "查验成功");
        vo.put("VerifyFrequency", "1");
        vo.put("InvalidSign", "N");
        vo.put("InvoiceDate", f.get("InvoiceDate"));
        vo.put("InvoiceType", f.get("InvoiceType"));
        vo.put("CheckCode", f.get("CheckCode"));
        Map<String, Object> w = wordsResult(f);
        vo.put("words_result", w);
        vo.put("words_result_num", w.size());
        return vo;
    }
}

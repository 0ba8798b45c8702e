/*
 * Holds one invoice-recognition result and turns it into an InvoiceInfoVO through toInfoVo.
 * Lombok's @Data supplies getters and setters for every field, so the fields must be filled before
 * toInfoVo is called. The conversion copies most values across directly and derives the invoice
 * type code from the type text. It also reduces the tax-rate list to a single fractional rate
 * string and gives the company-seal flag a default when it is absent.
 */
package com.renrelin.sip.tpm.payment.vo;

import com.renrelin.sip.tpm.payment.enums.PaymentInvoiceTypeEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Data;

@Data
@Schema(title = "发票识别响应主体信息")
public class InvoiceRecognizeResultResponse {
    @Schema(title = "发票代码")
    private String InvoiceCode;
    @Schema(title = "发票号码")
    private String InvoiceNum;
    @Schema(title = "发票类型")
    private String InvoiceType;
    @Schema(title = "开票日期")
    private LocalDate InvoiceDate;
    @Schema(title = "销售方纳税人识别号")
    private String SellerRegisterNum;
    @Schema(title = "销售方名称")
    private String SellerName;

    @Schema(title = "购方纳税人识别号")
    private String PurchaserRegisterNum;
    @Schema(title = "购方名称")
    private String PurchaserName;
    
    /**
     * Each map is one rate entry, and toInfoVo reads only the "word" value of the first entry.
     */
    @Schema(title = "税率")
    private List<Map<String,String>> CommodityTaxRate;
    @Schema(title = "末税金额")
    private BigDecimal TotalAmount;
    @Schema(title = "税额")
    private List<Map<String, String>> CommodityTax;
    @Schema(title = "价税合计(大写)")
    private String AmountInWords;
    @Schema(title = "价税合计(小写)")
    private BigDecimal AmountInFiguers;
    @Schema(title = "发票联数联次信息。专票第一联到第三联分别输出：第一联：记账联、第二联：抵扣联、第三联：发票联；普通发票第一联到第二联分别输出：第一联：记账联、第二联：发票联")
    private String SheetNum;
    @Schema(title = "校验码")
    private String CheckCode;
    @Schema(title = "是否公司印章")
    private Integer company_seal;
    @Schema(title = "印章识别结果印章识别结果内容。当 seal_tag=true 时返回该字段")
    private String seal_info;
    @Schema(title = "开票人")
    private String NoteDrawer;
    @Schema(title = "开票备注")
    private String Remarks;
    /**
     * Requires CommodityTaxRate to be non-null with a first entry holding "word", otherwise the
     * tax-rate step throws; the other fields may be null.
     */
    public InvoiceInfoVO toInfoVo(){
        InvoiceInfoVO infoVO = new InvoiceInfoVO();
        // The numeric code is looked up from the recognized type text, while the raw text itself
        // is kept as the display name.
        infoVO.setInvoiceType(PaymentInvoiceTypeEnum.getCodeByMessage(InvoiceType));
        infoVO.setInvoiceTypeName(InvoiceType);
        infoVO.setSellerRegisterNum(SellerRegisterNum);
        infoVO.setSellerName(SellerName);
        infoVO.setPurchaserRegisterNum(PurchaserRegisterNum);
        infoVO.setPurchaserName(PurchaserName);
        infoVO.setInvoiceNum(InvoiceNum);
        infoVO.setInvoiceCode(InvoiceCode);
        infoVO.setInvoiceLinkNum(SheetNum);
        infoVO.setInvoiceDate(InvoiceDate);
        infoVO.setWithoutTaxAmount(TotalAmount);
        infoVO.setWithTaxAmount(AmountInFiguers);
        // the first rate is given as a percentage like "13%"; store it as a fraction
        infoVO.setTaxRate(String.valueOf(new BigDecimal(CommodityTaxRate.get(0).get("word").replace("%", "")).divide(BigDecimal.valueOf(100))));
        infoVO.setRemark(Remarks);
        infoVO.setVerificationCode(CheckCode);
        // A missing seal flag is stored as 0.
        infoVO.setIsCompanySeal(Optional.ofNullable(company_seal).orElse(0));
        // Only the value 1 maps to "是"; null or any other value maps to "否".
        infoVO.setIsCompanySealName(Optional.ofNullable(company_seal).map(item -> item == 1 ? "是":"否").orElse("否"));
        return infoVO;
    }
}

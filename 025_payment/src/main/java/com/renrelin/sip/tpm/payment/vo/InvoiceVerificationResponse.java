/*
 * Holds the fields of an invoice verification response, split into top-level verification data and
 * a nested words_result body, and turns them into an InvoiceInfoVO through toInfoVo. toInfoVo
 * takes the invoice type, number, code, date and check code from this object. It takes the seller,
 * purchaser, amounts, tax rate and remarks from words_result.
 */
package com.renrelin.sip.tpm.payment.vo;

import com.renrelin.sip.tpm.payment.enums.PaymentInvoiceTypeEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
@Schema(title = "发票验真响应")
public class InvoiceVerificationResponse {

    @Schema(title = "请求参数")
    private String requestParam;

    @Schema(title = "接口调用追踪id(一般由第三方接口提供)")
    private String log_id;
    /**
     * 查验次数。为历史查验次数
     */
    @Schema(title = "查验次数。为历史查验次数")
    private String VerifyFrequency;

    @Schema(title = "识别结果")
    private InvoiceVerificationResultResponse words_result;

    @Schema(title = "发票号码")
    private String InvoiceNum;

    @Schema(title = "开票日期")
    private LocalDate InvoiceDate;
    /**
     * 查验结果,查验成功返回“0001”
     */
    @Schema(title = "查验结果,查验成功返回“0001”")
    private String VerifyResult;

    /**
     * 是否作废（冲红）。Y：已作废；H：已冲红；N：未作废
     */
    @Schema(title = "是否作废（冲红）。Y：已作废；H：已冲红；N：未作废")
    private String InvalidSign;

    @Schema(title = "发票号码")
    private String InvoiceCode;

    /**
     * 发票种类。即增值税专用发票、增值税电子专用发票、增值税普通发票、增值税普通发票（电子）、增值税普通发票（卷式）、通行费增值税电子普通发票、区块链电子发票、全电发票（专用发票）、全电发票（普通发票）、机动车销售发票、二手车销售发票、货物运输业增值税专用发票、航空运输电子客票行程单（电子发票）、铁路电子客票（电子发票）
     */
    @Schema(title = "发票种类。" +
            "即增值税专用发票、" +
            "增值税电子专用发票、" +
            "增值税普通发票、" +
            "增值税普通发票（电子）、" +
            "增值税普通发票（卷式）、" +
            "通行费增值税电子普通发票、" +
            "区块链电子发票、" +
            "全电发票（专用发票）、" +
            "全电发票（普通发票）、" +
            "机动车销售发票、" +
            "二手车销售发票、" +
            "货物运输业增值税专用发票、" +
            "航空运输电子客票行程单（电子发票）、" +
            "铁路电子客票（电子发票）")
    private String InvoiceType;

    /**
     * 识别结果数，表示words_result的元素个数
     */
    @Schema(title = "识别结果数，表示words_result的元素个数")
    private String words_result_num;

    @Schema(title = "校验码")
    private String CheckCode;

    /**
     * 查验结果信息。查验成功且发票为真返回“查验成功发票一致“，查验失败返回对应错误原因
     */
    @Schema(title = "查验结果信息。查验成功且发票为真返回“查验成功发票一致“，查验失败返回对应错误原因")
    private String VerifyMessage;

    @Schema(title = "响应错误码")
    private String error_code;

    @Schema(title = "响应错误信息")
    private String error_msg;


    /**
     * Builds a new InvoiceInfoVO on each call; the fields that are read are copied without
     * validation.
     */
    public InvoiceInfoVO toInfoVo() {
        InvoiceInfoVO infoVO = new InvoiceInfoVO();
        // The type code is looked up from the type's display text, and the raw text is also kept
        // as the type name.
        infoVO.setInvoiceType(PaymentInvoiceTypeEnum.getCodeByMessage(InvoiceType));
        infoVO.setInvoiceTypeName(InvoiceType);
        infoVO.setSellerRegisterNum(words_result.getSellerRegisterNum());
        infoVO.setSellerName(words_result.getSellerName());
        infoVO.setPurchaserRegisterNum(words_result.getPurchaserRegisterNum());
        infoVO.setPurchaserName(words_result.getPurchaserName());
        infoVO.setInvoiceNum(InvoiceNum);
        infoVO.setInvoiceCode(InvoiceCode);
        infoVO.setInvoiceDate(InvoiceDate);
        // The amount without tax comes from TotalAmount, and the amount with tax comes from
        // AmountInFiguers.
        infoVO.setWithoutTaxAmount(words_result.getTotalAmount());
        infoVO.setWithTaxAmount(words_result.getAmountInFiguers());
        // Takes the "word" value of the first CommodityTaxRate entry, strips "%", and divides the
        // number by 100. For example, "13%" becomes "13", then 0.13, stored as "0.13". An empty
        // list or a non-numeric word throws.
        infoVO.setTaxRate(String.valueOf(new BigDecimal(words_result.getCommodityTaxRate().get(0).get("word").replace("%", "")).divide(BigDecimal.valueOf(100L))));
        infoVO.setRemark(words_result.getRemarks());
        infoVO.setVerificationCode(CheckCode);
        return infoVO;
    }
}

/*
 * Holds the recognized body of a verification response: buyer and seller identities, amounts,
 * remarks and per-line tax rates. These are read by InvoiceVerificationResponse.toInfoVo.
 */
package com.renrelin.sip.tpm.payment.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
@Schema(title = "发票验真响应主体信息")
public class InvoiceVerificationResultResponse {

    private String PurchaserRegisterNum;

    /**
     * Each entry is a string map; toInfoVo reads only the "word" value of the first entry.
     */
    private List<Map<String, String>> CommodityTaxRate;


    private String PurchaserName;

    private String SellerRegisterNum;


    private BigDecimal TotalAmount;


    private String Remarks;

    private BigDecimal AmountInFiguers;


    private String SellerName;

}

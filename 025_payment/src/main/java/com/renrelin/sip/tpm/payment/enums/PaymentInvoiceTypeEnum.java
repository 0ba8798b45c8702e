/*
 * Maps invoice categories to codes and labels; the exact lookups return null when nothing matches,
 * while getCodeByMessage sorts free text by substring.
 */
package com.renrelin.sip.tpm.payment.enums;

import com.renrelin.sip.i18n.I18nUtil;

import java.util.Arrays;

public enum PaymentInvoiceTypeEnum {

    GENERAL_INVOICE("GeneralInvoice", "普通发票"),
    SPECIAL_INVOICE("SpecialInvoice", "专用发票票"),
    RED_INVOICE("RedInvoice", "红字发票"),
    BLUE_CHANGE_INVOICE("BlueChangeInvoice", "换蓝发票"),
    OTHER("other", "其他发票")

    ;

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    PaymentInvoiceTypeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public static PaymentInvoiceTypeEnum getByCode(String code) {
        return Arrays.stream(PaymentInvoiceTypeEnum.values()).filter(x -> x.getCode().equals(code)).findFirst().orElse(null);
    }

    public static PaymentInvoiceTypeEnum getByMessage(String msg) {
        return Arrays.stream(PaymentInvoiceTypeEnum.values()).filter(x -> x.getMessage().equals(msg)).findFirst().orElse(null);
    }


    /**
     * The stored label is used as the key for I18nUtil.getMessage.
     */
    public static String getMessageByCode(String code) {
        PaymentInvoiceTypeEnum temp = getByCode(code);
        return temp != null ? I18nUtil.getMessage(temp.getMessage()) : null;
    }


    public static String getCodeByMessage(String message) {
        // Checks the ordinary label before the special one, so text containing both gives
        // "GeneralInvoice"; "增值税电子专用发票" contains 专用发票 and gives "SpecialInvoice". Text with
        // neither gives "other", and a null message throws NullPointerException.
        if (message.contains("普通发票")){
            return GENERAL_INVOICE.getCode();
        }
        if (message.contains("专用发票")){
            return SPECIAL_INVOICE.getCode();
        }
        return OTHER.getCode();

    }


}
